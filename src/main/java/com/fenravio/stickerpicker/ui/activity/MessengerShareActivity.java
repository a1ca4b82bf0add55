package com.fenravio.stickerpicker.ui.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.fenravio.stickerpicker.capability.Sharing;

/**
 * An invisible activity that shares content with Messenger, for a share that no activity of the
 * caller can start, then finishes.
 */
public class MessengerShareActivity extends Activity {

	boolean isFacebookPicking;
	Uri uri;
	String origin;
	String mimeType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras name no sticker, so the sticker id of the Messenger metadata is 0.
		Sharing.shareWithMessenger(isFacebookPicking, uri, this, mimeType, 0, origin);
		finish();
	}
}
