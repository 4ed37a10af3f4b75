/*
 * Hosts the forecast screen. init inflates data_layout, looks up the containers, adds the
 * current-conditions view and an in-house ad, and registers a scroll listener; the display and
 * scroll methods depend on the views it finds. displayWeatherArrayList replaces the daily strip
 * with a new DailyWeatherRow, which calls back into cleanHourlyWeatherRow,
 * displayDetailedWeatherArrayList and the scroll helpers to show one day's hours. hourlyWeatherRow
 * and the transparent spacer are the shared state those calls add and remove in turn. Scrolling
 * the vertical view hides the main activity's visible ad and records that in preferences.
 */
package com.landano.myweather;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;

import helpers.AppFlags;

public class DataLayout extends RelativeLayout{
	private HorizontalScrollView dailyWeatherHorizontalScrollView;
	private HorizontalScrollView hourlyWeatherHorizontalScrollView;

	private LinearLayout dailyAndHourlyWeatherScrollLinearLayout;

	public LinearLayout currentConditionsContainerLinearLayout;
	public LocationObject loc;
	public Context theContext;
	public RelativeLayout adMobLayout;

	public ScrollView dailyAndHourlyWeatherScrollView;
	
	public CurrentConditionsView currentConditionsView;

	public HourlyWeatherRow hourlyWeatherRow;
	
	public LinearLayout agAdLinearLayout;

	/**
	 * Invisible spacer added below the scrolled content together with each hourly row; it stays
	 * null until the first one is added.
	 */
	private TextView transparentTextViewForScrollingWhenTextHiddenByActionBar;


	public DataLayout(Context context) {
		super(context);
		// Only stores the context; nothing is inflated until init is called.
		theContext = context;
	}

	public void init(){

		// Inflates into this layout itself, so the lookups in findViewsByIds search the inflated
		// children.
		inflate(theContext, R.layout.data_layout, this); 

		findViewsByIds();

		setListenerOnScrollView();

		AGTools.logd("MyApp","FavoriteLinearLayout init avant initCurrentConditionsView");

		if(currentConditionsView != null){
			currentConditionsView = null;
		}
		currentConditionsView = new CurrentConditionsView(theContext);
		currentConditionsView.currentConditionsProgressBar.setVisibility(View.GONE);

		AGTools.logd("MyApp","FavoriteLinearLayout init apr\u00e8s initCurrentConditionsView");


		currentConditionsContainerLinearLayout.addView(currentConditionsView.v);	

		// The in-house ad shows its inflated view v at the end of the scrolled content.
		AgAdLinearLayout agAd = new AgAdLinearLayout(this, theContext);
		agAd.addView(agAd.v);
		agAdLinearLayout = agAd;
		dailyAndHourlyWeatherScrollLinearLayout.addView(agAdLinearLayout);
		// a paid user sees no in-house ad, whether billing answered before or after this
		if (AppFlags.hasPaid) agAdLinearLayout.setVisibility(View.GONE);
	}

	public void getLocForLatLongi(double lat, double longi) {				
		AGTools.logd("MyApp","FavoriteLinearLayout getLocForLatLongi");
		// Cleared first, so a failed lookup leaves loc null instead of keeping the previous
		// location. Both exceptions are logged and reported, not rethrown.
		loc = null;
		try {
			loc = new LocationObject(this, lat, longi);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			MyApp.trackException(theContext,e);
			AGTools.trackAction("DataLinearLayout", "catch getLocForLatLongi() URISyntaxException", e.toString(),0);

		} catch (JSONException e) {
			e.printStackTrace();
			AGTools.trackAction("DataLinearLayout", "catch getLocForLatLongi() JSONException", e.toString(),0);
			MyApp.trackException(theContext,e);
		}
	}



