// Stand-in for AdMob's AdSize (not served by any registry here): the banner size PRAd asks for.
package com.google.android.gms.ads;

public final class AdSize {

	// Full screen width, height by screen size, as AdMob's smart banner.
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
