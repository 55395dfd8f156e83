// Stand-in for Flyco's dialog library (not served by any registry here): what its dialogs share,
// a vertical content view on a see-through window, sized to a share of the screen width and
// animated when shown.
package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.flyco.animation.BaseAnimatorSet;

public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

	protected final float mDensity;
	protected final LinearLayout mRoot;

	private float mWidthScale;
	private BaseAnimatorSet mShowAnim = null;

	protected BaseDialog(Context context, float widthScale) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDensity = context.getResources().getDisplayMetrics().density;
		mWidthScale = widthScale;

		mRoot = new LinearLayout(context);
		mRoot.setOrientation(LinearLayout.VERTICAL);
		setContentView(mRoot);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@SuppressWarnings("unchecked")
	public T widthScale(float scale) {
		mWidthScale = scale;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T showAnim(BaseAnimatorSet anim) {
		mShowAnim = anim;
		return (T) this;
	}

	@Override
	protected void onStart() {
		super.onStart();
		getWindow().setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * mWidthScale),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		if (mShowAnim != null)
			mShowAnim.playOn(mRoot);
	}

	protected int dp(float dp) {
		return (int) (dp * mDensity + 0.5f);
	}
}
