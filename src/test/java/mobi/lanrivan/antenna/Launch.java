/*
 * Unlike AntennaTest, it starts no server, so one must already run on Define.SERVER's port; launch
 * waits for the tabs to load, and their titles are then printed.
 */
package mobi.lanrivan.antenna;

import android.widget.ListView;

import mobi.nekomangaantenna.antenna.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: MainActivity under Robolectric, on the stand-in server that is already running,
 * and prints what each tab lists. Not a test: run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		MainActivity main = AntennaTest.launch();
		System.out.println("新着: " + AntennaTest.titles((ListView) main.findViewById(R.id.listView)));
		System.out.println("人気: " + AntennaTest.titles((ListView) main.findViewById(R.id.pop_listView)));
		ListView cates = (ListView) main.findViewById(R.id.cateList_listView);
		// The category list holds plain strings, so its items are printed as they are rather than
		// through titles.
		for (int i = 0; i < cates.getCount(); i++) {
			System.out.println("カテゴリ: " + cates.getItemAtPosition(i));
		}
	}
}
