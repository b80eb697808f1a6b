/*
 * Changes ViewPager only at touch interception. Paging, adapters and scrolling are inherited
 * unchanged.
 */
package ru.sollenix.guide.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable photos: the IllegalArgumentException that PhotoView's multi-touch raises
 * in onInterceptTouchEvent is swallowed.
 */
public class HackyViewPager extends ViewPager {
    private boolean isLocked;

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the event with the child view and starts no page swipe, so
            // the gesture that tripped the exception stays with the photo.
            return false;
        }
    }

    public boolean isLocked() {
        return isLocked;
    }
}
