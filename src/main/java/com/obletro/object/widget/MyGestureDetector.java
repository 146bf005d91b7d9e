/*
 * Logs each gesture callback from an Android GestureDetector and forwards four of them to abstract
 * hooks: fling, long press, double press and single press. Scrolls are logged and consumed here
 * with no hook. The context passed to the constructor is kept in a private field.
 */
package com.obletro.object.widget;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class MyGestureDetector extends GestureDetector.SimpleOnGestureListener{
    
    private Context mContext = null;

	 public MyGestureDetector(Context context) {
		 mContext = context;
	 }
	
	@Override
	public boolean onDown(MotionEvent e) {
		Log.i("MyGestureDetector","onDown "+e.getAction());
		// Answering true on down is needed for the detector to report the later gestures of the
		// same touch.
		return true;
	}

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        Log.i("MyGestureDetector", "onDoubleTap "+e.getAction());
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
		// The hook's result is ignored, so a fling always reports as handled.
		onMyFling(e1, e2, velocityX, velocityY);
		return true;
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
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		// Logged under a different tag from the other callbacks, so a log filter on the shared tag
		// won't show it.
		Log.d("demo_user","onShowPress "+e.getAction());
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		Log.d("MyGestureDetector","onSingleTapConfirmed "+e.getAction());
	    // Runs only once the detector has ruled out a double tap.
	    onSinglePress(e);
	    return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.d("MyGestureDetector","onSingleTapUp "+e.getAction());
		return true;
	}

	
	/**
	 * @param e1 ACTION_DOWN 事件
	 * @param e2 ACTION_UP 事件
	 */
	public abstract boolean onMyFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY);
    
    public abstract void onMyLongPress(MotionEvent e);
    
    public abstract boolean onDoublePress(MotionEvent e);
    
    public abstract boolean onSinglePress(MotionEvent e);
}
