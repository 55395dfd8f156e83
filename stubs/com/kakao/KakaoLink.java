// Stand-in for the KakaoTalk link SDK (not served by any registry here): hands the built message
// to the KakaoTalk app with an ACTION_SEND Intent to package com.kakao.talk.
package com.kakao;

import android.content.Context;
import android.content.Intent;

public class KakaoLink {

	private static final String KAKAOTALK_PACKAGE = "com.kakao.talk";

	private KakaoLink() {
	}

	public static KakaoLink getKakaoLink(Context context) throws KakaoParameterException {
		return new KakaoLink();
	}

	public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
		return new KakaoTalkLinkMessageBuilder();
	}

	public void sendMessage(String message, Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(KAKAOTALK_PACKAGE);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		context.startActivity(intent);
	}
}
