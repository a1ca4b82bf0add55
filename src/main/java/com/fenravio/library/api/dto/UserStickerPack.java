package com.fenravio.library.api.dto;

import com.fenravio.library.api.model.UserPack;

/**
 * Answer of the request that adds a pack for a user.
 */
public class UserStickerPack {
    public UserPack userPack;
}
