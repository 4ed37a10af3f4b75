package com.landano.myweather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

/**
 * Pushes the layout with its tap action straight away, then leaves the weather data refresh to
 * UpdateWidgetService.
 */
public class MyWidgetProvider extends AppWidgetProvider {
    private static final String PREFS_NAME = "WeatherPrefsFile"; 
	
	private boolean hasPaid = false;
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
        // A null geonamesRootURL is taken to mean app state is not initialised, which happens when
        // the widget updates with the app not running.
        if(MyApp.geonamesRootURL==null){
            MyApp.initForWidget(context);
        }
		AGTools.logd("Widget","MyWidgetProvider onUpdate");
		// Access the SharedPreferences object for our App's SharedPreferences file 
	    SharedPreferences weatherPrefs = context.getApplicationContext().
	    		getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    
		// The "manageAll" flag from this preferences file is what the service receives as
		// "hasPaid".
		hasPaid = weatherPrefs.getBoolean("manageAll", false);
		
		// Build the widget update for today
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_layout);
        
		// Content:On click for launching Activity
        Intent openAppIntent = new Intent(context.getApplicationContext(), MyWeatherActivity.class);
		// If the activity is already on top, it is reused instead of stacking a second instance.
		openAppIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		openAppIntent.putExtra("launchMode","widget");
		
		PendingIntent openAppPendingIntent = PendingIntent.getActivity(
				context, 0, openAppIntent,0);
		// Attach an on-click listener to the icon
		remoteViews.setOnClickPendingIntent(R.id.widgetLinearLayout ,  
				     openAppPendingIntent);
	
		
		// Push update
	    appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);

       // To prevent any ANR timeouts, we perform the update in a service
       // Add the widget IDs as an extra
       Intent updateIntent = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
       // The service receives every widget id from this update, so it can refresh them all.
       updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
       updateIntent.putExtra("hasPaid", hasPaid); 
       
       // Start the service         
       context.startService(updateIntent);
	}
	
}
