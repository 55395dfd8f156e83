package pr.lib.prapp;

/**
 * Result of an image download: 0 when the images are in bmpImg, 1 on failure.
 */
public interface OnRecommendAppImgListener {
	/**
	 * Runs on the thread that created PopupAppImgThread, and never for a dead server.
	 */
	public void onResult( int errCode );
}
