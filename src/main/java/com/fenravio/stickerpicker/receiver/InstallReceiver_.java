/*
 * Gives the receiver its Prefs_ on every broadcast, before the superclass's onReceive runs and
 * reads prefs.
 */
package com.fenravio.stickerpicker.receiver;

import android.content.Context;
import android.content.Intent;

import com.fenravio.stickerpicker.helper.Prefs_;

public final class InstallReceiver_ extends InstallReceiver {

	private void init_(Context context) {
		this.prefs = new Prefs_(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		init_(context);
		super.onReceive(context, intent);
	}
}
