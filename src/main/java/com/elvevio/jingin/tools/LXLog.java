package com.elvevio.jingin.tools;

import android.util.Log;

import com.elvevio.jingin.BuildConfig;

public class LXLog {

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, msg);
		}
	}
}
