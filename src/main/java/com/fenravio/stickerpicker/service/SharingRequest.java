/*
 * Holds one sticker share and the handshake that tells the share worker when it may proceed. The
 * sticker, origin, accepted commit MIME types and a random id are fixed at construction. The
 * listener and target app arrive later from other threads. The worker blocks in waitUntilReady
 * until both are set or the request is cancelled, and each setter and cancel wakes it through the
 * shared lock.
 */
package com.fenravio.stickerpicker.service;

import android.support.annotation.NonNull;

import com.fenravio.library.api.model.Sticker;

import java.util.Arrays;
import java.util.UUID;

public class SharingRequest {

	/**
	 * Monitor used only for the wait/notify handshake between waitUntilReady and the setters or
	 * cancel.
	 */
	private final Object lock = new Object();
	public final Sticker sticker;
	public final String origin;
	public final String[] useCommitMime;
	/**
	 * Random per-instance id; SharingService uses it as the key of its static request map.
	 */
	public final String id = UUID.randomUUID().toString();
	public final boolean isFacebookPicking;
	public final String fromSuffix;

	private SharingService.Listener listener;
	private TargetApp targetApp;
	private boolean cancelled = false;

	public SharingRequest(@NonNull Sticker sticker, @NonNull String origin, boolean isFacebookPicking, String fromSuffix, String[] useCommitMime) {
		this.sticker = sticker;
		this.origin = origin;
		this.isFacebookPicking = isFacebookPicking;
		this.fromSuffix = fromSuffix;
		this.useCommitMime = useCommitMime;
	}

	/**
	 * The outer loop re-checks after every wakeup, and each wait is capped at 100000 ms before
	 * checking again. The check under the lock pairs with the setters notifying under the same
	 * lock. Returns false whenever cancelled is set, even if the listener and target app were also
	 * supplied.
	 */
	public boolean waitUntilReady() throws InterruptedException {
		while (!isReady()) {
			synchronized (lock) {
				if (!isReady())
					lock.wait(100000);
			}
		}
		return !cancelled;
	}

	/**
	 * Cancellation alone counts as ready, so a waiter can leave without a listener or target app.
	 */
	public boolean isReady() {
		return (listener != null && targetApp != null) || cancelled;
	}

	public SharingService.Listener getListener() {
		return listener;
	}

	public void setListener(@NonNull SharingService.Listener listener) {
		this.listener = listener;
		aLittleBitMoreReady();
	}

	public TargetApp getTargetApp() {
		return targetApp;
	}

	public void setTargetApp(@NonNull TargetApp targetApp) {
		this.targetApp = targetApp;
		aLittleBitMoreReady();
	}

	public void cancel() {
		this.cancelled = true;
		aLittleBitMoreReady();
	}

	/**
	 * Wakes one thread waiting on the lock so it re-evaluates isReady.
	 */
	private void aLittleBitMoreReady() {
		synchronized (lock) {
			lock.notify();
		}
	}

	@Override
	public String toString() {
		return "SharingRequest{" +
				"sticker=" + sticker +
				",origin=" + origin +
				",facebookPicking=" + isFacebookPicking +
				",fromSuffix=" + fromSuffix +
				",listener=" + listener +
				",targetApp=" + targetApp +
				",cancelled=" + cancelled +
				",useCommitMime=" + Arrays.toString(useCommitMime) +
				'}';
	}

	/**
	 * Exact, case-sensitive match against useCommitMime; a null array or no match gives false,
	 * e.g. "image/png" matches only if listed.
	 */
	public boolean supportsMime(String mimeType) {
		if (useCommitMime != null) {
			for (String commitMime : useCommitMime) {
				if (commitMime.equals(mimeType)) {
					return true;
				}
			}
		}
		return false;
	}


}
