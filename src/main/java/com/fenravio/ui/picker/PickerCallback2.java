package com.fenravio.ui.picker;

/**
 * A PickerCallback also told when the picker switches between GIFs and stickers.
 */
public interface PickerCallback2 extends PickerCallback {
    void onModeChanged(PickerView.Mode mode);
}
