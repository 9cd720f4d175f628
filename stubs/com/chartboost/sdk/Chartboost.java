// Stand-in for the Chartboost SDK: an interstitial shows when the device is connected and the
// delegate allows it, and stays up until a back press closes it.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;
import com.chartboost.sdk.Model.CBError;
import standin.Device;

public class Chartboost {
	private static Activity activity;
	private static ChartboostDelegate delegate;
	private static String showing;

	public static void startWithAppId(Activity host, String appId, String appSignature) {
		activity = host;
		showing = null;
	}

	public static void setDelegate(ChartboostDelegate listener) {
		delegate = listener;
	}

	public static void onCreate(Activity host) {}
	public static void onStart(Activity host) {}
	public static void onResume(Activity host) {}
	/**
	 * Caches nothing in this stub; the SDK fetches an ad for the location.
	 */
	public static void cacheInterstitial(String location) {}

	public static void showInterstitial(String location) {
		Device.later(() -> {
			if (!Device.online(activity)) {
				delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.INTERNET_UNAVAILABLE);
			} else if (delegate.shouldDisplayInterstitial(location)) {
				showing = location;
				Log.i("Chartboost", "interstitial shown: " + location);
				delegate.didDisplayInterstitial(location);
			}
		});
	}

	public static boolean onBackPressed() {
		if (showing == null) return false;
		String location = showing;
		showing = null;
		delegate.didCloseInterstitial(location);
		return true;
	}
}
