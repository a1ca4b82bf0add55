package com.fenravio.library.api.network;

/**
 * Handle on a request started by ApiRequest.run; INVALID stands for a request that could not be
 * started.
 */
public final class ApiCall {

    public static final ApiCall INVALID = new ApiCall();

    ApiCall() {
    }
}
