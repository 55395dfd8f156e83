// Stand-in for AdMob's AdListener (not served by any registry here): the callbacks an ad user
// overrides; the stand-in ads never call them.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
