package com.fenravio.ui.picker;

import com.fenravio.library.api.model.Sticker;

/**
 * Told of what the user does in a PickerView.
 */
public interface PickerCallback {
    void onStickerSelected(Sticker sticker, String origin);

    void onGalleryClicked();
}
