/*
 * Concrete service that sets up facebookManager on create and turns "share" intents into share
 * calls using their "requestId" extra. It posts the dialog, toast and done calls to the main
 * looper, so UI work runs on the main thread while share blocks on the worker thread.
 * IntentBuilder_ builds the matching intent.
 */
package com.fenravio.stickerpicker.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fenravio.stickerpicker.capability.FacebookManager_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class SharingService_ extends SharingService {
	private Handler handler_ = new Handler(Looper.getMainLooper());

	public static SharingService_.IntentBuilder_ intent(Context context) {
		return new SharingService_.IntentBuilder_(context);
	}

	/**
	 * Runs before super.onCreate, so facebookManager is set before any intent is handled.
	 */
	private void init_() {
		facebookManager = FacebookManager_.getInstance_(this);
	}

	public void onCreate() {
		init_();
		super.onCreate();
	}

	/**
	 * Other actions or a missing extras bundle are ignored; a missing requestId reaches share as
	 * null and is rejected there.
	 */
	public void onHandleIntent(final Intent intent) {
		super.onHandleIntent(intent);
		String action = intent.getAction();
		if ("share".equals(action)) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				String requestId = extras.getString("requestId");
				super.share(requestId);
			}
		}
	}

	/**
	 * Posted calls return at once, so share keeps running, e.g. removing the request, before the
	 * main thread hides the dialog or reports done.
	 */
	public void hideProgressDialog() {
		handler_.post(new Runnable() {
			public void run() {
				SharingService_.super.hideProgressDialog();
			}
		});
	}

	public void toast(final int res) {
		handler_.post(new Runnable() {
			public void run() {
				SharingService_.super.toast(res);
			}
		});
	}

	public void done(final SharingRequest request, final boolean successful) {
		handler_.post(new Runnable() {
			public void run() {
				SharingService_.super.done(request, successful);
			}
		});
	}

	public void showProgressDialog(final SharingRequest request) {
		handler_.post(new Runnable() {
			public void run() {
				SharingService_.super.showProgressDialog(request);
			}
		});
	}

	public static class IntentBuilder_
			extends ServiceIntentBuilder<SharingService_.IntentBuilder_> {
		public IntentBuilder_(Context context) {
			super(context, SharingService_.class);
		}

		/**
		 * Sets exactly the action and extra that onHandleIntent reads.
		 */
		public SharingService_.IntentBuilder_ share(String requestId) {
			action("share");
			requestId(requestId);
			return this;
		}

		public SharingService_.IntentBuilder_ requestId(String requestId) {
			return super.extra("requestId", requestId);
		}
	}
}
