/*
 * Home-screen widget provider. On each update it reads the "initTime" that MainActivity stores,
 * with a default of 0. It starts an AsynHttpGet on WIDGET_FLG_URL when the current time minus 10
 * ms is later than that time. It then rebuilds the views so that tapping the icon opens
 * MainActivity, and sets the update_count label to "New", which MainActivity hides again on
 * launch.
 */
package mobi.lanrivan.antenna;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import mobi.nekomangaantenna.antenna.R;

public class Widget extends AppWidgetProvider {
		
		@Override
		public void onUpdate(Context c, AppWidgetManager awm, int[] awi){
			
			SharedPreferences pref = c.getSharedPreferences("pref", Context.MODE_PRIVATE);       
			long initTime = pref.getLong("initTime", 0);
			
			
			// With no stored time the value is 0, so every update fetches; after a launch, any
			// update more than 10 ms later also fetches.
			if(System.currentTimeMillis()-10 > initTime){
				AsynHttpGet task = new AsynHttpGet(c,awm);
				task.execute(Define.WIDGET_FLG_URL);
			}
			
			Intent i = new Intent(c, MainActivity.class);                        //押された時に起動するintent
	        PendingIntent pI = PendingIntent.getActivity(c,0,i,0);      //pendingIntent
	        RemoteViews rv = new RemoteViews(c.getPackageName(), R.layout.widget_main);   //RemoteViews取得
	        rv.setOnClickPendingIntent(R.id.widget_icon, pI);
	        rv.setTextViewText(R.id.update_count, "New");
	        ComponentName cN = new ComponentName(c,Widget.class);                //componentName取得
	        // Applied by ComponentName, so every placed widget instance gets the same views.
	        awm.updateAppWidget(cN, rv);
		}
		
		public void count(){
			
		}
		

}
