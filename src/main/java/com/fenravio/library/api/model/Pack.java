package com.fenravio.library.api.model;

import java.util.List;

/**
 * A sticker pack of the sticker server.
 */
public class Pack {
    public int id;
    public String name;
    public List<Sticker> stickers;
}
