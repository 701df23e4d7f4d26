/*
 * Adds no behavior; its constructor passes the MainActivity, adapter and ListView straight to
 * PopXmlParser.
 */
package mobi.lanrivan.antenna;

import android.widget.ListView;

/** The new articles' feed: read and filtered as the popular feed is. */
public class XmlParser extends PopXmlParser {

	public XmlParser(MainActivity activity,ArchiveAdapter adapter,ListView listView) {
		super(activity, adapter, listView);
	}
}
