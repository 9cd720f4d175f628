// Stand-in for the Facebook Audience Network SDK: a full-screen ad that fills when the device is
// connected and is dismissed, as by the user, on the main Looper's next turn after it shows.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;
import standin.Device;

public class InterstitialAd implements Ad {
	private final Context context;
	private InterstitialAdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context, String placementId) {
		this.context = context;
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		Device.later(() -> {
			loaded = Device.online(context);
			if (loaded) listener.onAdLoaded(this);
			else listener.onError(this, AdError.NETWORK_ERROR);
		});
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) return;
		loaded = false;
		Log.i("FacebookAds", "interstitial shown");
		// Closes at once here; the real ad waits for the user.
		Device.later(() -> {
			listener.onInterstitialDisplayed(this);
			listener.onInterstitialDismissed(this);
		});
	}
}
