/*
 * Runs the app's main weather screen: it sets up ads, starts the app state and asks where to show
 * weather. onCreate prepares the interstitial, calls launchTheApp to start MyApp, billing, views
 * and the toolbar, and requests review info. Each onResume may call manageResume, which shows the
 * splash default view and calls goLocate. goLocate checks permission and network, then either
 * shows the saved startup location or asks GPSManager to locate. Positions arrive through
 * updateWithDefinedPosition, which builds DataLayout once and reloads the banner. Search and
 * favorites return micro-degree coordinates through onActivityResult, while AppFlags.hasPaid and
 * inappResponseReceived decide whether ads are shown.
 */
package com.landano.myweather;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kyleduo.switchbutton.SwitchButton;

import consent.ConsentFormLoader;
import helpers.AppFlags;
import helpers.ConsentHelper;
import helpers.LocationPermissionView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;


public class MyWeatherActivity extends AppCompatActivity implements View.OnClickListener, GPSManagerInterface {

    /**
     * Last position passed to updateWithDefinedPosition2. The refresh-actual and map menu items
     * read it. It stays 0,0 until a first position is shown.
     */
    public double displayedLatitude;
    public double displayedLongitude;

    /**
     * Set outside the code shown here. The banner is shown only when this is true, and the
     * interstitial is shown only when this is true.
     */
    public boolean inappResponseReceived;

    boolean adsEnabled;
    private Toolbar mainToolbar;
    private RelativeLayout defaultLayout;
    private Menu optionsMenu;
    public AdView adView;
    public AdView mNativeExpressAdView;
    boolean defaultViewHidden = false; //true quand le DefaultView a été enlevé
    /**
     * Set to true by the interstitial listener's onAdLoaded, which stops the polling in
     * waitForInterstitialAndHideDefaultView.
     */
    private boolean interstitialLoaded;
    boolean interstitialDisplayed = false; //true quand l'intersticiel a été affiché
    /**
     * Number of one-second polls made by waitForInterstitialAndHideDefaultView. It is reset to 0
     * when polling ends, so the next wait starts fresh.
     */
    int interstitialLoopCount = 0;
    /**
     * Set in onActivityResult when a location comes back, and cleared by the next onResume, which
     * then skips manageResume that one time.
     */
    boolean returningFromActivity = false;
    public GPSManager gpsManager;
    /**
     * Mirrors the checked state of the startup switch, and manageClickOnStartupLocation uses it to
     * choose between delete and define.
     */
    boolean startupLocationSet;
    /**
     * Set to true by the ten-second timer that hideDefaultView starts. Nothing shown here sets it
     * back to false, so once true, showTimedAd keeps passing its check.
     */
    boolean timerFinished;
    private LinearLayout dataContainer;
    /**
     * Limits the banner to one automatic reload after a failed load. Because it is never cleared,
     * it allows at most one retry for the life of the activity.
     */
    private boolean admobRetried;
    /**
     * Created lazily by updateWithDefinedPosition2 and then reused. Many methods treat null as "no
     * weather shown yet" and do nothing.
     */
    public DataLayout favoriteLayout;

    /**
     * True between onStart and onStop. showDelayedAlert reads it when its delay ends, so an alert
     * whose time comes while the activity is stopped is dropped.
     */
    private boolean activityVisible;
    /**
     * Forces a refresh on the next manageResume. launchTheApp sets it, and manageResume clears it.
     */
    private boolean needsRefresh;

    /**
     * Replaced by a new Handler on every poll. It only posts the next call of
     * waitForInterstitialAndHideDefaultView.
     */
    private Handler loopHandler;
    private ProgressBar progressBar;
    ImageView defaultImageView;
    private InterstitialAd interstitialAd;
    private ReviewManager reviewManager;
    private ReviewInfo reviewInfo;

    /**
     * activityVisible starts as true so that delayed work posted before onStart is not suppressed.
     */
    public MyWeatherActivity() {
        displayedLatitude = 0;
        displayedLongitude = 0;
        activityVisible = true;
        adsEnabled = false;
    }

    /**
     * Starts an asynchronous Play review request unless the "applicationRated" preference is set.
     * When it returns early, reviewManager stays null, so displayGoogleRatingAlert can use
     * reviewManager only because a non-null reviewInfo comes from this request.
     */
    private void requestReviewInfo() {
        if (MyApp.preferences.getBoolean("applicationRated", false)) {
            return;
        }

        if (MyApp.debugMode) {
            reviewManager = new FakeReviewManager(this);
        } else {
            reviewManager = ReviewManagerFactory.create(this);
        }

        // The result arrives later on loadGoogleRatingInfo, which keeps reviewInfo or sets it to
        // null.
        reviewManager.requestReviewFlow().addOnCompleteListener(task -> loadGoogleRatingInfo(task));
    }

    private void loadInterstitialAd(){
     
         // The request respects ad consent through buildAdRequest. If setupInterstitial has not
         // run yet, the request is built and then discarded.
         AdRequest adRequest = buildAdRequest();
        
        if(interstitialAd != null){
            interstitialAd.loadAd(adRequest);
        }

    }

    /**
     * Sends the launch mode to analytics. If the "launchMode" extra is absent it is logged as
     * "normal", and "notifType" is logged only when a launch mode is present.
     */
    private void logLaunchIntent(Intent theIntent) {
        if (theIntent != null) {
            String launchMode = (String) theIntent.getSerializableExtra("launchMode");
            String notifType = (String) theIntent.getSerializableExtra("notifType");
            if (launchMode == null) {
                AGTools.trackAction("Main", "launchMode", "normal", 0);
            } else {
                AGTools.trackAction("Main", "launchMode", launchMode, 0);
                AGTools.trackAction("Main", "notifTyp", notifType, 0);
            }
        }
    }

    private void manageResume() {
        AGTools.logd("MyApp", "MyWeatherActivity manageResume()  MyApp.settingsChanged=" + MyApp.settingsChanged);

        // The local needsrefresh differs from the field needsRefresh only in case. Only the field
        // and MyApp.settingsChanged are cleared below.
        boolean needsrefresh = AGTools.isKeyModifiedSinceMoreThanXSeconds("lastRefreshDate", 300);
        // A refresh runs when launchTheApp has set needsRefresh, when 300 has passed on the
        // lastRefreshDate check, or when settings changed. Every flag is cleared and the date is
        // saved before the refresh, so one trigger causes one refresh.
        if (needsRefresh || needsrefresh || MyApp.settingsChanged) {AGTools.logd("MyApp", "MyWeatherActivity manageResume() #1");
            needsRefresh = false;
            AGTools.recordModificationDateForKey("lastRefreshDate");
            MyApp.settingsChanged = false; // ICI ON REMET le flag à false
            // showDefaultView needs defaultImageView for setDefaultViewImage, so the view is
            // looked up again and the default screen is shown only if it exists.
            defaultImageView = (ImageView) findViewById(R.id.defaultImageView);
            if (defaultImageView != null) {
                this.showDefaultView();
            }
            // onNewIntent does not replace the stored intent, so every refresh logs the extras of
            // the intent that first started the activity.
            Intent mainIntent = getIntent();
            logLaunchIntent(mainIntent);

            // Starts the location chain: permission check, network check, then the startup
            // location or GPS.
            goLocate();
        } else {
            AGTools.logd("MyApp", "MyWeatherActivity manageResume() #2");
        }
    }

