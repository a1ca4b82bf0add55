package com.fenravio.ui.pagination;

import android.view.View;
import android.view.ViewGroup;

/**
 * A pager adapter whose pages are views: a page that leaves the pager leaves its container.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
