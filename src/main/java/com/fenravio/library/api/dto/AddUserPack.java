package com.fenravio.library.api.dto;

/**
 * Body of the request that adds a pack for a user.
 */
public class AddUserPack {
    public final Data user_sticker_pack = new Data();

    public static class Data {
        public int sticker_pack_id;
    }
}
