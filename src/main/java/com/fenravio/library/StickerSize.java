package com.fenravio.library;

/**
 * Sizes, in pixels, at which sticker images are requested.
 */
public enum StickerSize {
    LARGE(560);

    public final int px;

    StickerSize(int px) {
        this.px = px;
    }
}
