package com.fenravio.ui.picker;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenravio.library.api.ErrorLoggingCallback;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.ui.R;

import java.util.List;

/**
 * One of the pickers of a PickerView: it passes a picked item on to the PickerView and adds it to
 * the user's recents.
 */
public abstract class SubPickerView extends LinearLayout {

    protected final PickerPreferences preferences;
    protected PickerView parent;

    public SubPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        preferences = new PickerPreferences(context);
    }

    void setParent(PickerView parent) {
        this.parent = parent;
    }

    protected void onStickerSelected(Sticker sticker, String origin) {
        if (parent != null) {
            parent.onStickerSelected(sticker, origin);
        }
        FenravioApi.get().addStickerToRecent(sticker, new ErrorLoggingCallback<List<Sticker>>() {
            @Override
            public void success(List<Sticker> recent) {
                updateRecent(recent);
            }
        });
    }

    /**
     * @param stickers the user's recents of the picked item's kind, or null when unknown
     */
    public abstract void updateRecent(List<Sticker> stickers);

    public abstract String getCurrentOrigin();

    /**
     * Shows the back button with the drawable, or hides it when the listener is null.
     */
    public void showBackButton(@DrawableRes int drawable, @Nullable OnClickListener backListener) {
        showButton(R.id.back_button, drawable, backListener);
    }

    public void showSecondBackButton(@DrawableRes int drawable, @Nullable OnClickListener backListener) {
        showButton(R.id.second_back_button, drawable, backListener);
    }

    private void showButton(@IdRes int id, @DrawableRes int drawable, @Nullable OnClickListener listener) {
        TextView button = findViewById(id);
        button.setVisibility(listener == null ? GONE : VISIBLE);
        if (listener == null) {
            return;
        }
        button.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        // The drawable's name is the button's word: "gifs" on the button that shows the GIFs.
        button.setText(getResources().getResourceEntryName(drawable));
        button.setOnClickListener(listener);
    }
}
