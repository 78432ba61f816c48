/*
 * EditText that, when inflated from XML, replaces its typeface with the regular font from
 * CustomTextView's shared cache, so all such fields reuse one loaded Typeface.
 */
package com.lanmerix.cine.utils.custom_ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText in the app's regular font.
 */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CustomTextView.getFont(context, CustomTextView.FONT_REGULAR));
    }
}
