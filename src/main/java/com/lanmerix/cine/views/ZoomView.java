/*
 * Zoom and pan are applied to child 0 only, as scale and translation about its top-left corner, so
 * its layout is untouched. dispatchTouchEvent feeds every event to the ScaleGestureDetector and
 * tracks one-finger drags. Once a pinch, or a pan past the touch slop, begins, it sends the child
 * a cancel and keeps the rest of the touch. Both onScale and the pan update mZoom, mPanX and
 * mPanY, then call applyZoom, which clamps the pan.
 */
package com.lanmerix.cine.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Container that zooms its content with two fingers (1x to 3x) and pans it with one finger while
 * zoomed. Single taps still reach the content.
 */
public class ZoomView extends FrameLayout {

    /**
     * Upper bound of mZoom; the lower bound is 1.
     */
    private static final float MAX_ZOOM = 3f;

    private final ScaleGestureDetector mScaleDetector;
    private final int mTouchSlop;
    private float mZoom = 1f;
    /**
     * Translation of the child's top-left in px; never positive after applyZoom.
     */
    private float mPanX, mPanY;
    /**
     * The down point anchors the slop test, and the last point gives the pan deltas.
     */
    private float mDownX, mDownY, mLastX, mLastY;
    /**
     * True from when the zoom takes the touch until the next ACTION_DOWN.
     */
    private boolean mGesture;

    public ZoomView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is relative to the previous event, so it multiplies the current
                // zoom, then is clamped: 2.5 × 1.5 = 3.75 becomes 3.
                float zoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * detector.getScaleFactor()));
                // Keeps the point under the fingers in place.
                mPanX = detector.getFocusX() - (detector.getFocusX() - mPanX) * zoom / mZoom;
                mPanY = detector.getFocusY() - (detector.getFocusY() - mPanY) * zoom / mZoom;
                // Set only after both pans, which still divide by the old zoom; e.g. focus 100,
                // pan 0, zoom 1 to 2 gives pan -100.
                mZoom = zoom;
                applyZoom();
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event, including those the zoom consumes, so a pinch is
        // recognised however the touch began.
        mScaleDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // A new touch clears mGesture so the child gets taps again.
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = mLastX = ev.getX();
            mDownY = mLastY = ev.getY();
            mGesture = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            boolean pan = ev.getPointerCount() == 1 && mZoom > 1f;
            // Slop is measured from the down point: with a 24 px slop, a move from (0,0) to
            // (10,20) is 22.4 px and still goes to the child.
            if (!mGesture && pan && Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop) {
                startGesture(ev);
            }
            if (mGesture && pan) {
                mPanX += ev.getX() - mLastX;
                mPanY += ev.getY() - mLastY;
                applyZoom();
            }
            // Updated on every move, even unpanned ones, so a pan that starts later does not jump.
            mLastX = ev.getX();
            mLastY = ev.getY();
        } else if (action == MotionEvent.ACTION_POINTER_DOWN && !mGesture) {
            startGesture(ev);
        }
        // While the gesture holds, the child gets nothing and the event counts as handled.
        return mGesture || super.dispatchTouchEvent(ev);
    }

    // From here on the touch belongs to the zoom: the content gets a cancel instead.
    private void startGesture(MotionEvent ev) {
        mGesture = true;
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        // super is called so the cancel skips this class's detector and pan handling.
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void applyZoom() {
        if (getChildCount() == 0) return;
        View child = getChildAt(0);
        // Keeps pan between 0 and container minus scaled child, or at 0 when the child is smaller:
        // width 1000, child 1000 at 2x gives [-1000, 0].
        mPanX = Math.max(Math.min(0, getWidth() - child.getWidth() * mZoom), Math.min(0, mPanX));
        mPanY = Math.max(Math.min(0, getHeight() - child.getHeight() * mZoom), Math.min(0, mPanY));
        // A 0,0 pivot makes the translation equal the top-left offset, which the clamp assumes.
        child.setPivotX(0);
        child.setPivotY(0);
        child.setScaleX(mZoom);
        child.setScaleY(mZoom);
        child.setTranslationX(mPanX);
        child.setTranslationY(mPanY);
    }
}
