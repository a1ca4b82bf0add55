package com.fenravio.library.api;

/**
 * Receives the result of a FenravioApi call, on the main thread.
 */
public interface Callback<T> {
    void success(T result);

    void failure(RuntimeException error);
}
