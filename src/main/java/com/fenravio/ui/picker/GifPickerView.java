/*
 * Shows one button per GIF mode, the chosen mode's sub-mode bar and a grid of that mode's GIFs. A
 * click on a mode button calls setMode, which saves the mode's origin base, marks its button and
 * restores the sub-mode saved for that mode, or the mode's default. setSubMode then asks the
 * mode's helper to fill the sub-mode bar and to load GIFs. The fields mode and subMode hold what
 * was asked for last, and every late answer is checked against them. onFinishInflate must run
 * before refresh, because it is what assigns grid, modes and subModes.
 */
package com.fenravio.ui.picker;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.fenravio.library.api.ErrorLoggingCallback;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.ui.R;
import com.fenravio.ui.picker.gifmodes.Mode;
import com.fenravio.ui.util.Consumer;

import java.util.List;

/**
 * The GIF picker: a button per gifmodes.Mode, the sub-modes of the chosen one, and its GIFs. The
 * chosen mode, and each mode's sub-mode, are kept in the PickerPreferences.
 */
public class GifPickerView extends SubPickerView {

    /**
     * Starts at RECENT until refresh replaces it with the saved mode.
     */
    private Mode mode = Mode.RECENT;
    private String subMode;
    private GridView grid;
    private ViewGroup modes;
    private ViewGroup subModes;

    public GifPickerView(Context context) {
        this(context, null);
    }

    public GifPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        grid = findViewById(R.id.gif_grid);
        grid.setEmptyView(findViewById(R.id.gif_empty));
        modes = findViewById(R.id.gif_modes);
        subModes = findViewById(R.id.gif_sub_modes);
        // Buttons are added in Mode.values() order, so child i of modes belongs to
        // Mode.values()[i]; setMode relies on this when it marks the selected button.
        for (final Mode m : Mode.values()) {
            View button = m.helper.modeButton(modes);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMode(m);
                }
            });
            modes.addView(button);
        }
    }

    /**
     * Shows the saved mode and sub-mode again, with fresh GIFs.
     */
    public void refresh() {
        // Goes back through setMode, so the sub-mode bar is rebuilt and the GIFs are loaded again.
        setMode(Mode.ofOrigin(preferences.selectedGifOrigin()));
    }

    private void setMode(Mode mode) {
        this.mode = mode;
        preferences.selectedGifOrigin(mode.originBase());
        for (int i = 0; i < modes.getChildCount(); i++) {
            modes.getChildAt(i).setSelected(Mode.values()[i] == mode);
        }
        setSubMode(preferences.getSelectedGifOriginSub(mode.originBase(), mode.defaultSubMode));
    }

    private void setSubMode(final String subMode) {
        this.subMode = subMode;
        // Captures the mode this call was made for, so callbacks that arrive after a later mode
        // change can tell they are stale.
        final Mode shown = mode;
        // A null sub-mode is not saved, so the stored one for this mode stays as it was.
        if (subMode != null) {
            preferences.setSelectedGifOriginSub(mode.originBase(), subMode);
        }
        subModes.removeAllViews();
        // Gives the bar a new tag object on each call; a helper that compares the tag it saw with
        // the current one drops answers meant for an earlier bar.
        subModes.setTag(new Object());
        mode.helper.showSubModes(subModes, subMode, new Consumer<String>() {
            @Override
            public void accept(String chosen) {
                // A choice made on a bar built for an earlier mode is ignored.
                if (mode == shown) {
                    setSubMode(chosen);
                }
            }
        });
        // With no adapter the grid shows its empty view until the GIFs arrive.
        grid.setAdapter(null);
        mode.helper.load(subMode, new ErrorLoggingCallback<List<Sticker>>() {
            @Override
            public void success(List<Sticker> gifs) {
                // Only what was asked for last is shown.
                if (mode == shown && TextUtils.equals(subMode, GifPickerView.this.subMode)) {
                    show(gifs);
                }
            }
        });
    }

    private void show(List<Sticker> gifs) {
        grid.setAdapter(new StickerGridAdapter(gifs, new Consumer<Sticker>() {
            @Override
            public void accept(Sticker gif) {
                // The origin is read at click time, from the mode and sub-mode in force then.
                onStickerSelected(gif, getCurrentOrigin());
            }
        }));
    }

    @Override
    public void updateRecent(List<Sticker> stickers) {
        // Only replaces the grid while recents are on display; a null list leaves it untouched.
        if (mode == Mode.RECENT && stickers != null) {
            show(stickers);
        }
    }

    @Override
    public String getCurrentOrigin() {
        return mode.origin(subMode);
    }
}
