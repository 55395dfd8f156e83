// Stand-in for the offerwall SDK's internals (not served by any registry here): the web view that
// would show the offer pages; NASWallAdvertisingIdClient only asks it to go back.
package com.ixvofen.naswall;

import android.content.Context;
import android.webkit.WebView;

class AdWebView extends WebView {

	interface Listener {
	}

	AdWebView(Context context) {
		super(context);
	}
}
