/*
 * Applies one Typeface to the spanned text in both paint passes: updateMeasureState sets it when
 * line widths are computed and updateDrawState when glyphs are painted, so measured and drawn text
 * agree.
 */
package com.lanmerix.cine.utils.custom_ui;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Span that draws its text with the given Typeface.
 */
public class FontSpan extends MetricAffectingSpan {

    private final Typeface mTypeface;

    public FontSpan(Typeface typeface) {
        mTypeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(mTypeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(mTypeface);
    }
}
