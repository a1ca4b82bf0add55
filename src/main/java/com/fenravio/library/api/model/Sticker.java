package com.fenravio.library.api.model;

import com.fenravio.library.StickerSize;

import java.util.Collections;
import java.util.List;

/**
 * A sticker or a GIF of the sticker server. Two stickers are the same when their ids are.
 */
public class Sticker {

    public int id;
    private Kind kind;
    private String provider;
    /**
     * The formats the server holds for this item, the preferred one first.
     */
    List<AssetType> types;

    public Kind kind() {
        return kind == null ? Kind.sticker : kind;
    }

    public String provider() {
        return provider;
    }

    public String getImageUrl(StickerSize size) {
        return urlBuilder().size(size.px).build().toString();
    }

    public UrlBuilder urlBuilder() {
        return new UrlBuilder(this, types == null ? Collections.<AssetType>emptyList() : types);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Sticker && ((Sticker) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "Sticker{id=" + id + ", kind=" + kind() + "}";
    }
}
