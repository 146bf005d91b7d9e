package com.obletro.object.widget.bannerview;

/**
 * Gets ViewFlow switch events through the inherited listener, and scroll updates through
 * onScrolled.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
	
	/**
	 * Bind the indicator to a ViewFlow.
	 */
	public void setViewFlow(ViewFlow view);
	
	/**
	 * Is invoked when ViewFlow is scrolled.
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);
	
}
