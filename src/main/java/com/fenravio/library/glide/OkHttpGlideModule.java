package com.fenravio.library.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * Makes Glide load through the SDK's OkHttp client and keep its images in the SDK's disk cache.
 * Glide finds it through the manifest's meta-data, when it first starts; init must run before.
 */
public class OkHttpGlideModule implements GlideModule {

    private static OkHttpClient client;
    private static DiskCache.Factory diskCache;

    public static void init(OkHttpClient client, DiskCache.Factory diskCache) {
        OkHttpGlideModule.client = client;
        OkHttpGlideModule.diskCache = diskCache;
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        if (diskCache != null) {
            builder.setDiskCache(diskCache);
        }
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        if (client != null) {
            glide.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
        }
    }
}
