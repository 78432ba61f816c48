/*
 * Takes the bold font from CustomTextView's cache, loaded from assets once for all instances. It
 * extends AppCompatTextView rather than CustomTextView, so the regular font is never set first.
 */
package com.lanmerix.cine.utils.custom_ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView in the app's bold font.
 */
public class CustomTextViewBold extends AppCompatTextView {

    public CustomTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CustomTextView.getFont(context, CustomTextView.FONT_BOLD));
    }
}
