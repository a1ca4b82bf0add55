package com.fenravio.library.internal;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Where the SDK runs: its folders, and the servers its requests go to.
 */
public final class Environment {

    /**
     * The one setting that points the SDK at another sticker server, such as the stand-in one:
     * a base URL like {@code http://127.0.0.1:8080}. When it is set, every request of every
     * OkHttp client from {@link #httpClient()} (API, sticker images, analytics events) goes to
     * that scheme, host and port instead, with its path and query kept.
     */
    public static final String SERVER_PROPERTY = "fenravio.server";

    private final Context context;

    public Environment(Context context) {
        this.context = context;
    }

    public File cacheDir(String name) {
        return new File(context.getCacheDir(), name);
    }

    /**
     * The start of every OkHttp client the SDK builds.
     */
    public static OkHttpClient.Builder httpClient() {
        return new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Read at each request, so a client built earlier follows the setting too.
                String server = System.getProperty(SERVER_PROPERTY);
                if (server != null && !server.isEmpty()) {
                    HttpUrl base = HttpUrl.get(server);
                    request = request.newBuilder().url(request.url().newBuilder()
                            .scheme(base.scheme()).host(base.host()).port(base.port()).build()).build();
                }
                return chain.proceed(request);
            }
        });
    }
}
