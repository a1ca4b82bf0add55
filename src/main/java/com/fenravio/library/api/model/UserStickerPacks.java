/*
 * Holds a user's added packs. removeUserPack drops every entry whose association id matches,
 * comparing ids rather than references, so a separately decoded copy still removes the entry.
 */
package com.fenravio.library.api.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The packs a user has added, the latest first.
 */
public class UserStickerPacks {
    public List<UserPack> userPacks = new ArrayList<>();

    public void removeUserPack(UserPack userPack) {
        for (Iterator<UserPack> it = userPacks.iterator(); it.hasNext(); ) {
            if (it.next().id == userPack.id) {
                it.remove();
            }
        }
    }
}
