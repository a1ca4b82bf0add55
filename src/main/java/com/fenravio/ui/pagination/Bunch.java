package com.fenravio.ui.pagination;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of items shown as pages of a grid, behind one tab.
 */
public class Bunch<T> {

    private List<T> items;

    public Bunch(List<T> items) {
        this.items = new ArrayList<>(items);
    }

    public List<T> items() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = new ArrayList<>(items);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * The pages the items fill, maxItemCount a page; an empty bunch has one page, for its message.
     */
    public int pageCount(int maxItemCount) {
        return isEmpty() ? 1 : (items.size() - 1) / maxItemCount + 1;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((Bunch<?>) o).items.equals(items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }
}
