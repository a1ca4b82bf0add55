/*
 * STAND-IN for Google Play Services (not served here).
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
