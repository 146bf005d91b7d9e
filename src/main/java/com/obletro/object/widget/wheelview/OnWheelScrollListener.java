/*
 * Callbacks for when a wheel starts and finishes scrolling.
 */
package com.obletro.object.widget.wheelview;

public abstract interface OnWheelScrollListener
{
  public abstract void onScrollingFinished(WheelView wheel);

  public abstract void onScrollingStarted(WheelView wheel);
}
