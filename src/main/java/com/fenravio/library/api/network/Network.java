/*
 * Builds the SDK's OkHttp client with one interceptor and sets up two disk caches under the
 * environment's cache folders. One is a JSON cache for API answers, the other a 50 MiB LRU store
 * for Glide's images. The interceptor strips every header whose name starts with X-flg- in any
 * case. When X-flg-useAuth was "true", it adds Basic credentials made from the user id and domain.
 */
package com.fenravio.library.api.network;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.fenravio.library.Fenravio;
import com.fenravio.library.internal.Environment;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The SDK's HTTP client and its caches: API answers as JSON, Glide's images.
 */
public final class Network {

    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes.
     */
    private static final int IMAGE_CACHE_BYTES = 50 * 1024 * 1024;

    public final OkHttpClient client;
    public final Cache apiCache;
    public final DiskCache.Factory imageCache;

    public Network(Environment env, final Fenravio fenravio) {
        client = Environment.httpClient().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder builder = request.newBuilder();
                // The X-flg-* headers only mark requests for the SDK; the server never sees them.
                for (String name : request.headers().names()) {
                    if (name.toLowerCase(Locale.US).startsWith("x-flg-")) {
                        builder.removeHeader(name);
                    }
                }
                // Read from the original request, because the builder has already dropped the
                // marker header by this point.
                if ("true".equals(request.header("X-flg-useAuth"))) {
                    // Looked up on each request, so the current user id and domain are used, not
                    // values fixed when the client was built.
                    builder.header("Authorization", Credentials.basic(fenravio.getUserId(), fenravio.getDomain()));
                }
                return chain.proceed(builder.build());
            }
        }).build();
        apiCache = new Cache(env.cacheDir("fenravio_api"));
        imageCache = new DiskLruCacheFactory(env.cacheDir("fenravio_images").getPath(), IMAGE_CACHE_BYTES);
    }
}
