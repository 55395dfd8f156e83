// Stand-in for the offerwall SDK's internals (not served by any registry here): the offer list
// request. It calls no server: it answers every request "no offer", later on the main thread as a
// real answer would come.
package com.ixvofen.naswall;

import android.os.Handler;
import android.os.Looper;

class JsonRequest {

	void request(String url, final AdLoadCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onNoOffer();
			}
		});
	}
}
