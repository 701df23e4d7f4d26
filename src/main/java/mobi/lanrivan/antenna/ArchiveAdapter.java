/*
 * Feeds the lists of SearchActivity and FavoriteActivity and shares their _items list, so a row's
 * position is also the Item's index there.
 */
package mobi.lanrivan.antenna;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** Rows of articles, title over site, over the very list it is given: items added to it land in that list. */
public class ArchiveAdapter extends ArrayAdapter<Item> {

	public ArchiveAdapter(Context context, List<Item> items) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class inflates or reuses the two-line row and fills text1 with the Item's
		// toString, which Item doesn't define; both lines are overwritten below.
		View v = super.getView(position, convertView, parent);
		Item item = getItem(position);
		((TextView) v.findViewById(android.R.id.text1)).setText(item.getTitle());
		((TextView) v.findViewById(android.R.id.text2)).setText(item.getSite());
		return v;
	}
}
