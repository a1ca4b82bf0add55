package com.fenravio.library;

/**
 * The Library Resource file.
 *
 * Defines the resource ids used by the library.
 */
public final class R {

    public static final class drawable {
        public static final int fenravio_logo_placeholder = 0x7f0200d2;
    }

    public static final class id {
        public static final int glideTag = 0x7f100006;
    }

    public static final class string {
        public static final int failed_loading = 0x7f090546;
        public static final int loading = 0x7f09055d;
    }

    public static final class styleable {
        public static final int GifTextureView_gifSource = 0x00000000;
        public static final int GifTextureView_isOpaque = 0x00000001;
        public static final int[] GifTextureView = {
            0x7f01010c, 0x7f01010d
        };
        public static final int GifView_freezesAnimation = 0x00000000;
        public static final int[] GifView = {
            0x7f01010e
        };
        public static final int StickerView_allowVideo = 0x00000001;
        public static final int StickerView_autoMute = 0x00000003;
        public static final int StickerView_autoPlay = 0x00000002;
        public static final int StickerView_maxHeight = 0x00000005;
        public static final int StickerView_maxWidth = 0x00000004;
        public static final int StickerView_placeholder = 0x00000000;
        public static final int[] StickerView = {
            0x7f010200, 0x7f010201, 0x7f010202, 0x7f010203, 0x7f010204,
            0x7f010205
        };
    }

}
