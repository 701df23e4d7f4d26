/*
 * Serves as the base of CateActivity, which replaces url(), and of FavoriteActivity, which
 * replaces load(); both keep this tap handling. _items is the list behind the adapter, so the
 * position that onItemClick gets indexes the same Item that the row shows.
 */
package mobi.lanrivan.antenna;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/** Lists the server's results for the QUERY typed in MainActivity's search dialog; a tap opens the article. */
public class SearchActivity extends Activity implements AdapterView.OnItemClickListener {
	protected ArrayList<Item> _items = new ArrayList<Item>();
	protected ListView _listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_listView = new ListView(this);
		setContentView(_listView);
		_listView.setOnItemClickListener(this);
		// Called last in onCreate, after _listView and its listener exist; an override can use
		// them, but nothing that a subclass would set later.
		load();
	}

	protected void load() {
		SearchXmlParser task = new SearchXmlParser(this, new ArchiveAdapter(this, _items), _listView);
		task.execute(url());
	}

	protected String url() {
		return Define.SEARCH_URL + Uri.encode(getIntent().getStringExtra("QUERY"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Item i = _items.get(position);
		Intent intent = new Intent(this, ArchiveActivity.class);
		intent.putExtra("TITLE", i.getTitle());
		intent.putExtra("SITE", i.getSite());
		intent.putExtra("LINK", i.getLink());
		startActivity(intent);
	}
}
