/*
 * Fetches the user's recent GIFs, ignoring the sub-mode; its button is ImageHelper's, a drawable
 * with the drawable's name as its word.
 */
package com.fenravio.ui.picker.gifmodes;

import com.fenravio.library.api.Callback;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Kind;
import com.fenravio.library.api.model.Sticker;

import java.util.List;

/**
 * The GIFs the user sent lately.
 */
class RecentHelper extends ImageHelper {

    RecentHelper(int drawable) {
        super(drawable);
    }

    @Override
    public void load(String subMode, Callback<List<Sticker>> callback) {
        FenravioApi.get().getRecent(callback, Kind.gif);
    }
}
