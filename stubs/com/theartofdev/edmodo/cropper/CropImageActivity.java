// Stand-in for the edmodo image cropper (not served by any registry here): with no one to drag a
// crop window, it cuts the largest centred area of the asked aspect ratio (the whole picture when
// the ratio is not fixed), writes it as a JPEG into the cache folder and returns its uri; a
// picture that cannot be read or written returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent request = getIntent();
		Intent result = new Intent();
		try {
			Uri source = request.getParcelableExtra(CropImage.EXTRA_SOURCE);
			Bitmap picture = null;
			InputStream in = getContentResolver().openInputStream(source);
			try {
				picture = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			if (picture == null)
				throw new IOException("cannot decode the picture at " + source);

			int width = picture.getWidth();
			int height = picture.getHeight();
			if (request.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false)) {
				int aspectX = request.getIntExtra(CropImage.EXTRA_ASPECT_X, 1);
				int aspectY = request.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
				if ((long) width * aspectY > (long) height * aspectX)
					width = (int) ((long) height * aspectX / aspectY);
				else
					height = (int) ((long) width * aspectY / aspectX);
			}
			Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2,
					(picture.getHeight() - height) / 2, width, height);

			File file = File.createTempFile("cropped", ".jpg", getCacheDir());
			OutputStream out = new FileOutputStream(file);
			try {
				if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out))
					throw new IOException("cannot write " + file);
			} finally {
				out.close();
			}
			result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file));
			setResult(RESULT_OK, result);
		} catch (Exception e) {
			result.putExtra(CropImage.EXTRA_RESULT_ERROR, e);
			setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
		}
		finish();
	}
}
