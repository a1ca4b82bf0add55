/*
 * Persists the picker's choices in the app's default SharedPreferences. These are the last sticker
 * origin, whether recommendations were last chosen, the gif origin and a sub-origin per gif mode,
 * the picker mode, and the last pack ids added and removed. Getters return null, false or the
 * given default when nothing has been stored. Each setter writes with apply, so the disk write is
 * asynchronous but later reads in the same process already see the new value.
 */
package com.fenravio.ui.picker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenravio.library.InsertionOrigin;

public class PickerPreferences {

    private final SharedPreferences preferences;

    public PickerPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String selectedOrigin() {
        return preferences.getString("fenravio_picker_selected_origin", null);
    }

    public boolean selectedRecommendations() {
        return preferences.getBoolean("fenravio_picker_selected_origin_suggestions", false);
    }

    public void selectedOrigin(String origin) {
        SharedPreferences.Editor editor = preferences.edit();
        // Choosing recommendations sets only the flag and leaves the stored origin untouched. The
        // earlier pack, recent or popular origin therefore stays available for when
        // recommendations are hidden. Any other origin is stored and clears the flag.
        boolean isRecommendation =
                InsertionOrigin.Name.recommendations.toString().equals(origin);
        if (!isRecommendation) {
            editor.putString("fenravio_picker_selected_origin", origin);
        }
        // The flag is written in the same edit as the origin, so both change together.
        editor.putBoolean(
                "fenravio_picker_selected_origin_suggestions", isRecommendation).apply();
    }

    public String selectedGifOrigin() {
        return preferences.getString("fenravio_picker_gif_selected_origin", null);
    }

    public void selectedGifOrigin(String gifMode) {
        preferences.edit().putString("fenravio_picker_gif_selected_origin", gifMode).apply();
    }

    /**
     * Each gif mode has its own key: mode "a" reads "fenravio_picker_gif_selected_origin_a",
     * falling back to defaultSubMode.
     */
    public String getSelectedGifOriginSub(String gifMode, String defaultSubMode) {
        return preferences.getString("fenravio_picker_gif_selected_origin_" + gifMode, defaultSubMode);
    }

    public void setSelectedGifOriginSub(String gifMode, String gifSubMode) {
        // Writes to the same per-mode key that getSelectedGifOriginSub reads.
        preferences.edit().putString("fenravio_picker_gif_selected_origin_" + gifMode, gifSubMode).apply();
    }

    public String selectedPickerMode() {
        return preferences.getString("fenravio_picker_mode", null);
    }

    public void selectedPickerMode(String mode) {
        preferences.edit().putString("fenravio_picker_mode", mode).apply();
    }

    /**
     * Pack ids are stored as ints under their own keys, and this class has no getter for them.
     */
    public void lastPackAdded(int packId) {
        preferences.edit().putInt("last_pack_added", packId).apply();
    }

    public void lastPackRemoved(int packId) {
        preferences.edit().putInt("last_pack_removed", packId).apply();
    }
}
