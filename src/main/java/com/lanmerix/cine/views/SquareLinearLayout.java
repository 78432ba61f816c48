/*
 * LinearLayout measured with its width constraint in both directions.
 */
package com.lanmerix.cine.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout whose height always equals its width.
 */
public class SquareLinearLayout extends LinearLayout {

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height reuses the width spec, so an exact 300 px width also gives an exact 300 px
        // height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
