/*
 * Declares the sticker server's REST endpoints as a Retrofit interface whose relative paths
 * resolve under the base URL FenravioApi builds from the key. Every read endpoint except
 * recommendations sends the cache key as a header, and per-user endpoints also add the
 * authentication flag header. Each method returns a Retrofit Call, which FenravioApi wraps in an
 * ApiRequest that queues, retries and caches it.
 */
package com.fenravio.library.api;

import com.fenravio.library.api.dto.AddUserPack;
import com.fenravio.library.api.dto.AddUserRecent;
import com.fenravio.library.api.dto.Channels;
import com.fenravio.library.api.dto.StickerPacks;
import com.fenravio.library.api.dto.Stickers;
import com.fenravio.library.api.dto.UserStickerPack;
import com.fenravio.library.api.model.Recommendations;
import com.fenravio.library.api.model.UserStickerPacks;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Package-private because FenravioApi obtains the implementation through Retrofit's create.
 */
interface FenravioService {

    String PACKS_PATH = "sticker_packs";
    /**
     * The GET alias reuses the collection path, so other verbs can derive their paths from the
     * same constant.
     */
    String PACK_GET_PATH = PACKS_PATH;

    @GET(PACK_GET_PATH)
    Call<StickerPacks> getPacks(@Header(CACHE_KEY) String cacheKey);

    String POPULAR_STICKERS_PATH = "stickers/popular";
    String POPULAR_STICKERS_GET_PATH = POPULAR_STICKERS_PATH;

    @GET(POPULAR_STICKERS_GET_PATH)
    Call<Stickers> getPopular(@Query("kinds") String kinds, @Header(CACHE_KEY) String cacheKey);

    String CHANNEL_PATH = "channels";
    String CHANNEL_GET_PATH = CHANNEL_PATH;

    @GET(CHANNEL_GET_PATH)
    Call<Channels> getChannels(@Header(CACHE_KEY) String cacheKey);

    String THIS_CHANNEL_PATH = "channels/{channel_id}";
    String THIS_CHANNEL_GET_PATH = THIS_CHANNEL_PATH;

    /**
     * The int id is written into the path, so channel 12 requests channels/12?kinds=... with the
     * joined kinds.
     */
    @GET(THIS_CHANNEL_GET_PATH)
    Call<Stickers> getChannel(@Path("channel_id") int channel_id, @Query("kinds") String kinds, @Header(CACHE_KEY) String cacheKey);

    String THIS_EMOTION_PATH = "emotions/{emotion}";
    String THIS_EMOTION_GET_PATH = THIS_EMOTION_PATH;

    @GET(THIS_EMOTION_GET_PATH)
    Call<Stickers> getEmotion(@Path("emotion") String emotion, @Query("kinds") String kinds, @Header(CACHE_KEY) String cacheKey);

    /**
     * This is the name of the header that carries the cache key. FenravioApi passes the same string
     * it gives to setCache.
     */
    String CACHE_KEY = "X-flg-cacheKey";
    String USE_AUTHENTICATION = "X-flg-useAuth: true";
    String CONTENT_TYPE_JSON_UTF8 = "Content-Type: application/json; charset=utf-8";

    String USER_STICKER_PACKS_PATH = "users/{user}/user_sticker_packs";
    String STICKERS_RECENT_PATH = "users/{user}/stickers/recent";
    /**
     * The text becomes a path segment; Retrofit percent-encodes path values by default, so spaces
     * or slashes in typed text stay in that segment.
     */
    String STICKERS_RECOMMEND_PATH = "stickers/recommend/{text}";

    String USERS_STICKERS_PACKS_GET_PATH = USER_STICKER_PACKS_PATH;

    @Headers(USE_AUTHENTICATION)
    @GET(USERS_STICKERS_PACKS_GET_PATH)
    Call<UserStickerPacks> getUserPacks(@Path("user") String user_id, @Header(CACHE_KEY) String cacheKey);


    String STICKERS_RECENT_GET_PATH = STICKERS_RECENT_PATH;
    @Headers(USE_AUTHENTICATION)
    @GET(STICKERS_RECENT_GET_PATH)
    Call<Stickers> getRecent(@Path("user") String user_id, @Query("kinds") String kinds, @Header(CACHE_KEY) String cacheKey);


    String STICKER_RECOMMEND_GET_PATH = STICKERS_RECOMMEND_PATH;

    /**
     * No cache key header is sent, so recommendations are always fetched fresh.
     */
    @GET(STICKER_RECOMMEND_GET_PATH)
    Call<Recommendations> getRecommendations(@Path("text") String text, @Query("kinds") String kinds);


    /**
     * Adding a pack POSTs to the same collection path that lists the user's packs.
     */
    String USERS_STICKERS_PACKS_POST_PATH = USERS_STICKERS_PACKS_GET_PATH;

    @Headers({CONTENT_TYPE_JSON_UTF8, USE_AUTHENTICATION})
    @POST(USERS_STICKERS_PACKS_POST_PATH)
    Call<UserStickerPack> addUserPack(@Path("user") String user_id, @Body AddUserPack userPack);


    String USERS_STICKERS_RECENT_POST_PATH = STICKERS_RECENT_PATH;

    @Headers({CONTENT_TYPE_JSON_UTF8, USE_AUTHENTICATION})
    @POST(USERS_STICKERS_RECENT_POST_PATH)
    Call<AddUserRecent> addStickerInRecent(@Path("user") String user_id, @Body AddUserRecent addUserRecent);

    /**
     * The pack_id is the UserPack's own id, not the id of the pack it wraps.
     */
    String USERS_STICKERS_PACKS_DELETE_PATH = USER_STICKER_PACKS_PATH + "/{pack_id}";

    /**
     * Void discards the body; FenravioApi rebuilds the result from its cached user packs.
     */
    @DELETE(USERS_STICKERS_PACKS_DELETE_PATH)
    @Headers(USE_AUTHENTICATION)
    Call<Void> deleteUserPack(@Path("user") String user_id, @Path("pack_id") int pack_id);
}
