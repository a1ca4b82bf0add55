/*
 * Decoded answer wrapping the pack list that PACKS returns unchanged.
 */
package com.fenravio.library.api.dto;

import com.fenravio.library.api.model.Pack;

import java.util.List;

public class StickerPacks {
    public List<Pack> stickerPacks;
}
