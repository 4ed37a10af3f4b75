/*
 * Holds the view tree for one favorite location's weather page: it inflates the favorite layout
 * into v, keeps handles on its containers, and places a CurrentConditionsView with its progress
 * bar hidden. The location is loaded by a separate call to getLocForLatLongi, which builds a
 * LocationObject and passes in this instance. Weather lists go into the hourly or the daily
 * container according to their length. A detailed list goes into its own wrapper, which
 * cleanDetailedDailyWeatherLinearLayout removes again together with the two helper text views.
 */
package com.landano.myweather;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;

public class FavoriteLinearLayout {
	private LinearLayout linearLayoutForTitleAndDetailedWeather;
	public Context theContext;
	private LinearLayout dailyWeatherLinearLayout,hourlyWeatherLinearLayout,detailedDailyWeatherLinearLayout;
	public LinearLayout adMobLinearLayout,agAdLinearLayout,currentConditionsContainerLinearLayout;
	private LinearLayout dailyAndHourlyWeatherScrollLinearLayout,xmlDetailedDailyWeatherLinearLayout;
	public View v;
	public LocationObject loc;
	public ScrollView dailyAndHourlyWeatherScrollView;
	public CurrentConditionsView currentConditionsView;
	private TextView transparentTextViewForScrollingWhenTextHiddenByActionBar;
	public TextView clickDayExplanationTextView;
	
	public FavoriteLinearLayout(Context context, double latitude,double longitude,boolean isGPSloc,boolean withFreeAPI) {
		theContext=context;
		LayoutInflater inflater = (LayoutInflater) theContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the caller must attach v to a container itself.
		v = inflater.inflate(R.layout.favorite, null);
		// Has to run before currentConditionsContainerLinearLayout is used a few lines below, or
		// that field is still null.
		findViewsByIds();
		Log.d("MyApp", "FavoriteLinearLayout init avant initCurrentConditionsView");
		currentConditionsView = new CurrentConditionsView(theContext);
		currentConditionsView.currentConditionsProgressBar.setVisibility(View.GONE);
		Log.d("MyApp", "FavoriteLinearLayout init après initCurrentConditionsView");
		currentConditionsContainerLinearLayout.addView(currentConditionsView.v);
		Log.d("MyApp", "FavoriteLinearLayout init avant getLocForLatLongi");
		Log.d("MyApp", "FavoriteLinearLayout init après getLocForLatLongi");
	}
	
	public void getLocForLatLongi(double latitude,double longitude,boolean isGPSlocation,boolean withFreeAPI,String theDisplayedTitle) {
		// Cleared first so a failed build leaves loc null rather than holding the previous
		// location; each exception is printed and reported through MyApp.trackException.
		loc=null;
		try {
			loc = new LocationObject(this, latitude,longitude,isGPSlocation,withFreeAPI,theDisplayedTitle);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			MyApp.trackException(MyApp.theContext,e);
		} catch (JSONException e) {
			e.printStackTrace();
			MyApp.trackException(MyApp.theContext,e);
		}
	}
	
	private void findViewsByIds(){
		
		currentConditionsContainerLinearLayout=(LinearLayout)v.findViewById(R.id.currentConditionsContainerLinearLayout);
		dailyAndHourlyWeatherScrollView=(ScrollView)v.findViewById(R.id.dailyAndHourlyWeatherScrollView);
		dailyAndHourlyWeatherScrollLinearLayout=(LinearLayout)v.findViewById(R.id.dailyAndHourlyWeatherScrollLinearLayout);
		dailyWeatherLinearLayout=(LinearLayout)v.findViewById(R.id.dailyWeatherLinearLayout);
		xmlDetailedDailyWeatherLinearLayout=(LinearLayout)v.findViewById(R.id.xmlDetailedDailyWeatherLinearLayout);
		adMobLinearLayout=(LinearLayout)v.findViewById(R.id.admob_linear_layout);
		hourlyWeatherLinearLayout=(LinearLayout)v.findViewById(R.id.hourlyWeatherLinearLayout);
	}
	
	public void displayWeatherArrayList(ArrayList<Weather> weatherArrayListToDisplay) {
		// The list is classed by its size: with more than 7 entries it is treated as hourly. For
		// example, 8 entries go to the hourly container, while 5 or exactly 7 go to the daily one.
		LinearLayout linear = new WeatherElement(this,theContext,weatherArrayListToDisplay);
		if (weatherArrayListToDisplay.size()>7)hourlyWeatherLinearLayout.addView(linear);
		else dailyWeatherLinearLayout.addView(linear);
	}

