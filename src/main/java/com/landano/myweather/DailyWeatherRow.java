/*
 * Builds a horizontal strip with one column per day of a forecast list, skipping the list's first
 * entry, and wires each column to the DataLayout that owns it. Each column stacks a day label, an
 * icon for a representative hour, a min/max temperature pair and a hidden selection arrow. The
 * views are kept in parallel lists, so index i-1 always holds the column for forecast entry i.
 * Tapping a column highlights it through showArrowForIndex, replaces the DataLayout's hourly row
 * with that day's hours and scrolls the hourly and daily strips. The constructor already selects
 * the column for entry 1 and calls into the DataLayout, so the DataLayout must have run init
 * first.
 */
package com.landano.myweather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class DailyWeatherRow extends WeatherRow {
	/**
	 * Read once at construction; weather icons are requested at a fifth of this width.
	 */
	private int screenW = MyApp.screenW;
	/**
	 * Daily forecasts: entry 0 is never shown, and entries 1 onward each get a column. Each
	 * entry's whWeatherArrayList holds that day's hourly forecasts.
	 */
	private ArrayList<Weather> weatherArrayList;
	/**
	 * Five parallel lists of per-column views, each of size weatherArrayList.size()-1 and indexed
	 * by column, so showArrowForIndex can restyle one column's views together.
	 */
	private ArrayList<ImageView> arrowsImageViewsArrayList;
	private ArrayList<TextView> dayTextViewArrayList;
	private ArrayList<ImageView> weatherImageViewArrayList;
    private ArrayList<TextView> minTempTextViewArrayList;
    private ArrayList<TextView> maxTempTextViewArrayList;
	public ArrayList<LinearLayout> linearsArrayList;

	public DailyWeatherRow(DataLayout dataLayout ,Context context, ArrayList<Weather> theWeatherArrayList) {
		super(context, dataLayout);
		weatherArrayList = theWeatherArrayList;
		AGTools.logd("MyApp","WeatherElement.java WeatherElement(Context context,ArrayList<Weather> whWeatherArrayList)");

		this.setOrientation(LinearLayout.HORIZONTAL);

		AGTools.logd("MyApp","WeatherElement.java WeatherElement(Context context,ArrayList<Weather> whWeatherArrayList) TAG1");

		arrowsImageViewsArrayList = new ArrayList<ImageView>();

		dayTextViewArrayList = new ArrayList<TextView>();

		weatherImageViewArrayList = new ArrayList<ImageView>();

		minTempTextViewArrayList = new ArrayList<TextView>();

		maxTempTextViewArrayList = new ArrayList<TextView>();

		// Creates every column's views up front. The bound size()-1 matches the later loop that
		// starts at 1, and an empty or one-entry list yields no columns at all.
		for(int i=0;i   <weatherArrayList.size()-1;i++){
			ImageView arrowImageView = new ImageView(context);
			arrowImageView.setImageResource(R.drawable.arrow2);
			arrowImageView.setVisibility(View.INVISIBLE);
			arrowsImageViewsArrayList.add(arrowImageView);
			TextView dayTextView = new TextView(context);
			dayTextViewArrayList.add(dayTextView);
			ImageView weatherImageView = new ImageView(context);
			weatherImageViewArrayList.add(weatherImageView);
			TextView minTempTextView = new TextView(context);
			minTempTextViewArrayList.add(minTempTextView);
			TextView maxTempTextView = new TextView(context);
			maxTempTextViewArrayList.add(maxTempTextView);

		}

		linearsArrayList = new ArrayList<LinearLayout>();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		AGTools.logd("MyApp","WeatherElement.java WeatherElement(Context context,ArrayList<Weather> whWeatherArrayList) TAG3");

		//display the array back
		for(int i=1;i<weatherArrayList.size();i++){
			AGTools.logd("MyApp","WeatherElement.java WeatherElement(Context context,ArrayList<Weather> whWeatherArrayList) TAG4");
			final Weather w = weatherArrayList.get(i);

			//pour pouvoir utiliser la valeur dans le onClickListener sans avoir ujne erreur d'indice overflowß
			final int  clickedIndex = i;

			AGTools.logd("MyApp","WeatherElement.java WeatherElement(Context context,ArrayList<Weather> whWeatherArrayList) TAG5");

			LinearLayout linear = new LinearLayout(context);
			linear.setOrientation(LinearLayout.VERTICAL);
			// Zero width with weight 1 makes the columns share the strip's width equally.
			linear.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
			linear.setBackgroundColor(Color.TRANSPARENT);
			addView(linear);

			AGTools.logd("MyApp","WeatherElement.java WeatherElement(Context context,ArrayList<Weather> whWeatherArrayList) TAG6");

			AGTools.logd("MyApp","WeatherElement.java WeatherElement(Context context,ArrayList<Weather> whWeatherArrayList) TAG7");

			String date = w.dayOfTheWeek;
			//the views lists start at index 0 while the displayed days start at index 1
			TextView dateTextView = dayTextViewArrayList.get(i-1);
			dateTextView.setText(date);
            dateTextView.setTextColor(Color.WHITE);
			dateTextView.setGravity(Gravity.CENTER);
			dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.0f * MyApp.scale);
			dateTextView.setBackgroundColor(Color.TRANSPARENT);
			AGTools.setNiceTypeface(dateTextView);
			linear.addView(dateTextView);

			AGTools.logd("MyApp","WeatherElement.java WeatherElement(Context context,ArrayList<Weather> whWeatherArrayList) TAG8");

			// Picks which hourly entry supplies the icon: the 12 o'clock entry when the day starts
			// before noon, otherwise the first.
			int representativeWeatherIndex = getRepresentativeWeatherIndexForDayI(w);

			Weather middayWeather = w.whWeatherArrayList.get(representativeWeatherIndex);

			ImageView weatherImageView = weatherImageViewArrayList.get(i-1);

			// The icon is requested at a fifth of the screen width, e.g. 216 px on a 1080 px
			// screen.
			Bitmap bm = WeatherRowTools.getBitmapForWeatherCode(context, middayWeather.weatherCode, screenW/5);

			weatherImageView.setImageBitmap(bm);

			linear.addView(weatherImageView,lp);


			//linear layout for min and max temp
			final LinearLayout minMaxTempLinear = new LinearLayout(context);
			minMaxTempLinear.setOrientation(LinearLayout.HORIZONTAL);
			minMaxTempLinear.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			minMaxTempLinear.setGravity(Gravity.CENTER);
			minMaxTempLinear.setBackgroundColor(Color.TRANSPARENT);
			linear.addView(minMaxTempLinear);

			// Shared by both temperature views, so with equal weight 1 the minimum and the maximum
			// each take half of the row.
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);


			String minTemp = w.getMinTemp();
			TextView minTempTextView = minTempTextViewArrayList.get(i-1);
			minTempTextView.setText(minTemp);
            minTempTextView.setTextColor(Color.WHITE);
			// The minimum scales its 20 px base by Resizer.getScale(context), while the day and
			// maximum labels use MyApp.scale.
			minTempTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.0f * Resizer.getScale(context));
			minTempTextView.setBackgroundColor(Color.TRANSPARENT);
			minTempTextView.setGravity(Gravity.CENTER);
			minTempTextView.setLayoutParams(lparams);
			AGTools.setNiceTypeface(minTempTextView);
			minMaxTempLinear.addView(minTempTextView);

			String maxTemp = w.getMaxTemp();
			TextView maxTempTextView = maxTempTextViewArrayList.get(i-1);
			maxTempTextView.setText(maxTemp);
			maxTempTextView.setTextColor(Color.parseColor("#EBDF1D"));
			maxTempTextView.setBackgroundColor(Color.TRANSPARENT);
			maxTempTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.0f * MyApp.scale);
			maxTempTextView.setLayoutParams(lparams);
			maxTempTextView.setGravity(Gravity.CENTER);
			AGTools.setNiceTypeface(maxTempTextView);
			minMaxTempLinear.addView(maxTempTextView);

			//block for arrow
			LinearLayout arrowLinear = new LinearLayout(context);
			arrowLinear.setOrientation(LinearLayout.HORIZONTAL);
			arrowLinear.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			arrowLinear.setGravity(Gravity.CENTER);
			linear.addView(arrowLinear);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);


			//code pour ajouter les images
			ImageView arrowImageView = arrowsImageViewsArrayList.get(i-1);
			arrowImageView.setVisibility(View.INVISIBLE);
			// With adjustViewBounds, the arrow keeps its aspect ratio when it is capped at a fifth
			// of the screen width.
			arrowImageView.setAdjustViewBounds(true);
			arrowImageView.setMaxWidth(MyApp.screenW/5);
			arrowLinear.addView(arrowImageView,lp2);

			linear.setOnClickListener(new View.OnClickListener() {  
				public void onClick(View container) {
					showArrowForIndex(clickedIndex);

					AGTools.trackAction("opendDetailedWeatherForWeather"+clickedIndex,"0","0",0);


					// A later day needs its noon, entry 6; today's list holds only the hours still
					// to come, however few, and shows its first.
					if(w != null && w.whWeatherArrayList != null && w.whWeatherArrayList.size() > (clickedIndex == 1 ? 0 : 6)){

						//je prends celui à midi, car c'est l'élément 6 dans le tableau ou premier
						//si c'est le premier jour
						Weather highlightedW = w.whWeatherArrayList.get(clickedIndex == 1 ? 0 : 6);

						// For a later day with only 5 hourly entries the check above fails, so
						// only the highlight and the tracking call happen. With 8 entries, entry 6
						// reaches this call.
						updateCurrentConditionsWithWeatherObject(highlightedW);
						opendDetailedWeatherForWeather(w);

						// Later days scroll the hourly strip to column 4 and nudge the daily
						// strip. The first shown day resets the hourly strip to its start.
						if(clickedIndex > 1){
							showBorderForIndex(6);
							dataLayout.scrollToIndex(4);
							dataLayout.smallScrollOnDailyScrollView();
						}
						else{//cas du demain, car clickIndex =1
							showBorderForIndex(0);
							dataLayout.scrollToIndex(0);
						}
					}

				}  
			});  


			// Preselects the first shown day without the click's current-conditions update or
			// scrolling, so the hourly row is filled as soon as the strip is built.
			if(clickedIndex==1){
				showArrowForIndex(1);
				opendDetailedWeatherForWeather(w);
				showBorderForIndex(0);
			}
		}
	}


	/**
	 * Returns the index of the 12 o'clock entry when the first hourly entry is before 12, and 0
	 * otherwise. For example, times 9,12,15 give 1, times 15,18 give 0, and 9,15 with no 12 also
	 * give 0. The hourly list must be non-null and non-empty, because get(0) runs unconditionally.
	 */
	private int getRepresentativeWeatherIndexForDayI(Weather aDailyWeather){

		int retVal=0;

		ArrayList<Weather> whWeatherArrayList = aDailyWeather.whWeatherArrayList;
		Weather firstWeather = whWeatherArrayList.get(0);

		//if the day starts before midday, take the weather at 12
		if(firstWeather.time<12)  {

			for (int i = 0; i< whWeatherArrayList.size(); i++) {
				Weather weather = whWeatherArrayList.get(i);
				if(weather.time == 12){
					return i;
				}
			}
		}

		return retVal;
	}


	/**
	 * Converts a day index of weatherArrayList into a column index. The matching column gets a
	 * visible arrow and translucent white backgrounds, and every other column is cleared, so an
	 * out-of-range index clears all columns.
	 */
	private void showArrowForIndex(int clickedDayIndex){

		int i = clickedDayIndex-1;

		for(int index=0;index<arrowsImageViewsArrayList.size();index++){

			ImageView arrow = arrowsImageViewsArrayList.get(index);
			TextView dayTextView = dayTextViewArrayList.get(index);
			ImageView weatherImageView = weatherImageViewArrayList.get(index);
			TextView minTempTextView = minTempTextViewArrayList.get(index);
			TextView maxTempTextView = maxTempTextViewArrayList.get(index);

			if(index == i){
				arrow.setVisibility(View.VISIBLE);

				setBackgroundToWhite(dayTextView);
				setBackgroundToWhite(weatherImageView);
				setBackgroundToWhite(minTempTextView);
				setBackgroundToWhite(maxTempTextView);
			}
			else{
				arrow.setVisibility(View.INVISIBLE);

				setBackgroundToTransparent(dayTextView);
				setBackgroundToTransparent(weatherImageView);
				setBackgroundToTransparent(minTempTextView);
				setBackgroundToTransparent(maxTempTextView);
			}
		}
	}

	/**
	 * Alpha 104 of 255 leaves the white at roughly 41% opacity over whatever lies behind.
	 */
	private void setBackgroundToWhite(View view){
		view.setBackgroundColor(Color.WHITE);
		view.getBackground().setAlpha(104);
	}

	/**
	 * The color's own alpha is zero, so applying 104 keeps the drawable fully clear.
	 */
	private void setBackgroundToTransparent(View view){
		view.setBackgroundColor(Color.TRANSPARENT);
		view.getBackground().setAlpha(104);
	}
	

	/**
	 * Removes the previous hourly row and spacer first, because displayDetailedWeatherArrayList
	 * only appends. It then scrolls the outer vertical view to its end and calls
	 * AlertsManager.showNotifAlert.
	 */
	private void opendDetailedWeatherForWeather(Weather w){

		dataLayout.cleanHourlyWeatherRow();

		ArrayList<Weather>whWeatherArrayList = w.whWeatherArrayList;

		dataLayout.displayDetailedWeatherArrayList(whWeatherArrayList);

		scrollDetailedView();

		AlertsManager.showNotifAlert();

	}

	/**
	 * Posting defers the scroll until after the pending layout pass, so getBottom reflects the
	 * newly added hourly row. ScrollView clamps a target past its end.
	 */
	private void scrollDetailedView(){
		final ScrollView sv = dataLayout.dailyAndHourlyWeatherScrollView;
		sv.post(new Runnable() 
		{
			public void run() {
				sv.scrollTo(0,sv.getChildAt(0).getBottom());
			}
		});
	}

}
