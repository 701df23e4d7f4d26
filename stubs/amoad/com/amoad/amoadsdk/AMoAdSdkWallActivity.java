/*
 * Stand-in for the ad SDK's wall of recommended apps, which no registry here serves: a plain screen
 * that says what it stands for.
 */
package com.amoad.amoadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AMoAdSdkWallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("おすすめアプリ (広告SDKの代役)");
		setContentView(text);
	}
}
