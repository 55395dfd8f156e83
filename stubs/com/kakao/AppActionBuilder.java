// Stand-in for the KakaoTalk link SDK (not served by any registry here): the execute params that
// a message's app button passes to the app on each platform.
package com.kakao;

public class AppActionBuilder {

	public enum DEVICE_TYPE {
		PHONE
	}

	public static final class AppAction {
		final String androidExecuteParam;
		final String iosExecuteParam;
		final DEVICE_TYPE iosDeviceType;

		AppAction(String androidExecuteParam, String iosExecuteParam, DEVICE_TYPE iosDeviceType) {
			this.androidExecuteParam = androidExecuteParam;
			this.iosExecuteParam = iosExecuteParam;
			this.iosDeviceType = iosDeviceType;
		}
	}

	private String mAndroidExecuteParam = null;
	private String mIosExecuteParam = null;
	private DEVICE_TYPE mIosDeviceType = null;

	public AppActionBuilder setAndroidExecuteURLParam(String param) {
		mAndroidExecuteParam = param;
		return this;
	}

	public AppActionBuilder setIOSExecuteURLParam(String param, DEVICE_TYPE deviceType) {
		mIosExecuteParam = param;
		mIosDeviceType = deviceType;
		return this;
	}

	public AppAction build() {
		return new AppAction(mAndroidExecuteParam, mIosExecuteParam, mIosDeviceType);
	}
}
