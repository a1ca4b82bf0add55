/*
 * Declares the conversion from a decoded answer body to the callback's result, with four shared
 * constants for the common answers. Three of them unwrap the list field of their wrapper, and
 * USER_STICKER_PACKS passes the body on as it is. None checks for a null body, so a null body
 * throws a NullPointerException, which ApiRequest.answer turns into a failure.
 */
package com.fenravio.library.api.network;

import com.fenravio.library.api.dto.Channels;
import com.fenravio.library.api.dto.StickerPacks;
import com.fenravio.library.api.dto.Stickers;
import com.fenravio.library.api.model.Channel;
import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.UserStickerPacks;

import java.util.List;

/**
 * Turns the decoded body of an API answer (S) into what the caller's callback receives (R).
 */
public interface ApiResponseAdapter<S, R> {

    R getResponse(S apiResource);

    ApiResponseAdapter<StickerPacks, List<Pack>> PACKS = new ApiResponseAdapter<StickerPacks, List<Pack>>() {
        @Override
        public List<Pack> getResponse(StickerPacks apiResource) {
            // Returns null when the answer lacked this field, since StickerPacks gives it no
            // default.
            return apiResource.stickerPacks;
        }
    };

    ApiResponseAdapter<Stickers, List<Sticker>> STICKERS = new ApiResponseAdapter<Stickers, List<Sticker>>() {
        @Override
        public List<Sticker> getResponse(Stickers apiResource) {
            return apiResource.stickers;
        }
    };

    ApiResponseAdapter<UserStickerPacks, UserStickerPacks> USER_STICKER_PACKS = new ApiResponseAdapter<UserStickerPacks, UserStickerPacks>() {
        @Override
        public UserStickerPacks getResponse(UserStickerPacks apiResource) {
            return apiResource;
        }
    };

    ApiResponseAdapter<Channels, List<Channel>> CHANNELS = new ApiResponseAdapter<Channels, List<Channel>>() {
        @Override
        public List<Channel> getResponse(Channels apiResource) {
            return apiResource.channels;
        }
    };
}
