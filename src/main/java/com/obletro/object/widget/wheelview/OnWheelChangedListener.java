/*
 * Callback given a wheel, its old and new values, and a LinearLayout.
 */
package com.obletro.object.widget.wheelview;

import android.widget.LinearLayout;

public interface OnWheelChangedListener {

	public abstract void onLayChanged(WheelView wheel, int oldValue,
			int newValue, LinearLayout layout);

}
