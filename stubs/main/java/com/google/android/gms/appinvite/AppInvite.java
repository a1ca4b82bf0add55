/*
 * STAND-IN for Play Services App Invites (not served here): the invitation received is the deep
 * link the activity was launched with, if any.
 */
package com.google.android.gms.appinvite;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

public final class AppInvite {

    public static final GoogleApiClient.Api API = new GoogleApiClient.Api();

    public static final AppInviteApi AppInviteApi = new AppInviteApi();

    public static final class AppInviteApi {
        public PendingResult getInvitation(GoogleApiClient client, Activity activity, boolean autoLaunchDeepLink) {
            return new PendingResult(new AppInviteInvitationResult(
                    activity.getIntent() != null && activity.getIntent().getData() != null ? activity.getIntent() : null));
        }
    }

    public static final class PendingResult {
        private final AppInviteInvitationResult result;

        PendingResult(AppInviteInvitationResult result) {
            this.result = result;
        }

        public void setResultCallback(ResultCallback<AppInviteInvitationResult> callback) {
            callback.onResult(result);
        }
    }
}
