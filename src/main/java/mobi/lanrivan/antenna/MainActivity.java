/*
 * Main screen with three tabs: new articles, popular articles and categories. onCreate stores the
 * launch time under "initTime" in the "pref" preferences, which Widget.onUpdate reads, and
 * rebuilds the home-screen widget with its update label hidden. It then builds the tabs and ad
 * views and starts three background loads: load hands mItems to XmlParser, load2 hands pItems to
 * PopXmlParser, and loadCateList reads category names itself. The counters p and p2 choose the
 * feed page that each list's footer button asks for next. A long press on an article can save it
 * to the favorite table through saveItem, and the options menu opens the other screens.
 */
package mobi.lanrivan.antenna;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.amoad.amoadsdk.AMoAdSdkWallActivity;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import mobi.nekomangaantenna.antenna.R;

import org.xmlpull.v1.XmlPullParser;

public class MainActivity extends Activity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,DialogInterface.OnClickListener{

	/**
	 * Each load or add builds a new ArchiveAdapter, but always over the same mItems or pItems
	 * list.
	 */
	private ArchiveAdapter _mAdapter,_pAdapter;
	private ArrayAdapter<String> _cAdapter;
	private ListView _listView,_pop_listView,_cateList_listView;
	ListView _lv;
	WebView wv_header,wv_footer,wv_footer2;
	/**
	 * The click handlers index these lists by list position, so each list's rows must match its
	 * adapter's items.
	 */
	private ArrayList<Item> mItems,pItems,cItems;
	/**
	 * Set to false whenever a PopXmlParser is constructed.
	 */
	public boolean loadFlag = true;
	/**
	 * Next page of the new-articles feed: load() moves it from 0 to 1, so the first add() asks for
	 * "?p=1", and each later tap asks for the next page.
	 */
	public int p = 0;
	/**
	 * Popular-feed counterpart of p, advanced by load2() and add2().
	 */
	public int p2 = 0;
	
	
	/**
	 * Returns the widget flag URL constant unchanged.
	 */
	public String count(){
		return Define.WIDGET_FLG_URL;
	}
	
	/** Called when the activity is first created. */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        
        // Widget.onUpdate compares the current time against this stored value to decide whether to
        // fetch WIDGET_FLG_URL.
        long time = System.currentTimeMillis();//現在時間のtimestampを取得。

		SharedPreferences pref = getSharedPreferences("pref", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong("initTime", time);
		// commit writes synchronously, so the timestamp is stored before the rest of onCreate
		// runs.
		editor.commit();
        
        
      //ウィジェットの更新表示を消す
        AppWidgetManager awm = AppWidgetManager.getInstance(this);                       //AppWidgetManager取得
        // Matches the views Widget.onUpdate builds: tapping the icon opens this activity.
        Intent i = new Intent(this, MainActivity.class);                        //押された時に起動するintent
        PendingIntent pI = PendingIntent.getActivity(this,0,i,0);      //pendingIntent
        RemoteViews rv = new RemoteViews(getPackageName(), R.layout.widget_main);   //RemoteViews取得
        rv.setOnClickPendingIntent(R.id.widget_icon, pI);
        // Hides the "New" label that Widget.onUpdate sets, since the user has now opened the app.
        rv.setViewVisibility(R.id.update_count, View.GONE);  
        ComponentName cN = new ComponentName(this,Widget.class);                //componentName取得
        // Updating by ComponentName applies these views to every placed instance of Widget.
        awm.updateAppWidget(cN, rv);                                            //更新

        
        this.count();
        
 
        // Must run before the list loads: makeTab calls TabHost.setup, which is required before
        // tabs can be added.
        makeTab();//タブの作成
  		//各タブに表示する画面を設定
        makeAD();//広告表示
        checkBlogList();
        // The lists must exist before load() and load2() wrap them in adapters.
        mItems = new ArrayList<Item>();
		pItems = new ArrayList<Item>();
		cItems = new ArrayList<Item>();
		
		// Besides starting the download, load() assigns _listView, which the footer and listener
		// setup just below depend on.
		load();
		
		/* additional reading button */
		Button add = new Button(this);
		add.setText("さらに読み込む");
		add.setOnClickListener(new View.OnClickListener() { 
			/* if you click additional reading button */
			@Override public void onClick(View v) { 
				add(); // add mItems from rss
			}
		});
		
		/* additional reading button */
		_listView.addFooterView(add);
		_listView.setOnItemClickListener(this);
  		_listView.setOnItemLongClickListener(this);
  		
//		%%人気ListView%%
		load2();
  		
  		_pop_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

  			@Override
  			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  				// No header view is added, so position indexes pItems directly. Only TITLE, SITE
  				// and LINK are passed, unlike the main list.
  				Item i = pItems.get(position);
  				Intent intent = new Intent(MainActivity.this,ArchiveActivity.class);
  				  				
  				intent.putExtra("TITLE", i.getTitle());
  				intent.putExtra("SITE", i.getSite());
  				intent.putExtra("LINK", i.getLink());
  				startActivity(intent);
  			}
  			
  		});
		
		
		_pop_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
				alert.setTitle("お気に入りに追加");
				alert.setMessage("お気に入りに追加した記事は Menu -> Bookmark から見る事が出来ます。");
				alert.setPositiveButton("OK",new DialogInterface.OnClickListener(){
					public Item item;
					{
						// The instance initializer reads the item when the dialog is built, not
						// when OK is pressed.
						item = pItems.get(position);
					}
					public void onClick(DialogInterface dialog, int which){
						saveItem(item.getTitle(),item.getLink(),item.getSite(),item.getCate(),item.getTag(),item.getThumb(),item.getPubDate());
					}});
				alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alert.create().show();
				// Consumed, as in the main list's handler, so the tap does not also open the article.
				return true;
			}});
		
		/* additional reading button */
		Button add2 = new Button(this);
		add2.setText("さらに読み込む");
		add2.setOnClickListener(new View.OnClickListener() { 
			/* if you click additional reading button */
			@Override public void onClick(View v) { 
				add2(); // add pItems from rss
			}
		});
		// PopXmlParser subtracts this footer row from the list count when it restores the scroll
		// position.
		_pop_listView.addFooterView(add2);
		
