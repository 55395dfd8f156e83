// Stand-in for the offerwall SDK's internals (not served by any registry here): takes the answer
// of the offer list request; on "no offer" it hides the client's progress and says so.
package com.ixvofen.naswall;

import android.widget.Toast;

class AdLoadCallback {

	private final NASWallAdvertisingIdClient client;

	AdLoadCallback(NASWallAdvertisingIdClient client) {
		this.client = client;
	}

	void onNoOffer() {
		NASWallAdvertisingIdClient.hideProgress(client);
		Toast.makeText(client.activity, "참여할 수 있는 광고가 없습니다.", Toast.LENGTH_SHORT).show();
	}
}
