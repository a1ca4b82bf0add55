/*
 * Builds one process-wide SDK object from a Builder and wires networking, analytics tracking, the
 * API layer, asset loading and Glide's HTTP client around it; callers then reach it through get().
 * The constructor creates Network first, because FenravioApi and OkHttpGlideModule are both handed
 * its client and caches. The tracker is created or injected and given a locale before the
 * once-per-hour initialization event and the session counter are written to SharedPreferences.
 * Asset and caching calls delegate to AssetLoader, and the tracking helpers pass through to the
 * Tracker.
 */
package com.fenravio.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenravio.analytics.Tracker;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.UrlBuilder;
import com.fenravio.library.api.network.Network;
import com.fenravio.library.glide.OkHttpGlideModule;
import com.fenravio.library.internal.Environment;
import com.fenravio.library.internal.FileUtil;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * This class is the main entry point to the Fenravio. Here, we need to init the SDK by using the given builder. 
 * Once we have initiated the SDK we can use it using the Fenravio Instance.
 */
@SuppressWarnings({"SameParameterValue", "unused"})
public final class Fenravio {

    // Matches tokens such as "[s:abc]": group 1 is the whole token and group 2 is "abc". Because
    // the match is lazy, "[s:a][s:b]" yields two matches rather than one.
    private static final Pattern FENRAVIO_PATTERN = Pattern.compile("(\\[s:(.+?)\\])");

    // FIXME Remove static context
    @SuppressLint("StaticFieldLeak")
    private static Fenravio sInstance;

    private final Context context;
    private final String domain;
    private final String userId;
    private final String assetsBaseUrl;
    private final Network network;
    private final Locale locale;
    private final Tracker tracker;

    // Replaces any earlier instance, and each call runs the whole constructor again, so
    // initialization tracking and the session count run once per call.
    public static void init(Builder builder) {
        sInstance = builder.build();
    }

    // Fails fast until init has stored an instance.
    public static Fenravio get() {
        if (sInstance == null) {
            throw new IllegalStateException("You must call init(Fenravio.Builder) to init Fenravio.");
        }
        return sInstance;
    }

