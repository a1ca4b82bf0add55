/*
 * Fills the share activity's four fields from its starting intent before the parent's onCreate
 * shares. A builder puts those values into the intent under the same keys: isFacebookPicking, uri,
 * origin and mimeType.
 */
package com.fenravio.stickerpicker.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;

public final class MessengerShareActivity_ extends MessengerShareActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The parent shares at once in onCreate, so the fields must be set first.
		injectExtras_();
		super.onCreate(savedInstanceState);
	}

	private void injectExtras_() {
		Bundle extras_ = getIntent().getExtras();
		// With no extras, the fields keep their defaults: false and null.
		if (extras_ != null) {
			isFacebookPicking = extras_.getBoolean("isFacebookPicking");
			uri = extras_.getParcelable("uri");
			origin = extras_.getString("origin");
			mimeType = extras_.getString("mimeType");
		}
	}

	public static MessengerShareActivity_.IntentBuilder_ intent(Context context) {
		return new MessengerShareActivity_.IntentBuilder_(context);
	}

	public static class IntentBuilder_ extends ActivityIntentBuilder<MessengerShareActivity_.IntentBuilder_> {

		public IntentBuilder_(Context context) {
			super(context, MessengerShareActivity_.class);
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// Only an activity can get a result back; from any other context the activity starts
			// plainly and requestCode is dropped.
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
			} else {
				context.startActivity(intent, lastOptions);
			}
			return new PostActivityStarter(context);
		}

		/**
		 * Each setter writes the key that injectExtras_ reads.
		 */
		public MessengerShareActivity_.IntentBuilder_ isFacebookPicking(boolean isFacebookPicking) {
			return super.extra("isFacebookPicking", isFacebookPicking);
		}

		public MessengerShareActivity_.IntentBuilder_ uri(Uri uri) {
			return super.extra("uri", uri);
		}

		public MessengerShareActivity_.IntentBuilder_ origin(String origin) {
			return super.extra("origin", origin);
		}

		public MessengerShareActivity_.IntentBuilder_ mimeType(String mimeType) {
			return super.extra("mimeType", mimeType);
		}
	}
}
