/*
 * Sets up a TextView according to the flag returned by ChildrenZoneAppliction.getYuyan(). When the
 * flag is true, the font asset "himalaya.ttf" is loaded and applied along with the size in sp.
 * setYuYan then shows ZYtext, otherwise it shows ZHtext. setTextView changes only the font and
 * size. Exceptions are printed and otherwise swallowed.
 */
package com.obletro.object.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import com.obletro.object.base.ChildrenZoneAppliction;

public class YuYanUtils {

	public static void setYuYan(Context context, TextView textView, String ZHtext, String ZYtext,float size){
        boolean iszhangwen = ChildrenZoneAppliction.getInstance().getYuyan();
		if (iszhangwen == true){
            try {
                // The font is loaded from assets again on every call; if this throws, the view
                // keeps its old font, size and text.
                Typeface typeFace =Typeface.createFromAsset(context.getAssets(),"himalaya.ttf");//zhangwen
                textView.setTypeface(typeFace);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
                textView.setText(ZYtext);
            } catch (Exception e){
                e.printStackTrace();
            }
        }else {
            // This branch leaves the font and size untouched, so a reused view keeps any font set
            // earlier.
            textView.setText(ZHtext);
        }
    }

    public static void setTextView(Context context,TextView textView,float size){
        boolean iszhangwen = ChildrenZoneAppliction.getInstance().getYuyan();
        if (iszhangwen){
            try {
                Typeface typeFace =Typeface.createFromAsset(context.getAssets(),"himalaya.ttf");//zhangwen
                textView.setTypeface(typeFace);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
