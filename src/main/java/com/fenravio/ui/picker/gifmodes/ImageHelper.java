package com.fenravio.ui.picker.gifmodes;

import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenravio.ui.R;

/**
 * A mode without sub-modes, whose button shows a drawable and, as its word, the drawable's name.
 */
abstract class ImageHelper extends Helper {

    ImageHelper(@DrawableRes int drawable) {
        super(drawable);
    }

    @Override
    public View modeButton(ViewGroup parent) {
        TextView button = new TextView(parent.getContext());
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(R.drawable.fenravio_tab_background);
        button.setCompoundDrawablesWithIntrinsicBounds(resource, 0, 0, 0);
        button.setText(parent.getResources().getResourceEntryName(resource));
        return button;
    }
}
