/*
 * Builds one horizontal strip of weather columns from a list of Weather entries, in one of two
 * modes chosen from the first entry. In daily mode it skips entry 0 and builds a day column for
 * each later entry, showing the day name, one representative icon, min and max temperatures and an
 * arrow slot. In hourly mode it builds a plain time, icon and temperature column for every entry.
 * Five arrow views are created up front and shared between the constructor, which places them, and
 * the click handler, which shows one of them. A click on a day column passes that day's hourly
 * list to the owning FavoriteLinearLayout and then scrolls that layout's scroll view to its end.
 */
package com.landano.myweather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class WeatherElement extends LinearLayout{
	
	/**
	 * The list the strip was built from; in daily mode each entry also carries the hourly list
	 * used by the click handler.
	 */
	private ArrayList<Weather> weatherArrayList;
	/**
	 * Always five arrows; in daily mode arrow k sits under the column for list entry k+1, and in
	 * hourly mode none is ever attached to the layout.
	 */
	private ArrayList<ImageView>arrowsImageViewsArrayList;
	/**
	 * Receives the detailed hourly display and owns the scroll view and explanation text touched
	 * on a click.
	 */
	private FavoriteLinearLayout theFavoriteLinearLayout;

	/**
	 * Screen width read once from MyApp, used to size the decoded icons.
	 */
	private int screenW;

	/**
	 * Leaves every field unset and adds no columns, so the click and arrow logic needs the
	 * three-argument constructor.
	 */
	public WeatherElement(Context context) {
		super(context);	
	}
	
	/**
	 * Builds every child view immediately, so the strip is complete once the constructor returns.
	 * On an empty list the daily branch is chosen but the loop adds nothing.
	 */
	public WeatherElement(FavoriteLinearLayout theFavoriteLinearLayout,Context context,ArrayList<Weather> theWeatherArrayList){
		super(context);
	
		screenW=MyApp.screenW;
				
		this.theFavoriteLinearLayout=theFavoriteLinearLayout;
		
		this.weatherArrayList=theWeatherArrayList;
		
		Log.d("MyApp", "WeatherElement.java WeatherElement(Context context,ArrayList<Weather> whWeatherArrayList)");
		
		this.setOrientation(HORIZONTAL);
		
		// weightRatio becomes the strip's weight sum and firstIndex the first list entry given a
		// column; each column has weight 1, so a column's width is 1/weightRatio of the strip.
		float weightRatio;
		int firstIndex;		
		// Hourly entries point back to their day: a list of them is an hourly forecast, however
		// short; otherwise a daily forecast starting from the second entry
		boolean daily = weatherArrayList.isEmpty() || weatherArrayList.get(0).getParentDailyWeather() == null;
				
		// Example: a daily list of 6 entries gives columns for entries 1 to 5, each one fifth of
		// the width; an hourly list of 8 gives eight columns, each one eighth.
		if(daily){
			Log.d("MyApp", "WeatherElement.java WeatherElement(Context context,ArrayList<Weather> whWeatherArrayList) TAG1");			
			weightRatio=5;
			firstIndex=1;
		}
		else{
			Log.d("MyApp", "WeatherElement.java WeatherElement(Context context,ArrayList<Weather> whWeatherArrayList) TAG2");			
			weightRatio=weatherArrayList.size();
			firstIndex=0;
		}
		LayoutParams lp = new LayoutParams(
			    LayoutParams.FILL_PARENT, 
			    LayoutParams.WRAP_CONTENT
			    );
		
		// These 2-pixel margins go only on the weather icon views, which all share this one params
		// object.
		lp.setMargins(2, 2, 2, 2);
		
		// One selectable arrow per displayed day, shown under the clicked day
		this.arrowsImageViewsArrayList=new ArrayList<ImageView>();
		// Created before any column so that arrow i-1 can be placed in day column i and found
		// again by showArrowForIndex.
		for(int i=0;i<5;i++){
			ImageView arrowImageView=new ImageView(context);
			arrowImageView.setImageResource(R.drawable.down_arrow);
			arrowImageView.setAdjustViewBounds(true);	
			arrowImageView.setVisibility(INVISIBLE);
			arrowsImageViewsArrayList.add(arrowImageView);
		}
	
		Log.d("MyApp", "WeatherElement.java WeatherElement(Context context,ArrayList<Weather> whWeatherArrayList) TAG3");
		
		for(int i=firstIndex;i<weatherArrayList.size();i++){
			
			Log.d("MyApp", "WeatherElement.java WeatherElement(Context context,ArrayList<Weather> whWeatherArrayList) TAG4");
			// Final copies of the entry and its index are needed so the anonymous click listener
			// can capture them.
			final Weather w=weatherArrayList.get(i);
			final int clickedDayIndex=i;
			
			Log.d("MyApp", "WeatherElement.java WeatherElement(Context context,ArrayList<Weather> whWeatherArrayList) TAG5");

			LinearLayout linear=new LinearLayout(context);			
			linear.setOrientation(LinearLayout.VERTICAL);
			// Zero width with weight 1 makes the width come wholly from the weight share, not from
			// the content.
			linear.setLayoutParams(new LinearLayout.LayoutParams(
				    0, LayoutParams.WRAP_CONTENT, 1));
			linear.setBackgroundColor(Color.TRANSPARENT);
			// Set again on each pass with the same value, which leaves the final layout unchanged.
			this.setWeightSum(weightRatio);
			this.addView(linear);
			
			Log.d("MyApp", "WeatherElement.java WeatherElement(Context context,ArrayList<Weather> whWeatherArrayList) TAG6");
			
			if(daily){
				
				Log.d("MyApp", "WeatherElement.java WeatherElement(Context context,ArrayList<Weather> whWeatherArrayList) TAG7");

				String date=w.getDayOfTheWeek();

				TextView dateTextView=new TextView(context);
				dateTextView.setText(date);
				dateTextView.setTextColor(Color.WHITE);
				dateTextView.setGravity(Gravity.CENTER);
				dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12*MyApp.getScale());
				dateTextView.setBackgroundColor(Color.TRANSPARENT);
				AGTools.setNiceTypeface(dateTextView);
				linear.addView(dateTextView);
				
				Log.d("MyApp", "WeatherElement.java WeatherElement(Context context,ArrayList<Weather> whWeatherArrayList) TAG8");
				
				Weather firstHourWeather=w.getWhWeatherArrayList().get(0);
				Weather weather;
				// Picks one hour to stand for the whole day: entry 4 when the day has more than
				// four hours, otherwise the last. Example: 8 hours give entry 4, and 3 hours give
				// entry 2. The day's hourly list must not be empty, because get(0) above and
				// size-1 here both need an entry.
				if(w.getWhWeatherArrayList().size()>4){
					weather=w.getWhWeatherArrayList().get(4);
				}
				else{
					int arrayListSize=w.getWhWeatherArrayList().size();
					weather=w.getWhWeatherArrayList().get(arrayListSize-1);
				}
				
				ImageView weatherImageView=new ImageView(context);

				// Decodes the icon sampled for a target of a fifth of the screen width, so 1080
				// pixels give 216 by 216. Hourly icons below use a seventh, which is 154.
				Bitmap bm=ImageDecoder.decodeSampledBitmapFromResource(context.getResources(), getImageForWeatherCode(weather.weatherCode), screenW/5, screenW/5);
				weatherImageView.setImageBitmap(bm);
				weatherImageView.setAdjustViewBounds(true);

				linear.addView(weatherImageView,lp);
				
				LinearLayout minMaxTempLinear=new LinearLayout(context);
				minMaxTempLinear.setOrientation(LinearLayout.HORIZONTAL);
				minMaxTempLinear.setLayoutParams(new LinearLayout.LayoutParams(
					    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				minMaxTempLinear.setGravity(Gravity.CENTER);
				minMaxTempLinear.setBackgroundColor(Color.TRANSPARENT);
				linear.addView(minMaxTempLinear);

				// One params object with weight 1 is shared by both temperature views, so they
				// split the row into two equal halves.
				android.widget.LinearLayout.LayoutParams lparams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1);

				String minTemp=w.getMinTemp();
				TextView minTempTextView=new TextView(context);
				minTempTextView.setText(minTemp);
				minTempTextView.setTextColor(Color.WHITE);
				minTempTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12*MyApp.getScale());
				minTempTextView.setBackgroundColor(Color.TRANSPARENT);
				minTempTextView.setGravity(Gravity.CENTER);
				minTempTextView.setLayoutParams(lparams);
				AGTools.setNiceTypeface(minTempTextView);
				minMaxTempLinear.addView(minTempTextView);

				String maxTemp=w.getMaxTemp();
				TextView maxTempTextView=new TextView(context);
				maxTempTextView.setText(maxTemp);
				// The max temperature gets its own colour, while the min temperature stays white.
				maxTempTextView.setTextColor(Color.parseColor("#FFAF0A"));
				maxTempTextView.setBackgroundColor(Color.TRANSPARENT);
				maxTempTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12*MyApp.getScale());
				maxTempTextView.setLayoutParams(lparams);
				maxTempTextView.setGravity(Gravity.CENTER);
				AGTools.setNiceTypeface(maxTempTextView);
				minMaxTempLinear.addView(maxTempTextView);		

				LinearLayout arrowLinear=new LinearLayout(context);
				arrowLinear.setOrientation(LinearLayout.HORIZONTAL);
				arrowLinear.setLayoutParams(new LinearLayout.LayoutParams(
					    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				arrowLinear.setBackgroundColor(Color.TRANSPARENT);
				arrowLinear.setGravity(Gravity.CENTER);
				linear.addView(arrowLinear);
				
				// Weight 1 on all five slots gives them equal widths.
				android.widget.LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1);

				// Invisible placeholders around the selectable arrow keep it centered
				for(int j=0;j<5;j++){
					    
					if(j!=2){
						ImageView arrowImageView=new ImageView(context);
						arrowImageView.setImageResource(R.drawable.down_arrow);
						arrowImageView.setAdjustViewBounds(true);	
						arrowImageView.setVisibility(INVISIBLE);
						arrowLinear.addView(arrowImageView,lp2);
					}
					if(j==2){
						// Day index i (1 to 5) maps to arrow i-1 (0 to 4), within the five
						// arrows. Each arrow is added to exactly one column, since a view
						// can have only one parent.
						ImageView arrowImageView=this.arrowsImageViewsArrayList.get(i-1);
						arrowImageView.setVisibility(INVISIBLE);
						arrowLinear.addView(arrowImageView,lp2);
					}
				}


				// The whole column is clickable, not just the icon.
				linear.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The order matters: the arrow under the clicked column is shown, the
						// click is tracked, and then the detail view is replaced.
						showArrowForIndex(clickedDayIndex);
						
						// The column's list index goes into the action name, so clicking entry 3
						// logs "opendDetailedWeatherForWeather3".
						AGTools.trackAction("opendDetailedWeatherForWeather"+clickedDayIndex, "0", "0", 0);
						
						opendDetailedWeatherForWeather(w,context);
					}
							
				});
			}
			
			else{				

				// A tiny "-" text view, sized 2 times the scale, sits above the time, and one
				// sized 3 times the scale sits below the temperature.
				TextView spacer2TextView=new TextView(context);
				spacer2TextView.setText("-");
				spacer2TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 2*MyApp.getScale());
				spacer2TextView.setVisibility(1);
				linear.addView(spacer2TextView);

				Log.d("MyApp", "WeatherElement.java WeatherElement(Context context,ArrayList<Weather> whWeatherArrayList) TAG9");

				String hourString=w.getTimeString();
				TextView timeTextView=new TextView(context);
				timeTextView.setText(hourString);
				timeTextView.setTextColor(Color.BLACK);
				timeTextView.setBackgroundColor(Color.TRANSPARENT);
				timeTextView.setGravity(Gravity.CENTER);
				timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12*MyApp.getScale());
				AGTools.setNiceTypeface(timeTextView);
				linear.addView(timeTextView);
				
				ImageView weatherImageView=new ImageView(context);
				// Hourly columns use their own weather code directly, with no representative-hour
				// choice.
				Bitmap bm=ImageDecoder.decodeSampledBitmapFromResource(context.getResources(), getImageForWeatherCode(w.weatherCode), screenW/7, screenW/7);
				weatherImageView.setImageBitmap(bm);
				
				weatherImageView.setAdjustViewBounds(true);
				linear.addView(weatherImageView,lp);

				String temp=w.getTemp();
				TextView tmpTextView=new TextView(context);
				tmpTextView.setText(temp);
				tmpTextView.setTextColor(Color.BLACK);
				tmpTextView.setBackgroundColor(Color.TRANSPARENT);
				tmpTextView.setGravity(Gravity.CENTER);
				tmpTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12*MyApp.getScale());
				AGTools.setNiceTypeface(tmpTextView);
				linear.addView(tmpTextView);

				TextView spacerTextView=new TextView(context);
				spacerTextView.setText("-");
				spacerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 3*MyApp.getScale());
				spacerTextView.setVisibility(1);
				linear.addView(spacerTextView);
			}	
		}
	}
	
	/**
	 * Maps a list index to an arrow by subtracting one, makes that arrow visible and hides the
	 * other four. After a click on entries 1 to 5, exactly one arrow shows.
	 */
	private void showArrowForIndex(int clickedDayIndex){		
		int selectedIndex=clickedDayIndex-1;
		int j=0;
		while(j<5){
			ImageView arrowImageView=this.arrowsImageViewsArrayList.get(j);
			if(j==selectedIndex){
				arrowImageView.setVisibility(VISIBLE);
			}
			else{
				arrowImageView.setVisibility(INVISIBLE);
			}
			++j;
		}	
	}
	
	/**
	 * The detail area is cleared first, and then the clicked day's hourly list is handed to it.
	 */
	private void opendDetailedWeatherForWeather(Weather w,Context context){
		Weather firstWeather=weatherArrayList.get(1);
	
		theFavoriteLinearLayout.cleanDetailedDailyWeatherLinearLayout();
		ArrayList<Weather>whWeatherArrayList=w.getWhWeatherArrayList();
		theFavoriteLinearLayout.displayDetailedWeatherArrayList(whWeatherArrayList);
				
		// FavoritesActivity's rows have no explanation text
		if(theFavoriteLinearLayout.clickDayExplanationTextView!=null)theFavoriteLinearLayout.clickDayExplanationTextView.setVisibility(GONE);
		
		final ScrollView sv=this.theFavoriteLinearLayout.dailyAndHourlyWeatherScrollView;
		// Posting defers the scroll to a later pass of the UI thread's queue, after the views just
		// added have been laid out, so that getBottom reflects the new content.
		sv.post(new Runnable() {
            @Override
            public void run() {
               // The bottom of the scroll view's single child is the end of its content, so this
               // scrolls all the way down.
               sv.scrollTo(0, sv.getChildAt(0).getBottom());
            }
        });
	}
	
	/**
	 * The two arrays are parallel: the code at position k maps to the drawable at position k, so
	 * both must keep the same order when either changes. For example, "n113" sits at index 48, the
	 * first night entry, and yields R.drawable.n113.
	 */
	public int getImageForWeatherCode(String weatherCode){
		String[] indexMeteoArray={"d113","d116","d119","d122","d143","d176","d179","d182","d185","d200","d227","d230","d248","d260","d263","d266","d281","d284","d293","d296","d299","d302","d305","d308","d311","d314","d317","d320","d323","d326","d329","d332","d335","d338","d350","d353","d356","d359","d362","d365","d368","d371","d374","d377","d386","d389","d392","d395","n113","n116","n119","n122","n143","n176","n179","n182","n185","n200","n227","n230","n248","n260","n263","n266","n281","n284","n293","n296","n299","n302","n305","n308","n311","n314","n317","n320","n323","n326","n329","n332","n335","n338","n350","n353","n356","n359","n362","n365","n368","n371","n374","n377","n386","n389","n392","n395"};

		int indexOfWeatherCode=getArrayIndex(indexMeteoArray,weatherCode);
		
		int[] meteoDrawableArray={R.drawable.d113,R.drawable.d116,R.drawable.d119,R.drawable.d122,R.drawable.d143,R.drawable.d176,R.drawable.d179,R.drawable.d182,R.drawable.d185,R.drawable.d200,R.drawable.d227,R.drawable.d230,R.drawable.d248,R.drawable.d260,R.drawable.d263,R.drawable.d266,R.drawable.d281,R.drawable.d284,R.drawable.d293,R.drawable.d296,R.drawable.d299,R.drawable.d302,R.drawable.d305,R.drawable.d308,R.drawable.d311,R.drawable.d314,R.drawable.d317,R.drawable.d320,R.drawable.d323,R.drawable.d326,R.drawable.d329,R.drawable.d332,R.drawable.d335,R.drawable.d338,R.drawable.d350,R.drawable.d353,R.drawable.d356,R.drawable.d359,R.drawable.d362,R.drawable.d365,R.drawable.d368,R.drawable.d371,R.drawable.d374,R.drawable.d377,R.drawable.d386,R.drawable.d389,R.drawable.d392,R.drawable.d395,R.drawable.n113,R.drawable.n116,R.drawable.n119,R.drawable.n122,R.drawable.n143,R.drawable.n176,R.drawable.n179,R.drawable.n182,R.drawable.n185,R.drawable.n200,R.drawable.n227,R.drawable.n230,R.drawable.n248,R.drawable.n260,R.drawable.n263,R.drawable.n266,R.drawable.n281,R.drawable.n284,R.drawable.n293,R.drawable.n296,R.drawable.n299,R.drawable.n302,R.drawable.n305,R.drawable.n308,R.drawable.n311,R.drawable.n314,R.drawable.n317,R.drawable.n320,R.drawable.n323,R.drawable.n326,R.drawable.n329,R.drawable.n332,R.drawable.n335,R.drawable.n338,R.drawable.n350,R.drawable.n353,R.drawable.n356,R.drawable.n359,R.drawable.n362,R.drawable.n365,R.drawable.n368,R.drawable.n371,R.drawable.n374,R.drawable.n377,R.drawable.n386,R.drawable.n389,R.drawable.n392,R.drawable.n395};

		int image;
		// An unknown code falls back to the drawable at index 1 rather than failing.
		if(indexOfWeatherCode==-1){
			image=meteoDrawableArray[1];
		}
		else{
			image=meteoDrawableArray[indexOfWeatherCode];
		}
		return image;
	}
	
	/**
	 * A linear search that returns the position of the first equal string, or -1 when none
	 * matches. weatherCode must be non-null, because equals is called on it.
	 */
	public int getArrayIndex(String[] indexMeteoArray,String weatherCode){
		int u=0;
		int index=-1;
		while(u<indexMeteoArray.length){
			if(weatherCode.equals(indexMeteoArray[u])){
				index=u;
				// Pushing u to the array length, followed by the increment below, ends the loop
				// right after the first match.
				u=indexMeteoArray.length;
			}
			u++;
		}
		return index;
	}

	/**
	 * Only logs at finalization; the finally block makes sure super.finalize runs even when the
	 * catch block rethrows.
	 */
	@Override
	protected void finalize() throws Throwable{
		try{
			Log.d("MyApp", "WeatherElement finalize try");
			
		}
		catch(Throwable t){
			Log.d("MyApp", "WeatherElement finalize catch");
			throw t;
		}
		finally{
			Log.d("MyApp", "WeatherElement finalize finally");
			super.finalize();
		}
	}
}