    /**
     * Uses request code 1, like every activity this screen starts. onActivityResult tells
     * favorites apart by result code 4.
     */
    private void openFavorites() {
        AGTools.logd("MyApp", "MyWeatherActivity openFavorites()");
        Intent intent = new Intent(this, FavoritesActivity.class);
        startActivityForResult(intent, 1);
        AGTools.trackAction("Main", "openFavorites", "", 0);
    }

    /**
     * Shares request code 1. onActivityResult acts only on result codes 2, 3, 4, 5 and 7.
     */
    private void openUnitsSetup() {
        AGTools.logd("MyApp", "AboutActivity", "openUnitsSetup()", "0", 0);
        Intent intent = new Intent(this, UnitsSetupActivity.class);
        startActivityForResult(intent, 1);
    
    }

    /**
     * Fills the locale placeholders from the default locale, lowercased. For example, with locale
     * fr_CA, "help/%lang%/%region%" becomes "help/fr/ca". A string with neither token is returned
     * unchanged.
     */
    private String replaceLocaleTokens(String theString) {
        String updatedString = theString;

        if (theString.contains("%lang%") || theString.contains("%region%")) {
            Locale currentLocale = Locale.getDefault();
            updatedString = theString.replace("%lang%", currentLocale.getLanguage().toLowerCase()
            ).replace("%region%", currentLocale.getCountry().toLowerCase());
        }

        return updatedString;
    }

    /**
     * Static so that the static fetchRemoteConfigData can call it. A new ConsentFormLoader is
     * built on the application context each time, and the instance is not kept.
     */
    private static void initAdConsent() {
        new ConsentFormLoader(MyApp.theContext);
    }

    /**
     * Picks a splash image by screen width in pixels. For example, 720 falls below 800 and gets
     * splash480png, while 1080 and 1200 both get splash600png. defaultImageView must be non-null.
     */
    private void setDefaultViewImage() {
        AGTools.logd("MyApp", "MyWeatherActivity setImageOnDefaultView()");

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        if (screenWidth < 480) defaultImageView.setImageResource(R.drawable.splash320png);
        else if (screenWidth < 800) defaultImageView.setImageResource(R.drawable.splash480png);
        else if (screenWidth < 1100) defaultImageView.setImageResource(R.drawable.splash600png);
        else if (screenWidth < 1500) defaultImageView.setImageResource(R.drawable.splash600png);
        else defaultImageView.setImageResource(R.drawable.splash800png);
    }

    /**
     * Appends "lat,lng,title" to the stored favorites list and saves it, then confirms with a
     * toast. Nothing happens when no location is displayed.
     */
    private void addCurrentLocationToFavorites() {
        AGTools.logd("MyApp", "addFavoriteToFavorites()");
        if (favoriteLayout != null) {
            if (favoriteLayout.loc != null) {
                // The stored favorites string is parsed into a list, and an absent preference
                // reads as an empty string.
                ArrayList<String> favorites = MyApp.getFavoritesStringsArrayListForFavoritesString(MyApp.preferences.getString("favoritesString", ""));
                favorites.add(favoriteLayout.loc.latitude + "," + favoriteLayout.loc.longitude + "," + favoriteLayout.loc.getDisplayedTitle());
                MyApp.updatePreferencesWithFavoritesStringsArrayList(favorites);
                Toast.makeText(this, R.string.new_loc_added_to_favorites, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only changes visibility. It does nothing until loadAdMobBannerAd has created a banner.
     */
    private void showBannerAd() {
        if (adView != null) adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View aView) {
      
    }


    /**
     * This must run before any call to loadInterstitialAd or displayInterstitial, because loading
     * is skipped while interstitialAd is null.
     */
    private void setupInterstitial() {
        MobileAds.initialize(this, "");
        
        // A fresh InterstitialAd replaces any earlier one. Only onCreate calls this method.
        interstitialAd = new InterstitialAd(this);

        // Debug builds and test devices get one ad unit id, and all other cases get the release
        // id.
        if (MyApp.debugMode || AGTools.isTestDevice(this)) {
            interstitialAd.setAdUnitId("");
        } else {
            interstitialAd.setAdUnitId("");
        }

        // Of these callbacks, only onAdLoaded changes activity state. The rest only send analytics
        // events.
        interstitialAd.setAdListener(new AdListener() {
       
             @Override
            public void onAdFailedToLoad(int errorCode) { 
                AGTools.trackAction("Firebase", "interstitial_onAdFailedToLoad", "0", 0);
            }
          
             @Override
            public void onAdLoaded() { 
                // waitForInterstitialAndHideDefaultView polls this flag. Nothing shown here sets
                // it back to false.
                interstitialLoaded=true;
                AGTools.trackAction("Firebase", "interstitial_onAdLoaded", "0", 0);
            }

             @Override
            public void onAdLeftApplication() { 
                AGTools.trackAction("Firebase", "interstitial_onAdLeftApplication", "0", 0);
            }

             @Override
            public void onAdOpened() { 
                AGTools.trackAction("Firebase", "interstitial_onAdOpened", "0", 0);
            }
             @Override
    public void onAdClosed() {
     
                AGTools.trackAction("Firebase", "interstitial_onAdClosed", "0", 0);
            }

        });

       // The first load starts right away, so an ad may be ready by the time
       // waitForInterstitialAndHideDefaultView polls.
       loadInterstitialAd();
    }


    /**
     * Switches the screen to its paid state. It sets AppFlags.hasPaid, hides the upgrade and
     * catalog menu items, and hides both ad containers. It also refreshes the widget at
     * GPSManager's coordinates and stores "manageAll". optionsMenu must already be set by
     * onCreateOptionsMenu or onPrepareOptionsMenu, because both hide methods call findItem on it.
     */
    private void transformAppToPaid2() {
        AGTools.logd("MyApp", "MyWeatherActivity transformAppToPaid()");

        // provoque une analyticsEvent
        AGTools.trackAction("InApp", "transformAppToPaid", "0", 0);

        AppFlags.hasPaid = true;

        hideFullVersionMenuItem();
        hideCatalogMenuItem();

        boolean dejaLogged = MyApp.preferences.getBoolean("subscriptionLogged", false);
        // payment logging is currently disabled
        if (false && dejaLogged == false) {
            AGTools.trackAction("InApp", "paymentLogged", "0", 0);
            MyApp.preferencesEditor.putBoolean("subscriptionLogged", true);
            MyApp.preferencesEditor.commit();
        }

        // The ad containers are hidden only when a weather layout exists, so a banner made
        // afterwards depends on the hasPaid checks in loadAdMobBannerAd's listener and in
        // updateUi2.
        if (favoriteLayout != null) {
            AGTools.logd("MyApp", "displayedFavoriteLinearLayout.agAdLinearLayout.setVisibility(8)");
            if (favoriteLayout.agAdLinearLayout != null) {
                favoriteLayout.agAdLinearLayout.setVisibility(View.GONE);
            }

            if (adView != null) adView.setVisibility(View.GONE);
        }

        // The widget is refreshed only when GPSManager exists and holds an update service. It uses
        // GPSManager's own lat and lng, not the displayed position.
        if ((gpsManager != null) && (gpsManager.updateWidgetService != null)) {
            Log.d("MyApp", "if((gpsManager != null) && (gpsManager.updateWidgetService != null))");
            ((UpdateWidgetService) gpsManager.updateWidgetService).updateWithDefinedPosition(gpsManager.lat, gpsManager.lng);
        }

        // Written with commit, so it reaches storage before this method returns.
        MyApp.preferencesEditor.putBoolean("manageAll", true);
        MyApp.preferencesEditor.commit();
    }

    /**
     * Builds a dialog that cannot be cancelled, so the user must press OK or "learn more". "Learn
     * more" opens the localized help URL with ACTION_VIEW. onCreateDialog uses this for dialog ids
     * 1 and 2.
     */
    private Dialog createHelpDialog(int titleId, int messageId) {
        final Uri helpUri = Uri.parse(replaceLocaleTokens(getString(R.string.help_url)));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning).setMessage(messageId).setCancelable(false).setPositiveButton(android.R.string.ok, null).
                setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialog, int anIndex) {
                        Intent helpIntent = new Intent(Intent.ACTION_VIEW, helpUri);
                        startActivity(helpIntent);
                    }
                });
        return builder.create();
    }


