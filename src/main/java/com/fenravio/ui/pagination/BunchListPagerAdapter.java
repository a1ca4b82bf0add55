package com.fenravio.ui.pagination;

import android.content.Context;
import android.support.annotation.DimenRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenravio.util.Android;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a list of bunches, one after the other: each bunch fills as many pages of a grid as
 * its items need, and an empty bunch shows its message on one page.
 */
public abstract class BunchListPagerAdapter<T, B extends Bunch<T> & BunchExtra> extends PagerAdapter {

    protected final Bunches<B> bunches = new Bunches<>();
    @DimenRes
    private int spacingDimension;
    private int columns = 1;
    // Until the pager has a size, each bunch takes one page.
    private int maxItemCount = Integer.MAX_VALUE;
    // Set while the pager and its observers hear of a change of the pages.
    boolean changing;

    public static final class Bunches<B> {
        private final List<B> list = new ArrayList<>();

        public void add(B bunch) {
            list.add(bunch);
        }

        @SuppressWarnings("unchecked")
        public <X extends B> X get(int index) {
            return (X) list.get(index);
        }

        /**
         * Keeps the first size bunches.
         */
        public void truncate(int size) {
            if (list.size() > size) {
                list.subList(size, list.size()).clear();
            }
        }

        public int size() {
            return list.size();
        }
    }

    protected void setSpacingDimension(@DimenRes int spacingDimension) {
        this.spacingDimension = spacingDimension;
    }

    protected abstract ListAdapter adapter(List<T> items, B bunch);

    protected abstract int itemWidth(Context context);

    /**
     * Fits the pages to the pager's size: as many items a page as whole cells fit.
     */
    void setPageSize(Context context, int width, int height) {
        int spacing = Android.pixelSize(context, spacingDimension);
        int cell = itemWidth(context) + spacing;
        columns = Math.max(1, (width + spacing) / cell);
        int count = columns * Math.max(1, (height + spacing) / cell);
        if (count != maxItemCount) {
            maxItemCount = count;
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        changing = true;
        super.notifyDataSetChanged();
        changing = false;
    }

    int pageCount(B bunch) {
        return bunch.pageCount(maxItemCount);
    }

    int firstPage(int bunchIndex) {
        int page = 0;
        for (int i = 0; i < bunchIndex; i++) {
            page += pageCount(bunches.<B>get(i));
        }
        return page;
    }

    /**
     * The index of the bunch a page belongs to.
     */
    int bunchIndexAt(int position) {
        for (int i = 0; i < bunches.size(); i++) {
            position -= pageCount(bunches.<B>get(i));
            if (position < 0) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return firstPage(bunches.size());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int index = bunchIndexAt(position);
        B bunch = bunches.get(index);
        Context context = container.getContext();
        View page;
        if (bunch.isEmpty()) {
            TextView message = new TextView(context);
            message.setGravity(Gravity.CENTER);
            message.setText(bunch.emptyPageMessage());
            page = message;
        } else {
            int from = (position - firstPage(index)) * maxItemCount;
            List<T> items = bunch.items();
            GridView grid = new GridView(context);
            grid.setNumColumns(columns);
            grid.setVerticalScrollBarEnabled(false);
            int spacing = Android.pixelSize(context, spacingDimension);
            grid.setHorizontalSpacing(spacing);
            grid.setVerticalSpacing(spacing);
            grid.setAdapter(adapter(items.subList(from, Math.min(items.size(), from + maxItemCount)), bunch));
            page = grid;
        }
        container.addView(page);
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are cheap: any change of the bunches builds them again.
        return POSITION_NONE;
    }
}
