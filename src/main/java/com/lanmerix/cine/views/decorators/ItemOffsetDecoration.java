/*
 * Spacing read once in pixels from the dimen resource and applied as the same inset to all four
 * sides of each item.
 */
package com.lanmerix.cine.views.decorators;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same space on every side of each grid item.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private final int mItemOffset;

    public ItemOffsetDecoration(Context context, @DimenRes int itemOffsetId) {
        mItemOffset = context.getResources().getDimensionPixelSize(itemOffsetId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbours each add their inset, so an 8 px offset leaves 16 px between items and 8 px
        // at the borders.
        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
    }
}
