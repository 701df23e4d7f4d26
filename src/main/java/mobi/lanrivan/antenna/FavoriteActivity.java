/*
 * Fills _items from favorite.db on the UI thread, with no network and no AsyncTask, and then sets
 * the adapter itself in place of SearchActivity's download.
 */
package mobi.lanrivan.antenna;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** Lists the bookmarked articles, newest first; a tap opens the article as in search results. */
public class FavoriteActivity extends SearchActivity {

	@Override
	protected void load() {
		SQLiteDatabase db = new FavoriteOpenHelper(this).getReadableDatabase();
		// _id grows with each insert, so DESC puts the latest bookmark first.
		Cursor c = db.rawQuery("SELECT title,link,site FROM favorite ORDER BY _id DESC", null);
		while (c.moveToNext()) {
			Item i = new Item();
			i.setTitle(c.getString(0));
			i.setLink(c.getString(1));
			i.setSite(c.getString(2));
			_items.add(i);
		}
		c.close();
		db.close();
		_listView.setAdapter(new ArchiveAdapter(this, _items));
	}
}
