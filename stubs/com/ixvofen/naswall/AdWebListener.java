// Stand-in for the offerwall SDK's internals (not served by any registry here): the listener of
// the offer page view for its client; with no page ever loaded it has nothing to hear.
package com.ixvofen.naswall;

class AdWebListener implements AdWebView.Listener {

	private final NASWallAdvertisingIdClient client;

	AdWebListener(NASWallAdvertisingIdClient client) {
		this.client = client;
	}
}
