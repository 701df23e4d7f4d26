/*
 * Runs one request per execute. The answer body is read whole on a background thread and then
 * compared with "0" on the main thread. Any other text, and the null that a failed request gives,
 * leave the widget unchanged.
 */
package mobi.lanrivan.antenna;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;

import java.net.URL;
import java.util.Scanner;

import mobi.nekomangaantenna.antenna.R;

/**
 * Asks the server how many articles are new since its last answer. With none the widget's badge
 * goes; otherwise, or when the request fails, the widget stays as Widget.onUpdate set it.
 */
public class AsynHttpGet extends AsyncTask<String, Integer, String> {
	private Context _context;
	private AppWidgetManager _awm;

	public AsynHttpGet(Context context, AppWidgetManager awm) {
		_context = context;
		_awm = awm;
	}

	@Override protected String doInBackground(String... params) {
		try (Scanner answer = new Scanner(new URL(params[0]).openStream(), "UTF-8")) {
			// \A matches only at the start of input, so next() returns the whole body; an empty
			// body makes next() throw, which also ends in null.
			return answer.useDelimiter("\\A").next().trim();
		} catch (Exception e) {
			return null;
		}
	}

	@Override protected void onPostExecute(String result) {
		if ("0".equals(result)) {
			RemoteViews rv = new RemoteViews(_context.getPackageName(), R.layout.widget_main);
			rv.setViewVisibility(R.id.update_count, View.GONE);
			// A partial update changes only the badge's visibility and keeps the rest of the
			// layout; it reaches every placed Widget, not just the ones being updated.
			_awm.partiallyUpdateAppWidget(_awm.getAppWidgetIds(new ComponentName(_context, Widget.class)), rv);
		}
	}
}
