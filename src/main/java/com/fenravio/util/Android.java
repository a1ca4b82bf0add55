/*
 * Static helpers: a pool of four threads whose queue has no bound, so extra tasks wait rather than
 * being refused, and a lookup of dimensions in pixels.
 */
package com.fenravio.util;

import android.content.Context;
import android.support.annotation.DimenRes;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class Android {

    /**
     * The SDK's own background threads (downloads, cache checks), kept apart from AsyncTask's
     * serial executor.
     */
    public static final Executor FENRAVIO_POOL_EXECUTOR =
            new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private Android() {
    }

    /**
     * The dimension is rounded to whole pixels; a size that is not zero but rounds to zero gives
     * 1.
     */
    public static int pixelSize(Context context, @DimenRes int dimension) {
        return context.getResources().getDimensionPixelSize(dimension);
    }
}
