/*
 * Turns each incoming push message into a local weather notification for the device's current
 * position. After two settings gates, onMessageReceived starts a location lookup on the main
 * thread. The position comes back through updateWithDefinedPosition, which sets the hour flags and
 * builds a LocationObject only when the notify conditions hold. The weather text and the location
 * name then arrive separately through displayNotificationWeather and
 * displayNotificationLocationName, and whichever call comes second triggers the display. That
 * display uses either the gold layout, with its hourly strip, or the plain layout, then saves the
 * time, position and name in preferences for the next message's checks.
 */
package com.landano.myweather;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * GPSManager is built with this service as its argument, and the overriding
 * updateWithDefinedPosition is where the located position is handled, so one instance carries
 * state from the lookup through to the posted notification.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService
        implements GPSManagerInterface{

    private static final String TAG = "FCM Service";

    /**
     * Set only from the located position; after a notification is posted these are stored as
     * floats and become the reference point for the next distance check.
     */
    private double curLat;
    private double curLon;
    /**
     * An empty string means the name has not arrived yet; the display waits until both this and
     * weatherString are non-empty.
     */
    private String locationName = "";

    private String weatherString = "";
    /**
     * Assigned only in displayNotificationWeather and read by both layouts to pick the background
     * color and the weather icon.
     */
    private String weatherCodeString = "";

    /**
     * These three flags are computed once per position fix in updateWithDefinedPosition. Every
     * display method reads them later to choose the day entry, the header text and the gold or
     * plain layout, so that method must run before any display.
     */
    private boolean shouldDisplayEveningNotif = false;
    private boolean shouldDisplayMorningNotif = false;
    private boolean shouldDisplayNoonNotif = false;

    /**
     * Filled only by a successful construction in updateWithDefinedPosition; if the constructor
     * throws, the field keeps whatever it held before.
     */
    private LocationObject notifLocationObject;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Every later step reads static MyApp state such as preferences and flags, so it is set up
        // before anything else.
        MyApp.initForWidget(this);
        if (MyApp.mTracker == null){
            AGTools.logd("mTracker null");
            // The cast requires the application object to be an AnalyticsApplication, otherwise a
            // ClassCastException is thrown here.
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            MyApp.mTracker = application.getDefaultTracker();
        }

        if (MyApp.mFirebaseRemoteConfig==null){
            MyApp.initFirebaseRemoteConfig();
        }
        // The date is recorded before the fetch starts, so a slow or failing fetch is retried at
        // most once per day rather than on every message.
        if (AGTools.isKeyModifiedSinceMoreThanXSeconds("lastFetchRemoteConfigDate",86400)){//86400 secondes = 1 day
            AGTools.recordModificationDateForKey("lastFetchRemoteConfigDate");
            MyWeatherActivity.fetchRemoteConfigData(this);
        }

        AGTools.trackAction("MyFirebaseMessagingService","onMessageReceived","0",0);

        boolean areNotificationsSystemEnabled = AGTools.areNotificationsSystemEnabled(this);
        // The in-app setting is checked before the system-level one; each blocked case is tracked
        // with its own reason and stops the flow there.
        if(!MyApp.notificationsAllowed){
            AGTools.trackAction("MyFirebaseMessagingService","onMessageReceived BLOCKED","!notificationsAllowed ",0);
        }else if (!areNotificationsSystemEnabled){
            AGTools.trackAction("MyFirebaseMessagingService","onMessageReceived BLOCKED","!areNotificationsSystemEnabled",0);
        }else{

            Log.d(TAG, "From: " + remoteMessage.getFrom());

            launchNotifProcess();
        }
    }


    /**
     * Only starts the lookup and returns; the rest of the flow resumes when GPSManager reports a
     * position through updateWithDefinedPosition.
     */
    private void launchNotifProcess(){
        // a new message waits for its own location name and weather, not the previous message's
        locationName = "";
        weatherString = "";

        // location lookup has to run on the main thread
        Handler mainHandler = new Handler(this.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                GPSManager gpsManager = new GPSManager(MyFirebaseMessagingService.this);
                gpsManager.goLocate();
            }
        };
        // post returns at once, so the log line below runs before goLocate has done anything.
        mainHandler.post(myRunnable);

        AGTools.logd("MyApp", "MyFirebaseMessagingService 1");
    }

    /**
     * Decides whether this fix deserves a notification and, if so, starts loading the weather by
     * building a LocationObject with the moved distance.
     */
    @Override
    public void updateWithDefinedPosition(double lat, double lng){
        AGTools.trackAction("MyFirebaseMessagingService","updateWithDefinedPosition","0",0);
        curLat = lat;
        curLon = lng;

        //save position for to not duplicate computation also at activity launch
        LocalDataManager.saveLastDisplayedLocation(curLat, curLon);

        // With no notification ever saved, both default to 0, so the first fix is measured from
        // latitude 0, longitude 0. That is usually thousands of kilometres away and passes the 30
        // km test.
        float lastLat = MyApp.preferences.getFloat("lastNotifLat", 0.0f);
        float lastLon = MyApp.preferences.getFloat("lastNotifLon", 0.0f);
        // The empty provider string is fine here because these Location objects only hold
        // coordinates for distanceTo, which returns metres.
        Location lastLoc = new Location("");
        lastLoc.setLatitude(lastLat);
        lastLoc.setLongitude(lastLon);

        Location newLoc = new Location("");
        newLoc.setLatitude(lat);
        newLoc.setLongitude(lng);

        float distanceInMeters = newLoc.distanceTo(lastLoc);

        float maximumDistance = 30000.0f;//30 km

        boolean noNotifRecentlyDisplayed = noNotifRecentlyDisplayed();

        // Kept in fields rather than locals because the display methods read them long after this
        // method has returned.
        shouldDisplayMorningNotif = shouldDisplayMorningNotif();
        shouldDisplayEveningNotif = shouldDisplayEveningNotif();
        shouldDisplayNoonNotif = shouldDisplayNoonNotif();

        // When noNotifRecentlyDisplayed holds, a fix qualifies by moving more than 30 km or by
        // falling in an hour window. At 19:30 the evening window qualifies even without moving; at
        // 15:00 only a move over 30 km does. debugMode bypasses every condition.
        if ((noNotifRecentlyDisplayed &&
                (Math.abs(distanceInMeters) > maximumDistance
                || shouldDisplayMorningNotif
                || shouldDisplayEveningNotif
                                || shouldDisplayNoonNotif))
                || MyApp.debugMode){
            AGTools.trackAction("MyFirebaseMessagingService","Conditions OK for notif","0",0);

            try {
                // This construction is the only place notifLocationObject is filled.
                notifLocationObject = new LocationObject(this, lat, lng, distanceInMeters);
            }catch (URISyntaxException e){
                e.printStackTrace();
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    private boolean noNotifRecentlyDisplayed() {
        long lastNotifTime = MyApp.preferences.getLong("lastNotifTime", 0);
        Date currentDate = new Date(System.currentTimeMillis());
        long diffInMilliSec = currentDate.getTime() - lastNotifTime;
        if (TimeUnit.MILLISECONDS.toSeconds(diffInMilliSec) > 2 * 3600) {

        }

        return true;
    }

    private boolean shouldDisplayMorningNotif(){
        // The window is 8:00 to 8:59 in device local time.
        int morningTime = 8;//h8
        return shoudDisplayNotifForHour(morningTime);
    }

    private boolean shouldDisplayEveningNotif(){
        int eveningTime = 19;//h19
        return shoudDisplayNotifForHour(eveningTime);
    }

    private boolean shouldDisplayNoonNotif(){
        // Noon also needs the display_noon_notif preference, which defaults to false, so without
        // it the noon window never triggers.
        int noonTime = 12;//h12

        boolean display_noon_notif = MyApp.preferences.
                getBoolean("display_noon_notif", false);


        return shoudDisplayNotifForHour(noonTime) && display_noon_notif;
    }

    /**
     * True only in the single hour that starts at the given hour, read from the default-zone
     * Calendar. For hour 19, 19:00 to 19:59 gives true and 20:05 gives false.
     */
    private boolean shoudDisplayNotifForHour(int hour){
        Calendar cal = Calendar.getInstance();
        int currentHour = cal.get(Calendar.HOUR_OF_DAY);
        return (currentHour >= hour && currentHour < (hour+1));
    }


    /**
     * Builds the one-line weather text and the weather code from the first hourly entry of day
     * entry 0. In the evening it uses hourly entry 4 of day entry 2 instead and prefixes the text
     * with the tomorrow_morning string.
     */
    public void displayNotificationWeather(){

        int indewOfWdToDisplay = 0;
        int indexOfWhToDisplay = 0;
        if (shouldDisplayEveningNotif){
            indewOfWdToDisplay = 2;
            indexOfWhToDisplay = 4;
        }
        if (notifLocationObject!=null &&
                notifLocationObject.wdWeatherArrayList!=null &&
                notifLocationObject.wdWeatherArrayList.size()>0){

            ArrayList<Weather> weatherArrayList = notifLocationObject.wdWeatherArrayList;

            if (indewOfWdToDisplay >= weatherArrayList.size()){
                AGTools.trackAction("MyFirebaseMessagingService","displayNotification()","BUG displayNotificationWeather",0);
            }else {

                Weather dWeather = weatherArrayList.get(indewOfWdToDisplay);
                Weather hWeather = dWeather.whWeatherArrayList.get(indexOfWhToDisplay);

                    // The code has to be computed before weatherCode is read on the next line.
                    hWeather.determineHourlyWeatherCodeString();

                weatherCodeString = hWeather.weatherCode;

                AGTools.logd("MyApp", "MyFirebaseMessagingService 4");

                // For example, a temperature string "12°" and the description "Cloudy" give "12° -
                // Cloudy. ".
                weatherString = hWeather.getTemp() +" - " + hWeather.weatherDescription + ". ";

                if (shouldDisplayEveningNotif){
                    weatherString = getResources().getString(R.string.tomorrow_morning) +": " + weatherString;
                }
                AGTools.logd("MyApp", "MyFirebaseMessagingService 5 " + weatherString);
                // Posts right away if the location name has already arrived; otherwise the later
                // name callback will post.
                displayNotificationIfAllDataAvailable();
            }
        }
    }

    /**
     * The counterpart of displayNotificationWeather; the two may arrive in either order.
     */
    public void displayNotificationLocationName(String aLocationName){
        locationName = aLocationName;
        displayNotificationIfAllDataAvailable();

    }

    private void displayNotificationIfAllDataAvailable(){

        if (locationName.length()>0 && weatherString.length()>0){
            // Gold needs both a matching country and one of the hour windows. A fix that qualifies
            // only through a move of over 30 km therefore always gets the plain layout.
            if (shouldDisplayGoldNotif() && (shouldDisplayMorningNotif || shouldDisplayEveningNotif || shouldDisplayNoonNotif)){
                displayNotificationGOLD();
            }else {
                displayNotification();
            }
        }
    }

    private boolean shouldDisplayGoldNotif(){
        String countryCode = AGTools.getCountryCode();
        String goldNotifCountries = MyApp.preferences.getString("gold_notif_countries", "");
        // A plain substring test: "All" anywhere in the preference enables every country.
        // Otherwise the device's country code only has to appear inside the stored text, so
        // "FR,DE" matches "FR".
        boolean shouldDisplayGoldNotif = goldNotifCountries.contains("All") || goldNotifCountries.contains(countryCode);
        return shouldDisplayGoldNotif;
    }

    public void displayNotificationGOLD(){

        AGTools.trackAction("MyFirebaseMessagingService","displayNotificationGOLD()","0",0);

        //1. background color
        int notifBackgroundColor = 0;
        // If the weather object or its day list is null, the color stays 0, which renders as fully
        // transparent.
        if (notifLocationObject!=null && notifLocationObject.wdWeatherArrayList!=null){

            ArrayList<Weather> weatherArrayList = notifLocationObject.wdWeatherArrayList;
            // Day entry 1 is used by default and day entry 2 in the evening, matching the entries
            // chosen by updateHourlyWeather.
            int indewOfWdToDisplay = 1;

            double curTime = TimeDateTools.getCurrentDeviceTimeDouble();
            // In the morning and evening windows the time is pinned to 8.0 and at noon to 12.0, so
            // the color is computed for daylight. Only when no window flag is set does the
            // device's actual time apply.
            if (shouldDisplayMorningNotif || shouldDisplayEveningNotif){
                curTime = 8.0;//fictious time 8 AM to be sure to display day icon on big icon
            }

            if (shouldDisplayNoonNotif){
                curTime = 12.0;
            }


            if (shouldDisplayEveningNotif){
                indewOfWdToDisplay = 2;
                curTime = 8.0;//fictious time 8 AM to be sure to display day icon on big icon
            }
            // This fallback color is used when the chosen day entry does not exist.
            String colorString = "#279cdf";
            if (weatherArrayList!=null && weatherArrayList.size()>indewOfWdToDisplay) {

                Weather wdWeather = weatherArrayList.get(indewOfWdToDisplay);

                colorString = CurrentConditionsView.getBackgroundBasecolor(weatherCodeString, curTime, wdWeather.sunriseDouble, wdWeather.sunsetDouble);
            }
            notifBackgroundColor = Color.parseColor(colorString);
        }

        int icon = R.drawable.icon_original_notif;

        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, "Custom Notification", when);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Notification priority only exists from API 16, so older devices skip it.
            notification.priority = Notification.PRIORITY_MAX;
        }

        NotificationManager mNotificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);


        // Using RemoteViews to bind custom layouts into Notification
        RemoteViews contentView = new RemoteViews(getPackageName(),
                R.layout.gold_notif);


        contentView.setInt(R.id.widgetLayout, "setBackgroundColor", notifBackgroundColor);//background

        contentView.setTextColor(R.id.notifAppNameTextView, notifBackgroundColor);
        contentView.setTextColor(R.id.notifTimeTextView,notifBackgroundColor);


        //set day
        String headerString;
        // The header reads tomorrow, this_afternoon or today followed by " - " and the location
        // name, with the evening window taking precedence over noon.
        if (shouldDisplayEveningNotif){
            headerString = getResources().getString(R.string.tomorrow) + " - " + locationName;
        }else if (shouldDisplayNoonNotif){
            headerString = getResources().getString(R.string.this_afternoon) + " - " + locationName;
        }else {

            headerString = getResources().getString(R.string.today) + " - " + locationName;
        }
        contentView.setTextViewText(R.id.notifTimeTextView, headerString);

        // A fresh TextView reports the platform's default text size in pixels. Scaling it by 0.85
        // turns a 42 px default into 35 px after the int cast.
        TextView initialSizeNotifHeaderTextView = new TextView(this);
        float defaultTextViewSize = initialSizeNotifHeaderTextView.getTextSize();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            contentView.setTextViewTextSize(R.id.notifTimeTextView, TypedValue.COMPLEX_UNIT_PX, (int) (0.85 * defaultTextViewSize));
            contentView.setTextViewTextSize(R.id.notifAppNameSizer, TypedValue.COMPLEX_UNIT_PX, (int) (0.85 * defaultTextViewSize));
            contentView.setTextViewTextSize(R.id.notifAppNameTextView, TypedValue.COMPLEX_UNIT_PX, (int) (0.85 * defaultTextViewSize));
        }


        // If the hourly strip cannot be filled, nothing is posted and the saved time and position
        // stay unchanged.
        if (!updateHourlyWeather(contentView)){
            AGTools.trackAction("MyFirebaseMessagingService","displayNotification()","BUG no GOLDnotif display",0);
        }else {

            notification.contentView = contentView;

            // On notification click
            Intent notificationIntent = new Intent(this, MyWeatherActivity.class);
            notificationIntent.putExtra("launchMode", "notif");//LAUNCH_MODE
            notificationIntent.putExtra("notifType", "Gold");

            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);
            notification.contentIntent = contentIntent;

            // Only the evening gold notification clears itself when tapped; morning and noon ones
            // stay in the shade.
            if (shouldDisplayEveningNotif){
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            }
            notification.defaults=0;// to avoid that the device vibrates in future updates

            // Send notification
            mNotificationManager.notify(1, notification);

            //update time of notification
            SharedPreferences.Editor editor = MyApp.preferences.edit();
            // Both layouts post under the same notification id, so a new one replaces the
            // previous. The saved time, position and name are what the next message's checks read.
            Date now = new Date(System.currentTimeMillis());
            editor.putLong("lastNotifTime", now.getTime());
            editor.putFloat("lastNotifLat", (float) curLat);
            editor.putFloat("lastNotifLon", (float) curLon);
            editor.putString("lastNotifLocationName", locationName);
            editor.commit();

        }
    }

    /**
     * Fills up to eight hourly slots, with hour text, temperature and icon. The three id arrays
     * run in parallel and are indexed by the slot counter j. It returns false only when the
     * weather object or its list is missing, or when the chosen day entry is out of range.
     */
    public boolean updateHourlyWeather(RemoteViews remoteViews){
        AGTools.logd("Widget","UpdateWidgetService updateHourlyWeather(RemoteViews remoteViews)");

        // Get a reference to the TextView in the Widget layout
        int[] widgetHourTextViewArray= new int[8];
        widgetHourTextViewArray[0] = R.id.widgetHour1TextView;
        widgetHourTextViewArray[1] = R.id.widgetHour4TextView;
        widgetHourTextViewArray[2] = R.id.widgetHour7TextView;
        widgetHourTextViewArray[3] = R.id.widgetHour10TextView;
        widgetHourTextViewArray[4] = R.id.widgetHour13TextView;
        widgetHourTextViewArray[5] = R.id.widgetHour16TextView;
        widgetHourTextViewArray[6] = R.id.widgetHour19TextView;
        widgetHourTextViewArray[7] = R.id.widgetHour22TextView;


        int[] widgetTempHourTextViewArray = new int[8];
        widgetTempHourTextViewArray[0] = R.id.widgetTempHour1TextView;
        widgetTempHourTextViewArray[1] = R.id.widgetTempHour4TextView;
        widgetTempHourTextViewArray[2] = R.id.widgetTempHour7TextView;
        widgetTempHourTextViewArray[3] = R.id.widgetTempHour10TextView;
        widgetTempHourTextViewArray[4] = R.id.widgetTempHour13TextView;
        widgetTempHourTextViewArray[5] = R.id.widgetTempHour16TextView;
        widgetTempHourTextViewArray[6] = R.id.widgetTempHour19TextView;
        widgetTempHourTextViewArray[7] = R.id.widgetTempHour22TextView;


        int[] widgetHourImageViewArray = {
                R.id.widgetHour1ImageView,
                R.id.widgetHour4ImageView,
                R.id.widgetHour7ImageView,
                R.id.widgetHour10ImageView,
                R.id.widgetHour13ImageView,
                R.id.widgetHour16ImageView,
                R.id.widgetHour19ImageView,
                R.id.widgetHour22ImageView};

        int indewOfWdToDisplay = 1;



        int firstIndexToDisplay = 0;
        // In the evening the strip shows day entry 2 starting at its hourly index 4; otherwise it
        // shows day entry 1 from index 0.
        if (shouldDisplayEveningNotif) {

            indewOfWdToDisplay = 2;
            firstIndexToDisplay = 4;
        }

        boolean diplayingOk = true;

        if (notifLocationObject!=null && notifLocationObject.wdWeatherArrayList!=null){
            if (indewOfWdToDisplay >= notifLocationObject.wdWeatherArrayList.size()){
                AGTools.trackAction("MyFirebaseMessagingService","displayNotification()","BUG2 updateHourlyWeather",0);
                diplayingOk = false;
            }else {
                Weather wd = notifLocationObject.wdWeatherArrayList.get(indewOfWdToDisplay);

                if (shouldDisplayMorningNotif){
                    // In the morning window the day's hours are first passed through
                    // removeUselessHours, and its returned Weather replaces wd for display.
                    wd = LocationObject.removeUselessHours(wd);
                }

                ArrayList<Weather> whWeatherArrayListToDisplay = wd.whWeatherArrayList;

                if (notifLocationObject != null && whWeatherArrayListToDisplay != null && whWeatherArrayListToDisplay.size() > 0) {


                    int j = 0;
                    // Up to eight entries are copied into slots 0 to 7. Example: in the evening
                    // with 10 hourly entries, indices 4 to 9 fill slots 0 to 5, and slots 6 and 7
                    // keep the layout's defaults. An empty list still returns true.
                    for (int i = firstIndexToDisplay; i < Math.min(firstIndexToDisplay + 8, whWeatherArrayListToDisplay.size()); i++) {

                        Weather w = whWeatherArrayListToDisplay.get(i);

                        remoteViews.setTextViewText(widgetTempHourTextViewArray[j], w.getTemp());

                        String timeString = w.timeString;
                        // round the displayed time down to the full hour
                        if (timeString.contains(":")) {
                            if (!timeString.contains(":00")) {
                                // For example, "7:30" becomes "7:00", and "07:30" also becomes
                                // "7:00" because parseInt drops the leading zero. A string without
                                // a colon is shown unchanged.
                                int hourlyTime = Integer.parseInt(timeString.split("[:]")[0]);
                                timeString = hourlyTime + ":00";
                            }
                        }
                        remoteViews.setTextViewText(widgetHourTextViewArray[j], timeString);
                        int weatherImage = WeatherRowTools.getImageForWeatherCode(w.weatherCode);
                        remoteViews.setImageViewResource(widgetHourImageViewArray[j], weatherImage);
                        j++;
                    }
                }
            }
        }else {
            AGTools.trackAction("MyFirebaseMessagingService","displayNotification()","BUG1 updateHourlyWeather",0);
            diplayingOk = false;
        }
        return diplayingOk;
    }


    /**
     * The plain layout: one weather icon, the description text, the location name and the current
     * time, on a background chosen from the weather code.
     */
    public void displayNotification(){

        AGTools.trackAction("MyFirebaseMessagingService","displayNotification()","0",0);
        //1. background color
        int notifBackgroundColor = 0;
        if (notifLocationObject!=null && notifLocationObject.wdWeatherArrayList!=null){

            ArrayList<Weather> weatherArrayList = notifLocationObject.wdWeatherArrayList;
            // Unlike the gold layout, there is no noon override here. Outside the evening, the
            // color uses the real device time against the sunrise and sunset of day entry 1.
            int indewOfWdToDisplay = 1;
            double curTime = TimeDateTools.getCurrentDeviceTimeDouble();
            if (shouldDisplayEveningNotif){
                indewOfWdToDisplay = 2;
                curTime = 8.0;//fictious time 8 AM to be sure to display day icon on big icon
            }
            String colorString = "#279cdf";
            if (weatherArrayList!=null && indewOfWdToDisplay<weatherArrayList.size()) {

                Weather wdWeather = weatherArrayList.get(indewOfWdToDisplay);

                colorString = CurrentConditionsView.getBackgroundBasecolor(weatherCodeString, curTime, wdWeather.sunriseDouble, wdWeather.sunsetDouble);
            }
            notifBackgroundColor = Color.parseColor(colorString);
        }

        int icon = R.drawable.icon_original_notif;

        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, "Custom Notification", when);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.priority = Notification.PRIORITY_MAX;
        }

        NotificationManager mNotificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);


        // Using RemoteViews to bind custom layouts into Notification
        RemoteViews contentView = new RemoteViews(getPackageName(),
                R.layout.custom_notification);


        // Set the weather icon

        contentView.setImageViewResource(R.id.notifWeatherImageView, WeatherRowTools.getImageForWeatherCode(weatherCodeString));

        contentView.setInt(R.id.notif_layout, "setBackgroundColor", notifBackgroundColor);

        contentView.setTextColor(R.id.notifAppNameTextView,notifBackgroundColor);


        contentView.setTextColor(R.id.notifTimeTextView,notifBackgroundColor);
        // Set the text
        contentView.setTextViewText(R.id.notifTimeTextView, TimeDateTools.getCurrentTimeInUserFormat());

        //set description
        contentView.setTextViewText(R.id.notifWeatherDescrTextView, weatherString);


        //set location
        contentView.setTextViewText(R.id.notifWeatherLocationTextView, locationName);

        TextView initialSizeNotifHeaderTextView = new TextView(this);
        float defaultTextViewSize = initialSizeNotifHeaderTextView.getTextSize();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            contentView.setTextViewTextSize(R.id.notifTimeTextView, TypedValue.COMPLEX_UNIT_PX, (int) (0.85 * defaultTextViewSize));
            contentView.setTextViewTextSize(R.id.notifAppNameSizer, TypedValue.COMPLEX_UNIT_PX, (int) (0.85 * defaultTextViewSize));
            contentView.setTextViewTextSize(R.id.notifAppNameTextView, TypedValue.COMPLEX_UNIT_PX, (int) (0.85 * defaultTextViewSize));
            // The description is enlarged to 110 % and the location to 95 % of the default size,
            // while the header texts shrink to 85 %.
            contentView.setTextViewTextSize(R.id.notifWeatherDescrTextView, TypedValue.COMPLEX_UNIT_PX, (int) (1.1 * defaultTextViewSize));
            contentView.setTextViewTextSize(R.id.notifWeatherLocationTextView, TypedValue.COMPLEX_UNIT_PX, (int) (0.95 * defaultTextViewSize));
        }


        notification.contentView = contentView;

        // On notification click
        Intent notificationIntent = new Intent(this, MyWeatherActivity.class);
        notificationIntent.putExtra("launchMode", "notif");//LAUNCH_MODE
        notificationIntent.putExtra("notifType", "Normal");
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        notification.contentIntent = contentIntent;
        // The plain notification always clears itself when tapped, in every window.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = 0;// to avoid that the device vibrates in future updates
        // The string checks are repeated here because this method is public and can be called
        // without going through displayNotificationIfAllDataAvailable. With an empty text or name,
        // it tracks the case instead of posting.
        if (weatherString!=null && locationName!=null && weatherString.length()!=0 && locationName.length()!=0) {
            // Send notification
            mNotificationManager.notify(1, notification);

            //update time of notification
            SharedPreferences.Editor editor = MyApp.preferences.edit();
            Date now = new Date(System.currentTimeMillis());
            editor.putLong("lastNotifTime", now.getTime());
            editor.putFloat("lastNotifLat", (float) curLat);
            editor.putFloat("lastNotifLon", (float) curLon);
            editor.putString("lastNotifLocationName",locationName);
            editor.commit();
        }else {
            AGTools.trackAction("MyFirebaseMessagingService","displayNotification()","BUG no notif display",0);
        }
    }

}
