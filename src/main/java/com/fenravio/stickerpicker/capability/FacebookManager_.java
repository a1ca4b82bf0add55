package com.fenravio.stickerpicker.capability;

import android.content.Context;

public final class FacebookManager_ extends FacebookManager {

	private static FacebookManager_ instance_;

	private FacebookManager_(Context context) {
		this.context = context;
	}

	/**
	 * One instance for the app, made and set up on the first call.
	 */
	public static synchronized FacebookManager_ getInstance_(Context context) {
		if (instance_ == null) {
			instance_ = new FacebookManager_(context.getApplicationContext());
			instance_.init();
		}
		return instance_;
	}
}
