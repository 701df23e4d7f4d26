/*
 * Only the URL differs from a search: CATE_URL plus the encoded NAME extra.
 */
package mobi.lanrivan.antenna;

import android.net.Uri;

/** Lists the articles of the category NAME, as search results are listed. */
public class CateActivity extends SearchActivity {

	@Override
	protected String url() {
		return Define.CATE_URL + Uri.encode(getIntent().getStringExtra("NAME"));
	}
}