	private void findViewsByIds(){
		currentConditionsContainerLinearLayout = (LinearLayout) findViewById(R.id.currentConditionsContainerLinearLayout);

		dailyAndHourlyWeatherScrollView = (ScrollView) findViewById(R.id.dailyAndHourlyWeatherScrollView);
		dailyAndHourlyWeatherScrollLinearLayout = (LinearLayout) findViewById(R.id.dailyAndHourlyWeatherScrollLinearLayout);
		dailyWeatherHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.dailyWeatherHorizontalScrollView);
		hourlyWeatherHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hourlyWeatherHorizontalScrollView);
		adMobLayout = (RelativeLayout) findViewById(R.id.admob_layout);
	}



	public void displayWeatherArrayList(ArrayList<Weather>weatherArrayListToDisplay){

		AGTools.logd("MyApp","FavoriteLinearLayout displayWeatherArrayList");

		// Does nothing until init has found the daily scroll view. Removing all views first
		// matters because a HorizontalScrollView accepts only one direct child.
		if(dailyWeatherHorizontalScrollView!=null){
			dailyWeatherHorizontalScrollView.removeAllViews(); //delete the old rows
			DailyWeatherRow dailyWeatherRow = new DailyWeatherRow(this, theContext,weatherArrayListToDisplay);	
			dailyWeatherHorizontalScrollView.addView(dailyWeatherRow);
		}
	}


	public void displayDetailedWeatherArrayList(ArrayList<Weather>weatherArrayListToDisplay){

		AGTools.logd("MyApp","FavoriteLinearLayout displayDetailedWeatherArrayList");

		// Appends without removing the previous row, so callers must run cleanHourlyWeatherRow
		// first; otherwise the single-child HorizontalScrollView would get a second child.
		hourlyWeatherRow = new HourlyWeatherRow(this, theContext,weatherArrayListToDisplay);
		
		hourlyWeatherHorizontalScrollView.addView(hourlyWeatherRow);


		// The spacer is skipped only when the context's class name equals FavoritesActivity's name
		// exactly.
		if (!theContext.getClass().getName().equals("com.landano.myweather.FavoritesActivity")){
			addTransparentTextViewForScrollingWhenTextHiddenByActionBar();
		}
		
	}


	public void cleanHourlyWeatherRow(){

		AGTools.logd("MyApp","FavoriteLinearLayout cleanHourlyWeatherRow()");

		// Removes the current hourly row and, once one exists, the spacer. Both references are
		// kept afterwards.
		if(hourlyWeatherHorizontalScrollView != null){
			hourlyWeatherHorizontalScrollView.removeView(hourlyWeatherRow);}

		if(transparentTextViewForScrollingWhenTextHiddenByActionBar != null){
			dailyAndHourlyWeatherScrollLinearLayout.removeView(transparentTextViewForScrollingWhenTextHiddenByActionBar);}
	}

	/**
	 * Appends a 45 dip line of transparent text at the end of the scrolled column, which adds
	 * scroll room below the last visible item.
	 */
	public void addTransparentTextViewForScrollingWhenTextHiddenByActionBar(){
		AGTools.logd("MyApp","FavoriteLinearLayout addTransparentTextViewForScrollingWhenTextHiddenByActionBar");

		transparentTextViewForScrollingWhenTextHiddenByActionBar = new TextView(theContext);
		transparentTextViewForScrollingWhenTextHiddenByActionBar.setText("Weather 5 days");
		transparentTextViewForScrollingWhenTextHiddenByActionBar.setTextColor(Color.TRANSPARENT);
		transparentTextViewForScrollingWhenTextHiddenByActionBar.setBackgroundColor(Color.TRANSPARENT);
		transparentTextViewForScrollingWhenTextHiddenByActionBar.setGravity(Gravity.CENTER);
		transparentTextViewForScrollingWhenTextHiddenByActionBar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
		dailyAndHourlyWeatherScrollLinearLayout.addView(transparentTextViewForScrollingWhenTextHiddenByActionBar);
	}


	//hides the visible ad once the user has scrolled the weather view
	private void setListenerOnScrollView() {

		// Fires on every scroll change, but only a positive scrollY acts. A visible native ad is
		// checked first: it is hidden, noMoreNativeAds is stored and a banner is requested.
		// Otherwise, a visible banner is hidden and noMoreBannerAds is stored.
		dailyAndHourlyWeatherScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			public void onScrollChanged() {

				int scrollY = dailyAndHourlyWeatherScrollView.getScrollY(); //for verticalScrollView

				if(scrollY >0){  //seulement positif si scroll a bouger
					SharedPreferences.Editor editor = MyApp.preferences.edit();

					boolean  physicalMenuButtons = ViewConfiguration.get(theContext).hasPermanentMenuKey();

					if(MyApp.mainActivity != null && MyApp.mainActivity.mNativeExpressAdView != null && MyApp.mainActivity.mNativeExpressAdView.getVisibility() == View.VISIBLE){
						editor.putBoolean("noMoreNativeAds", true);
						MyApp.mainActivity.mNativeExpressAdView.setVisibility(View.GONE);
						// The tracking label has the form Y120 Ptrue H1280 W720 followed by the
						// user language.
						String trackString = "Y"+scrollY+" P"+physicalMenuButtons+" H"+AGTools.getScreenH(MyApp.mainActivity)+" W"+MyApp.screenW+" "+ MyApp.userLanguage;
						AGTools.trackAction("AdMob removed","native removed",trackString,scrollY);

						MyApp.mainActivity.loadAdMobBannerAd();
					}
					else if(MyApp.mainActivity != null && MyApp.mainActivity.adView != null && MyApp.mainActivity.adView.getVisibility() == View.VISIBLE ){
						String trackString = "Y"+scrollY+" P"+physicalMenuButtons+" H"+AGTools.getScreenH(MyApp.mainActivity)+" W"+MyApp.screenW+" "+ MyApp.userLanguage;
						AGTools.trackAction("AdMob removed","banner removed",trackString,scrollY);
						editor.putBoolean("noMoreBannerAds", true);
						MyApp.mainActivity.adView.setVisibility(View.GONE);
					}
					// Runs on every positive scroll. Once the ads are gone it commits an unchanged
					// editor.
					editor.commit();
				}
			}
		});
	}

	public void scrollToIndex(final int _index)
	{
		// Each hourly column is taken as a fifth of the screen width. For example, index 4 on a
		// 1080 px screen targets 4*216 = 864 px.
		int elemWidth = MyApp.screenW/5;

		final int finalPos = elemWidth*_index;

		hourlyWeatherHorizontalScrollView.setSmoothScrollingEnabled(true);
		// Posting waits for the pending layout, so a freshly added row has its width before the
		// scroll.
		hourlyWeatherHorizontalScrollView.post(new Runnable() 
		{ 
			public void run() { 
				hourlyWeatherHorizontalScrollView.smoothScrollTo(finalPos,0);
			} 
		}); 

	}

	public void smallScrollOnDailyScrollView(){
		// Nudges the daily strip by half a column, 108 px on a 1080 px screen, but only while it
		// still sits at its left edge, so a position the user has scrolled to is left alone.
		if(dailyWeatherHorizontalScrollView.getScrollX()<=0){ //not scrolled yet
			int elemWidth = MyApp.screenW/5;

			final int finalPos = elemWidth/2;

			dailyWeatherHorizontalScrollView.setSmoothScrollingEnabled(true);
			dailyWeatherHorizontalScrollView.post(new Runnable() 
			{ 
				public void run() { 
					dailyWeatherHorizontalScrollView.smoothScrollTo(finalPos,0);
				} 
			}); 
		}
	}

	/**
	 * Resets the hourly and the daily strips to their left edge; each scroll is posted so it runs
	 * after pending layout.
	 */
	public void scrollDailyAndHourlyToZero(){
		scrollToIndex(0);

		dailyWeatherHorizontalScrollView.post(new Runnable() 
		{ 
			public void run() { 
				dailyWeatherHorizontalScrollView.smoothScrollTo(0,0);
			} 
		});
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}
}
