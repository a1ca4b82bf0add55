/*
 * Shares stickers from a background intent worker. initiateRequest stores a SharingRequest in a
 * static map under its id. Callers then supply the listener and target app through the static
 * setters, while share blocks until the request is ready or cancelled. share downloads the asset,
 * turns it into a content or file Uri, and delivers it by the listener's commit callback, a
 * messenger activity, or an explicit share intent. Successful shares are tracked. done reports to
 * the listener and hides the progress dialog, and the request leaves the map whatever the outcome.
 */
package com.fenravio.stickerpicker.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.fenravio.library.Fenravio;
import com.fenravio.library.FenravioLog;
import com.fenravio.library.StickerSize;
import com.fenravio.library.api.model.Kind;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.UrlBuilder;
import com.fenravio.library.internal.FileUtil;
import com.fenravio.stickerpicker.capability.FacebookManager;
import com.fenravio.stickerpicker.capability.Sharing;
import com.fenravio.stickerpicker.data.ChatAppsData;
import com.fenravio.stickerpicker.sharing_service.R;
import com.fenravio.stickerpicker.ui.activity.MessengerShareActivity_;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.support.app.AbstractIntentService;

public class SharingService extends AbstractIntentService {

	/**
	 * Prefix prepended to every log line from this class.
	 */
	public static final String TAG = SharingService.class.getSimpleName() + ": ";
	@Keep
	public static final String SUFFIX_KBD = ".kbd";

	/**
	 * Set by SharingService_ before super.onCreate; share and onShareGetUriSuccess dereference it.
	 */
	FacebookManager facebookManager;

	/**
	 * Static and synchronized because the static setters run on caller threads while share reads
	 * entries on the worker thread. Entries live from initiateRequest until share's finally
	 * removes them.
	 */
	private static Map<String, SharingRequest> requests = Collections.synchronizedMap(new HashMap<String, SharingRequest>());

	private ProgressDialog progressDialog;
	boolean cancelled = false;

	public SharingService() {
		super("SharingService");
	}


	/**
	 * Returns the id that callers pass to the share intent and the static setters. If targetApp is
	 * null here, it must arrive through setTargetApp or share keeps waiting.
	 */
	public static String initiateRequest(Sticker sticker, String origin, TargetApp targetApp, boolean isFacebookPicking, String fromSuffix, String[] useCommitMime) {
		SharingRequest request = new SharingRequest(sticker, origin, isFacebookPicking, fromSuffix, useCommitMime);
		if (targetApp != null) {
			request.setTargetApp(targetApp);
		}
		requests.put(request.id, request);
		return request.id;
	}


	/**
	 * Throws for an id that was never registered or was already removed. Blocks in waitUntilReady,
	 * so it runs on the intent worker thread, not the UI thread.
	 */
	void share(String requestId) {
		SharingRequest request = requests.get(requestId);
		if (request == null) {
			throw new IllegalArgumentException("Unknown request " + requestId);
		}

		try {
			showProgressDialog(request);

			// False only when cancelled; reports failure without downloading anything.
			boolean ready = request.waitUntilReady();
			if (!ready) {
				done(request, false);
				return;
			}

			UrlBuilder urlBuilder = Sharing.initUrlBuilder(request.sticker);

			Uri uri = loadSharableFileForSticker(urlBuilder, request);

			boolean successful = onShareGetUriSuccess(request, uri, urlBuilder.type().getMimeType());

			done(request, successful);
			// Reached only after a delivery attempt; skipped on cancel or exception.
			facebookManager.checkPackUpdate();

		} catch (Exception e) {
			toast(request.sticker.kind() == Kind.sticker ? R.string.error_trying_to_share : R.string.error_trying_to_share_gif);
			logException(new RuntimeException("Failed to process " + request, e));
			done(request, false);
		} finally {
			// Removal in finally keeps the map from growing; later setter or cancel calls for this
			// id only log an error.
			requests.remove(requestId);
		}
	}


