/*
 * ViewPager whose swipe paging can be switched off. With swipeable false it neither intercepts
 * child touches nor handles its own, so children still receive events and setCurrentItem still
 * changes pages.
 */
package com.ixrotix.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class PViewPager extends ViewPager {
    private boolean swipeable;

    public PViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Swiping is enabled by default.
        this.swipeable = true;
    }

    public boolean getSwipeable() {
        return this.swipeable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.swipeable ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.swipeable ? super.onTouchEvent(ev) : false;
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }
}
