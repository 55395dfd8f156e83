package pr.lib.prapp;

import android.graphics.Bitmap;

/**
 * One video of the media store as VideoSelectActivity shows it: its thumbnail, media store id,
 * size in bytes, duration in ms and the video file's path.
 */
public class PRVideoData {
	public Bitmap	mBitmap = null;
	/**
	 * The media store _ID, which is also used to fetch the video thumbnail.
	 */
	public long		mVideoId = 0;
	public long		mVideoSize = 0;
	/**
	 * Duration in ms and size in bytes, as the media store gives them; both are 0 until read.
	 */
	public long		mVideoDuration = 0;
	public String	mVideoPath = null;
}