	@NonNull
	private Uri loadSharableFileForSticker(UrlBuilder urlBuilder, SharingRequest request) throws IOException {
		Uri uri;

		TargetApp targetApp = request.getTargetApp();
		Sharing.setTypeForApp(urlBuilder, targetApp.getPackageName());

		ChatAppsData.ShareMode mode = ChatAppsData.getShareMode(targetApp.getPackageName());
		if (mode == ChatAppsData.ShareMode.SHARE_FILE_BACK_INTENT && request.sticker.kind() == Kind.sticker) {
			urlBuilder.whiteBackground();
		}

		FenravioLog.i(TAG + "Downloading " + urlBuilder.build());
		File file = Fenravio.get().getAssetFile(urlBuilder);
		if (file == null) {
			throw new IllegalStateException("Failed to download file " + urlBuilder.build());
		}

		// In content-provider mode on API 19+, returns a FileProvider Uri under authority
		// "<package>.stickers" and grants it to the target. Otherwise the file is copied to a
		// destination with the builder's extension, "png" by default, and a file Uri is returned.
		if (mode == ChatAppsData.ShareMode.SHARE_CP_INTENT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uri = FileProvider.getUriForFile(this, getPackageName() + ".stickers", file);
			grantUriPermission(targetApp.getPackageName(), uri, Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

		} else {
			File destFile = FileUtil.createDestFile(file, FileUtil.extension(urlBuilder, "png"));
			FenravioLog.i(TAG + "Copying to " + destFile);
			FileUtil.copyFile(file, destFile);
			uri = Uri.fromFile(destFile);
		}
		return uri;
	}


	/**
	 * Paths are tried in order: commit through the listener when the target accepts this MIME type
	 * and a listener exists, then the "com.facebook.orca" package prefix, then an explicit intent.
	 * The messenger path counts as success without knowing the result.
	 */
	private boolean onShareGetUriSuccess(SharingRequest request, Uri uri, String mime) {
		boolean success;
		if (request.supportsMime(mime) && request.getListener() != null) {
			Uri linkUri = null;
			// A link Uri is offered only for packages that ChatAppsData flags.
			if (ChatAppsData.offerLinkUri(request.getTargetApp().getPackageName())) {
				linkUri = request.sticker.urlBuilder().build();
			}
			success = request.getListener().shareViaCommit(uri, linkUri, "", mime);

		} else if (request.getTargetApp().getPackageName().startsWith("com.facebook.orca")) {
			success = true;
			if (request.getListener().getActivity() != null) {
				Sharing.shareWithMessenger(request.isFacebookPicking, uri, request.getListener().getActivity(), mime, request.sticker.id, request.origin);
			} else {
				// With no activity at hand, the messenger activity is started from the service
				// context as a new task.
				MessengerShareActivity_.intent(this).isFacebookPicking(request.isFacebookPicking)
						.uri(uri).origin(request.origin).mimeType(mime).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY).start();
			}
		} else {
			success = shareViaIntent(uri, request, mime);
		}

		// Tracking and insertion logging happen only for successful shares; fromSuffix is recorded
		// as "app_bundle_id_suffix".
		if (success) {
			Map<String, Object> properties = new HashMap<>();
			properties.put("app_bundle_id_suffix", request.fromSuffix);
			Fenravio.get().trackInsertionForSticker(request.sticker, StickerSize.LARGE, request.origin, properties);
			facebookManager.logInsertion(request.sticker, request.origin);
		}
		return success;
	}


