package com.fenravio.library.api.dto;

import com.fenravio.library.api.model.Sticker;

/**
 * Body of the request that adds a sticker to a user's recents, and of its answer.
 */
public class AddUserRecent {
    public Sticker sticker;
}