    // The order here matters: the tracker must exist before trackInitialization uses it, and
    // Network must exist before its client and caches are passed to the API, AssetLoader and Glide
    // setup.
    private Fenravio(Builder builder) {
        context = builder.context;
        domain = builder.domain;
        userId = builder.userId;
        locale = builder.locale;
        if (builder.assetsBaseUrl == null && "https://api.stickers.example/api/".contains("staging")) {
            assetsBaseUrl = "http://staging.stickers.example";
        } else {
            assetsBaseUrl = builder.assetsBaseUrl;
        }

        final Environment env = new Environment(context);
        network = new Network(env, this);

        // When the builder supplies no preferences, the app's default SharedPreferences holds the
        // session and init-tracking keys.
        SharedPreferences preferences = builder.preferences;
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        // An injected tracker is used as is; otherwise a new one is built from the builder's
        // domain, user, secret key and project.
        tracker = builder.tracker == null ? new Tracker(context, domain, userId, builder.secretKey, builder.project) : builder.tracker;
        tracker.setLocale(this.getLocale());
        trackInitialization(preferences);
        increaseSessionCount(preferences);

        // These three share network.client, so API calls and image loads use one HTTP client, each
        // with its own cache.
        FenravioApi.init(domain, tracker, network.client, network.apiCache);
        AssetLoader.init(context);
        OkHttpGlideModule.init(network.client, network.imageCache);

        // Only in verbose logging, a probe request is sent asynchronously and its outcome is
        // logged; the response is closed so the connection is released.
        if (FenravioLog.isVerbose()) {
            FenravioLog.i("Fenravio 2.6.1 built 2017-03-22T13:14Z hash 4c7d7dfe3e2b49cf56c211794edd065ef286c9c9");
            network.client.newCall(new Request.Builder().url("https://ssl.stickers.example").build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    FenravioLog.i("Can't connect to " + domain);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    FenravioLog.w("Successful connection to " + domain);
                    response.close();
                }
            });
        }
    }
    
    // The Glide.isSetup() guard makes the memory callbacks do nothing until Glide has been set up.
    public void onTrimMemory(int level) {
        if (Glide.isSetup()) {
            Glide.get(null).trimMemory(level);
        }
    }

    public void onLowMemory() {
        if (Glide.isSetup()) {
            Glide.get(null).clearMemory();
        }
    }

    public void loadPackLogoAsset(Pack pack, ImageView imageView, StickerSize size, Object placeholder,
            boolean animate) {
        AssetLoader.get().loadPackLogoAsset(pack, imageView, size, placeholder, animate);
    }

    // Uses the context held by this instance, whereas cache takes the caller's context.
    public boolean isCached(Sticker sticker, int sizePx) {
        return AssetLoader.get().isCached(sticker, sizePx, context);
    }

    public void cache(Sticker sticker, int sizePx, Context context) {
        AssetLoader.get().cache(sticker, sizePx, context);
    }

    /**
     * Do not call from the main thread
     */
    @Nullable
    @WorkerThread
    public File getAssetFile(UrlBuilder urlBuilder) {
        // Wraps the sharing-free lookup: an IOException is logged and turned into null, so callers
        // get null both for a missing asset and for a failed read.
        File assetFile;
        try {
            assetFile = getAssetFile(urlBuilder, false);
        } catch (IOException e) {
            FenravioLog.e("Unexpected exception", e);
            assetFile = null;
        }
        return assetFile;
    }

    /**
     * Do not call from the main thread
     */
    @WorkerThread
    public File getAssetFile(UrlBuilder urlBuilder, boolean share) throws IOException {
        // A null result from the loader is passed through unchanged. When share is true and a file
        // is found, the result is a fresh copy whose extension comes from the URL (default "png"),
        // not the loader's own file.
        File assetFile = AssetLoader.get().getAssetFile(urlBuilder, context);
        if (assetFile != null && share) {
            String extension = FileUtil.extension(urlBuilder, "png");
            File tempFile = FileUtil.createDestFile(assetFile, extension);
            FileUtil.copyFile(assetFile, tempFile);
            assetFile = tempFile;
        }
        return assetFile;
    }

    public String getDomain() {
        return domain;
    }

    public String getUserId() {
        return userId;
    }

    public Locale getLocale() {
        // A null locale is resolved on every call, so it follows later changes to the device
        // default.
        return locale != null ? locale : Locale.getDefault();
    }

    public String getAssetsBaseUrl() {
        // Both a null and an empty base URL fall back to the default host.
        return (!TextUtils.isEmpty(assetsBaseUrl)) ? assetsBaseUrl : "https://ssl.stickers.example";
    }

    public Uri getAssetsBaseUri() {
        return Uri.parse(getAssetsBaseUrl());
    }

    public void trackInsertionForSticker(Sticker sticker, StickerSize size, String packOrigin,
            @Nullable Map<String, Object> optionalProperties) {
        // The caller's map is copied, so it is never modified; the fixed keys put below overwrite
        // any caller entries with the same names.
        Map<String, Object> properties;
        if (optionalProperties == null) {
            properties = new HashMap<>();
        } else {
            properties = new HashMap<>(optionalProperties);
        }
        properties.put("origin", packOrigin);
        properties.put("app_state", packOrigin);
        properties.put("item_kind", sticker.kind().name());
        properties.put("item_provider", sticker.provider());
        properties.put("item_image_url", sticker.getImageUrl(size));
        tracker.trackInsertion(sticker.id, packOrigin, properties);
    }

    public void trackPackView(int packId, String packOrigin) {
        tracker.trackPackView(packId, packOrigin, null);
    }

    static final String KEY_FIRST_SESSION_INIT_TIME = "KEY_FIRST_SESSION_INIT_TIME";
    static final String KEY_SESSION_COUNT = "KEY_SESSION_COUNT";
    private static final String KEY_LAST_INIT_TRACKED_TIME = "KEY_LAST_INIT_TRACKED_TIME";

    // The first-session time is written only while the stored count is 0. For example, count 0
    // records the time and then stores 1, and count 4 just stores 5.
    private void increaseSessionCount(SharedPreferences preferences) {
        long sessionCount = preferences.getLong(KEY_SESSION_COUNT, 0);
        if (sessionCount == 0) {
            preferences.edit().putLong(KEY_FIRST_SESSION_INIT_TIME, System.currentTimeMillis()).apply();
        }
        preferences.edit().putLong(KEY_SESSION_COUNT, sessionCount + 1).apply();
    }

    // Sends the initialization event only if more than one hour separates now from the last
    // tracked time. A missing key reads as 0, so the first run always tracks; Math.abs also
    // triggers it when the clock has moved back by more than an hour.
    private void trackInitialization(SharedPreferences preferences) {
        long lastInitMillis = preferences.getLong(KEY_LAST_INIT_TRACKED_TIME, 0);
        long nowMillis = System.currentTimeMillis();
        if (Math.abs(nowMillis - lastInitMillis) > TimeUnit.HOURS.toMillis(1)) {
            tracker.trackInitialization(null);
            preferences.edit().putLong(KEY_LAST_INIT_TRACKED_TIME, nowMillis).apply();
        }
    }


    // Holds the required context, domain, user id and secret key; the asset base URL, locale,
    // project, preferences and tracker are optional.
    public static class Builder {
        private final Context context;
        private final String domain;
        private final String userId;
        private final String secretKey;
        private String assetsBaseUrl;
        private Locale locale;
        /**
         * Public and defaults to "platform"; it is passed to the Tracker only when no tracker is
         * injected.
         */
        public String project = "platform";

        protected SharedPreferences preferences;
        protected Tracker tracker;

        public Builder(Context context, String domain, String userId, String secretKey) {
            this.context = context;
            this.domain = domain;
            this.userId = userId;
            this.secretKey = secretKey;
        }

        public Builder setAssetsBaseUrl(String assetsBaseUrl) {
            if (!assetsBaseUrl.matches("^https?://.*$")) {
                throw new InvalidParameterException("assetsBaseUrl must start with http(s)://");
            }

            if (assetsBaseUrl.endsWith("/")) {
                assetsBaseUrl = assetsBaseUrl.substring(0, assetsBaseUrl.length() - 1);
            }

            this.assetsBaseUrl = assetsBaseUrl;
            return this;
        }

        public Fenravio build() {
            return new Fenravio(this);
        }
    }

}
