/*
 * Turns Android gesture callbacks into five abstract hooks for a subclass: fling, long press,
 * double press, single press and scroll. Each callback logs its event's action code, then either
 * forwards to the matching hook or just answers. A GestureDetector built with this listener drives
 * it, and onDown answering true is what lets the detector go on to report the rest of the touch
 * sequence.
 */
package com.obletro.object.widget;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener{

	 public CustomGestureDetector(Context context) {
	 }
	
	@Override
	public boolean onDown(MotionEvent e) {
		Log.i("MyGestureDetector","onDown "+e.getAction());
		return true;
	}

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        Log.i("MyGestureDetector", "onDoubleTap "+e.getAction());
        // The hook's result is dropped, and the return value comes from the superclass.
        onDoublePress(e);
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        Log.i("MyGestureDetector", "onDoubleTapEvent "+e.getAction());
        return super.onDoubleTapEvent(e);
    }

    
    /**
     * @param e1 ACTION_DOWN事件
     * @param e2 ACTION_UP事件
     */
    @Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
    	 Log.i("MyGestureDetector", "onFling-->e1:"
                 + e1.getAction() + "-->e2:" + e2.getAction());
		// Unlike onDoubleTap, the hook's result becomes the answer, so the subclass decides
		// whether the fling counts as handled.
		return onMyFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Log.d("MyGestureDetector","onLongPress "+e.getAction());
		onMyLongPress(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		Log.d("MyGestureDetector","onScroll "+e2.getAction());
		return onMyScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.d("MyGestureDetector","onShowPress "+e.getAction());
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		Log.d("MyGestureDetector","onSingleTapConfirmed "+e.getAction());
	    // The detector calls this only after it has ruled out a second tap, so a double tap does
	    // not also fire onSinglePress.
	    onSinglePress(e);
	    return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.d("MyGestureDetector","onSingleTapUp "+e.getAction());
		return true;
	}
	
	
	public abstract boolean onMyFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY);
    public abstract void onMyLongPress(MotionEvent e);
    public abstract boolean onDoublePress(MotionEvent e);
    public abstract boolean onSinglePress(MotionEvent e);
    public abstract boolean onMyScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY);
}
