/*
 * Chooses a typeface for a TextView from the cached, decrypted language setting: a bundled font
 * asset for traditional Chinese, and the default normal typeface otherwise.
 */
package com.seldato.app.view.text;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.seldato.app.cache.ACache;

import java.util.Locale;

public class FontHelper {

    public static void setFont(Context context, View view) {

        try {
            if (view instanceof TextView) {

                String languageType = ACache.get(context).getAsStringDecryption("languageType");

                // Comparing from the Locale constant means a missing (null) setting falls through
                // to the default font instead of throwing.
                if (java.util.Locale.TRADITIONAL_CHINESE.toString().equals(languageType)) {
                    ((TextView) view).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/himalaya_2.ttf"));
                } else {
                    ((TextView) view).setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                }
            }
        } catch (Exception e) {
            // A failure such as a missing font asset only prints the stack trace and leaves the
            // view's current typeface in place.
            e.printStackTrace();
        }
    }
}
