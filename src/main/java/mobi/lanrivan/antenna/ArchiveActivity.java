/*
 * Reads only the TITLE and LINK extras of its Intent; the other extras that callers send, such as
 * SITE, PUBDATE and THUMB, are ignored here.
 */
package mobi.lanrivan.antenna;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows the page of the article (LINK) under its TITLE. */
public class ArchiveActivity extends Activity {
	WebView _webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setTitle(intent.getStringExtra("TITLE"));
		_webView = new WebView(this);
		setContentView(_webView);
		_webView.loadUrl(intent.getStringExtra("LINK"));
	}
}
