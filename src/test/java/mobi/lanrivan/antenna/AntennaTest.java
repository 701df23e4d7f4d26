/*
 * Drives the real activities, widget provider and AsyncTasks under Robolectric, against a local
 * HTTP server that each test starts on port 8765, the port Define.SERVER names. Network work runs
 * on real AsyncTask threads, so each helper waits for that work and then idles the main looper
 * before anything is asserted. The helpers are static so that Launch can reuse them. A test that
 * stops the server to force a failure starts a new one before it returns, because stopServer stops
 * whatever server holds.
 */
package mobi.lanrivan.antenna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TabHost;
import android.widget.TextView;

import com.amoad.amoadsdk.AMoAdSdkWallActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mobi.nekomangaantenna.antenna.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.AntennaServer;

/** Each job from MainActivity, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AntennaTest.HomeScreen.class)
public class AntennaTest {

	/** Robolectric's AppWidgetManager drops updates by provider and partial updates; a home screen applies them. */
	@Implements(AppWidgetManager.class)
	public static class HomeScreen extends ShadowAppWidgetManager {
		/**
		 * An update by provider becomes an update of each of the provider's widget ids, so it
		 * takes the same path, recreation included, as an update by id.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}

		/**
		 * Reapplies the changes onto the view already on screen instead of inflating a new one, so
		 * only what the RemoteViews sets will change; for AsynHttpGet that is the badge's
		 * visibility.
		 */
		@Implementation
		protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
			for (int id : ids) {
				views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
			}
		}
	}

	private HttpServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		// Each test gets a newly built server, so whatever the server remembers, such as what the
		// flag last reported, starts over.
		server = AntennaServer.start(8765);
	}

	@After
	public void stopServer() {
		// A test that stops the server starts another before it returns, so there is a running
		// server here to stop.
		server.stop(0);
	}

	/** Waits for every AsyncTask started so far, then runs what they posted to the main thread. */
	static void drain() throws Exception {
		waitForTasks();
		// Runs what the finished tasks posted; an AsyncTask started from those posts is not waited
		// for.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitForTasks() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs one task at a time, in order, so this task runs only after
		// every task queued before it; tasks on other executors are not covered.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(20, TimeUnit.SECONDS));
	}

	static MainActivity launch() throws Exception {
		// setup runs the activity from create through resume, which starts the tab loads that
		// drain then finishes.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		drain();
		return main;
	}

	static <T extends android.app.Activity> T open(Class<T> type, Intent intent) throws Exception {
		// Checks that the intent targets the expected screen before building it, so a wrong menu
		// index fails here.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		drain();
		return activity;
	}

	static Intent next(android.app.Activity from) {
		// Takes the next intent the activity started and removes it from Robolectric's record;
		// null when none is left.
		return shadowOf(from).getNextStartedActivity();
	}

	/** The titles that a list shows, its footer left out. */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// getCount includes footer rows: with five articles and the load-more footer it is 6, so i
		// runs from 0 to 4. Each of those rows must hold an Item.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			titles.add(((Item) list.getItemAtPosition(i)).getTitle());
		}
		return titles;
	}

	static void loadMore(ListView list) throws Exception {
		// The last row is the footer; clicking its own view, not performItemClick, is what asks
		// for the next page.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		drain();
	}

	static void bookmark(ListView list, int position, int button) {
		// Calls the long-click listener directly, with no view, and expects it to consume the
		// click and show the bookmark dialog.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, position, position));
		// BUTTON_POSITIVE confirms; any other button is the path where nothing should be stored.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idles so that the toast and other posted work land before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent search(MainActivity main, String query) {
		// Menu item 4 opens the search dialog, whose content view is the EditText.
		shadowOf(main).clickMenuItem(4);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(query);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return next(main);
	}

	int placeWidget() {
		ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
		// Each full update re-inflates the widget's view, so a view fetched before an update is
		// stale; this is why badge looks the view up anew every time.
		home.setAlwaysRecreateViewsDuringUpdate(true);
		// Placing the widget already runs Widget's onUpdate, and the next drain finishes its flag
		// request.
		return home.createWidget(Widget.class, R.layout.widget_main);
	}

	View badge(int widget) {
		return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).findViewById(R.id.update_count);
	}

	@Test
	public void launchShowsTabsAdsAndHidesTheBadge() throws Exception {
		// The widget's first flag answer counts every article, so the badge stays after it, as the
		// widget test shows; the GONE asserted last comes from launching.
		int widget = placeWidget();
		MainActivity main = launch();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		String[] labels = { "新着", "人気", "カテゴリ" };
		for (int i = 0; i < 3; i++) {
			TabHost.TabSpec tab = shadowOf(tabs).getSpecByTag("tab" + (i + 1));
			assertEquals(labels[i], ((TextView) shadowOf(tab).getIndicatorAsView()).getText().toString());
		}
		assertEquals(R.id.content3, shadowOf(shadowOf(tabs).getSpecByTag("tab3")).getContentViewId());
		assertEquals(Define.AD_HEADER, shadowOf((WebView) main.findViewById(R.id.ad_header)).getLastLoadedUrl());
		assertEquals(Define.AD_FOOTER, shadowOf((WebView) main.findViewById(R.id.ad_footer)).getLastLoadedUrl());
		assertTrue(main.getSharedPreferences("pref", 0).getLong("initTime", 0) > 0);
		assertEquals(View.GONE, badge(widget).getVisibility());
	}

	@Test
	public void launchDoesNotWaitForASilentServer() throws Exception {
		server.stop(0);
		// Binds the port but never accepts, so the app's requests connect and then wait without an
		// answer.
		ServerSocket silent = new ServerSocket(8765);
		// Closes the socket after 10 seconds, which ends those requests; if setup blocked on them,
		// it would return only after that, and the check below would fail.
		new Thread(() -> { try { Thread.sleep(10000); silent.close(); } catch (Exception e) {} }).start();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertFalse(silent.isClosed());
		silent.close();
		// Lets the failed requests finish before the test server comes back on the same port.
		drain();
		server = AntennaServer.start(8765);
	}

	@Test
	public void newTabListsNewestFirstAndLoadsTheNextPage() throws Exception {
		ListView list = (ListView) launch().findViewById(R.id.listView);
		assertEquals(Arrays.asList("対戦ゲームの大会結果", "四コマまんがの名作選", "ねこの日イベント開催", "ねこ型ロボットのゲーム発売", "まんが賞の発表"), titles(list));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("ゲーム板まとめ", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
		loadMore(list);
		// Ten distinct titles after the second page show that the pages don't overlap; index 5 is
		// the first row of page two.
		assertEquals(10, new HashSet<String>(titles(list)).size());
		assertEquals("ねこカフェが開店", titles(list).get(5));
	}

	@Test
	public void popularTabListsMostReadFirstAndLoadsTheNextPage() throws Exception {
		ListView list = (ListView) launch().findViewById(R.id.pop_listView);
		assertEquals(Arrays.asList("迷いねこ無事に帰宅", "まんが賞の発表", "人気まんがの映画化が決定", "四コマまんがの名作選", "ねこ型ロボットのゲーム発売"), titles(list));
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		waitForTasks();
		// Before idling, the fetched rows have not reached the adapter: 6 is the first page's five
		// rows plus the footer.
		assertEquals(6, list.getAdapter().getCount());
		drain();
		assertEquals(10, new HashSet<String>(titles(list)).size());
		assertEquals("ねこが駅長に就任", titles(list).get(5));

		server.stop(0);
		// With the server gone, the next page fails: the list keeps its ten rows, and a toast
		// reports the failure.
		loadMore(list);
		assertEquals(10, titles(list).size());
		assertEquals("読み込みに失敗しました", ShadowToast.getTextOfLatestToast());
		server = AntennaServer.start(8765);
	}

	@Test
	public void rowTapOpensTheArticle() throws Exception {
		MainActivity main = launch();
		ListView list = (ListView) main.findViewById(R.id.listView);
		// Row 1 of the new tab; its thumb and its link share one article id, 10.
		list.performItemClick(null, 1, 1);
		Intent intent = next(main);
		assertEquals("まんが日和", intent.getStringExtra("SITE"));
		assertEquals("2026-12-06 09:05", intent.getStringExtra("PUBDATE"));
		assertEquals(Define.SERVER + "thumb/10", intent.getStringExtra("THUMB"));
		ArchiveActivity archive = open(ArchiveActivity.class, intent);
		assertEquals("四コマまんがの名作選", archive.getTitle().toString());
		assertEquals(Define.SERVER + "a/10", shadowOf(archive._webView).getLastLoadedUrl());

		ListView pop = (ListView) main.findViewById(R.id.pop_listView);
		pop.performItemClick(null, 0, 0);
		intent = next(main);
		assertEquals("迷いねこ無事に帰宅", intent.getStringExtra("TITLE"));
		assertEquals(Define.SERVER + "a/2", shadowOf(open(ArchiveActivity.class, intent)._webView).getLastLoadedUrl());
	}

	@Test
	public void bookmarkStoresTheRowOnOkOnly() throws Exception {
		MainActivity main = launch();
		bookmark((ListView) main.findViewById(R.id.listView), 2, AlertDialog.BUTTON_POSITIVE);
		assertEquals("[ねこの日イベント開催]お気に入りに追加しました", ShadowToast.getTextOfLatestToast());
		// The neutral button on the popular tab's first row must store nothing, so only one row
		// remains.
		bookmark((ListView) main.findViewById(R.id.pop_listView), 0, AlertDialog.BUTTON_NEUTRAL);
		Cursor c = new FavoriteOpenHelper(main).getReadableDatabase().rawQuery("SELECT title, site, pubDate FROM favorite", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("ねこの日イベント開催", c.getString(0));
		assertEquals("ねこ速報", c.getString(1));
		assertEquals("2026-12-05 15:40", c.getString(2));
		c.close();
	}

	@Test
	public void favoritesListTheBookmarksAndOpenThem() throws Exception {
		MainActivity main = launch();
		bookmark((ListView) main.findViewById(R.id.listView), 0, AlertDialog.BUTTON_POSITIVE);
		bookmark((ListView) main.findViewById(R.id.pop_listView), 0, AlertDialog.BUTTON_POSITIVE);
		shadowOf(main).clickMenuItem(2);
		FavoriteActivity favorites = open(FavoriteActivity.class, next(main));
		// New-tab row 0 was bookmarked first and popular row 0 second, so the latter heads the
		// newest-first list.
		assertEquals(Arrays.asList("迷いねこ無事に帰宅", "対戦ゲームの大会結果"), titles(favorites._listView));
		favorites._listView.performItemClick(null, 1, 1);
		Intent intent = next(favorites);
		assertEquals("対戦ゲームの大会結果", intent.getStringExtra("TITLE"));
		assertEquals(Define.SERVER + "a/11", shadowOf(open(ArchiveActivity.class, intent)._webView).getLastLoadedUrl());
	}

	@Test
	public void categoryTabListsCategoriesAndEachOpensItsArticles() throws Exception {
		MainActivity main = launch();
		ListView cates = (ListView) main.findViewById(R.id.cateList_listView);
		assertEquals(3, cates.getCount());
		assertEquals("ニュース", cates.getItemAtPosition(0));
		cates.performItemClick(null, 2, 2);
		Intent intent = next(main);
		assertEquals("ゲーム", intent.getStringExtra("NAME"));
		CateActivity cate = open(CateActivity.class, intent);
		assertEquals(Arrays.asList("ねこを育てるゲームが話題", "新作パズルの攻略まとめ", "ねこ型ロボットのゲーム発売", "対戦ゲームの大会結果"), titles(cate._listView));
		cate._listView.performItemClick(null, 0, 0);
		assertEquals(Define.SERVER + "a/3", next(cate).getStringExtra("LINK"));
	}

	@Test
	public void searchListsTheMatchingTitles() throws Exception {
		MainActivity main = launch();
		Intent intent = search(main, "まんが");
		assertEquals("まんが", intent.getStringExtra("QUERY"));
		SearchActivity results = open(SearchActivity.class, intent);
		// Once the results are in, the latest dialog must be closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Arrays.asList("新連載のねこまんがが始まる", "人気まんがの映画化が決定", "まんが賞の発表", "四コマまんがの名作選"), titles(results._listView));
		results._listView.performItemClick(null, 3, 3);
		assertEquals("四コマまんがの名作選", next(results).getStringExtra("TITLE"));

		// A query that matches nothing gives an empty list; an empty query is sent as it is, and
		// the server answers it with all twelve articles.
		assertEquals(0, titles(open(SearchActivity.class, search(main, "該当なし"))._listView).size());
		intent = search(main, "");
		assertEquals("", intent.getStringExtra("QUERY"));
		assertEquals(12, titles(open(SearchActivity.class, intent)._listView).size());

		server.stop(0);
		// With the server stopped, the search fails and a toast reports it.
		open(SearchActivity.class, search(main, "ねこ"));
		assertEquals("読み込みに失敗しました", ShadowToast.getTextOfLatestToast());
		server = AntennaServer.start(8765);
	}

	@Test
	public void registeredBlogsFilterTheLists() throws Exception {
		MainActivity main = launch();
		shadowOf(main).clickMenuItem(5);
		BlogListActivity blogs = open(BlogListActivity.class, next(main));
		assertEquals("まんが日和", blogs._listView.getItemAtPosition(1));
		assertFalse(blogs._listView.isItemChecked(1));
		// Checking row 1 registers that blog; a new BlogListActivity reads the database and shows
		// it checked.
		blogs._listView.performItemClick(null, 1, 1);
		assertTrue(open(BlogListActivity.class, new Intent(app, BlogListActivity.class))._listView.isItemChecked(1));

		// A new launch reads the registration, so the popular tab keeps only that blog's articles,
		// and a search does the same.
		List<String> pop = titles((ListView) launch().findViewById(R.id.pop_listView));
		assertEquals(Arrays.asList("まんが賞の発表", "人気まんがの映画化が決定", "四コマまんがの名作選"), pop);
		assertEquals(Arrays.asList("新連載のねこまんがが始まる"), titles(open(SearchActivity.class, search(main, "ねこ"))._listView));

		// The first BlogListActivity still works, because its helper reopens the database;
		// unchecking the row deletes it, which brings back the full page of five.
		blogs._listView.performItemClick(null, 1, 1);
		assertEquals(5, titles((ListView) launch().findViewById(R.id.pop_listView)).size());
	}

	@Test
	public void menuItemsOpenTheirScreens() throws Exception {
		MainActivity main = launch();
		// Item 3 restarts the main screen: it starts a new MainActivity and finishes this one.
		shadowOf(main).clickMenuItem(3);
		assertEquals(MainActivity.class.getName(), next(main).getComponent().getClassName());
		assertTrue(main.isFinishing());

		shadowOf(main).clickMenuItem(0);
		assertEquals(Define.APPLI_URL, shadowOf(open(AppliActivity.class, next(main))._webView).getLastLoadedUrl());
		shadowOf(main).clickMenuItem(1);
		open(AMoAdSdkWallActivity.class, next(main));
		// Item 6 hands the Facebook page to another app through ACTION_VIEW.
		shadowOf(main).clickMenuItem(6);
		Intent facebook = next(main);
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertEquals(Define.FACEBOOK, facebook.getDataString());
	}

	@Test
	public void widgetShowsNewAndTheServerKeepsOrHidesTheBadge() throws Exception {
		int widget = placeWidget();
		View badge = badge(widget);
		assertEquals("New", ((TextView) badge).getText().toString());
		((View) badge.getParent()).findViewById(R.id.widget_icon).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		drain();
		// The first flag answer counts every article, not 0, so the badge stays.
		assertEquals(View.VISIBLE, badge(widget).getVisibility());

		AppWidgetManager awm = AppWidgetManager.getInstance(app);
		new Widget().onUpdate(app, awm, new int[] { widget });
		drain();
		// The server has now reported every article, so the second answer is 0 and the badge goes.
		assertEquals(View.GONE, badge(widget).getVisibility());

		server.stop(0);
		new Widget().onUpdate(app, awm, new int[] { widget });
		drain();
		// A failed request leaves the view as Widget.onUpdate set it, with the badge shown.
		assertEquals(View.VISIBLE, badge(widget).getVisibility());
		server = AntennaServer.start(8765);
	}
}
