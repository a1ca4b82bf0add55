package com.fenravio.ui.pagination;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager whose swiping can be turned off, and which can be lax: then a drag turns the page
 * even over a child that could scroll that way itself.
 */
public class LaxViewPager extends ViewPager {

    private boolean lax = false;
    private boolean touchEnabled = true;

    public LaxViewPager(Context context) {
        super(context);
    }

    public LaxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLax(boolean lax) {
        this.lax = lax;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return touchEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return touchEnabled && super.onTouchEvent(ev);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        return !lax && super.canScroll(v, checkV, dx, x, y);
    }
}