	/**
	 * Targets the exact component when an activity name is known, otherwise only restricts the
	 * package and lets the system pick the activity. A missing activity gives a toast and false.
	 */
	private boolean shareViaIntent(Uri uri, SharingRequest request, String mime) {

		Intent shareIntent = Sharing.newShareIntent()
				.putExtra(Intent.EXTRA_STREAM, uri)
				.setType(mime);
		TargetApp targetApp = request.getTargetApp();
		String activityName = targetApp.getActivityName();
		if (activityName != null) {
			shareIntent.setComponent(new ComponentName(targetApp.getPackageName(), activityName));
		} else {
			shareIntent.setPackage(targetApp.getPackageName());
		}
		try {
			FenravioLog.i(TAG + "Share sticker via intent " + FenravioLog.prettyPrint(shareIntent));
			startActivity(shareIntent);
			return true;
		} catch (ActivityNotFoundException e) {
			logException(e);
			toast(request.sticker.kind() == Kind.sticker ? R.string.no_target_application_found : R.string.no_target_application_found_gif);
			return false;
		}
	}


	/**
	 * The listener can be null, e.g. when cancelled before one was set.
	 */
	void done(SharingRequest request, boolean successful) {
		if (request.getListener() != null) {
			request.getListener().onDone(successful);
		}
		hideProgressDialog();
	}


	/**
	 * The static setters and cancel look the request up by id; an unknown id is only logged with a
	 * stack trace.
	 */
	public static void setListener(String requestId, Listener listener) {
		SharingRequest request = requests.get(requestId);
		if (request != null) {
			request.setListener(listener);
		} else {
			FenravioLog.e(TAG + "setListener called on unknown request " + requestId, new RuntimeException());
		}
	}


	public static void setTargetApp(String requestId, TargetApp targetApp) {
		SharingRequest request = requests.get(requestId);
		if (request != null) {
			request.setTargetApp(targetApp);
		} else {
			FenravioLog.e(TAG + "setTargetApp called on unknown request " + requestId, new RuntimeException());
		}
	}


	/**
	 * Wakes a waiting share, whose waitUntilReady then returns false.
	 */
	public static void cancel(String requestId) {
		FenravioLog.i(TAG + "User cancelled");
		SharingRequest request = requests.get(requestId);
		if (request != null) {
			request.cancel();
		} else {
			FenravioLog.e(TAG + "cancel called on unknown request " + requestId, new RuntimeException());
		}
	}


	/**
	 * Shown only when the listener has an activity. An existing dialog is reused. Cancelling the
	 * dialog hides it and cancels the request, which ends share's wait.
	 */
	void showProgressDialog(final SharingRequest request) {
		if (request.getListener() == null || request.getListener().getActivity() == null) {
			return;
		}

		final Activity activity = request.getListener().getActivity();

		try {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(activity);
				progressDialog.setTitle(R.string.please_wait);
				progressDialog.setMessage(getText(getShareMessage(request.sticker)));
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						hideProgressDialog();
						cancel(request.id);
					}
				});
			}
			progressDialog.show();
		} catch (Exception e) {
			// Theoretically possible to be the activity has been closed in the meantime
			FenravioLog.e(TAG + "Activity probably already gone", e);
		}
	}

	@StringRes
	static public int getShareMessage(Sticker sticker) {
		return sticker.kind() == Kind.sticker ? R.string.drawing_your_sticker : R.string.drawing_your_gif;
	}


	/**
	 * The field is cleared even if dismiss fails, so the next show builds a fresh dialog for the
	 * current activity.
	 */
	void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (RuntimeException e) {
				// Theoretically possible to be the activity has been closed in the meantime
				FenravioLog.e(TAG + "Probably already dismissed", e);
			}
		}
		progressDialog = null;
	}


	/**
	 * Suppressed while the cancelled flag is true.
	 */
	void toast(@StringRes int res) {
		if (!cancelled) {
			Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * getActivity may return null, and both the progress dialog and the messenger path check for
	 * that; shareViaCommit's result becomes the share's success value.
	 */
	public interface Listener {
		Activity getActivity();

		boolean shareViaCommit(Uri uri, Uri linkUri, String messageText, String mimeType);

		void onDone(boolean successful);
	}


	/**
	 * Reporting failures are caught and logged locally so error handling never throws.
	 */
	private static void logException(Exception e) {
		try {
			com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
		} catch (Exception e2) {
			FenravioLog.e(TAG + "Crashlytics not initialized?", e2);
		}
	}
}
