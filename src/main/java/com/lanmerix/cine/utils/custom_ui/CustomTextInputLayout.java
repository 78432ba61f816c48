package com.lanmerix.cine.utils.custom_ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

/**
 * TextInputLayout whose hint and error use the app's regular font.
 */
public class CustomTextInputLayout extends TextInputLayout {

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses the same cached regular Typeface as the other custom widgets; no new one is made
        // per layout.
        setTypeface(CustomTextView.getFont(context, CustomTextView.FONT_REGULAR));
    }
}
