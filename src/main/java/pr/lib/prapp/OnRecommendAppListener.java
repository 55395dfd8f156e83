package pr.lib.prapp;

import java.util.ArrayList;

/**
 * Result of one page of recommended apps: errCode 0 with the page's apps, or 1 with null.
 */
public interface OnRecommendAppListener {
	/**
	 * dataList is null whenever errCode is not 0, so check errCode first.
	 */
	public void onResult( int errCode, ArrayList<RecommendData> dataList );
}
