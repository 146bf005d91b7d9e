/*
 * Builds Toast objects whose view is a TextView inflated from Rm.layout.f_toast. The text comes
 * either from a string resource id or from a given CharSequence.
 */
package com.seldato.view.toast;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.seldato.app.Rm;

public class ToastCustom {
	public static Toast makeText(Context context,int resId,int duration){
		Toast toast = null;
		try {
			toast = new Toast(context);
 			// The view is inflated with a null parent, so the layout's root gets no layout params
 			// from a parent.
 			LayoutInflater inflate=(LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			TextView v = (TextView)inflate.inflate(Rm.layout.f_toast, null);
			v.setText(resId);
			toast.setView(v);
			toast.setDuration(duration);
		} catch (Exception e) {
			// Any failure while building the toast is printed and null is returned, so callers
			// must check the result before calling show().
			e.printStackTrace();
			toast = null;
		}
		return toast;
		
	}

	/**
	 * This follows the same steps as the resource-id overload, except that setText receives the
	 * given text directly.
	 */
	public static Toast makeText(Context context, CharSequence charSequence, int duration) {
		Toast toast = null;
		try {
			toast = new Toast(context);
			LayoutInflater inflate = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			TextView v = (TextView) inflate.inflate(Rm.layout.f_toast, null);
			v.setText(charSequence);
			toast.setView(v);
			toast.setDuration(duration);
		} catch (Exception e) {
			e.printStackTrace();
			toast = null;
		}
		return toast;
	}
}
