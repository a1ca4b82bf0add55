/*
 * Serves the mood mode: its sub-modes come from the fenravio_moods string array, and its GIFs are
 * fetched as the server's emotion with that name.
 */
package com.fenravio.ui.picker.gifmodes;

import android.view.View;
import android.view.ViewGroup;

import com.fenravio.library.api.Callback;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Kind;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.ui.R;
import com.fenravio.ui.util.Consumer;

import java.util.List;

/**
 * The GIFs of a mood (an emotion of the server), chosen among the fenravio_moods.
 */
class MoodHelper extends Helper {

    MoodHelper(int layout) {
        super(layout);
    }

    @Override
    public View modeButton(ViewGroup parent) {
        return button(parent, resource, parent.getResources().getString(R.string.fenravio_gif_moods));
    }

    @Override
    public void load(String subMode, Callback<List<Sticker>> callback) {
        // The mood string is passed unchanged as the emotion's name.
        FenravioApi.get().getEmotion(callback, subMode, Kind.gif);
    }

    @Override
    public void showSubModes(ViewGroup bar, String selected, Consumer<String> onSelected) {
        bar.setVisibility(View.VISIBLE);
        // Each mood string is both the button's label and the sub-mode, so the saved sub-mode is
        // the mood's own text.
        for (String mood : bar.getResources().getStringArray(R.array.fenravio_moods)) {
            addSubModeButton(bar, mood, mood, selected, onSelected);
        }
    }
}
