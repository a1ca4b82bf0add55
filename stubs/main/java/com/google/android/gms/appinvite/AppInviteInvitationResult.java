/*
 * STAND-IN for Play Services App Invites (not served here): a received invitation, or none.
 */
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteInvitationResult {
    private final Intent invitationIntent;

    AppInviteInvitationResult(Intent invitationIntent) {
        this.invitationIntent = invitationIntent;
    }

    public String getStatus() {
        return invitationIntent == null ? "NO_INVITATION" : "SUCCESS";
    }

    public Intent getInvitationIntent() {
        return invitationIntent;
    }
}
