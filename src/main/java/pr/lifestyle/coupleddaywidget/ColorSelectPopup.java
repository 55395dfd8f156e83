/*
 * Shows a dialog with 16 colour swatches and reports the tapped swatch's index to a callback.
 * Building the object does all the work: the constructor creates the dialog, wires one click
 * listener per swatch and shows it, keeping no reference to the dialog afterwards. Each listener
 * closes the dialog first and then passes its index, 0 to 15, to mListener. The index is the
 * swatch's position, not a colour value.
 */
package pr.lifestyle.coupleddaywidget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

public class ColorSelectPopup {
	
	/**
	 * Receives the zero-based swatch index; swatch cN maps to N minus 1.
	 */
	public interface OnSelectColor {
		public void onSelect(int nType);
	}
	/**
	 * May be null, in which case a tap only closes the dialog.
	 */
	OnSelectColor mListener = null;
	ColorSelectPopup(Activity act, OnSelectColor listener) {
		// Declared final so the click listeners below can capture it and dismiss it.
		final Dialog dialog = new Dialog(act);
		mListener = listener;
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the layout's own shape show without the default
		// dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setOwnerActivity(act);
		dialog.setContentView(R.layout.color_select_popup);
		
		RelativeLayout c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13, c14, c15, c16;
		// Each id must exist in color_select_popup; otherwise findViewById returns null, and
		// setting a listener below would throw.
		c1 = (RelativeLayout)dialog.findViewById(R.id.c1);
		c2 = (RelativeLayout)dialog.findViewById(R.id.c2);
		c3 = (RelativeLayout)dialog.findViewById(R.id.c3);
		c4 = (RelativeLayout)dialog.findViewById(R.id.c4);
		c5 = (RelativeLayout)dialog.findViewById(R.id.c5);
		c6 = (RelativeLayout)dialog.findViewById(R.id.c6);
		c7 = (RelativeLayout)dialog.findViewById(R.id.c7);
		c8 = (RelativeLayout)dialog.findViewById(R.id.c8);
		c9 = (RelativeLayout)dialog.findViewById(R.id.c9);
		c10 = (RelativeLayout)dialog.findViewById(R.id.c10);
		c11 = (RelativeLayout)dialog.findViewById(R.id.c11);
		c12 = (RelativeLayout)dialog.findViewById(R.id.c12);
		c13 = (RelativeLayout)dialog.findViewById(R.id.c13);
		c14 = (RelativeLayout)dialog.findViewById(R.id.c14);
		c15 = (RelativeLayout)dialog.findViewById(R.id.c15);
		c16 = (RelativeLayout)dialog.findViewById(R.id.c16);
		
		// Every handler dismisses before calling back, so the dialog is already closed when
		// onSelect runs; for example, tapping c7 closes it and calls onSelect(6).
		c1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(mListener != null) {
					mListener.onSelect(0);
					}
			}
		});
		c2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(mListener != null) {
					mListener.onSelect(1);
					}
			}
		});
		c3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(mListener != null) {
					mListener.onSelect(2);
					}
			}
		});
		c4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(mListener != null) {
					mListener.onSelect(3);
					}
			}
		});
		c5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(mListener != null) {
					mListener.onSelect(4);
					}
			}
		});
		c6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(mListener != null) {
					mListener.onSelect(5);
					}
			}
		});
		c7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(mListener != null) {
					mListener.onSelect(6);
					}
			}
		});
		c8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(mListener != null) {
					mListener.onSelect(7);
					}
			}
		});
		c9.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(mListener != null) {
					mListener.onSelect(8);
					}
			}
		});
		c10.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(mListener != null) {
					mListener.onSelect(9);
					}
			}
		});
		c11.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(mListener != null) {
					mListener.onSelect(10);
					}
			}
		});
		c12.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(mListener != null) {
					mListener.onSelect(11);
					}
			}
		});
		c13.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(mListener != null) {
					mListener.onSelect(12);
					}
			}
		});
		c14.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(mListener != null) {
					mListener.onSelect(13);
					}
			}
		});
		c15.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(mListener != null) {
					mListener.onSelect(14);
					}
			}
		});
		c16.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(mListener != null) {
					mListener.onSelect(15);
					}
			}
		});
		// Shown from the constructor, so creating a ColorSelectPopup is enough to display it.
		dialog.show();
	}
}
