// Stand-in for InkPageIndicator (com.pixelcan.inkpageindicator): draws one dot per page of the
// bound ViewPager, the current page's dot filled, the others outlined.
package com.pixelcan.inkpageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class InkPageIndicator extends View implements ViewPager.OnPageChangeListener {

    // Dark red for the current page, grey for the others: both show on a white background.
    private static final int COLOR_ACTUAL = 0xFFB71C1C;
    private static final int COLOR_OTRAS = 0xFF9E9E9E;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDotRadius;
    private final float mGap;
    private ViewPager mViewPager;

    /**
     * Layout attributes are ignored and size and colours are fixed here, unlike the library, which
     * reads them from attrs.
     */
    public InkPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mDotRadius = 4 * density;
        mGap = 12 * density;
        mPaint.setStrokeWidth(density);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mViewPager == null || mViewPager.getAdapter() == null) return;
        int count = mViewPager.getAdapter().getCount();
        int current = mViewPager.getCurrentItem();
        float step = mDotRadius * 2 + mGap;
        float x = (getWidth() - (count * step - mGap)) / 2 + mDotRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
            mPaint.setColor(i == current ? COLOR_ACTUAL : COLOR_OTRAS);
            canvas.drawCircle(x + i * step, y, mDotRadius, mPaint);
        }
    }

    /**
     * Empty, unlike the library, which animates between dots while paging; here dots change only
     * on selection.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