//		カテゴリ一覧
		loadCateList();
		_cateList_listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		        // The adapter holds plain Strings, so the row's item is the category name sent as
		        // NAME.
		        String item = (String) parent.getItemAtPosition(position);
				Intent intent = new Intent(MainActivity.this,CateActivity.class);
				intent.putExtra("NAME", item);
				startActivity(intent);
			}
			
		});
    }
    
    
    /**
     * First page of the new-articles feed: requests the bare feed URL and leaves p at 1.
     */
    public void load(){
		_mAdapter = new ArchiveAdapter(this, mItems);
		_listView = (ListView)findViewById(R.id.listView);
		XmlParser task = new XmlParser(this,_mAdapter,_listView);
		task.execute(Define.feedURL);
    	p++;
    }
    
    
	/**
	 * Requests page p and then advances it, e.g. after load() the first tap fetches feedURL +
	 * "?p=1" and leaves p at 2.
	 */
	public void add() {
		
		String nextURL = Define.feedURL + "?p=" + p;
		_mAdapter = new ArchiveAdapter(this, mItems);
		_listView = (ListView)findViewById(R.id.listView);
		XmlParser task = new XmlParser(this,_mAdapter,_listView);  // download rss from url and draw
		task.execute(nextURL);
    	p++;
    }
	
	
	
	public void add2() {
		
		// load2() has already read the bare feedURL_pop and left p2 at 1, so the first tap requests
		// feedURL_pop + "?p=1".
		String nextURL = Define.feedURL_pop + "?p=" + p2;
		_pAdapter = new ArchiveAdapter(this, pItems);
		_pop_listView = (ListView)findViewById(R.id.pop_listView);
		PopXmlParser task = new PopXmlParser(this,_pAdapter,_pop_listView);  // download rss from url and draw
		task.execute(nextURL);
    	p2++;
    }
	
    
    
    /**
     * Starts the first popular-feed request on the bare URL and moves p2 from 0 to 1.
     */
    public void load2(){
  		_pAdapter = new ArchiveAdapter(this, pItems);
		_pop_listView = (ListView)findViewById(R.id.pop_listView);
		
		PopXmlParser pTask = new PopXmlParser(this, _pAdapter,_pop_listView);
		pTask.execute(Define.feedURL_pop);
		p2++;
    }
    
    
    /**
     * Downloads CATELIST_XML and adds the text of each "id" element, in document order, to a new
     * string adapter. The list gets the adapter whether or not the read succeeded.
     */
    public void loadCateList(){
  		_cateList_listView = (ListView)findViewById(R.id.cateList_listView);
  		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
  		
  		// Read in the background; the list gets the adapter on the UI thread once it is filled.
  		AsyncTask.execute(new Runnable() { public void run() {
  		XmlPullParser xmlPullParser= Xml.newPullParser();

  		String cateName="";
  		InputStream is = null;
  		
		try {
			URL url = new URL(Define.CATELIST_XML);
			URLConnection connection = url.openConnection();
			is = connection.getInputStream();
			// The encoding is given as UTF-8 instead of being taken from the document.
			xmlPullParser.setInput(is, "UTF-8");
			// Ends at END_DOCUMENT, or earlier when parsing or reading throws into the catch
			// below.
			while (true) {
				// イベントを取得
				int eventType = xmlPullParser.next();
				// ドキュメントの終わり
				if (eventType == XmlPullParser.END_DOCUMENT) {
					break;
				}
				// 開始タグ
				if (eventType == XmlPullParser.START_TAG) {
					String startTagName = xmlPullParser.getName();
					// idタグの場合、nextTextメソッドで要素のテキストを取得可能
					// その場合、自動でEND_TAGまでパースが進むのでEND_TAGの判定は不要
					if ("id".equals(startTagName)) {
						cateName = xmlPullParser.nextText();
	        			
	        			adapter.add(cateName);
					}
				}
			}            
		} catch (Exception e) {
			Log.d("XmlPullParserSampleUrl", "Error");
			runOnUiThread(new Runnable() { public void run() {
				Toast.makeText(MainActivity.this, "読み込みに失敗しました", Toast.LENGTH_SHORT).show();
			}});
		} finally {
			// An error while closing is ignored, so it cannot hide the result of the read.
			try { if (is != null) is.close(); } catch (Exception e) {}
		}
    	
  		// Runs after a failure too, so the list then shows the names read before the error, or
  		// none.
  		runOnUiThread(new Runnable() { public void run() {
  		_cateList_listView.setAdapter(adapter);
  		}});
  		}});
    }
    
    
	/**
	 * Opens the favorites database, inserts one row with all seven fields, closes the helper and
	 * shows a toast naming the title. It returns true in every case, and the value from insert is
	 * not examined.
	 */
	public boolean saveItem(String title,String link,String site,String cate,String tag,String thumb,String pubDate){
		FavoriteOpenHelper foh = new FavoriteOpenHelper(this);
		SQLiteDatabase db = foh.getWritableDatabase();

		ContentValues insertValues = new ContentValues();
		insertValues.put("title", title);
		insertValues.put("link", link);
		insertValues.put("site", site);
		insertValues.put("cate", cate);
		insertValues.put("tag", tag);
		insertValues.put("thumb", thumb);
		insertValues.put("pubDate", pubDate);
		db.insert("favorite", null, insertValues);
		foh.close();
		Toast.makeText(this, "["+title+"]" + "お気に入りに追加しました",Toast.LENGTH_SHORT).show();
		
		return true;
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Unlike the popular list, this also passes THUMB and PUBDATE to ArchiveActivity.
		Item i = mItems.get(position);
		Intent intent = new Intent(this,ArchiveActivity.class);
		 				
		intent.putExtra("TITLE", i.getTitle());
		intent.putExtra("SITE", i.getSite());
		intent.putExtra("LINK", i.getLink());
		intent.putExtra("THUMB", i.getThumb());
		intent.putExtra("PUBDATE",i.getPubDate());
		startActivity(intent);		
	}



	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("お気に入りに追加");
		alert.setMessage("お気に入りに追加した記事は Menu -> Bookmark から見る事が出来ます。");
		alert.setPositiveButton("OK",new DialogInterface.OnClickListener(){
			public Item item;
			{
				item = mItems.get(position);
			}
			public void onClick(DialogInterface dialog, int which){
				saveItem(item.getTitle(),item.getLink(),item.getSite(),item.getCate(),item.getTag(),item.getThumb(),item.getPubDate());
			}});
		alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.create().show();
		// Returning true consumes the long press, so onItemClick does not also open the article.
		return true;
	}



	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}



	public void makeTab() {
		
		TabHost tabs=(TabHost)findViewById(android.R.id.tabhost);

        // Needed because the TabHost is found by id rather than provided by a TabActivity; addTab
        // would fail without it.
        tabs.setup();

        //1つめのタブ
         TabHost.TabSpec tab1 = tabs.newTabSpec("tab1");
         // Each tab inflates its own copy of the tabview layout, because one view can have only
         // one parent.
         View tabView1 = View.inflate(getApplication(), R.layout.tabview, null);
         TextView t1 = (TextView) tabView1.findViewById(R.id.tabTextView);
         t1.setText("新着");
         tab1.setIndicator(tabView1);
         tab1.setContent(R.id.content1);
         tabs.addTab(tab1);

		//2つめのタブ
         TabHost.TabSpec tab2 = tabs.newTabSpec("tab2");
         View tabView2 = View.inflate(getApplication(), R.layout.tabview, null);
         TextView t2 = (TextView) tabView2.findViewById(R.id.tabTextView);
         t2.setText("人気");
         tab2.setIndicator(tabView2);
         tab2.setContent(R.id.content2);
         tabs.addTab(tab2);

          //3つめのタブ
          TabHost.TabSpec tab3 = tabs.newTabSpec("tab3");
          View tabView3 = View.inflate(getApplication(), R.layout.tabview, null);
          TextView t3 = (TextView) tabView3.findViewById(R.id.tabTextView);
          t3.setText("カテゴリ");
          tab3.setIndicator(tabView3);
          tab3.setContent(R.id.content3);
          tabs.addTab(tab3);

          //一番左側のタブを選択状態にする 0~
          tabs.setCurrentTab(0);
	}
    
    
    /**
     * Loads the header and footer ad URLs into their WebViews with JavaScript turned on.
     */
    public void makeAD(){
    	wv_header = (WebView)findViewById(R.id.ad_header);
		wv_header.loadUrl(Define.AD_HEADER);
		wv_header.getSettings().setJavaScriptEnabled(true);
		wv_header.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		wv_footer = (WebView)findViewById(R.id.ad_footer);
		wv_footer.loadUrl(Define.AD_FOOTER);
		wv_footer.getSettings().setJavaScriptEnabled(true);
		wv_footer.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }
    
    
	public void checkBlogList(){

	}
	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
      // The item ids 0 to 6 match the cases in onMenuItemSelected; items appear in the order they
      // are added.
      menu.add(0, 3, 0, "更新").setIcon(R.drawable.ic_menu_refresh);
      menu.add(0, 4, 0, "検索").setIcon(android.R.drawable.ic_menu_search);
      menu.add(0, 6, 0, "公式FaceBookページ").setIcon(R.drawable.ic_menu_agenda);
      
      
      menu.add(0, 2, 0, "お気に入り").setIcon(R.drawable.ic_menu_favorite);
      menu.add(0, 5, 0, "ブログ一覧").setIcon(R.drawable.ic_menu_agenda);
      menu.add(0, 0, 0, "その他アプリ").setIcon(R.drawable.ic_menu_directions);
      menu.add(0, 1, 0, "おすすめアプリ").setIcon(R.drawable.ic_menu_info_details);
      return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
       super.onMenuItemSelected(featureId, item);

       switch (item.getItemId()) {
       
       case 0:
     	  Intent i0 = new Intent(getApplication(),AppliActivity.class);
     	  startActivity(i0);
     	  break;
     	  
       case 1:
    	  Intent i1 = new Intent(getApplication(),AMoAdSdkWallActivity.class);
    	  startActivity(i1);
     	  break;
    	  
       case 2:
    	  Intent i = new Intent(getApplication(),FavoriteActivity.class);
    	  startActivity(i);
     	  break;
     	  
	   // Refreshes by starting a new MainActivity and finishing this one, so onCreate runs again
	   // with fresh lists and page counters at 0.
	   case 3:
	  	  Intent in = new Intent(getApplication(),MainActivity.class);
	  	  startActivity(in);
	  	  finish();
	  	  break;
	  	
       case 4:
    		// ダイアログの状態で表示
    		AlertDialog.Builder alert = new AlertDialog.Builder(this);
    		alert.setTitle("検索");
    		alert.setMessage("タイトルからキーワード検索を行います");

    		// Read only when OK is pressed; an empty field sends an empty string as QUERY.
    		final EditText input = new EditText(this);
    		alert.setView(input);
    		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
    			public void onClick(DialogInterface dialog, int which) {
    				String query = input.getEditableText().toString();
    			    
    				Intent i6 = new Intent(getApplication(),SearchActivity.class);
    				i6.putExtra("QUERY", query);
    				startActivity(i6);
    			}
    		});
    		alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener() { 
    			public void onClick(DialogInterface dialog, int which) {
    			}
    		});
    		alert.create().show();
     	  break;
     	  
       case 5:
	    	  Intent i5 = new Intent(getApplication(),BlogListActivity.class);
	    	  startActivity(i5);
    	 	  break;
       case 6:
    	    Uri uri6 = Uri.parse(Define.FACEBOOK);
    	    Intent i6 = new Intent(Intent.ACTION_VIEW, uri6);
    	    startActivity(i6);
    	    break;
       
       }
       // Returns true for every id, including ids that match no case.
       return true;
     }

}
