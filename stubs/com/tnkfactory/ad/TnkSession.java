// Stand-in for the Tnk ad SDK (not served by any registry here): the app-start report goes
// nowhere.
package com.tnkfactory.ad;

import android.content.Context;

public class TnkSession {

	public static void applicationStarted(Context context) {
	}
}
