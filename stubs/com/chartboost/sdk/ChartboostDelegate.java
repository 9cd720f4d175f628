// Stand-in for the Chartboost SDK: interstitial callbacks, empty until overridden; display allowed.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public abstract class ChartboostDelegate {
	public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {}
	public void didDisplayInterstitial(String location) {}
	public void didClickInterstitial(String location) {}
	public void didCloseInterstitial(String location) {}

	public boolean shouldDisplayInterstitial(String location) {
		return true;
	}
}
