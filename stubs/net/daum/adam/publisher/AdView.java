// Stand-in for the Daum Adam banner (not served by any registry here): it has no ad to show, so
// once attached to a window it reports no fill to its OnAdFailedListener on the main thread.
package net.daum.adam.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import net.daum.adam.publisher.impl.AdError;

public class AdView extends FrameLayout {

	public interface OnAdFailedListener {
		void OnAdFailed(AdError error, String message);
	}

	public enum AnimationType {
		NONE
	}

	private OnAdFailedListener mFailedListener = null;
	private String mClientId = null;
	private int mRequestInterval = 60;
	private AnimationType mAnimationType = AnimationType.NONE;
	private boolean mDestroyed = false;

	public AdView(Context context) {
		super(context);
	}

	public void setOnAdFailedListener(OnAdFailedListener listener) {
		mFailedListener = listener;
	}

	public void setClientId(String clientId) {
		mClientId = clientId;
	}

	public void setRequestInterval(int seconds) {
		mRequestInterval = seconds;
	}

	public void setAnimationType(AnimationType type) {
		mAnimationType = type;
	}

	public void destroy() {
		mDestroyed = true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mDestroyed && mFailedListener != null)
					mFailedListener.OnAdFailed(AdError.AD_DOWNLOAD_ERROR_NOFILL, "No ad to show");
			}
		});
	}
}