    /**
     * The scroll is posted so it runs after the pending layout, when the content's bottom includes
     * newly added views.
     */
    private void scrollToBottom() {

        // Does nothing before a weather layout and its scroll view exist. The scroll target is the
        // bottom of the scroll view's first child.
        if (favoriteLayout != null) {
            if (favoriteLayout.dailyAndHourlyWeatherScrollView != null) {
                final ScrollView myScroller = favoriteLayout.dailyAndHourlyWeatherScrollView;
                myScroller.post(new Runnable() {
                    public void run() {
                        myScroller.scrollTo(0, myScroller.getChildAt(0).getBottom());
                    }
                });
            }
        }
    }

    /**
     * Saves the displayed favorite as the startup location, as float latitude, float longitude and
     * title, then shows a confirmation and checks the startup switch. Without a displayed
     * location, only an explanatory alert appears and the switch is left unchanged.
     */
    private void defineStartupLocation() {
        AGTools.logd("MyApp", "MyWeatherActivity defineStartupLocation()");
        boolean hasDefined = false;
        SharedPreferences.Editor editor = MyApp.preferences.edit();
        if ((favoriteLayout != null) && (favoriteLayout.loc != null)) {
            // The float cast keeps about seven significant digits, which is enough for coordinates
            // such as 48.8566.
            editor.putFloat("startupLat", (float) favoriteLayout.loc.latitude);
            editor.putFloat("startupLon", (float) favoriteLayout.loc.longitude);
            AGTools.logd("MyApp", "displayedFavoriteLinearLayout.loc.getDisplayedTitle()=" + favoriteLayout.loc.getDisplayedTitle());
            String messageString = favoriteLayout.loc.getDisplayedTitle();
            editor.putString("startupTitle", messageString);
            editor.commit();
            hasDefined = true;
            // Alerte
            AGTools.displayAlertWithTitleAndMessage(this, getResources().getString(R.string.startuploc_defined), messageString + getResources().getString(R.string.startuploc_defined_message));
            displayHighlightedStartupButton(true);
        }

        if (hasDefined == false) {
            AGTools.displayAlertWithTitleAndMessage(this, getResources().getString(R.string.no_startuploc_can_be_defined), getResources().getString(R.string.no_startuploc_can_be_defined_message));
        }
    }


    /**
     * The favorite layout is built once, with init, then addView. Later calls
     * only reload weather. dataContainer must already be set by launchTheApp.
     */
    private void updateWithDefinedPosition2(double lat, double longi) {
        // The position is saved before the layout exists, so the last displayed location is stored
        // even on the first call.
        displayedLatitude = lat;
        displayedLongitude = longi;
        LocalDataManager.saveLastDisplayedLocation(displayedLatitude, displayedLongitude);

        AGTools.logd("MyApp", "MyWeatherActivity updateWithDefinedPosition avant initFavoriteLinearLayout");
        if (favoriteLayout == null) {
            // init runs before the layout is added, so the layout is complete when it becomes part
            // of the view tree.
            favoriteLayout = new DataLayout(this);
            favoriteLayout.init();
            dataContainer.addView(favoriteLayout);
        }

        // The same layout then loads data for the new coordinates.
        favoriteLayout.getLocForLatLongi(lat, longi);


        AGTools.logd("MyApp", "MyWeatherActivity updateWithDefinedPosition après initFavoriteLinearLayout");
        // The main progress bar stays visible until hideDefaultView or result code 3 hides it.
        setProgressBarVisible(true);
        // Every position change loads the banner again. loadAdMobBannerAd adds it to
        // favoriteLayout.adMobLayout, which exists by this point.
        loadAdMobBannerAd(); //on charge l'adview

    }

    /**
     * Clears the startup location by writing the -999 sentinel to both coordinates.
     * goLocateAtStartup tests for that value. -999 is exact as a float, so the equality test there
     * works.
     */
    private void deleteStartupLocation() {
        AGTools.logd("MyApp", "MyWeatherActivity deleteStartupLocation()");
        SharedPreferences.Editor editor = MyApp.preferences.edit();
        editor.putFloat("startupLat", -999);
        editor.putFloat("startupLon", -999);
        editor.commit();
        AGTools.trackAction("Main", "StartupLocDeleted", "0", 0);
        AGTools.displayAlertWithTitleAndMessage(this, getResources().getString(R.string.startuploc_deleted), getResources().getString(R.string.startuploc_deleted_message));
        displayHighlightedStartupButton(false);
    }

