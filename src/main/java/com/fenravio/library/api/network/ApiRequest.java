/*
 * Wraps one Retrofit call with optional priority queueing, retries at doubling delays and a
 * disk-cache fallback, and delivers the result through the main-thread handler. run starts send
 * with zero retries, and send hands each attempt to the ApiQueue when one is set. A success is
 * saved to the cache, adapted and posted to the callback. A failure schedules a cloned attempt,
 * answers from the cache, or posts the error. The setters belong before run, because their fields
 * are read whenever an attempt finishes.
 */
package com.fenravio.library.api.network;

import android.os.Handler;
import android.os.Looper;

import com.fenravio.library.FenravioLog;
import com.fenravio.library.api.Callback;
import com.fenravio.library.api.network.priority.ApiQueue;
import com.fenravio.library.api.network.priority.Priority;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * One API call with its rules: the queue and priority it runs with, how often a failed call is
 * tried again, and the cache entry that a success is saved to and that answers when the server
 * can't be reached. The callback is always called on the main thread.
 *
 * @param <S> what the server sends
 * @param <R> what the callback receives
 */
public class ApiRequest<S, R> {

    /**
     * Doubles with each retry, so successive retries wait 100, 200 and then 400 ms.
     */
    private static final long FIRST_RETRY_DELAY_MS = 100;

    private final Call<S> call;
    private final ApiResponseAdapter<S, R> adapter;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ApiQueue apiQueue;
    private Priority priority = Priority.NORMAL;
    /**
     * Zero means a failed call is never tried again.
     */
    private int maxRetries = 0;
    private Cache cache;
    private Class<S> cacheType;
    private String cacheKey;

    public ApiRequest(Call<S> call, ApiResponseAdapter<S, R> adapter) {
        this.call = call;
        this.adapter = adapter;
    }

    public ApiRequest<S, R> setApiQueue(ApiQueue apiQueue) {
        this.apiQueue = apiQueue;
        return this;
    }

    public ApiRequest<S, R> setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public ApiRequest<S, R> setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    public ApiRequest<S, R> setCache(Cache cache, Class<S> type, String key) {
        this.cache = cache;
        this.cacheType = type;
        this.cacheKey = key;
        return this;
    }

    public ApiCall run(Callback<R> callback) {
        send(call, callback, 0);
        return new ApiCall();
    }

    private void send(final Call<S> attempt, final Callback<R> callback, final int retries) {
        retrofit2.Callback<S> onDone = new retrofit2.Callback<S>() {
            @Override
            public void onResponse(Call<S> c, Response<S> response) {
                if (response.isSuccessful()) {
                    S body = response.body();
                    // A null body is not saved but still goes to answer, where any
                    // RuntimeException the adapter throws becomes a failure.
                    if (cache != null && body != null) {
                        cache.save(cacheKey, body);
                    }
                    answer(body, callback);
                } else {
                    // A refusal (4xx) would be refused again: only server errors are retried.
                    failed(new HttpException(response), response.code() >= 500);
                }
            }

            @Override
            public void onFailure(Call<S> c, Throwable t) {
                // Only IOExceptions count as the server being unreachable; any other throwable
                // fails at once, without a retry or the cache.
                failed(t, t instanceof IOException);
            }

            private void failed(Throwable error, boolean serverUnreachable) {
                // Example with maxRetries 2: the failures at retries 0 and 1 are retried, so at
                // most three attempts run in all.
                if (serverUnreachable && retries < maxRetries) {
                    FenravioLog.w("Retrying " + attempt.request().url() + " after " + error);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A Retrofit call can run only once, so each retry sends a clone; the
                            // original attempt stays in use for its URL in the log.
                            send(attempt.clone(), callback, retries + 1);
                        }
                    }, FIRST_RETRY_DELAY_MS << retries);
                    return;
                }
                // The cache answers only after an I/O failure or a 5xx once retries run out; a 4xx
                // always reaches the callback as an error.
                S cached = (serverUnreachable && cache != null) ? cache.get(cacheKey, cacheType) : null;
                if (cached != null) {
                    FenravioLog.i("Answering " + cacheKey + " from the cache after " + error);
                    answer(cached, callback);
                } else {
                    // HttpException and other unchecked errors pass through unchanged; checked
                    // ones such as IOException are wrapped, since Callback.failure takes a
                    // RuntimeException.
                    fail(error instanceof RuntimeException ? (RuntimeException) error : new RuntimeException(error), callback);
                }
            }
        };
        // Without a queue, the attempt goes straight to Retrofit and the priority has no effect.
        if (apiQueue != null) {
            apiQueue.enqueue(attempt, priority, onDone);
        } else {
            attempt.enqueue(onDone);
        }
    }

    private void answer(S body, final Callback<R> callback) {
        final R result;
        try {
            // Caught here, so an adapter that throws reaches the callback as failure rather than
            // escaping from the response handler.
            result = adapter.getResponse(body);
        } catch (RuntimeException e) {
            fail(e, callback);
            return;
        }
        // Posted even when already on the main thread, so success always arrives in a later
        // message.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.success(result);
            }
        });
    }

    private void fail(final RuntimeException error, final Callback<R> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.failure(error);
            }
        });
    }
}
