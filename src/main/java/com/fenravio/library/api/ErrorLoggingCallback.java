package com.fenravio.library.api;

import com.fenravio.library.FenravioLog;

/**
 * A callback whose failures are only logged.
 */
public abstract class ErrorLoggingCallback<T> implements Callback<T> {
    @Override
    public void failure(RuntimeException error) {
        FenravioLog.e("API call failed", error);
    }
}
