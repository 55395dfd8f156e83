// Stand-in for Flyco's dialog library (not served by any registry here): a dialog with title,
// content and two text buttons; each button goes to its listener, or closes the dialog when it
// has none.
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnLeftClickL;
import com.flyco.dialog.listener.OnBtnRightClickL;
import com.flyco.dialog.widget.base.BaseDialog;

public class MaterialDialog extends BaseDialog<MaterialDialog> {

	private final TextView mTitle;
	private final TextView mContent;
	private final TextView mBtnLeft;
	private final TextView mBtnRight;

	private OnBtnLeftClickL mOnBtnLeftClickL = null;
	private OnBtnRightClickL mOnBtnRightClickL = null;

	public MaterialDialog(Context context) {
		super(context, 0.88f);
		mRoot.setPadding(dp(20), dp(20), dp(12), dp(8));
		GradientDrawable back = new GradientDrawable();
		back.setColor(Color.WHITE);
		back.setCornerRadius(dp(3));
		mRoot.setBackground(back);

		mTitle = new TextView(context);
		mTitle.setTextColor(Color.BLACK);
		mTitle.setTextSize(18);
		mTitle.setTypeface(Typeface.DEFAULT_BOLD);
		mRoot.addView(mTitle, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		mContent = new TextView(context);
		mContent.setTextColor(Color.parseColor("#383838"));
		mContent.setTextSize(15);
		mContent.setPadding(0, dp(12), dp(8), dp(12));
		mRoot.addView(mContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.END);
		mBtnLeft = button(context, buttons);
		mBtnRight = button(context, buttons);
		mRoot.addView(buttons, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		mBtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnBtnLeftClickL != null)
					mOnBtnLeftClickL.onBtnLeftClick();
				else
					dismiss();
			}
		});
		mBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnBtnRightClickL != null)
					mOnBtnRightClickL.onBtnRightClick();
				else
					dismiss();
			}
		});
	}

	public MaterialDialog title(String title) {
		mTitle.setText(title);
		return this;
	}

	public MaterialDialog content(String content) {
		mContent.setText(content);
		return this;
	}

	public MaterialDialog btnText(String left, String right) {
		mBtnLeft.setText(left);
		mBtnRight.setText(right);
		return this;
	}

	public void setOnBtnLeftClickL(OnBtnLeftClickL listener) {
		mOnBtnLeftClickL = listener;
	}

	public void setOnBtnRightClickL(OnBtnRightClickL listener) {
		mOnBtnRightClickL = listener;
	}

	private TextView button(Context context, LinearLayout row) {
		TextView btn = new TextView(context);
		btn.setTextColor(Color.parseColor("#00796B"));
		btn.setTextSize(15);
		btn.setPadding(dp(12), dp(10), dp(12), dp(10));
		btn.setClickable(true);
		row.addView(btn, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return btn;
	}
}
