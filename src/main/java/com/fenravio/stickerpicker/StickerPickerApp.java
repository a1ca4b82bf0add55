package com.fenravio.stickerpicker;

import android.app.Application;
import android.content.SharedPreferences;
import android.support.annotation.Keep;

import com.fenravio.library.Fenravio;
import com.fenravio.library.FenravioLog;

import java.util.Arrays;
import java.util.UUID;

/**
 * The app: it starts the SDK with the app's key and a user id made on the first run and kept.
 */
public class StickerPickerApp extends Application {

    private static final String KEY_USER_ID = "user_id";

    @Override
    public void onCreate() {
        super.onCreate();
        Fenravio.init(new Fenravio.Builder(this, getString(R.string.fenravio_api_key), userId(),
                getString(R.string.fenravio_secret_key)));
    }

    private String userId() {
        SharedPreferences preferences = getSharedPreferences("StickerPickerApp", MODE_PRIVATE);
        String userId = preferences.getString(KEY_USER_ID, null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_USER_ID, userId).apply();
        }
        return userId;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Fenravio.get().onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Fenravio.get().onLowMemory();
    }

    /**
     * Called, through Sharing.logKeyboard, for each editor the keyboard starts in.
     */
    @Keep
    public static void logKeyboard(String packageName, String[] mime) {
        FenravioLog.i("Keyboard in " + packageName + ", which takes " + Arrays.toString(mime));
    }
}
