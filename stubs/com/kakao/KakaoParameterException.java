// Stand-in for the KakaoTalk link SDK (not served by any registry here): thrown when a link
// message cannot be built.
package com.kakao;

public class KakaoParameterException extends Exception {

	public KakaoParameterException(String message) {
		super(message);
	}
}
