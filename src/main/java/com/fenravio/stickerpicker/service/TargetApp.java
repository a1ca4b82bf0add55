package com.fenravio.stickerpicker.service;

/**
 * The app a sticker is shared into, and the activity of it that takes the share, when known.
 */
public class TargetApp {

	private final String packageName;
	private final String activityName;

	public TargetApp(String packageName, String activityName) {
		this.packageName = packageName;
		this.activityName = activityName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getActivityName() {
		return activityName;
	}

	@Override
	public String toString() {
		return "TargetApp{" + packageName + "/" + activityName + "}";
	}
}
