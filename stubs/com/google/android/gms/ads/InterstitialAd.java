// Stand-in for the AdMob SDK: a full-screen ad that fills when the device is connected and is
// closed, as by the user, on the main Looper's next turn after it shows.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import standin.Device;

public class InterstitialAd {
	private final Context context;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String id) {}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		Device.later(() -> {
			loaded = Device.online(context);
			if (loaded) listener.onAdLoaded();
			else listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) return;
		loaded = false;
		Log.i("AdMob", "interstitial shown");
		// Closes itself here; the real ad stays until dismissed.
		Device.later(listener::onAdClosed);
	}
}
