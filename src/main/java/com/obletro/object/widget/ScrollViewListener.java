/*
 * Receives an ObservableScrollView's position changes and its arrival at top or bottom.
 */
package com.obletro.object.widget;

public interface ScrollViewListener {
	void onScrollChanged(ObservableScrollView scrollView,int x, int y, int oldx, int oldy);

	void scrollToTop();

	void scrollToBottom();

}
