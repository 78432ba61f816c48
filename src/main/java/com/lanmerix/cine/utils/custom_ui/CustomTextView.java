package com.lanmerix.cine.utils.custom_ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;
import java.util.Map;

/**
 * TextView in the app's regular font. Also keeps the loaded fonts for the other custom widgets.
 */
public class CustomTextView extends AppCompatTextView {

    public static final String FONT_REGULAR = "Product Sans Regular.ttf";
    public static final String FONT_BOLD = "Product Sans Bold.ttf";

    /**
     * Keyed by asset file name and never emptied, so each font is read from assets at most once
     * per process.
     */
    private static final Map<String, Typeface> sFonts = new HashMap<>();

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getFont(context, FONT_REGULAR));
    }

    /**
     * Loads the font from assets the first time it is asked for.
     */
    public static synchronized Typeface getFont(Context context, String asset) {
        // Synchronized so that two threads can't both create and store the same font.
        Typeface typeface = sFonts.get(asset);
        if (typeface == null) {
            // A missing asset makes createFromAsset throw, and nothing is cached for that name.
            typeface = Typeface.createFromAsset(context.getAssets(), asset);
            sFonts.put(asset, typeface);
        }
        return typeface;
    }
}
