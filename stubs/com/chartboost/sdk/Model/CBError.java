// Stand-in for the Chartboost SDK: why an interstitial failed.
package com.chartboost.sdk.Model;

public class CBError {
	public enum CBImpressionError { INTERNET_UNAVAILABLE }
}
