// Stand-in for the Facebook Audience Network SDK: why a request failed.
package com.facebook.ads;

public class AdError {
	public static final AdError NETWORK_ERROR = new AdError();
}
