package com.fenravio.ui.pagination;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.android.internal.util.Predicate;
import com.fenravio.ui.util.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of bunches with a tab bar: a tab per bunch that has pages, which shows the bunch's first
 * page; the tab of the bunch on show is selected.
 */
public class BunchListPaginatedView<T, B extends Bunch<T> & BunchExtra> extends FrameLayout {

    private final LaxViewPager pager;
    private final LinearLayout tabs;
    private final List<B> tabBunches = new ArrayList<>();
    private BunchListPagerAdapter<T, B> adapter;
    private Consumer<B> onBunchSelected;
    private B current;

    public BunchListPaginatedView(Context context) {
        this(context, null);
    }

    public BunchListPaginatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new LaxViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages moved by a change of the pages are no choice: the adapter's observer shows the bunch.
                if (!adapter.changing) {
                    show(bunchAt(position), true);
                }
            }
        });
        tabs = new LinearLayout(context);
    }

    public void setTabBar(HorizontalScrollView tabBar) {
        tabBar.addView(tabs, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(BunchListPagerAdapter<T, B> adapter) {
        this.adapter = adapter;
        pager.setAdapter(adapter);
        // After the pager has heard of a change: the bunch on show stays, else the first with pages.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (!select(is(current), false, false)) {
                    select(new Predicate<B>() {
                        @Override
                        public boolean apply(B b) {
                            return true;
                        }
                    }, false, false);
                }
            }
        });
    }

    public void setOnBunchSelected(Consumer<B> onBunchSelected) {
        this.onBunchSelected = onBunchSelected;
    }

    public void generateTabs() {
        tabs.removeAllViews();
        tabBunches.clear();
        for (int i = 0; i < adapter.bunches.size(); i++) {
            final B bunch = adapter.bunches.get(i);
            if (adapter.pageCount(bunch) > 0) {
                View tab = bunch.tabView(tabs);
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectBunch(is(bunch), true);
                    }
                });
                tabs.addView(tab);
                tabBunches.add(bunch);
            }
        }
        show(currentBunch(), false);
    }

    /**
     * Shows the first page of the first bunch with pages that the predicate accepts.
     *
     * @return whether one did
     */
    public boolean selectBunch(Predicate<B> predicate, boolean smoothScroll) {
        return select(predicate, smoothScroll, true);
    }

    private boolean select(Predicate<B> predicate, boolean smoothScroll, boolean notify) {
        for (int i = 0; i < adapter.bunches.size(); i++) {
            B bunch = adapter.bunches.get(i);
            if (adapter.pageCount(bunch) > 0 && predicate.apply(bunch)) {
                pager.setCurrentItem(adapter.firstPage(i), smoothScroll);
                show(bunch, notify);
                return true;
            }
        }
        return false;
    }

    private Predicate<B> is(final B bunch) {
        return new Predicate<B>() {
            @Override
            public boolean apply(B b) {
                return b == bunch;
            }
        };
    }

    public B currentBunch() {
        return bunchAt(pager.getCurrentItem());
    }

    private B bunchAt(int position) {
        int index = adapter.bunchIndexAt(position);
        return index < 0 ? null : adapter.bunches.<B>get(index);
    }

    /**
     * Marks the bunch's tab; onBunchSelected hears of a bunch newly shown only when notify is set,
     * so tabs made afresh, pages fitted to a new size or a bunch kept through a change don't count
     * as a choice.
     */
    private void show(B bunch, boolean notify) {
        for (int i = 0; i < tabBunches.size(); i++) {
            tabs.getChildAt(i).setSelected(tabBunches.get(i) == bunch);
        }
        boolean changed = bunch != current;
        current = bunch;
        if (notify && changed && bunch != null && onBunchSelected != null) {
            onBunchSelected.accept(bunch);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // After this layout pass: a new page size changes the pages.
        post(new Runnable() {
            @Override
            public void run() {
                adapter.setPageSize(getContext(), w, h);
            }
        });
    }
}
