package pr.lib.prapp;

import android.graphics.Bitmap;

/**
 * One recommended app as the server lists it. nId -1 marks the loading row that
 * PRRecommandActivity adds at the end of the list, and -2 an entry whose image is skipped.
 */
public class RecommendData {
	/**
	 * Stays 0 when the answer has no id tag.
	 */
	public int		nId = 0;
	public String	sSubject = null;
	public String	sBody = null;
	public String	sImgSrc = null;
	public String	sMarketUrl = null;
	/**
	 * null until PopupAppImgThread decodes the downloaded image.
	 */
	public Bitmap	bmpImg = null;
}
