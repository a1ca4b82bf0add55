/*
 * Static helpers for sharing a sticker: sending it to Messenger with JSON metadata, sizing the
 * asset URL and choosing its types for a target chat app, and creating a generic image share
 * intent. setTypeForApp asks ChatAppsData whether the target package accepts video. logKeyboard
 * passes a keyboard's supported mime types to a static method found by reflection and falls back
 * to debug logging when that method can't be reached.
 */
package com.fenravio.stickerpicker.capability;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Keep;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.fenravio.library.Fenravio;
import com.fenravio.library.FenravioLog;
import com.fenravio.library.StickerSize;
import com.fenravio.library.api.model.AssetType;
import com.fenravio.library.api.model.Kind;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.UrlBuilder;
import com.fenravio.stickerpicker.data.ChatAppsData;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Sharing {
    private static final String APP_VERSION = "2.6.1";
    /**
     * Cached reflected method; it stays null while the lookup fails, so every later call tries the
     * lookup again.
     */
    private static Method logKeyboard = null;

    public static void shareWithMessenger(boolean finishShareToMessenger, Uri uri, Activity activity, String mimeType, int sticker_id, String origin) {
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        jsonMap.put("app_id", activity.getPackageName());
        jsonMap.put("app_version", APP_VERSION);
        jsonMap.put("format_version", 2);
        jsonMap.put("origin", origin);
        jsonMap.put("sticker_id", sticker_id);
        // Seconds since the epoch, from the millisecond clock divided by 1000.
        jsonMap.put("unix_timestamp", System.currentTimeMillis()/1000);
        jsonMap.put("user_id", Fenravio.get().getUserId());
        if (origin.startsWith("sticker_pack_")) {
            // Strips every non-digit, e.g. origin "sticker_pack_17" gives "17"; the pack id is
            // stored as a string while sticker_id stays a number.
            String sticker_pack_id = origin.replaceAll("[\\D]", "");
            jsonMap.put("sticker_pack_id", sticker_pack_id);
        }
        Gson gson = new Gson();
        String metaDataString = gson.toJson(jsonMap);

        ShareToMessengerParams shareToMessengerParams =
                ShareToMessengerParams.newBuilder(uri, mimeType)
                        .setMetaData(metaDataString)
                        .build();
        // True completes a Messenger reply flow in this activity; false starts a new share,
        // passing request code 42.
        if (finishShareToMessenger) {
            MessengerUtils.finishShareToMessenger(activity, shareToMessengerParams);
        } else {
            MessengerUtils.shareToMessenger(
                    activity,
                    42,
                    shareToMessengerParams);
        }
    }

    public static UrlBuilder initUrlBuilder(Sticker sticker) {
        // Stickers ask for the large sticker size in pixels, and any other kind asks for 280.
        return sticker.urlBuilder().size(sticker.kind() == Kind.sticker ? StickerSize.LARGE.px : 280);
    }

    public static Intent newShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The new-task flag lets this intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("image/*");
        return intent;
    }

    public static void setTypeForApp(UrlBuilder urlBuilder, String packageName) {
        // Video is added first and only when the package allows it, and packages unknown to
        // ChatAppsData count as allowing it; GIF and PNG are added in every case.
        if (ChatAppsData.supportsVideo(packageName)) {
            urlBuilder.type(AssetType.VIDEO_MP4);
        }
        urlBuilder.type(AssetType.IMAGE_GIF)
                .type(AssetType.IMAGE_PNG);
    }

    @Keep
    public static void logKeyboard(String packageName, String[] mime) {
        try {
            // Looked up by reflection; the app class may not be present.
            if (logKeyboard == null) {
                Class<?> cls = Class.forName("com.fenravio.stickerpicker.StickerPickerApp");
                logKeyboard = cls.getDeclaredMethod("logKeyboard", String.class, String[].class);
            }
            // Invoked with a null target, so the method found must be static.
            logKeyboard.invoke(null, packageName, mime);
        } catch (Exception e) {
            FenravioLog.d("No logKeyboard "+e.toString());
            FenravioLog.d("Keyboard supports: "+ Arrays.toString(mime));
        }
    }
}
