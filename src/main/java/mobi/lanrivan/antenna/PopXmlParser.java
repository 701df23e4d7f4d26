/*
 * Background task that downloads a popular-articles feed and appends its articles to the popular
 * list. On the UI thread, onPreExecute counts the rows in blog_list. parse then keeps every "item"
 * if that count is zero, and otherwise keeps only items whose site BlogListOpenHelper.exists
 * reports as registered. Kept items collect in _items and are added to the adapter in
 * onPostExecute, which reattaches the adapter and scrolls back to where the old rows ended.
 */
package mobi.lanrivan.antenna;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Xml;
import android.widget.ListView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class PopXmlParser extends AsyncTask<String, Integer, ArchiveAdapter> {
	private MainActivity _activity;
	private ArchiveAdapter _adapter;
	private ListView _listView;
	/**
	 * Read once before parsing starts; a value of zero turns off the registered-site filter.
	 */
	private int _blogListCount; 
	// Parsed in the background, added to the adapter on the UI thread.
	private ArrayList<Item> _items = new ArrayList<Item>();

	public PopXmlParser(MainActivity activity,ArchiveAdapter adapter,ListView listView) {
		_activity = activity;
		_adapter = adapter;
		_listView = listView;
		_activity.loadFlag = false;
	}

	@Override protected void onPreExecute() {
		BlogListOpenHelper blh = new BlogListOpenHelper(_activity);
		SQLiteDatabase db = blh.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT _id,title,link,rss,mode FROM blog_list", null);
		_blogListCount = c.getCount();
		c.close();
		blh.close();
	}

	@Override protected void onPostExecute(ArchiveAdapter result) {
		// Taken before the new rows are added; the 1 removes the footer row. For example, 20
		// articles plus the footer give 21, and selecting 20 shows the first newly added article.
		int itemCount = _listView.getCount()-1;
		// A null result occurs only when the connection fails: the list keeps what it shows.
		if (result == null) {
			Toast.makeText(_activity, "読み込みに失敗しました", Toast.LENGTH_SHORT).show();
			return;
		}
		// The adapter is changed here on the UI thread, not inside parse.
		for (Item item : _items) {
			result.add(item);
		}
		_listView.setAdapter(result);
		// setAdapter resets the scroll, so the selection is restored after it.
		_listView.setSelection(itemCount);
	}

	/**
	 * Any connection or read exception is swallowed and yields null, which onPostExecute reports
	 * with a toast.
	 */
	@Override protected ArchiveAdapter doInBackground(String... params) {
		URL url;
		ArchiveAdapter result = null;
		try {
			url = new URL(params[0]);
			URLConnection conn = url.openConnection();
			InputStream is = conn.getInputStream();
			result = parse(is);
			is.close();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Walks pull events: an "item" start tag begins a new Item, and its known child tags fill its
	 * fields through nextText. Tags seen before the first item are ignored. The method returns
	 * _adapter in every case; a parse error stops the walk but keeps the items already collected.
	 */
	public ArchiveAdapter parse(InputStream is) {
		Item article = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser take the encoding from the stream itself.
			parser.setInput(is, null);

			int eventType = parser.getEventType();
			while (true) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						String tag = parser.getName();

						if (tag.equals("item")) {
							article = new Item();
						} else if (article != null) {
							if (tag.equals("title")) {
								article.setTitle(parser.nextText());
							} else if (tag.equals("thumb")) {
							  article.setThumb(parser.nextText());
							} else if (tag.equals("pubDate")) {
							  article.setPubDate(parser.nextText());
							} else if (tag.equals("site")) {
								article.setSite(parser.nextText());
							} else if (tag.equals("link")) {
								article.setLink(parser.nextText());
							} else if (tag.equals("acc")) {
								article.setAcc(parser.nextText());
							}
						}
						break;

					case XmlPullParser.END_TAG:
						if (parser.getName().equals("item")&&_blogListCount == 0) {
							_items.add(article);
						}
						else if(parser.getName().equals("item")){
							// 登録済みブログの記事だけを追加する
							BlogListOpenHelper blh = new BlogListOpenHelper(_activity);
							
							// The database is opened and closed again for each item that needs
							// checking.
							SQLiteDatabase db = blh.getWritableDatabase();
							boolean registered = blh.exists(db,article.getSite());

							blh.close();
							if(registered){
								_items.add(article);
							}
						}
						break;

					case XmlPullParser.END_DOCUMENT:
						return _adapter;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
		}
		return _adapter;
	}
}
