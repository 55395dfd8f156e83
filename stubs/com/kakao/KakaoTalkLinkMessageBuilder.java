// Stand-in for the KakaoTalk link SDK (not served by any registry here): builds the link message
// as JSON: {"text": ..., "button": {"text": ..., "android_execute_param": ...,
// "ios_execute_param": ..., "ios_device_type": ...}}.
package com.kakao;

import org.json.JSONException;
import org.json.JSONObject;

public class KakaoTalkLinkMessageBuilder {

	private String mText = null;
	private String mButtonText = null;
	private AppActionBuilder.AppAction mButtonAction = null;

	KakaoTalkLinkMessageBuilder() {
	}

	public KakaoTalkLinkMessageBuilder addText(String text) {
		mText = text;
		return this;
	}

	public KakaoTalkLinkMessageBuilder addAppButton(String text, AppActionBuilder.AppAction action) {
		mButtonText = text;
		mButtonAction = action;
		return this;
	}

	public String build() throws KakaoParameterException {
		if (mText == null && mButtonText == null)
			throw new KakaoParameterException("the message has neither text nor button");
		try {
			JSONObject message = new JSONObject();
			if (mText != null)
				message.put("text", mText);
			if (mButtonText != null) {
				JSONObject button = new JSONObject();
				button.put("text", mButtonText);
				button.put("android_execute_param", mButtonAction.androidExecuteParam);
				button.put("ios_execute_param", mButtonAction.iosExecuteParam);
				if (mButtonAction.iosDeviceType != null)
					button.put("ios_device_type", mButtonAction.iosDeviceType.name().toLowerCase());
				message.put("button", button);
			}
			return message.toString();
		} catch (JSONException e) {
			throw new KakaoParameterException(e.getMessage());
		}
	}
}
