/*
 * Stand-in for the appC SDK's logger: writes to the Android log under its tag.
 */
package jp.co.galvetia.appc.sdk.android.utils;

import android.util.Log;

public class Logger {
	private final String tag;

	public Logger(String tag) {
		this.tag = tag;
	}

	public void info(String message) {
		Log.i(tag, message);
	}
}
