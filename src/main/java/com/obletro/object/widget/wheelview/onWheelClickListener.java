/*
 * Callback that receives the clicked item as a plain Object.
 */
package com.obletro.object.widget.wheelview;

public interface onWheelClickListener {
	public void onClick(Object item);
}
