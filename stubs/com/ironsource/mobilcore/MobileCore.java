// Stand-in for the MobileCore ad SDK: it shows and sends nothing and only logs each call.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

public final class MobileCore {

	private static final String TAG = "MobileCore";

	public enum LOG_TYPE { PRODUCTION }

	public enum AD_UNITS { INTERSTITIAL }

	public static void init(Activity activity, String developerHash, LOG_TYPE logType, AD_UNITS... adUnits) {
		Log.i(TAG, "init");
	}

	public static void showInterstitial(Activity activity, Object listener) {
		Log.i(TAG, "showInterstitial");
	}
}
