package com.fenravio.library.api.model;

import java.util.List;

/**
 * Stickers the server matched to a text; requestId names this answer in the insertion origin.
 */
public class Recommendations {
    public String requestId;
    public List<Sticker> stickers;
}
