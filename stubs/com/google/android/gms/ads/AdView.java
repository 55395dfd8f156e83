// Stand-in for the AdMob banner (not served by any registry here): an empty view group; loadAd
// fetches and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	private AdSize mAdSize = null;
	private String mAdUnitId = null;

	public AdView(Context context) {
		super(context);
	}

	/**
	 * The size can be set again here, whereas AdMob's AdView throws if its ad size is already set.
	 */
	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void destroy() {
		removeAllViews();
	}
}
