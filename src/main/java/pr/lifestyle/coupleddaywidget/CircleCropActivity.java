/*
 * Builds the circle once in onCreate from the picture the settings screen left in
 * SettingActivity.mTempBitmap, so OK hands back exactly the bitmap shown.
 */
package pr.lifestyle.coupleddaywidget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Cuts the largest centred circle out of SettingActivity.mTempBitmap. OK hands it back in
 * PR.mCropBitmap with RESULT_OK; cancel returns RESULT_CANCELED.
 */
public class CircleCropActivity extends Activity
{
	Bitmap mCircleBitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_crop);
		
		RelativeLayout topLayout = (RelativeLayout)findViewById(R.id.topLayout);
		topLayout.setBackgroundColor(PR.mThemeColor);
		
		// SettingActivity.mTempBitmap must already hold a bitmap when this screen starts.
		mCircleBitmap = getCircleBitmap(SettingActivity.mTempBitmap);
		
		ImageView iv = (ImageView)findViewById(R.id.imageView1);
		iv.setImageBitmap(mCircleBitmap);
		
		Button btnOk = (Button)findViewById(R.id.button1);
		btnOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The result travels in a static field, and setResult carries no data intent.
				PR.mCropBitmap = mCircleBitmap;
				setResult(RESULT_OK);
				finish();
			}
		});
		
		Button btnCancel = (Button)findViewById(R.id.button2);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
	
	/**
	 * A square bitmap as wide as the shorter side, holding the source's centre inside the circle
	 * and transparent outside it.
	 */
	static Bitmap getCircleBitmap(Bitmap src)
	{
		int nSize = Math.min(src.getWidth(), src.getHeight());
		Bitmap output = Bitmap.createBitmap(nSize, nSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// This opaque circle is the mask: with SRC_IN on the next draw, source pixels stay only
		// where the circle already has alpha.
		canvas.drawCircle(nSize / 2.0f, nSize / 2.0f, nSize / 2.0f, paint);
		
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The offsets centre the source: for a 400x300 picture nSize is 300, so it is drawn at
		// (-50, 0) and 50 pixels on each side fall outside the square.
		canvas.drawBitmap(src, (nSize - src.getWidth()) / 2.0f, (nSize - src.getHeight()) / 2.0f, paint);
		
		return output;
	}
}
