/*
 * Keeps the registered blogs in a single SQLite table; rows are keyed by id, but the code matches
 * them by title everywhere.
 */
package mobi.lanrivan.antenna;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The blogs that the user registered in BlogListActivity. With none, the parsers keep every article. */
public class BlogListOpenHelper extends SQLiteOpenHelper {

	public BlogListOpenHelper(Context context) {
		super(context, "blog_list.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE blog_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, link TEXT, rss TEXT, mode INTEGER)");
	}

	/**
	 * Runs only when the version passed to super rises above the stored one; at 1 it never runs,
	 * so the table stays as onCreate made it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** True when the blog titled site is registered. */
	public boolean exists(SQLiteDatabase db, String site) {
		// Matches the whole title exactly; getCount is what runs the query.
		Cursor c = db.rawQuery("SELECT _id FROM blog_list WHERE title = ?", new String[] { site });
		boolean found = c.getCount() > 0;
		c.close();
		return found;
	}
}
