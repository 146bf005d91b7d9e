/*
 * A TextView whose every constructor passes itself to FontHelper.setFont after the superclass
 * constructor, so views built from XML or from code both get the language-dependent typeface.
 */
package com.seldato.app.view.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BrandTextView extends TextView {
    public BrandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontHelper.setFont(context, this);
    }

    public BrandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontHelper.setFont(context, this);
    }

    public BrandTextView(Context context) {
        super(context);
        FontHelper.setFont(context, this);
    }

}
