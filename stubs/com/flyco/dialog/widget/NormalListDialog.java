// Stand-in for Flyco's dialog library (not served by any registry here): a dialog with a coloured
// title bar over a list of items; a tapped row goes to its OnOperItemClickL.
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.base.BaseDialog;

public class NormalListDialog extends BaseDialog<NormalListDialog> {

	private final TextView mTitle;
	private final ListView mListView;

	private int mTitleBgColor = Color.parseColor("#303030");
	private float mCornerRadius = 3;	// dp
	private int mDividerColor = Color.LTGRAY;
	private float mDividerHeight = 0.8f;	// dp
	private OnOperItemClickL mOnOperItemClickL = null;

	public NormalListDialog(Context context, String[] items) {
		super(context, 0.8f);

		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setTextSize(18);
		mTitle.setPadding(dp(18), dp(10), dp(18), dp(10));
		mRoot.addView(mTitle, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		mListView = new ListView(context);
		mListView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				row.setTextColor(Color.parseColor("#303030"));
				return row;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnOperItemClickL != null)
					mOnOperItemClickL.onOperItemClick(parent, view, position, id);
			}
		});
		mRoot.addView(mListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		applyLook();
	}

	public NormalListDialog title(String title) {
		mTitle.setText(title);
		return this;
	}

	public NormalListDialog titleBgColor(int color) {
		mTitleBgColor = color;
		applyLook();
		return this;
	}

	public NormalListDialog cornerRadius(float dp) {
		mCornerRadius = dp;
		applyLook();
		return this;
	}

	public NormalListDialog dividerColor(int color) {
		mDividerColor = color;
		applyLook();
		return this;
	}

	public NormalListDialog dividerHeight(float dp) {
		mDividerHeight = dp;
		applyLook();
		return this;
	}

	public void setOnOperItemClickL(OnOperItemClickL listener) {
		mOnOperItemClickL = listener;
	}

	private void applyLook() {
		float r = dp(mCornerRadius);
		GradientDrawable back = new GradientDrawable();
		back.setColor(Color.WHITE);
		back.setCornerRadius(r);
		mRoot.setBackground(back);

		GradientDrawable titleBack = new GradientDrawable();
		titleBack.setColor(mTitleBgColor);
		titleBack.setCornerRadii(new float[] { r, r, r, r, 0, 0, 0, 0 });
		mTitle.setBackground(titleBack);

		// setDivider resets the divider height, so the height is set after it.
		mListView.setDivider(new ColorDrawable(mDividerColor));
		mListView.setDividerHeight((int) Math.ceil(mDividerHeight * mDensity));
	}
}
