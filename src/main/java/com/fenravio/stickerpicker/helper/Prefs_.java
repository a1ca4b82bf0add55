/*
 * Gives typed access to the "Prefs" shared preferences; the reminder version reads as 0 until one
 * is stored.
 */
package com.fenravio.stickerpicker.helper;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class Prefs_ extends SharedPreferencesHelper {

	public Prefs_(Context context) {
		super(context.getSharedPreferences("Prefs", 0));
	}

	public IntPrefField showedUpgradeVersion() {
		return intField("showedUpgradeVersion", 0);
	}
}
