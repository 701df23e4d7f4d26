/*
 * Creates the favorite table with eight article columns; FavoriteActivity reads back only title,
 * link and site.
 */
package mobi.lanrivan.antenna;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Bookmarked articles, as MainActivity.saveItem stores them. */
public class FavoriteOpenHelper extends SQLiteOpenHelper {

	public FavoriteOpenHelper(Context context) {
		super(context, "favorite.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE favorite (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, link TEXT, site TEXT, cate TEXT, tag TEXT, thumb TEXT, pubDate TEXT)");
	}

	/**
	 * At version 1 this never runs, so a changed CREATE TABLE reaches only databases that don't
	 * exist yet.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
