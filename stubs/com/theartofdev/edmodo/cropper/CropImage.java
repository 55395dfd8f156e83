// Stand-in for the edmodo image cropper (not served by any registry here): starts
// CropImageActivity for CROP_IMAGE_ACTIVITY_REQUEST_CODE and reads its result back.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

	public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
	public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

	static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
	static final String EXTRA_ASPECT_X = "CROP_IMAGE_EXTRA_ASPECT_X";
	static final String EXTRA_ASPECT_Y = "CROP_IMAGE_EXTRA_ASPECT_Y";
	static final String EXTRA_FIX_ASPECT_RATIO = "CROP_IMAGE_EXTRA_FIX_ASPECT_RATIO";
	static final String EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI";
	static final String EXTRA_RESULT_ERROR = "CROP_IMAGE_EXTRA_RESULT_ERROR";

	private CropImage() {
	}

	public static ActivityBuilder activity(Uri uri) {
		return new ActivityBuilder(uri);
	}

	public static ActivityResult getActivityResult(Intent data) {
		if (data == null)
			return null;
		return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI),
				(Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR));
	}

	public static final class ActivityBuilder {
		private final Uri mSource;
		// The stand-in shows no crop window, so there are no guidelines to draw.
		private CropImageView.Guidelines mGuidelines = null;
		private int mAspectX = 1;
		private int mAspectY = 1;
		private boolean mFixAspectRatio = false;

		private ActivityBuilder(Uri source) {
			mSource = source;
		}

		public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
			mGuidelines = guidelines;
			return this;
		}

		public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
			mAspectX = aspectRatioX;
			mAspectY = aspectRatioY;
			return this;
		}

		public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
			mFixAspectRatio = fixAspectRatio;
			return this;
		}

		/**
		 * Only the source, the aspect ratio and the fixed-ratio flag go into the Intent, so the
		 * guidelines choice is dropped; the library instead passes its whole options set,
		 * guidelines included, to its crop activity.
		 */
		public void start(Activity activity) {
			Intent intent = new Intent(activity, CropImageActivity.class);
			intent.putExtra(EXTRA_SOURCE, mSource);
			intent.putExtra(EXTRA_ASPECT_X, mAspectX);
			intent.putExtra(EXTRA_ASPECT_Y, mAspectY);
			intent.putExtra(EXTRA_FIX_ASPECT_RATIO, mFixAspectRatio);
			activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}

	public static final class ActivityResult {
		private final Uri mUri;
		private final Exception mError;

		ActivityResult(Uri uri, Exception error) {
			mUri = uri;
			mError = error;
		}

		public Uri getUri() {
			return mUri;
		}

		public Exception getError() {
			return mError;
		}
	}
}
