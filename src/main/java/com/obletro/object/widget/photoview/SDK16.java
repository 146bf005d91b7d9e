/*
 * Wraps View.postOnAnimation, an API 16 method, to run a runnable on a view's next animation
 * frame.
 */
package com.obletro.object.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable runnable){
        view.postOnAnimation(runnable);
    }

}
