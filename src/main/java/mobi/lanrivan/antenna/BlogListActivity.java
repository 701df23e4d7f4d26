/*
 * Downloads the blog list into three parallel lists, one entry per title, link and rss element in
 * document order, so index i of each list refers to the same blog only while every blog element
 * holds all three. Once parsing ends, the UI thread shows the titles in a multiple-choice list and
 * checks each title found in blog_list. A tap writes the new check state straight to blog_list, so
 * a registration lasts beyond this screen.
 */
package mobi.lanrivan.antenna;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/** Lists the server's blogs, checked where registered; a tap registers the blog or drops it. */
public class BlogListActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * These lists are filled on the background thread and read on the UI thread only after
	 * runOnUiThread posts, so the reads see the finished lists; the adapter wraps _titles itself.
	 */
	private ArrayList<String> _titles = new ArrayList<String>();
	private ArrayList<String> _links = new ArrayList<String>();
	private ArrayList<String> _rss = new ArrayList<String>();
	private BlogListOpenHelper _helper;
	ListView _listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_listView = new ListView(this);
		setContentView(_listView);
		_listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		_helper = new BlogListOpenHelper(this);
		// Read in the background, as MainActivity reads its categories; the rows are shown on the UI thread.
		AsyncTask.execute(new Runnable() { public void run() {
			XmlPullParser xmlPullParser = Xml.newPullParser();
			try (InputStream is = new URL(Define.BLOGLIST_URL).openStream()) {
				xmlPullParser.setInput(is, "UTF-8");
				// Only START_TAG events matter here; nextText reads the element's text and moves
				// the parser to the element's end tag.
				for (int eventType = xmlPullParser.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
					if (eventType == XmlPullParser.START_TAG) {
						String tag = xmlPullParser.getName();
						if (tag.equals("title")) {
							_titles.add(xmlPullParser.nextText());
						} else if (tag.equals("link")) {
							_links.add(xmlPullParser.nextText());
						} else if (tag.equals("rss")) {
							_rss.add(xmlPullParser.nextText());
						}
					}
				}
			} catch (Exception e) {
				// After a failure, the rows parsed before it are still shown below; if none were
				// parsed, the list stays empty.
				Log.d("BlogListActivity", "Error");
			}
			runOnUiThread(new Runnable() { public void run() {
				_listView.setAdapter(new ArrayAdapter<String>(BlogListActivity.this, android.R.layout.simple_list_item_multiple_choice, _titles));
				SQLiteDatabase db = _helper.getReadableDatabase();
				for (int i = 0; i < _titles.size(); i++) {
					// A title that is registered twice still counts as checked, because exists
					// only tests for any matching row.
					_listView.setItemChecked(i, _helper.exists(db, _titles.get(i)));
				}
				_helper.close();
			}});
		}});
		_listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		// In multiple-choice mode the ListView flips the row's check before it calls this
		// listener, so isItemChecked gives the new state: checked inserts the blog, and unchecked
		// deletes every row with that title.
		if (_listView.isItemChecked(position)) {
			ContentValues values = new ContentValues();
			values.put("title", _titles.get(position));
			values.put("link", _links.get(position));
			values.put("rss", _rss.get(position));
			values.put("mode", 1);
			db.insert("blog_list", null, values);
		} else {
			db.delete("blog_list", "title = ?", new String[] { _titles.get(position) });
		}
		_helper.close();
	}
}
