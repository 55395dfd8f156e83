package pr.lib.prapp;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the server's app list:
 * <pre>
 * &lt;apps&gt;
 *   &lt;app&gt;&lt;id&gt;1&lt;/id&gt;&lt;subject&gt;name&lt;/subject&gt;&lt;body&gt;one line&lt;/body&gt;
 *        &lt;img&gt;image file&lt;/img&gt;&lt;url&gt;market url&lt;/url&gt;&lt;/app&gt;
 *   ...
 * &lt;/apps&gt;
 * </pre>
 * Unknown tags are skipped and a missing tag leaves its field unset. A broken document (bad XML,
 * a non-numeric id, or one cut off before &lt;/apps&gt;) gives an empty list, never null.
 */
class RecommendXmlParser {

	public static ArrayList<RecommendData> RecommendData( byte[] data ) {
		ArrayList<RecommendData> dataList = new ArrayList<RecommendData>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			// The bytes are read as UTF-8.
			parser.setInput( new ByteArrayInputStream( data ), "utf-8" );

			RecommendData aData = null;
			boolean bEnd = false;
			int nEvent = parser.getEventType();
			while( nEvent != XmlPullParser.END_DOCUMENT ) {
				if( nEvent == XmlPullParser.START_TAG ) {
					String sTag = parser.getName();
					// A new app tag starts a fresh entry, and an earlier entry that was never
					// closed is dropped.
					if( sTag.equals("app") ) {
						aData = new RecommendData();
					}
					else if( aData != null ) {
						if( sTag.equals("id") )
							aData.nId = Integer.parseInt( parser.nextText().trim() );
						else if( sTag.equals("subject") )
							aData.sSubject = parser.nextText();
						else if( sTag.equals("body") )
							aData.sBody = parser.nextText();
						else if( sTag.equals("img") )
							aData.sImgSrc = parser.nextText().trim();
						else if( sTag.equals("url") )
							aData.sMarketUrl = parser.nextText().trim();
					}
				}
				else if( nEvent == XmlPullParser.END_TAG ) {
					if( parser.getName().equals("app") && aData != null ) {
						dataList.add( aData );
						aData = null;
					}
					else if( parser.getName().equals("apps") ) {
						bEnd = true;
					}
				}
				// After nextText the parser sits on the field's end tag, which the END_TAG branch
				// ignores.
				nEvent = parser.next();
			}
			// a cut-off answer is not a short page
			if( !bEnd )
				return new ArrayList<RecommendData>();
		} catch (XmlPullParserException e) {
			Log.w( "RecommendXmlParser", e );
			return new ArrayList<RecommendData>();
		} catch (IOException e) {
			Log.w( "RecommendXmlParser", e );
			return new ArrayList<RecommendData>();
		} catch (NumberFormatException e) {
			Log.w( "RecommendXmlParser", e );
			return new ArrayList<RecommendData>();
		}
		return dataList;
	}
}
