package com.fenravio.library.api.model;

import android.net.Uri;

import com.fenravio.library.Fenravio;
import com.fenravio.library.StickerSize;
import com.fenravio.library.internal.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the address of an item's image on the assets host:
 * {@code <assets base>/stickers/<id>/<size>.<png|gif|mp4>[?background=white]}.
 */
public class UrlBuilder {

    private final Sticker sticker;
    private final List<AssetType> available;
    private final List<AssetType> accepted = new ArrayList<>();
    private int size = StickerSize.LARGE.px;
    private boolean whiteBackground;

    UrlBuilder(Sticker sticker, List<AssetType> available) {
        this.sticker = sticker;
        this.available = available;
    }

    public UrlBuilder size(int sizePx) {
        this.size = sizePx;
        return this;
    }

    /**
     * Adds a type the caller accepts; types added earlier are preferred.
     */
    public UrlBuilder type(AssetType type) {
        accepted.add(type);
        return this;
    }

    /**
     * The first accepted type the item has. With none accepted, or none of them held, the item's
     * own first type, else PNG.
     */
    public AssetType type() {
        for (AssetType type : accepted) {
            if (available.contains(type)) {
                return type;
            }
        }
        return available.isEmpty() ? AssetType.IMAGE_PNG : available.get(0);
    }

    public UrlBuilder whiteBackground() {
        whiteBackground = true;
        return this;
    }

    public Uri build() {
        Uri.Builder builder = Fenravio.get().getAssetsBaseUri().buildUpon()
                .appendPath("stickers")
                .appendPath(String.valueOf(sticker.id))
                .appendPath(size + "." + FileUtil.extension(this, "png"));
        if (whiteBackground) {
            builder.appendQueryParameter("background", "white");
        }
        return builder.build();
    }
}
