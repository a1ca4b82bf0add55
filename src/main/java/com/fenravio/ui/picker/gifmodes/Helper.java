package com.fenravio.ui.picker.gifmodes;

import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenravio.library.api.Callback;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.ui.util.Consumer;

import java.util.List;

/**
 * What a GIF mode does: its button, its sub-modes and where its GIFs come from.
 */
public abstract class Helper {

    /**
     * The drawable of the mode's button, or the layout of its buttons.
     */
    protected final int resource;

    Helper(int resource) {
        this.resource = resource;
    }

    /**
     * The part of the origin after the mode's base: the sub-mode, if the mode has any.
     */
    public String origin(String subMode) {
        return subMode == null ? "" : subMode;
    }

    public abstract View modeButton(ViewGroup parent);

    /**
     * Fetches the GIFs of the sub-mode; the callback may not be called while no sub-mode is chosen.
     */
    public abstract void load(String subMode, Callback<List<Sticker>> callback);

    /**
     * Fills the bar with a button per sub-mode, the selected one marked, or hides it when the mode
     * has none. The bar's tag is new for each call: a late answer to an older call finds another.
     */
    public void showSubModes(ViewGroup bar, String selected, Consumer<String> onSelected) {
        bar.setVisibility(View.GONE);
    }

    /**
     * Adds a button of the helper's layout to the bar, marked when it is the selected sub-mode.
     */
    protected void addSubModeButton(ViewGroup bar, CharSequence label, final String subMode, String selected,
                                    final Consumer<String> onSelected) {
        View button = button(bar, resource, label);
        button.setSelected(subMode.equals(selected));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelected.accept(subMode);
            }
        });
        bar.addView(button);
    }

    protected static TextView button(ViewGroup parent, @LayoutRes int layout, CharSequence label) {
        TextView button = (TextView) LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        button.setText(label);
        return button;
    }
}
