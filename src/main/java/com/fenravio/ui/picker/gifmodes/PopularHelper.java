/*
 * Fetches the popular GIFs, ignoring the sub-mode; its button is ImageHelper's, a drawable with
 * the drawable's name as its word.
 */
package com.fenravio.ui.picker.gifmodes;

import com.fenravio.library.api.Callback;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Kind;
import com.fenravio.library.api.model.Sticker;

import java.util.List;

/**
 * The GIFs most used.
 */
class PopularHelper extends ImageHelper {

    PopularHelper(int drawable) {
        super(drawable);
    }

    @Override
    public void load(String subMode, Callback<List<Sticker>> callback) {
        FenravioApi.get().getPopular(callback, Kind.gif);
    }
}
