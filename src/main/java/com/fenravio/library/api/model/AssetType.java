package com.fenravio.library.api.model;

/**
 * The formats an item's image can be fetched in.
 */
public enum AssetType {
    IMAGE_PNG("image/png"),
    IMAGE_GIF("image/gif"),
    VIDEO_MP4("video/mp4");

    private final String mimeType;

    AssetType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }
}
