/*
 * Sends app invitations through Google Play services and opens the pack detail screen when the app
 * starts from a received invitation. The constructor checks that Play services are available,
 * builds an API client managed by the activity and asks for any pending invitation, whose result
 * arrives in onResult. Missing Play services or a failed connection each set a flag that makes
 * canSend return false. Callers build the send intent with intent, start it themselves and pass
 * the returned result code and data to processResult.
 */
package com.fenravio.stickerpicker.capability;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.fenravio.library.FenravioLog;
import com.fenravio.library.InsertionOrigin;
import com.fenravio.stickerpicker.R;
import com.fenravio.ui.packs.PackDetailActivity;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import java.util.Arrays;

public final class AppInviteClient implements GoogleApiClient.OnConnectionFailedListener, ResultCallback<AppInviteInvitationResult> {
    /**
     * The activity given to the constructor; used to read strings and to start the pack detail
     * screen.
     */
    private final Context context;
    private boolean connectionFailed = false;
    private boolean noPlayServices = false;

    public AppInviteClient(FragmentActivity activity) {
        context = activity;
        // When Play services are missing no client is built and no invitation is requested, so
        // neither onResult nor onConnectionFailed is ever called for this instance.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
            noPlayServices = true;
        } else {
            GoogleApiClient googleApiClient = new GoogleApiClient.Builder(activity)
                    .addApi(AppInvite.API)
                    .enableAutoManage(activity, this)
                    .build();

            // Passing false keeps the invitation's deep link from launching on its own; onResult
            // opens the pack instead.
            AppInvite.AppInviteApi.getInvitation(googleApiClient, activity, false).setResultCallback(this);
        }
    }

    public boolean canSend() {
        return !(connectionFailed || noPlayServices);
    }

    public Intent intent(String insertionOrigin) {
        AppInviteInvitation.IntentBuilder intentBuilder = new AppInviteInvitation.IntentBuilder(context.getString(R.string.app_invite_title))
                .setMessage(context.getString(R.string.app_invite_message))
                .setCallToActionText(context.getString(R.string.app_invite_call_to_action));
        // A deep link is added only when the origin names a pack, and the pack id is formatted
        // into the link string; otherwise the invitation carries no link.
        Integer packId = InsertionOrigin.getPackId(insertionOrigin);
        if (packId != null) {
            String deepLink = context.getString(R.string.app_invite_url, packId);
            intentBuilder.setDeepLink(Uri.parse(deepLink));
        }
        return intentBuilder.build();
    }

    /**
     * Takes the result code and data returned by the invitation activity; any code other than
     * RESULT_OK, a cancel included, is only logged as a warning.
     */
    public void processResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
            FenravioLog.d("AppInviteClient: Invitations sent with ids: "+ Arrays.toString(ids));
        } else {
            FenravioLog.w("AppInviteClient: Sending failed or cancelled. resultCode:"+resultCode+", data:"+data);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        FenravioLog.e("AppInviteClient: Connection failed: "+connectionResult);
        connectionFailed = true;
    }

    @Override
    public void onResult(@NonNull AppInviteInvitationResult result) {
        FenravioLog.d("AppInviteClient: Received app invitation. Status"+result.getStatus()+", intent: "+result.getInvitationIntent());
        // A null invitation intent means there is no invitation to act on, so nothing is opened.
        if (result.getInvitationIntent() != null) {
            final Integer packId = getPackId(result.getInvitationIntent().getData());
            if (packId != null) {
                context.startActivity(PackDetailActivity.createIntent(context, packId));
            } else {
                FenravioLog.i("AppInviteClient: Found no pack id in invitation");
            }
        }
    }

    /**
     * Reads the pack id from the path after its leading slash, e.g. path "/17" gives 17, while
     * "/abc" fails to parse and gives null; a null uri also gives null.
     */
    private Integer getPackId(Uri uri) {
        Integer packId = null;
        if (uri != null) {
            try {
                String packIdString = uri.getPath().substring(1);
                packId = Integer.parseInt(packIdString);
            } catch (NumberFormatException e) {
                packId = null;
            }
        }
        return packId;
    }
}