    /**
     * From API 23, a false rationale means the user chose not to be asked again or policy forbids
     * it, so GPSManager handles the refusal with no dialog. Otherwise "yes" confirms the refusal
     * and leads to search, and "no" asks again.
     */
    private void displayAreYouSureNoGpsAuthAlert(final Context aContext) {

        AGTools.logd("MyApp", "displayAreYouSureNoGpsAuthAlert()");
        // shouldShowRequestPermissionRationale is available only from API 23, so older devices
        // always get the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                //Never ask again selected, or device policy prohibits the app from having that permission.
                openSearch();
                return;
            }

        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(aContext);
        alertDialog.setTitle(aContext.getResources().getString(R.string.changed_your_mind)).
                setMessage(aContext.getResources().getString(R.string.are_you_sure_gps_message2)).
                setPositiveButton(aContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "Yes" shows the final refusal notice, which leads to search when OK is
                        // pressed.
                        displayDefinitelyRefusedGpsAlert();
                    }
                }).setNegativeButton(aContext.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "No" goes through displayGpsSystemAlert, which asks for the permission again, or
                // locates at once if it has been granted since.
                displayGpsSystemAlert();
            }
        });

        alertDialog.show();

        AGTools.trackAction("Main", "displayAreYouSureNoGpsAuthAlert", "", 0);
    }

    /**
     * Explains that location was refused, and opens search when OK is pressed. The message joins
     * two string resources with a space.
     */
    private void displayDefinitelyRefusedGpsAlert() {
        AGTools.logd("MyApp", "displayDefinitelyRefusedGpsAlert");
        AlertDialog.Builder notSureDialog = new AlertDialog.Builder(this);
        notSureDialog.setTitle("Information").
                setMessage(getResources().getString(R.string.refused_gps_message) + " " + getResources().getString(R.string.refused_gps_message2)).
                setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openSearch();
                    }
                });
        notSureDialog.show();

        AGTools.trackAction("Main", "displayDefinitelyRefusedGpsAlert", "", 0);
    }


    /**
     * Lays a new permission view over the main layout. Each call adds another instance.
     */
    private void displayLocationPermissionView() {
        LocationPermissionView locationPermissionView = new LocationPermissionView(this, this);
        RelativeLayout mainRelativeLayout = (RelativeLayout) findViewById(R.id.mainRelativeLayout);
        mainRelativeLayout.addView(locationPermissionView);
    }


    /**
     * Used by the GPS refresh item. It asks for permission or locates, and clears the startup
     * switch because the GPS position replaces the startup one.
     */
    private void displayGpsFavoriteLayout() {
        AGTools.logd("MyApp", "MyWeatherActivity displayGPSfavoriteLinearLayout()");
        displayGpsSystemAlert();
        displayHighlightedStartupButton(false);
    }

    /**
     * Display Highlighted startupbutton
     * mis a true lorsqu'on affiche les données d'un favori qui est la localisation de démarrage
    */
    private void displayHighlightedStartupButton(final boolean yesOrNo) {

        AGTools.logd("MyApp", "MyWeatherActivity displayHighlightedStartupButton(state = " + yesOrNo + ")");

        // startupLocationSet changes only when the switch is found, so the field and the switch
        // stay in step.
        SwitchButton startup_SwitchButton = (SwitchButton) findViewById(R.id.startupSwitchButton);

        if (startup_SwitchButton != null) {
            startup_SwitchButton.setChecked(yesOrNo);
            startupLocationSet = yesOrNo;
        }
    }


    /**
     * Shows a dialog that closes the activity when its button is pressed. It also marks
     * "applicationRated", so requestReviewInfo returns early on later launches.
     */
    private void displayNoInternetConnectionAlert() {
        AGTools.logd("MyApp", "MyWeatherActivity displayNoInternetConnectionAlert()");

        AGTools.trackAction("Main", "displayNoInternetConnectionAlert", "0", 0);

        SharedPreferences.Editor editor = MyApp.preferences.edit();
        editor.putBoolean("applicationRated", true);
        editor.commit();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("No internet connection").setMessage("You must have an internet connection (3G, wifi...) to use this app. The app is going to be closed. Please, connect to internet and relaunch the app. Thanks!").
                setPositiveButton("Quit the app !", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                       
                        MyWeatherActivity.this.finish();
                    }
                }).show();
    }

    /**
     * Called by goLocateAtStartup only after it has seen a startup latitude other than -999. The
     * longitude is read with the same -999 default but is not checked separately.
     */
    private void displayStartupDataLayout() {
        AGTools.logd("MyApp", "MyWeatherActivity displayStartupDataLayout() #2");
        SharedPreferences prefs = MyApp.preferences;
        double latStart = prefs.getFloat("startupLat", -999);
        double longStart = prefs.getFloat("startupLon", -999);
        updateWithDefinedPosition(latStart, longStart);
        displayHighlightedStartupButton(true);
    }


    /**
     * The map holds integer strings in micro-degrees, so "48856600" becomes 48.8566, and
     * ±180,000,000 fits in an int. A missing key gives null, and parseInt throws
     * NumberFormatException.
     */
    private void displayWeatherForHashMap(HashMap<String, String> aHashMap) {
        AGTools.logd("MyApp", "MyWeatherActivity displayWeatherForHashMapp(HashMap<String, String> map)");
     
        String latString = aHashMap.get("lat");
        String longString = aHashMap.get("lng");
        // coordinates are stored in micro-degrees
        double lat = Integer.parseInt(latString) / 1E6;
        double longi = Integer.parseInt(longString) / 1E6;

        updateWithDefinedPosition(lat, longi);
    }

    /**
     * Each path through this method ends in exactly one initAdConsent call: when remote config is
     * disabled, when it is unavailable, or after the fetch completes either way. The listener is
     * registered against MyApp.mainActivity, so the Task API drops it when that activity stops.
     */
    public static void fetchRemoteConfigData(final Context context) {
        AGTools.logd("RemoteConfig fetchRemoteConfigData()");
        AGTools.trackAction("RemoteConfig", "fetchRemoteConfigData()", "0", 0);

        if (MyApp.remoteConfigEnabled == false) {
            initAdConsent();
            return;
        }

        if ((MyApp.mFirebaseRemoteConfig != null) && (MyApp.mainActivity != null)) {
            MyApp.mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(MyApp.mainActivity, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    AGTools.logd("RemoteConfig fetchRemoteConfigData() onComplete");
                    if (task.isSuccessful()) {
                        AGTools.logd("RemoteConfig fetchRemoteConfigData() onComplete OK");
                        AGTools.trackAction("RemoteConfig", "onComplete()", "OK", 0);

                        SharedPreferences.Editor editor = MyApp.preferences.edit();
                        // The fetched values are copied into preferences, so code outside this
                        // callback can read them later without the remote config object.
                        String countries = MyApp.mFirebaseRemoteConfig.getString("gold_notif_countries");

                        editor.putString("gold_notif_countries", countries);
                        editor.putBoolean("display_noon_notif", MyApp.mFirebaseRemoteConfig.getBoolean("display_noon_notif"));

                        editor.commit();

                        // The gold alert needs a paid user, a launch count above one, an alert not
                        // yet shown, and a context whose simple class name is this activity.
                        if (AppFlags.hasPaid) {
                            if ((context.getClass().getSimpleName().equals("MyWeatherActivity")) && (MyApp.launchCount > 1) && (MyApp.goldAlertDisplayed == false)) {
                                AlertsManager.showGoldAlert(MyApp.mainActivity);
                            }
                        }

                    } else {
                        AGTools.logd("RemoteConfig fetchRemoteConfigData() onComplete NOK");
                        AGTools.trackAction("RemoteConfig", "onComplete()", "NOK", 0);
                    }

                    initAdConsent();
                }
            });
        } else {
            AGTools.trackAction("Firebase", "RemoteConfig_mFrbRemoteConfig_null", "0", 0);
            initAdConsent();
        }
       
    }


    /**
     * Static so that other code can reuse it. Without personalized consent, the AdMob adapter gets
     * the "npa" extra set to "1", which asks for non-personalized ads.
     */
    public static AdRequest buildAdRequest() {
        AdRequest adRequest;

        if (ConsentHelper.hasPersonalizedConsent() == true) {
            adRequest = new AdRequest.Builder().build();
        } else {
            // non-personalized ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }

        return adRequest;
    }

    /* MENU */

    private void hideCatalogMenuItem() {
        // optionsMenu must be non-null. A missing item is ignored.
        MenuItem itemCatalog = optionsMenu.findItem(R.id.action_catalog);
        if (itemCatalog != null) {
            itemCatalog.setVisible(false);
        }
    }

    private void hideFullVersionMenuItem() {
        MenuItem itemFU = optionsMenu.findItem(R.id.action_fullversion);
        if (itemFU != null) {
            itemFU.setVisible(false);
        }
    }

    /**
     * Called from onCreateOptionsMenu after optionsMenu is stored, which
     * updateNotificationsMenuItem needs. Each listed action item gets its icon glyph through
     * AGTools.
     */
    private void setupMenuIcons(final Menu menu) {

        updateNotificationsMenuItem();

        AGTools.initActionBarButton(this, menu, R.id.action_refresh, "&#xf021;");
        AGTools.initActionBarButton(this, menu, R.id.action_search, "&#xf002;");
        AGTools.initActionBarButton(this, menu, R.id.action_addfavorite, "&#xf067;");
        AGTools.initActionBarButton(this, menu, R.id.action_favorite, "&#xf08a;");
        AGTools.initActionBarButton(this, menu, R.id.action_map, "&#xf279;");
    
    }

    /**
     * isGpsPermissionLayoutDisplayed
     * Lis l'info disponible dans les settings
     */
    private boolean isGpsPermissionLayoutDisplayed() {
        // Without preferences, the method reports true, so goLocate skips the permission view.
        // With preferences, a missing key reads as false.
        boolean isDisplayed = true;
        SharedPreferences mPrefs = MyApp.preferences;
        if (mPrefs != null) {
            isDisplayed = mPrefs.getBoolean("gpsPermissionLayoutDisplayed", false);
        }
        return isDisplayed;
    }

    /**
     *
     * GOOGLE RATING
     */

    private static void onGoogleRatingDone(Task<Void> task) {
        AGTools.trackAction("Firebase", "AlertsManager_displayAlert_Completed", "0", 0);
        AGTools.logd("GoogleRating displayGoogleRatingAlert Completed");
    }


    /**
     * A successful request keeps its ReviewInfo, and a failed one clears it, so shouldAskForRating
     * reflects the last result.
     */
    private void loadGoogleRatingInfo(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            AGTools.logd("GoogleRating loadGoogleRatingInfo Successful");
            reviewInfo = task.getResult();

            if (reviewInfo != null) {
                AGTools.logd("GoogleRating loadGoogleRatingInfo Successful reviewInfo.toString() " + reviewInfo.toString());
            }
        } else {
            AGTools.logd("GoogleRating loadGoogleRatingInfo NotSuccessful");
            reviewInfo = null;
        }
    }

    /**
     * Startup steps that need the layout, so setContentView must have run first. MyApp.init runs
     * before MyApp.mainActivity is set, and dataContainer and progressBar are looked up here for
     * later use by updateWithDefinedPosition2 and setProgressBarVisible.
     */
    private void launchTheApp() {
        AGTools.logd("MyApp", "MyWeatherActivity launchTheApp()");

        FirebaseMessaging.getInstance().subscribeToTopic("weather_android_notif");

        // Makes the first manageResume refresh even when lastRefreshDate is recent.
        needsRefresh = true; // On initialise à TRUE
        MyApp.init(this);

        MyApp.mainActivity = this;
        
        if (MyApp.debugMode) {
            String token = FirebaseInstanceId.getInstance().getToken();
            Log.d("MyApp", "refreshedToken: " + token);
        }


        // Analytics
        MyApp.mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();

        // Opens the billing session. This activity is passed as two arguments.
        AppFlags.openBillingSession(this, this);

        dataContainer = (LinearLayout) findViewById(R.id.dataContainerLinearLayout);
        progressBar = (ProgressBar) findViewById(R.id.mainProgressBar);

        // on affiche la progressBar
        setProgressBarVisible(true);

        defaultLayout = (RelativeLayout) findViewById(R.id.defaultLayout);
        Resizer.resizeFontsOfView(defaultLayout);
        setupToolbar();
        AlertsManager.checkAppVersion(this);
    }


    /**
     * Counts down 10,000 ms with one-second ticks that do nothing. Only onFinish changes state.
     * Each hideDefaultView starts another timer.
     */
    private void startHideTimer() {
        new CountDownTimer(10000, 1000) {
            // 10 secondes
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                timerFinished = true;
            }
        }.start();
    }

    /**
     * The switch state chooses the action: a set startup location is deleted, and an unset one is
     * defined from the displayed favorite.
     */
    public void manageClickOnStartupLocation() {
        AGTools.logd("MyApp", "MyWeatherActivity manageClickOnStartupLocation()");
        AGTools.trackAction("Main", "clickOnStartupLocation", "0", 0);
        if (startupLocationSet) {
            deleteStartupLocation();
        } else {
            defineStartupLocation();
        }
    }


    /**
     * Search returns with result code 2 under request code 1.
     */
    public void openSearch() {
        AGTools.logd("MyApp", "MyWeatherActivity openSearch()");
        Intent intent = new Intent(this, SearchViewActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * This does nothing until 10 s after the first hideDefaultView.
     */
    public void showTimedAd() {
        if (timerFinished) {
            // Once the timer has finished, AlertsManager decides which alert comes next.
            AlertsManager.showNextAlert(this);
        }
    }

    /**
     * defaultLayout comes from launchTheApp, and setDefaultViewImage needs defaultImageView to be
     * non-null.
     */
    public void showDefaultView() {
        AGTools.logd("MyApp", "MyWeatherActivity showDefaultView()");
        // Hides the scrolling content and the toolbar, and shows the splash progress bar, until
        // hideDefaultView reverses all three.
        LinearLayout scrollLinearLayout = (LinearLayout) findViewById(R.id.scrollLinearLayout);
        scrollLinearLayout.setVisibility(View.GONE);

        ProgressBar defaultProgressBar = (ProgressBar) findViewById(R.id.defaultProgressBar);
        defaultProgressBar.setVisibility(View.VISIBLE);

        Toolbar mainToolbar = (Toolbar) findViewById(R.id.mainToolbar);
        mainToolbar.setVisibility(View.GONE);

        setDefaultViewImage();
        defaultLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Shows the interstitial when it is ready, the user has not paid, AGTools allows it and the
     * in-app response has arrived. If it is not ready or the user has paid, another load starts
     * instead.
     */
    public void displayInterstitial() {
        AGTools.logd("MyApp", "MyWeatherActivity displayInterstitial()");
        boolean shouldDisplayInter = AGTools.shouldDisplayIntersticial();
        boolean interstitialIsReady = interstitialAd.isLoaded();


        // LOGIQUE D'AFFICHAGE DE L'INTERSTITIEL
        if ((interstitialAd != null) && (AppFlags.hasPaid == false) && (interstitialIsReady)) {
            // The date is recorded whenever a loaded ad meets the conditions, before and
            // regardless of whether it is actually shown.
            AGTools.recordModificationDateForKey("lastIntersticialDate");
            {
                if (shouldDisplayInter) {
                    if (inappResponseReceived) {
                        AGTools.trackAction("Firebase", "inappResponseReceived_OK_inter", "0", 0);
                        interstitialAd.show();
                    } else {
                        AGTools.trackAction("Firebase", "inappResponseReceived_NOK_inter", "0", 0);
                    }
                    AGTools.logd("inter# interstitialDisplayed = true");
                    // Set whenever AGTools allows an interstitial, even when the missing in-app
                    // response kept it from being shown.
                    interstitialDisplayed = true;
                }
            }
        } else {
        	
            loadInterstitialAd();
        }
    }


    /**
     * Does nothing until launchTheApp has looked up progressBar.
     */
    public void setProgressBarVisible(boolean yesOrNo) {
        if (progressBar != null) {
            if (yesOrNo) progressBar.setVisibility(View.VISIBLE);
            else progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Needs optionsMenu to be set, and keeps the item's check mark equal to
     * MyApp.notificationsAllowed.
     */
    public void updateNotificationsMenuItem() {
        MenuItem notif_UI = optionsMenu.findItem(R.id.action_notifications);
        if (notif_UI == null) return;

        if (MyApp.notificationsAllowed) {
            notif_UI.setChecked(true);
        } else {
            notif_UI.setChecked(false);
        }
    }

    /**
     * Posts the alert after delaySeconds × 1000 ms, so 5 gives 5000 ms. Visibility is checked only
     * when the delay ends, and a dropped alert is not posted again.
     */
    public void showDelayedAlert(final AlertDialog.Builder builder, final int delaySeconds, final String alertName) {
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        if (activityVisible) {
                            AGTools.trackAction("manageAlerts", alertName, "", 0);
                            builder.show();
                        }
                    }
                },
                delaySeconds * 1000);
    }


    /**
     * Does nothing before the options menu exists.
     */
    public void setRefreshTitle(String newLabel) {
        if (optionsMenu != null) {
            MenuItem menuItem = optionsMenu.findItem(R.id.action_refresh_actual);
            menuItem.setTitle(newLabel);
        }
    }

    /**
     * A paid user gets the paid layout. An unpaid user gets the banner only after the in-app
     * response has arrived, and loadAdMobBannerAd's listener covers the other order.
     */
    public void updateUi2() {
        AGTools.logd("MyApp", "MyWeatherActivity updateUi() " + AppFlags.hasPaid);
        boolean debugBuild = MyApp.debugMode;
        if (AppFlags.hasPaid) {
            transformAppToPaid2();

        } else {
            // on teste si la reponse d'In App Pricing est arrivee
            if (inappResponseReceived)
            {
    
                AGTools.trackAction("Firebase", "inappResponseReceived_OK_banner", "0", 0);
                showBannerAd();
            } else {
                AGTools.trackAction("Firebase", "inappResponseReceived_NOK_banner", "0", 0);
            }
        }
    }

    /**
     * Offers an upgrade. The positive button, labelled with MyApp.upgradeButtonText, starts the
     * purchase flow, and "later" only logs.
     */
    public void displayBlockingAlert(String alertMessage) {
        AGTools.logd("MyApp", "MyWeatherActivity displayBlockingAlertWithMessage(String message)");
        AGTools.trackAction("Main", "displayBlockingAlertWithMsg", "", 0);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.blocking_title)).
                setMessage(alertMessage).
                setPositiveButton(MyApp.upgradeButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        launchPurchaseFlow2();
                        AGTools.trackAction("Main", "BlockAlert", "GoToMarket", 0);
                    }
                }).setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AGTools.trackAction("Main", "BlockAlert", "Cancel", 0);
            }
        }).show();
    }

    /**
     * Polls one second at a time. With a count of 10 it still schedules another poll, and at 11 it
     * stops, so the longest wait is about 11 seconds. A paid user or a loaded ad stops the loop at
     * once.
     */
    public void waitForInterstitialAndHideDefaultView() {
        AGTools.logd("MyApp", "MyWeatherActivity waitForInterstitialAndHideDefaultView()");
        AGTools.logd("MyApp", "inter# waitForInterstitialAndHideDefaultView() hasPaid" + AppFlags.hasPaid + " interstitialDisplayed " +
                interstitialDisplayed + " loop " + interstitialLoopCount);
        // polls once per second, at most 11 times, until the interstitial is loaded
        if ((AppFlags.hasPaid == false) && (!interstitialLoaded) && (interstitialLoopCount <= 10)) {
            AGTools.logd("MyApp", "inter# timer 1s");
            interstitialLoopCount++;
            loopHandler = new Handler();
            loopHandler.postDelayed(
                    new Runnable() {
                        public void run() {
                            MyWeatherActivity.this.waitForInterstitialAndHideDefaultView();
                        }
                    },
                    1000);
        } else {
            AGTools.logd("MyApp", "inter# intersticialDisplayed ! AppFlags.hasPaid " + AppFlags.hasPaid + " interstitialDisplayed " + interstitialDisplayed + " interstitialTimerLoop " + interstitialLoopCount);
            interstitialLoopCount = 0;
            // The interstitial is tried first, and the splash view is hidden one second later, so
            // the ad can cover the screen before the content appears.
            displayInterstitial();

            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            hideDefaultView();
                        }
                    },
                    1000);
        }
    }


    /**
     * True only after a successful review-flow request, which cannot happen once
     * "applicationRated" is set.
     */
    public boolean shouldAskForRating() {
        return reviewInfo != null;
    }

    /**
     * reviewManager is non-null here because reviewInfo can only come from requestReviewInfo after
     * it created the manager.
     */
    public void displayGoogleRatingAlert() {
        if (reviewInfo != null) {
            AGTools.trackAction("Firebase", "AlertsManager_displayAlert", "0", 0);
            AGTools.logd("GoogleRating displayGoogleRatingAlert reviewInfo != null");
            reviewManager.launchReviewFlow(this, reviewInfo).addOnCompleteListener(task ->
                    onGoogleRatingDone(task)
            );
        } else {
            AGTools.logd("GoogleRating displayGoogleRatingAlert reviewInfo == null");
        }
    }

     /**
      * When permission is missing, the system dialog is shown, and its answer comes back to
      * onRequestPermissionsResult with GPSManager's request code. Otherwise locating starts at
      * once.
      */
     public void displayGpsSystemAlert() {
        AGTools.logd("MyApp", "displayGpsSystemAlert()");
         if (!hasLocationPermission()) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        GPSManager.MY_PERMISSIONS_REQUEST_LOCATION);
           
        } else {
            goLocateAtStartup();
        }
    }




    /**
     * GPSManagerInterface callback for a resolved position, handed straight to
     * updateWithDefinedPosition2.
     */
    @Override
    public void updateWithDefinedPosition(double lati, double longi) {
        AGTools.logd("MyApp", "MyWeatherActivity updateWithDefinedPosition(double lat, double longi)");
        updateWithDefinedPosition2(lati, longi);
    }
  
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }



    /**
     * From API 23, locating starts at once if the permission is held or the permission view has
     * already been shown once. Otherwise the explanatory view is shown first. Older devices locate
     * right away.
     */
    public void goLocate() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AGTools.trackAction("Main", "goLocate", "SDK>23", 0);
            boolean hasPermission = hasLocationPermission();
            boolean permissionLayoutDisplayed = isGpsPermissionLayoutDisplayed();
            if ((hasPermission) || (permissionLayoutDisplayed)) {
                goLocateAtStartup();
            } else {
                displayLocationPermissionView(); // permission ko
            }
         }
        else
        {
            AGTools.trackAction("Main", "goLocate", "SDK<23", 0);
            goLocateAtStartup();
        }
    }

    /**
     * GPSManager is created once and reused. Without a network, the blocking no-connection alert
     * replaces any locating. With a network, the -999 sentinel picks between GPS and the saved
     * startup location.
     */
    public void goLocateAtStartup() {
        AGTools.logd("MyApp", "MyWeatherActivity goLocateAtStartup()");
        if (gpsManager == null) gpsManager = new GPSManager(this);
        if (isNetworkConnected()) {
            AGTools.logd("MyApp", "MyWeatherActivity goLocate (lacement localisation)");
            setProgressBarVisible(true);
            SharedPreferences prefs = MyApp.preferences;
            float startupLat = prefs.getFloat("startupLat", -999);
            if (startupLat == -999) {
                // Il n'y a aucun mode de localisation par defaut
                AGTools.trackAction("Main", "goLocateAtStartup1", "", 0);
                gpsManager.goLocate();
            } else {
                AGTools.trackAction("Main", "goLocateAtStartup2", "", 0);
                displayStartupDataLayout();
            }
        } else {
            AGTools.trackAction("Main", "goLocateAtStartup3", "", 0);
            displayNoInternetConnectionAlert();
        }
    }

    /**
     * Reverses showDefaultView and starts the ten-second timer that showTimedAd waits for.
     * defaultLayout is hidden only when defaultImageView was found. The final scroll brings the
     * bottom of the weather content into view.
     */
    public void hideDefaultView() {
        AGTools.logd("MyApp", "MyWeatherActivity hideDefaultView()");
        startHideTimer();
        defaultViewHidden = true;

        if (defaultImageView != null) {
            // The splash image is swapped for a transparent color before the layout is hidden.
            defaultImageView.setImageResource(android.R.color.transparent);
            defaultLayout.setVisibility(View.GONE);
        }

        ProgressBar defaultProgressBar = (ProgressBar) findViewById(R.id.defaultProgressBar);
        defaultProgressBar.setVisibility(View.GONE);

        setProgressBarVisible(false);
        LinearLayout scrollLinearLayout = (LinearLayout) findViewById(R.id.scrollLinearLayout);
        scrollLinearLayout.setVisibility(View.VISIBLE);

        Toolbar mainToolbar = (Toolbar) findViewById(R.id.mainToolbar);
        mainToolbar.setVisibility(View.VISIBLE);
        scrollToBottom();
    }

    /**
     * Every activity started here uses request code 1, so the result code says where the user came
     * from: 2 is search, 3 only hides the progress bar, 4 is favorites, 5 starts a purchase and 7
     * does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AGTools.logd("MyApp", "MyWeatherActivity onActivityResult(requestCode="+requestCode+" resultCode="+resultCode);

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == 2) {
                AGTools.logd("MyApp", "MyWeatherActivity onActivityResult On revient de SEARCH");
                // Only the flag is reset. The splash view itself is not shown again here.
                defaultViewHidden = false;
                displayInterstitial(); // si l'intersticiel est loaded l'afficher
                if (data != null) {
                    // onActivityResult runs before onResume, so this flag makes the next onResume
                    // skip manageResume once. Without it the periodic refresh could reload data
                    // over the location just picked.
                    returningFromActivity = true;
                    // The extra is expected to be a HashMap with "lat" and "lng" in micro-degrees,
                    // which displayWeatherForHashMap converts.
                    HashMap<String, String> receivedHashMap = (HashMap<String, String>) data.getSerializableExtra("locationHashMapArrayListKey");
                    displayWeatherForHashMap(receivedHashMap);
                    displayHighlightedStartupButton(false);
                }
            } else if (resultCode == 3) {
                AGTools.logd("MyApp", "MyWeatherActivity onActivityResult On revient d'où ????");
                setProgressBarVisible(false);
            } else if (resultCode == 4) {
                AGTools.logd("MyApp", "MyWeatherActivity onActivityResult On revient des favoris");
                if (data != null) {
                    returningFromActivity = true;
                    HashMap<String, String> receivedHashMap = (HashMap<String, String>) data.getSerializableExtra("locationHashMapArrayListKey");
                    displayWeatherForHashMap(receivedHashMap);
                    displayHighlightedStartupButton(false);
                }
            } else if (resultCode == 5) {
                AGTools.logd("MyApp", "MyWeatherActivity onActivityResult On revient d'où ????");
                // The purchase flow is started from a new background thread rather than from this
                // callback.
                Thread threadActivation = new Thread() {
                    @Override
                    public void run() {
                        launchPurchaseFlow2();
                    }
                };
                threadActivation.start();
            } else if (resultCode == 7) {
                AGTools.logd("MyApp", "MyWeatherActivity onActivityResult On revient de siginInActivity");
             
            }
        }
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {

        // setContentView must come before launchTheApp, which looks up views from this layout.
        super.onCreate(saveInstanceState);
        setContentView(R.layout.main);
        AGTools.logd("MyApp", "MyWeatherActivity onCreate(Bundle savedInstanceState)");
        AGTools.logd("TYTY Main OnCreate");

        // Interstitiel initialisation
        setupInterstitial();

        launchTheApp();

        // Runs after launchTheApp, so the review request starts once the main setup is done.
        requestReviewInfo();
    }

    /**
     * Dialog ids 1 and 2 build help dialogs, and any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1:
                dialog = createHelpDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
                break;
            case 2:
                dialog = createHelpDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu theMenu) {
        super.onCreateOptionsMenu(theMenu);
        // The menu is stored before setupMenuIcons runs, because it reads optionsMenu.
        optionsMenu = theMenu;
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_menu, theMenu);
        setupMenuIcons(theMenu);
        return true;
    }

    @Override
    protected void onDestroy() {
        AGTools.logd("MyApp", "MyWeatherActivity onDestroy()");
        // The banner is released before the activity goes away.
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        AGTools.logd("MyApp", "MyWeatherActivity onKeyDown(int keyCode, KeyEvent event)");
        // A first press of back opens the home screen instead of finishing this activity, so the
        // activity stays in its task. Repeated key events go to the default handling.
        if ((keycode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            AGTools.logd("MyApp", "MyWeatherActivity onKeyDown KEYCODE_BACK");
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        }
        AGTools.logd("MyApp", "MyWeatherActivity onKeyDown #2");
        return super.onKeyDown(keycode, event);

    }

    /**
     * setIntent is not called, so getIntent in manageResume keeps returning the launch intent.
     */
    @Override
    public void onNewIntent(Intent theIntent) {
        AGTools.logd("MyApp", "MyWeatherActivity onNewIntent(Intent theIntent)");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnValue = false;

        int menuId = item.getItemId();

        if (menuId == R.id.action_fullversion) {
            AGTools.trackAction("Main", "ClickFullVersionButton", "", 0);
            displayBlockingAlert(getResources().getString(R.string.full_version_message));
            returnValue = true;
        } else if (menuId == R.id.action_refresh_gps) {
            // gpsFromRefreshButton is set before the permission check and locating begin.
            if (gpsManager != null) gpsManager.gpsFromRefreshButton = true;
            displayGpsFavoriteLayout();
            returnValue = true;
            AGTools.trackAction("Click refreshButton", "refresh gps", "0", 0);
        } else if (menuId == R.id.action_refresh_actual) {
            // Reloads the displayed coordinates, which are 0,0 before any position has been shown.
            updateWithDefinedPosition(displayedLatitude, displayedLongitude);
            returnValue = true;
            AGTools.trackAction("Click refreshButton", "refresh actual", "0", 0);
        } else if (menuId == R.id.action_map) {
            Intent intentMap = new Intent(this, MapsActivity.class);
            // The map receives the displayed position as double extras.
            intentMap.putExtra("displayedLat", displayedLatitude);
            intentMap.putExtra("displayedLong", displayedLongitude);
            startActivityForResult(intentMap, 1);
            AGTools.trackAction("Click openMap button", "0", "0", 0);
            returnValue = true;
        } else if (menuId == R.id.action_search) {
            openSearch();
            AGTools.trackAction("Click openSearch button", "0", "0", 0);
            returnValue = true;
        } else if (menuId == R.id.action_favorite) {
            AGTools.trackAction("Click openFavorites button", "0", "0", 0);
            openFavorites();
            returnValue = true;
        } else if (menuId == R.id.action_addfavorite) {
            AGTools.trackAction("Click addFavorite button", "0", "0", 0);
            addCurrentLocationToFavorites();
            showTimedAd();
            returnValue = true;
        } else if (menuId == R.id.action_catalog) {
            AGTools.logd("MyApp", "AboutActivity", "click catalogButton", "0", 0);
            // A device with no app for the market scheme throws ActivityNotFoundException, which
            // is turned into a toast.
            try {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=pub:Sample%20Studio")));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, R.string.cannot_connect_message, Toast.LENGTH_SHORT).show();
            }
            returnValue = true;
        } else if (menuId == R.id.action_notifications) {
            AGTools.trackAction("Main", "ClickNotifiButton", "", 0);
            SharedPreferences.Editor editor = MyApp.preferences.edit();
            
            // The in-memory flag and the stored preference are flipped together, so MyApp and
            // the preferences agree.
            if (MyApp.notificationsAllowed) {
                editor.putBoolean("notificationsAllowed", false);
                MyApp.notificationsAllowed = false;
                AGTools.showToastWithMessage(this, "Notifications -> OFF");
             } else {
                editor.putBoolean("notificationsAllowed", true);
                MyApp.notificationsAllowed = true;
                AGTools.showToastWithMessage(this, "Notifications -> ON");
             }

            updateNotificationsMenuItem();
            editor.commit();
            returnValue = true;
        } else if (menuId == R.id.action_recommend) {
            AGTools.trackAction("Main", "ClickRecommend", "", 0);
            EmailManager.openRecommendEmail();
            returnValue = true;
        } else if (menuId == R.id.action_facebook) {
            AGTools.openFacebook(this);
            returnValue = true;
        } else if (menuId == R.id.action_settings) {
            AGTools.trackAction("Click settings", "0", "0", 0);
            startActivityForResult(new Intent(this, AboutActivity.class), 1);
            returnValue = true;
        } else if (menuId == R.id.action_twitter) {
            AGTools.trackAction("Main", "ClickTwitter", "", 0);
            AGTools.openTwitter(this);
            returnValue = true;
        } else if (menuId == R.id.action_contact) {
            AGTools.trackAction("Main", "ClickContact", "", 0);
            EmailManager.openContactEmail();
            returnValue = true;
        } else if (menuId == R.id.action_units) {
            AGTools.logd("MyApp", "AboutActivity", "click unitsButton", "0", 0);
            openUnitsSetup();
        } else if (menuId == R.id.action_terms) {
            AGTools.openTerms(this);
            returnValue = true;
            AGTools.trackAction("Main", "ClickTerms", "", 0);
        } else if (menuId == R.id.action_privacy) {
            AGTools.trackAction("Main", "ClickPrivacy", "", 0);
            AGTools.openPrivacyPolicy(this);
            returnValue = true;
        } else if (menuId == R.id.action_privacy_settings) {
            AGTools.trackAction("Main", "click_privacysettings", "", 0);
            ConsentHelper.showPrivacySettings(MyApp.mainActivity);
            returnValue = true;
        } else if (menuId == R.id.action_newsletter) {
            AGTools.trackAction("Main", "ClickNewsLetter", "", 0);
            EmailManager.openNewsLetterEmail();
            returnValue = true;
        }

        // Items this method leaves unhandled fall through to the superclass.
        if (!returnValue) returnValue = super.onOptionsItemSelected(item);

        return returnValue;
    }


    @Override
    public void onPause() {
        AGTools.logd("MyApp", "MyWeatherActivity onPause()");
        if (adView != null) adView.pause();
        super.onPause();
    }


    /**
     * Called after onResume
    */
  
    @Override
    public void onPostResume() {
        super.onPostResume();

        if ((MyApp.remoteConfigEnabled) && (MyApp.mFirebaseRemoteConfig != null)) {
            fetchRemoteConfigData(this);
        } else {
            initAdConsent();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu theMenu) {
        optionsMenu = theMenu;
        return true;
    }


    @Override //Permission to use the GPS is Handle by this callback
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) 
    {
        switch (requestCode) {

            case GPSManager.MY_PERMISSIONS_REQUEST_LOCATION:
            {   
                // An empty result, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AGTools.logd("MyApp", "onRequestPermissionsResult permission was granted, yay!");
                    goLocateAtStartup();
                } else {
                    AGTools.logd("MyApp", "onRequestPermissionsResult permission denied, boo!");

                    // After a denial, the "are you sure" dialog comes 500 ms later, once the
                    // system permission dialog has gone.
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    displayAreYouSureNoGpsAuthAlert(MyWeatherActivity.this);
                                }
                            },
                            500);
                }
                return;
            }
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AGTools.logd("MyApp", "MyWeatherActivity onResume() ");
        // The ad is resumed and the flag set before the refresh decision, so a refresh can post
        // alerts that will show.
        activityVisible = true;
        if (adView != null) adView.resume();

        if (returningFromActivity) {
            returningFromActivity = false;
            //ON VA GERER CETTE PARTIE DANS L'INTENT DE RETOUR
        } else {
            manageResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onStart() {
        super.onStart();

        AGTools.logd("MyApp", "MyWeatherActivity onStart()");

        activityVisible = true;
    }
 
    @Override
    protected void onStop() {
        super.onStop();
        AGTools.logd("MyApp", "MyWeatherActivity onStop()");
        // Cleared after super.onStop, so delayed alerts firing from now on are skipped.
        activityVisible = false;
    }

    /**
     * Fills the mainToolbar field and makes it the support action bar, without an up arrow.
     */
    void setupToolbar() {
        mainToolbar = (Toolbar) findViewById(R.id.mainToolbar);
        setSupportActionBar(mainToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Below API 23, location permission is granted at install, so the method reports true.
     */
    public boolean hasLocationPermission() {

        boolean hasPermission = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermission = (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED);
        }

        return hasPermission;
    }

    /**
     * Check Internet
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null) && (networkInfo.isConnectedOrConnecting());
    }


    /**
     * Logs the upgrade click and hands the purchase to AppFlags.
     */
    public void launchPurchaseFlow2() {
        AGTools.logd("MyApp", "MyWeatherActivity launchPurchaseFlow()");
        AGTools.trackAction("InApp", "UpgradeClicked", "", 0);
        AppFlags.launchPurchaseFlow();
    }


    /**
     * When the preference "noMoreBannerAds" is true, nothing is loaded. Otherwise each call
     * destroys the earlier adView, creates a new one, replaces the field, and puts it in the
     * favorite layout in place of the earlier one. The view stays
     * GONE until it is shown explicitly.
     */
    public void loadAdMobBannerAd() {
        AGTools.logd("MyApp", "MyWeatherActivity loadAdMobBannerAd()");
        AGTools.trackAction("Admob", "loadAdMobBannerAd", "0", 0);
        SharedPreferences preferences = MyApp.preferences;
        boolean pasDeBanniere = false;
        if (preferences != null) {
            pasDeBanniere = preferences.getBoolean("noMoreBannerAds", false);
        }
        if (pasDeBanniere) {
            AGTools.trackAction("Admob", "loadAdMobBannerAd", "NOK", 0);
            return;
        }

        // The earlier banner is destroyed before the field is replaced.
        if (adView != null) adView.destroy();
        adView = new AdView(this);

        adView.setAdSize(AdSize.BANNER);

        if (MyApp.debugMode || AGTools.isTestDevice(this)) {
            adView.setAdUnitId("");
        } else {
            adView.setAdUnitId("");
        }

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode)
			{
                // Reloads once, and admobRetried, which is never cleared, keeps every later
                // failure from reloading again.
                super.onAdFailedToLoad(errorCode);
                Log.d("MyApp", "MainActivity admob mAdView.onAdFailedToLoad");

                // retry only once
                if (admobRetried == false) {
                    admobRetried = true;
                    loadAdMobBannerAd();
                }
            }

            @Override
            public void onAdLoaded() {
               
                if (inappResponseReceived && (!AppFlags.hasPaid)) // bannerview visible
                {
                    showBannerAd();
                }
                // The scroll runs after every load, so a banner at the bottom of the content is
                // brought into view.
                scrollToBottom();
            }

        });

        Location theLocation = new Location("");
        if (favoriteLayout != null) {
            // The layout's ad container is emptied first, so it holds only the new banner.
            // favoriteLayout.loc must be set whenever favoriteLayout exists.
            favoriteLayout.adMobLayout.removeAllViews();
            favoriteLayout.adMobLayout.addView(adView);
            theLocation.setLatitude(favoriteLayout.loc.latitude);
            theLocation.setLongitude(favoriteLayout.loc.longitude);
        }


        AdRequest thisAdRequest = buildAdRequest();
        adView.loadAd(thisAdRequest);
        // The banner becomes visible in one of two ways. The listener's onAdLoaded shows it, or
        // updateUi2 does once inappResponseReceived is true. Both require the app to be unpaid, so
        // whichever happens last shows it.
        adView.setVisibility(View.GONE);
    }


}
