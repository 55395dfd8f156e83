package pr.lib.prapp;

import java.util.ArrayList;

/**
 * Reads the exit-ad server's answer, the same &lt;apps&gt; document as RecommendXmlParser with
 * at most one &lt;app&gt;. Returns that app, or null when there is none or the document is
 * broken.
 */
class PopupXmlParser {

	public static RecommendData RecommendData( byte[] data ) {
		ArrayList<RecommendData> dataList = RecommendXmlParser.RecommendData( data );
		// An empty list covers both "no app" and a broken document. Any apps after the first are
		// ignored.
		if( dataList.size() == 0 )
			return null;
		return dataList.get( 0 );
	}
}
