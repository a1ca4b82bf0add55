package com.fenravio.ui.pagination;

import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;

/**
 * What a bunch shows besides its items: its tab, and the message of its page while it is empty.
 */
public interface BunchExtra {

    /**
     * @return the message, or 0 for none
     */
    @StringRes
    int emptyPageMessage();

    View tabView(ViewGroup parent);
}
