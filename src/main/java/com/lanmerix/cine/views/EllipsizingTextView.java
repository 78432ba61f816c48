package com.lanmerix.cine.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that ends its text with an ellipsis when it runs past its last line (maxLines).
 */
public class EllipsizingTextView extends AppCompatTextView {

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The end ellipsis shows only when maxLines or singleLine actually limits the text.
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
