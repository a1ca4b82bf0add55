/*
 * Keeps a fixed drawable and view id for the tab of a bunch that the picker itself supplies,
 * passing an empty sticker list and its empty-page message to the superclass.
 */
package com.fenravio.ui.picker;

import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.widget.ImageView;

import com.fenravio.library.api.model.Sticker;

import java.util.Collections;

/**
 * A bunch of the picker's own (recent, popular, recommendations), with a fixed tab image; it
 * starts empty.
 */
class PredefinedBunchOfSticker extends BunchOfSticker {

    private final int tabImage;
    private final int tabImageId;

    PredefinedBunchOfSticker(String origin, @StringRes int emptyPageMessage,
                             @DrawableRes int tabImage, @IdRes int tabImageId) {
        super(Collections.<Sticker>emptyList(), origin, emptyPageMessage);
        this.tabImage = tabImage;
        this.tabImageId = tabImageId;
    }

    @Override
    protected void setTabViewImage(ImageView imageView) {
        imageView.setImageResource(tabImage);
        // Gives the tab's image view the id passed in, so each predefined tab's image can be found
        // by that id.
        imageView.setId(tabImageId);
    }
}
