/*
 * Supplies a wheel's item strings by index, its item count and a maximum length.
 */
package com.obletro.object.widget.wheelview;

public abstract interface WheelAdapter
{
  public abstract String getItem(int index);

  public abstract int getItemsCount();

  public abstract int getMaximumLength();
}
