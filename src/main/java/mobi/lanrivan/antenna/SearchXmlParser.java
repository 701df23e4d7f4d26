/*
 * Search counterpart of PopXmlParser for SearchActivity. It uses the same blog_list count and the
 * same registered-site filter, but adds each kept article straight to _adapter inside parse. While
 * it runs, a progress dialog is shown.
 */
package mobi.lanrivan.antenna;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Xml;
import android.widget.ListView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;

public class SearchXmlParser extends AsyncTask<String, Integer, ArchiveAdapter> {
	private SearchActivity _activity;
	/**
	 * Shown in onPreExecute, before the blog_list count is read, and dismissed in onPostExecute.
	 */
	private ProgressDialog _dialog;
	private ArchiveAdapter _adapter;
	private ListView _listView;
	private int _blogListCount;

	public SearchXmlParser(SearchActivity activity,ArchiveAdapter adapter,ListView listView) {
		_activity = activity;
		_adapter = adapter;
		_listView = listView;
	}

	@Override protected void onPreExecute() {
		_dialog = new ProgressDialog(_activity);
		_dialog.setMessage("Loading Now...");
		_dialog.show();

		BlogListOpenHelper blh = new BlogListOpenHelper(_activity);
		SQLiteDatabase db = blh.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT _id,title,link,rss,mode FROM blog_list", null);
		_blogListCount = c.getCount();
		c.close();
		blh.close();
	}

	@Override protected void onPostExecute(ArchiveAdapter result) {
		// Dismissed before the null check, so the dialog also closes when the download fails.
		_dialog.dismiss();
		// A null result comes from a failed connection. Unlike PopXmlParser, the scroll position
		// is not restored.
		if (result == null) {
			Toast.makeText(_activity, "読み込みに失敗しました", Toast.LENGTH_SHORT).show();
			return;
		}
		// The adapter already holds the parsed items; only the adapter is set here, and the scroll
		// position is not restored.
		_listView.setAdapter(result);
	}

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
			// The stack trace is printed and null is returned, which leads to the failure toast.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same event walk as PopXmlParser.parse; the two differ only in where kept articles go. It
	 * returns _adapter in every case.
	 */
	public ArchiveAdapter parse(InputStream is) {
		Item article = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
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
					// With no registered blogs, every parsed item is kept.
					if (parser.getName().equals("item")&&_blogListCount == 0) {
						_adapter.add(article);
					}else if (parser.getName().equals("item")) {
						// 登録済みブログの記事だけを追加する
						BlogListOpenHelper blh = new BlogListOpenHelper(_activity);
						// Opened and closed once for each item that needs checking.
						SQLiteDatabase db = blh.getWritableDatabase();
						boolean registered = blh.exists(db,article.getSite());
						blh.close();
						if(registered){
							_adapter.add(article);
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
