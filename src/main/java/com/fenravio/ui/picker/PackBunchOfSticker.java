package com.fenravio.ui.picker;

import android.widget.ImageView;

import com.fenravio.library.Fenravio;
import com.fenravio.library.InsertionOrigin;
import com.fenravio.library.StickerSize;
import com.fenravio.library.api.model.Pack;

/**
 * The stickers of one of the user's packs, with the pack's logo on its tab.
 */
class PackBunchOfSticker extends BunchOfSticker {

    private final Pack pack;

    PackBunchOfSticker(Pack pack) {
        super(pack.stickers, InsertionOrigin.forPack(pack), 0);
        this.pack = pack;
    }

    @Override
    protected void setTabViewImage(ImageView imageView) {
        Fenravio.get().loadPackLogoAsset(pack, imageView, StickerSize.LARGE, null, false);
    }
}
