/*
 * STAND-IN for Google Play Services (not served here): a client that holds its activity; it never
 * fails to connect.
 */
package com.google.android.gms.common.api;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    public static class Api {
    }

    public static final class Builder {
        public Builder(FragmentActivity activity) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
