/*
 * Refreshes home-screen widgets with an hourly forecast for the device position. onStart keeps the
 * intent and start id, then asks a GPSManager to locate the device with this service as its
 * callback. updateWithDefinedPosition stores the position and builds the LocationObject that the
 * widget reads from. updateWidgetInterface then fills one RemoteViews per widget id from that
 * object, pushes it and stops the service, so it must run after the location object exists or the
 * hourly cells stay unfilled.
 */
package com.landano.myweather;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import java.net.URISyntaxException;

import org.json.JSONException;

public class UpdateWidgetService extends Service implements GPSManagerInterface {

    /**
     * Kept from onStart because the widget ids are read from its extras later.
     */
    private Intent intent;
    private int startId;
    private AppWidgetManager appWidgetManager;
    private boolean hasPaid;
    /**
     * Null until a position arrives and the LocationObject is built without an exception.
     */
    private LocationObject widgetLocationObject;

    @Override
    public void onStart(Intent theIntent, int theStartId) {
        Log.i("UpdateWidgetService", "Called");
        AGTools.logd("Widget", "UpdateWidgetService onStart");
        intent = theIntent;
        startId = theStartId;
        appWidgetManager = AppWidgetManager.getInstance(this);
        GPSManager gpsManager = new GPSManager(this);
        gpsManager.goLocate();
    }

    @Override
    public void updateWithDefinedPosition(double lat, double lng) {
        AGTools.logd("Widget", "UpdateWidgetService updateWithDefinedPosition lat " + lat + " lng " + lng);

        // Saved before the forecast is built, so the position is kept even when building fails.
        LocalDataManager.saveLastDisplayedLocation(lat, lng);

        try {
            // If either exception is thrown, the field keeps its previous value.
            widgetLocationObject = new LocationObject(this, lat, lng);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateWidgetInterface() {
        AGTools.logd("Widget", "UpdateWidgetService updateWidgetInterface()");
        if (intent != null) {
            int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            // With an empty id array nothing is updated and the service is not stopped.
            if (appWidgetIds.length > 0) {
                for (int widgetId : appWidgetIds) {
                    RemoteViews remoteViews = new RemoteViews(this.getPackageName(),
                            R.layout.widget_layout);
                    updateHourlyWeather(remoteViews);
                    // Requete de MAJ
                    appWidgetManager.updateAppWidget(widgetId, remoteViews);
                }
                // Stop the service once all widgets are updated
                this.stopSelf();
            }
            super.onStart(intent, startId);
        }
    }

    public void updateHourlyWeather(RemoteViews remoteViews){
        AGTools.logd("Widget", "UpdateWidgetService updateHourlyWeather(RemoteViews remoteViews)");
        // The three id arrays are parallel, with one entry per slot in the same order, and each
        // must hold at least as many entries as the loop below fills.
        int[] widgetHourTextViewArray={R.id.widgetHour1TextView,R.id.widgetHour4TextView,R.id.widgetHour7TextView,
                R.id.widgetHour10TextView,R.id.widgetHour13TextView,R.id.widgetHour16TextView,
                R.id.widgetHour19TextView,R.id.widgetHour22TextView};
        int[] widgetTempHourTextViewArray={R.id.widgetTempHour1TextView,R.id.widgetTempHour4TextView,R.id.widgetTempHour7TextView,
                R.id.widgetTempHour10TextView,R.id.widgetTempHour13TextView,R.id.widgetTempHour16TextView,
                R.id.widgetTempHour19TextView,R.id.widgetTempHour22TextView};
        int[] widgetHourImageViewArray={R.id.widgetHour1ImageView,R.id.widgetHour4ImageView,R.id.widgetHour7ImageView,
                R.id.widgetHour10ImageView,R.id.widgetHour13ImageView,R.id.widgetHour16ImageView,
                R.id.widgetHour19ImageView,R.id.widgetHour22ImageView};
        int index=0;
        if(widgetLocationObject!=null&&widgetLocationObject.whWeatherArrayListToDisplay!=null&&
                widgetLocationObject.whWeatherArrayListToDisplay.size()>0){
                // Takes every third entry for at most eight slots, that is entries 0, 3, ..., 21.
                // A list of 10 entries fills only four slots (0, 3, 6, 9) and leaves the rest as
                // in the layout.
                for(index=0;index<8&&index*3<widgetLocationObject.whWeatherArrayListToDisplay.size();index++) {
                    Weather w = widgetLocationObject.whWeatherArrayListToDisplay.get(index*3);
                    remoteViews.setTextViewText(widgetTempHourTextViewArray[index], w.getTemp());
                    String time = w.timeString;
                    time=TimeDateTools.shortenAmPMtime(time);
                    remoteViews.setTextViewText(widgetHourTextViewArray[index], time);
                    // Codes that are not in the table get the fallback image from WeatherRowTools.
                    int weatherImage=WeatherRowTools.getImageForWeatherCode(w.weatherCode);
                    remoteViews.setImageViewResource(widgetHourImageViewArray[index], weatherImage);
                }
        }
    }

    // Pas utilise
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }

}
