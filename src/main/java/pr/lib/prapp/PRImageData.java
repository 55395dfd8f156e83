package pr.lib.prapp;

import android.graphics.Bitmap;

/**
 * One picture of the media store as GalleryActivity shows it: its thumbnail, whether it is
 * picked, and the picture file's path.
 */
public class PRImageData {
	public Bitmap	mBitmap = null;
	/**
	 * New items start unpicked; the picked ones are also kept in PRVideo.mSelectedImageList.
	 */
	public boolean	mbSelected = false;
	public String	mImagePath = null;
}
