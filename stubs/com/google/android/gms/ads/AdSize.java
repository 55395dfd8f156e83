// Stand-in for AdMob's AdSize (not served by any registry here): the banner sizes PRAd and PRBackPopupDialog ask for.
package com.google.android.gms.ads;

public final class AdSize {

	// Full screen width, height by screen size, as AdMob's smart banner.
	public static final AdSize SMART_BANNER = new AdSize();

	// The standard 320x50 banner.
	public static final AdSize BANNER = new AdSize();

	/**
	 * AdMob's AdSize also has a public width-and-height constructor and getters; these have
	 * neither.
	 */
	private AdSize() {
	}
}
