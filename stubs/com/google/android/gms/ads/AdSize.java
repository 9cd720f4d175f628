// Stand-in for the AdMob SDK: a banner's size in dp, width -1 for the full width.
package com.google.android.gms.ads;

public class AdSize {
	/**
	 * Fixed 50 dp height here; the SDK's smart banner height follows the screen.
	 */
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
	final int width, height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