	/**
	 * Every call replaces the wrapper reference, so cleanDetailedDailyWeatherLinearLayout can
	 * remove only the most recent wrapper. Call it before showing another detailed list.
	 */
	public void displayDetailedWeatherArrayList(ArrayList<Weather> weatherArrayListToDisplay) {
		linearLayoutForTitleAndDetailedWeather = new LinearLayout(theContext);
		linearLayoutForTitleAndDetailedWeather.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParamsLinearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		detailedDailyWeatherLinearLayout = new WeatherElement(this,theContext,weatherArrayListToDisplay);
		linearLayoutForTitleAndDetailedWeather.addView(detailedDailyWeatherLinearLayout);
		xmlDetailedDailyWeatherLinearLayout.addView(linearLayoutForTitleAndDetailedWeather);
		// The runtime class name of the context is compared as text, so the helper views are left
		// out only when the page is hosted by FavoritesActivity.
		if(!theContext.getClass().getName().equals("com.landano.myweather.FavoritesActivity"))addTransparentTextViewForScrollingWhenTextHiddenByActionBar();
	}
	
	/**
	 * Neither reference is cleared after removal, so a second call repeats the removals;
	 * ViewGroup.removeView does nothing for a view that is not a child.
	 */
	public void cleanDetailedDailyWeatherLinearLayout(){
		if(linearLayoutForTitleAndDetailedWeather!=null)xmlDetailedDailyWeatherLinearLayout.removeView(linearLayoutForTitleAndDetailedWeather);
		if(transparentTextViewForScrollingWhenTextHiddenByActionBar!=null){
			dailyAndHourlyWeatherScrollLinearLayout.removeView(transparentTextViewForScrollingWhenTextHiddenByActionBar);
			dailyAndHourlyWeatherScrollLinearLayout.removeView(clickDayExplanationTextView);
		}
	}
	
	/**
	 * Appends a small italic hint and then a large transparent text at the bottom of the scrolling
	 * list. Because that text has the same color as the background, it only adds height, so the
	 * last rows can scroll out from under the action bar.
	 */
	public void addTransparentTextViewForScrollingWhenTextHiddenByActionBar(){
		clickDayExplanationTextView = new TextView(theContext);
		clickDayExplanationTextView.setText(R.string.click_day_for_details);
		clickDayExplanationTextView.setTextColor(Color.BLACK);
		clickDayExplanationTextView.setBackgroundColor(Color.TRANSPARENT);
		clickDayExplanationTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		// The 10 px size is the starting value handed to MyApp.resizeFontOfTextView on the next
		// line.
		clickDayExplanationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10);
		MyApp.resizeFontOfTextView(clickDayExplanationTextView);
		clickDayExplanationTextView.setVisibility(View.VISIBLE);
		dailyAndHourlyWeatherScrollLinearLayout.addView(clickDayExplanationTextView);
		clickDayExplanationTextView.setTypeface(MyApp.tf,Typeface.ITALIC);
		transparentTextViewForScrollingWhenTextHiddenByActionBar = new TextView(theContext);
		transparentTextViewForScrollingWhenTextHiddenByActionBar.setText("Weather 5 days");
		transparentTextViewForScrollingWhenTextHiddenByActionBar.setTextColor(Color.TRANSPARENT);
		transparentTextViewForScrollingWhenTextHiddenByActionBar.setBackgroundColor(Color.TRANSPARENT);
		transparentTextViewForScrollingWhenTextHiddenByActionBar.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		transparentTextViewForScrollingWhenTextHiddenByActionBar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
		dailyAndHourlyWeatherScrollLinearLayout.addView(transparentTextViewForScrollingWhenTextHiddenByActionBar);
	}


	 /**
	  * Only logs each stage when the garbage collector finalizes the object, and the finally block
	  * makes sure super.finalize runs even if logging throws.
	  */
	 @Override
	 protected void finalize () throws Throwable {
		 try{
			 Log.d("MyApp","FavoriteLinearLayout finalize try");
		 }
		 catch(Throwable t){
			 Log.d("MyApp","FavoriteLinearLayout finalize catch");
			 throw t;
		 }
		 finally{
			 Log.d("MyApp","FavoriteLinearLayout finalize finally");
	     super.finalize();     // N'oubliez pas d'appeler ceci
		 }
	 }
}
