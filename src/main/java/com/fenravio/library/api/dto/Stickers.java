/*
 * Decoded answer whose sticker list stays empty, not null, when the field is absent.
 */
package com.fenravio.library.api.dto;

import com.fenravio.library.api.model.Sticker;

import java.util.ArrayList;
import java.util.List;

public class Stickers {
    public List<Sticker> stickers = new ArrayList<>();
}
