package com.fenravio.library.api;

import android.support.annotation.Keep;
import android.widget.EditText;

import com.fenravio.analytics.Tracker;
import com.fenravio.library.Fenravio;
import com.fenravio.library.FenravioLog;
import com.fenravio.library.InsertionOrigin;
import com.fenravio.library.api.dto.AddUserPack;
import com.fenravio.library.api.dto.AddUserRecent;
import com.fenravio.library.api.dto.Channels;
import com.fenravio.library.api.dto.StickerPacks;
import com.fenravio.library.api.dto.Stickers;
import com.fenravio.library.api.dto.UserStickerPack;
import com.fenravio.library.api.model.Channel;
import com.fenravio.library.api.model.Kind;
import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.Recommendations;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.UserPack;
import com.fenravio.library.api.model.UserStickerPacks;
import com.fenravio.library.api.model.serialization.GsonFactory;
import com.fenravio.library.api.network.ApiCall;
import com.fenravio.library.api.network.ApiRequest;
import com.fenravio.library.api.network.ApiResponseAdapter;
import com.fenravio.library.api.network.Cache;
import com.fenravio.library.api.network.priority.ApiQueue;
import com.fenravio.library.api.network.priority.Priority;
import com.fenravio.library.recommendation.RecommendationListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Entry point for all interactions with the Fenravio server.
 * <p/>
 * It is a singleton, and is accessible using {@link #get()}, which returns
 * the current instance.
 * <p/>
 * The {@link #init(String, com.fenravio.analytics.Tracker, okhttp3.OkHttpClient, Cache)} method initializes the instance with
 * the provided parameters.
 */
public final class FenravioApi {

    private static final String API_URL = "https://stickers-api.example/api/";

    private final ApiQueue apiQueue;

    private static FenravioApi sInstance;

    private final FenravioService service;
    private final Cache cache;
    private final Tracker tracker;

    private FenravioApi(String apiKey, Tracker tracker, OkHttpClient client, Cache apiCache) {
        // The queue is tied to the client's dispatcher and to the host of API_URL, so it only
        // arranges calls made through this client to that host.
        apiQueue = new ApiQueue(client.dispatcher(), HttpUrl.parse(API_URL).host());
        // Retrofit needs a base URL ending in "/". The relative paths in FenravioService resolve
        // under the key, for example API_URL + apiKey + "/sticker_packs".
        service = new Retrofit.Builder()
                .baseUrl(API_URL + apiKey + "/")
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.create()))
                .client(client)
                .build()
                .create(FenravioService.class);

        cache = apiCache;

        this.tracker = tracker;
    }

    /**
     * Initializes the FenravioApi instance.
     * <p/>
     * Must be called before any other interactions with the library.
     */
    public static void init(String apiKey, Tracker tracker, OkHttpClient client, Cache apiCache) {
        // Calling init again replaces the instance. Later get() calls return the new one, and
        // earlier holders keep the old one.
        sInstance = new FenravioApi(apiKey, tracker, client, apiCache);
    }

    /**
     * @return The current instance of the {@link FenravioApi} singleton.
     */
    public static FenravioApi get() {
        // Calls made before init fail here with a NullPointerException instead of later on a null
        // field.
        if (sInstance == null)
            throw new NullPointerException("Did you call Fenravio.init before ?");
        return sInstance;
    }

    /**
     * Invokes the endpoint getting all packs.
     *
     * @param callback Will be called with the result of the API call.
     */
    public void getPacks(Callback<List<Pack>> callback) {
        // The same key goes into the CACHE_KEY header and into setCache, so the request and its
        // cache entry share one name.
        String cacheKey = "sticker_packs";
        new ApiRequest<>(service.getPacks(cacheKey), ApiResponseAdapter.PACKS)
                .setApiQueue(apiQueue)
                .setMaxRetries(4)
                .setCache(cache, StickerPacks.class, cacheKey)
                .run(callback);
    }

    /**
     * Invokes the endpoint getting stickers that are currently popular in terms of usage.
     *
     * @param callback Will be called with the result of the API call.
     */
    public void getPopular(Callback<List<Sticker>> callback) {
        getPopular(callback, Kind.sticker);
    }

    /**
     * Same as {@link #getPopular(Callback)}, but allowing you to get only a certain stickers, GIFs or both.
     */
    public void getPopular(Callback<List<Sticker>> callback, Kind... kind) {
        String kinds = Kind.join(kind);
        // The kinds are part of the key, so each kinds combination gets its own cache entry.
        String cacheKey = "stickers" + "kinds=" + kinds;
        new ApiRequest<>(service.getPopular(kinds, cacheKey), ApiResponseAdapter.STICKERS)
                .setApiQueue(apiQueue)
                .setMaxRetries(4)
                .setCache(cache, Stickers.class, cacheKey)
                .run(callback);
    }

    /**
     * Invokes the endpoint getting stickers that the current user has used recently.
     *
     * @param callback Will be called with the result of the API call.
     */
    public void getRecent(Callback<List<Sticker>> callback) {
        getRecent(callback, Kind.sticker);
    }

    /**
     * Same as {@link #getRecent(Callback)}, but allowing you to get only certain stickers, GIFs or both.
     */
    public void getRecent(Callback<List<Sticker>> callback, Kind... kind) {
        String kinds = Kind.join(kind);
        // This call also records the kinds, so that addRecentResponseAdapter can update this cache
        // entry later.
        String cacheKey = recentStickersCacheKey(kinds);
        new ApiRequest<>(service.getRecent(Fenravio.get().getUserId(), kinds, cacheKey), ApiResponseAdapter.STICKERS)
                .setApiQueue(apiQueue)
                .setMaxRetries(4)
                .setCache(cache, Stickers.class, cacheKey)
                .run(callback);
    }

    /**
     * Invokes the endpoint getting the packs associated with the current user.
     *
     * @param callback Will be called with the result of the API call.
     */
    public void getUserPacks(Callback<UserStickerPacks> callback) {
        // The cache key depends on the current user id, so each user gets a separate cached pack
        // list.
        new ApiRequest<>(service.getUserPacks(Fenravio.get().getUserId(), userStickerPacksCacheKey()), ApiResponseAdapter.USER_STICKER_PACKS)
                .setApiQueue(apiQueue)
                .setMaxRetries(4)
                .setCache(cache, UserStickerPacks.class, userStickerPacksCacheKey())
                .run(callback);
    }

    /**
     * Invokes the endpoint associating a pack with the current user.
     *
     * @param pack     The pack to associate to the user.
     * @param callback Will be called with the result of the API call.
     */
    public void addPackForUser(Pack pack, Callback<UserStickerPacks> callback) {
        addPackForUser(pack, InsertionOrigin.Name.unknown.toString(), callback);
    }

    /**
     * Same as {@link #addPackForUser(Pack, Callback)}, but with a known origin.
     *
     * @param pack   The pack to associate to the user.
     * @param origin A human-readable string representing where this pack add is coming from.
     * @param callback Will be called with the result of the API call.
     */
    public void addPackForUser(Pack pack, String origin, Callback<UserStickerPacks> callback) {
        // Tracking happens before the request is sent, so an add is tracked even if the call
        // fails.
        tracker.trackPackAdd(pack.id, origin, null);
        AddUserPack data = new AddUserPack();
        data.user_sticker_pack.sticker_pack_id = pack.id;
        // No cache is attached here. addPackResponseAdapter updates the cached user pack list
        // instead.
        new ApiRequest<>(service.addUserPack(Fenravio.get().getUserId(), data), addPackResponseAdapter)
                .setApiQueue(apiQueue)
                .setMaxRetries(4)
                .run(callback);
    }

    /**
     * Invokes the endpoint where the current user logs that it has used a sticker.
     *
     * @param sticker  The sticker to add.
     * @param callback Will be called with the result of the API call.
     */
    public void addStickerToRecent(Sticker sticker, Callback<List<Sticker>> callback) {
        AddUserRecent data = new AddUserRecent();
        data.sticker = sticker;
        new ApiRequest<>(service.addStickerInRecent(Fenravio.get().getUserId(), data), addRecentResponseAdapter)
                .setApiQueue(apiQueue)
                .setMaxRetries(4)
                .run(callback);
    }

    /**
     * Invokes the endpoint where the current user removes a pack association.
     *
     * @param pack     The pack to disassociate the user from.
     * @param callback Will be called with the result of the API call.
     */
    public void deleteUserPack(final UserPack pack, Callback<UserStickerPacks> callback) {
        deleteUserPack(pack, InsertionOrigin.Name.unknown.toString(), callback);
    }

    /**
     * Same as {@link #deleteUserPack(UserPack, Callback)}, but with a known origin.
     *
     * @param pack   The pack to disassociate the user from.
     * @param origin A human-readable string representing where this pack deletion is coming from.
     * @param callback Will be called with the result of the API call.
     */
    public void deleteUserPack(final UserPack pack, String origin, Callback<UserStickerPacks> callback) {
        // Tracking uses the inner pack's id, while the DELETE uses the id of the user-pack
        // association.
        tracker.trackPackRemove(pack.pack.id, origin, null);
        new ApiRequest<>(service.deleteUserPack(Fenravio.get().getUserId(), pack.id), new ApiResponseAdapter<Void, UserStickerPacks>() {
            @Override
            public UserStickerPacks getResponse(Void nothing) {
                String cacheKey = userStickerPacksCacheKey();
                // The server sends no body, so the result is rebuilt from the cache. If nothing is
                // cached, the callback receives null.
                UserStickerPacks userStickerPacks = cache.get(cacheKey, UserStickerPacks.class);
                if (userStickerPacks != null) {
                    userStickerPacks.removeUserPack(pack);
                    cache.save(cacheKey, userStickerPacks);
                }
                return userStickerPacks;
            }
        })
                .setApiQueue(apiQueue)
                .setMaxRetries(4)
                .run(callback);
    }

    /**
     * Suggests smileys while the user types some text.
     *
     * @param view     The text field associated to the call.
     * @param text     The text to use as a base for recommendations. It should be a subset of the text the user already put.
     * @param listener A listener that will receive the recommendations.
     * @see #stickerRecommendation(EditText, CharSequence, RecommendationListener, com.fenravio.library.api.model.Kind...)
     */
    @Keep
    public ApiCall stickerRecommendation(final EditText view, final CharSequence text, final RecommendationListener listener) {
        return stickerRecommendation(view, text, listener, Kind.sticker);
    }

    /**
     * Same as {@link #stickerRecommendation(EditText, CharSequence, RecommendationListener)}, but allowing you to get only a certain stickers, GIFs or both as the text is typed.
     */
    public ApiCall stickerRecommendation(final EditText view, final CharSequence text, final RecommendationListener listener, Kind... kind) {
        // The text is copied once, so the listener gets exactly the text that was sent, even if
        // the field's text changes later.
        final String stringText = text.toString();
        final Callback<Recommendations> callback = new ErrorLoggingCallback<Recommendations>() {
            @Override
            public void success(Recommendations recommendations) {
                listener.onStickersRecommended(view, stringText, recommendations);
            }
        };
        return getRecommendations(stringText, callback, kind);
    }

    /**
     * Invokes the endpoint suggesting smileys from a text.
     *
     * @param text     The text to use as a base for recommendations. It should be a subset of the text the user already put.
     * @param callback Will be called with the result of the API call.
     */
    public ApiCall getRecommendations(String text, Callback<Recommendations> callback) {
        return getRecommendations(text, callback, Kind.sticker);
    }

    /**
     * Same as {@link #getRecommendations(String, Callback)}, but allowing you to choose the kinds to recommend.
     */
    public ApiCall getRecommendations(String text, Callback<Recommendations> callback, Kind... kind) {
        ApiCall call;
        try {
            // Recommendations run at the highest queue priority, with no retries and no cache.
            call = new ApiRequest<>(service.getRecommendations(text, Kind.join(kind)), RECOMMENDATIONS)
                    .setApiQueue(apiQueue)
                    .setPriority(Priority.HIGHEST)
                    .run(callback);
        } catch (Exception e){
            FenravioLog.e("Recommendation exception", e);
            call = ApiCall.INVALID;
        }
        return call;
    }

    private String userStickerPacksCacheKey() {
        return "users/" + Fenravio.get().getUserId() + "/sticker_packs";
    }

    /**
     * Every kinds string ever used for recent stickers. It only grows, and it is walked when a
     * sticker is added to recents.
     */
    private HashSet<String> recentCacheKeyKinds = new HashSet<>();

    /**
     * This has a side effect: it registers the kinds so that later recent updates reach this key.
     */
    private String recentStickersCacheKey(String kinds) {
        recentCacheKeyKinds.add(kinds);
        return String.format("users/%s/stickers/recent?kinds=%s", Fenravio.get().getUserId(), kinds);
    }

    public void getChannels(Callback<List<Channel>> callback) {
        String cacheKey = "channels";
        new ApiRequest<>(service.getChannels(cacheKey), ApiResponseAdapter.CHANNELS)
                .setApiQueue(apiQueue)
                .setMaxRetries(4)
                .setCache(cache, Channels.class, cacheKey)
                .run(callback);
    }

    public void getChannel(Callback<List<Sticker>> callback, int channel_id, Kind... kind) {
        String kinds = Kind.join(kind);
        String cacheKey = "channel/" + channel_id + "?kinds=" + kinds;
        new ApiRequest<>(service.getChannel(channel_id, kinds, cacheKey), ApiResponseAdapter.STICKERS)
                .setApiQueue(apiQueue)
                .setMaxRetries(4)
                .setCache(cache, Stickers.class, cacheKey)
                .run(callback);
    }

    public void getEmotion(Callback<List<Sticker>> callback, String emotion, Kind... kind) {
        String kinds = Kind.join(kind);
        String cacheKey = "emotion/" + emotion + "?kinds=" + kinds;
        new ApiRequest<>(service.getEmotion(emotion, kinds, cacheKey), ApiResponseAdapter.STICKERS)
                .setApiQueue(apiQueue)
                .setMaxRetries(4)
                .setCache(cache, Stickers.class, cacheKey)
                .run(callback);
    }

    /**
     * A new pack is put first in the cached list. If no list is cached, the callback gets null and
     * nothing is saved.
     */
    private final ApiResponseAdapter<UserStickerPack, UserStickerPacks> addPackResponseAdapter = new ApiResponseAdapter<UserStickerPack, UserStickerPacks>() {
        @Override
        public UserStickerPacks getResponse(UserStickerPack stickerPack) {
            String cacheKey = userStickerPacksCacheKey();
            UserStickerPacks userStickerPacks = cache.get(cacheKey, UserStickerPacks.class);
            if (userStickerPacks != null) {
                userStickerPacks.userPacks.add(0, stickerPack.userPack);
                cache.save(cacheKey, userStickerPacks);
            }
            return userStickerPacks;
        }
    };

    private final ApiResponseAdapter<AddUserRecent, List<Sticker>> addRecentResponseAdapter = new ApiResponseAdapter<AddUserRecent, List<Sticker>>() {
        @Override
        public List<Sticker> getResponse(AddUserRecent result) {
            List<Sticker> returnValue = null;
            // Only cached recent lists whose kinds string contains this sticker's kind name are
            // updated. A null kinds entry is updated as well.
            String stickerKind = result.sticker.kind().name();
            for (String kind : recentCacheKeyKinds) {
                if(kind != null && !kind.contains(stickerKind)) continue;
                // This adds a kind that is already in the set being iterated. A HashSet add of an
                // existing element does not change the set, so the loop goes on.
                String cacheKey = recentStickersCacheKey(kind);
                Stickers recentStickers = cache.get(cacheKey, Stickers.class);
                if (recentStickers == null)
                    recentStickers = new Stickers();
                List<Sticker> stickers = recentStickers.stickers;
                // Any equal sticker is removed first, so the sticker moves to the front instead of
                // appearing twice.
                stickers.removeAll(Collections.singleton(result.sticker));
                stickers.add(0, result.sticker);
                // Keep at most 30 recent stickers
                if (stickers.size() > 30) {
                    // With 31 entries, subList(30, 31) is cleared, which leaves indexes 0 to 29.
                    stickers.subList(30, stickers.size()).clear();
                }
                cache.save(cacheKey, recentStickers);
                // A list is returned only when its kinds string equals the sticker's kind name
                // exactly. Combined-kind lists are saved but never returned, and without such a
                // match the result is null.
                if(stickerKind.equals(kind)){
                    returnValue = recentStickers.stickers;
                }
            }
            return returnValue;
        }
    };

    /**
     * This adapter hands the decoded Recommendations to the callback unchanged.
     */
    ApiResponseAdapter<Recommendations, Recommendations> RECOMMENDATIONS = id();

    /**
     * Each call creates a new adapter that returns its input as the response.
     */
    public static <T> ApiResponseAdapter<T, T> id() {
        return new ApiResponseAdapter<T, T>() {
            @Override
            public T getResponse(T apiResource) {
                return apiResource;
            }
        };
    }
}
