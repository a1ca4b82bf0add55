package com.fenravio.stickerpicker.capability;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.fenravio.library.FenravioLog;
import com.fenravio.library.api.ErrorLoggingCallback;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.Sticker;

import java.util.List;

/**
 * The app's use of the Facebook SDK, which Messenger shares need: insertions are logged as app
 * events.
 */
public class FacebookManager {

    static final String KEY_NEWEST_PACK = "facebook_newest_pack_id";

    Context context;
    AppEventsLogger logger;

    void init() {
        FacebookSdk.sdkInitialize(context);
        logger = AppEventsLogger.newLogger(context);
    }

    public void logInsertion(Sticker sticker, String origin) {
        Bundle parameters = new Bundle();
        parameters.putInt("sticker_id", sticker.id);
        parameters.putString("origin", origin);
        parameters.putString("kind", sticker.kind().name());
        logger.logEvent("sticker_insertion", parameters);
    }

    /**
     * Read as: after a share, look whether the server has packs newer than the newest seen at the
     * last check, and log a "sticker_pack_update" app event when it has.
     */
    public void checkPackUpdate() {
        FenravioApi.get().getPacks(new ErrorLoggingCallback<List<Pack>>() {
            @Override
            public void success(List<Pack> packs) {
                SharedPreferences preferences = context.getSharedPreferences("FacebookManager", Context.MODE_PRIVATE);
                int seen = preferences.getInt(KEY_NEWEST_PACK, 0);
                int newest = seen;
                for (Pack pack : packs) {
                    newest = Math.max(newest, pack.id);
                }
                if (newest > seen) {
                    preferences.edit().putInt(KEY_NEWEST_PACK, newest).apply();
                    FenravioLog.i("FacebookManager: new packs up to " + newest);
                    Bundle parameters = new Bundle();
                    parameters.putInt("sticker_pack_id", newest);
                    logger.logEvent("sticker_pack_update", parameters);
                }
            }
        });
    }
}
