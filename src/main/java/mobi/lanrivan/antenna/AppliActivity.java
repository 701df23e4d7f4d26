/*
 * Shows the APPLI_URL page in a full-screen WebView; _webView is package-visible so that tests can
 * read what it loaded.
 */
package mobi.lanrivan.antenna;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** The page of the other apps. */
public class AppliActivity extends Activity {
	WebView _webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_webView = new WebView(this);
		setContentView(_webView);
		_webView.loadUrl(Define.APPLI_URL);
	}
}
