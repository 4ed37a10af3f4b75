/*
 * Builds a horizontal strip of fixed-width columns, one per hourly Weather, each stacking a time
 * label, a weather icon and a temperature label. The constructor keeps the columns in
 * linearsArrayList in list order, so index i of that list matches entry i of the weather list. The
 * click handler relies on this when it passes its index to showBorderForIndex and its entry to
 * updateCurrentConditionsWithWeatherObject, both from the superclass.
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
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Horizontal row with one column per hourly entry (time, icon, temperature), each one fifth of
 * the screen wide, as DataLayout.scrollToIndex expects. A tap on a column shows that hour in the
 * current conditions and borders the column.
 */
public class HourlyWeatherRow extends WeatherRow {
	/**
	 * Copied when the row is created, so a later change to MyApp.screenW does not resize this row.
	 */
	private int screenW = MyApp.screenW;
	private ArrayList<Weather> weatherArrayList;
	/**
	 * Columns in the same order as weatherArrayList, one per entry.
	 */
	public ArrayList<LinearLayout> linearsArrayList;

	public HourlyWeatherRow(DataLayout dataLayout, Context context, ArrayList<Weather> theWeatherArrayList) {
		super(context, dataLayout);
		// A null list is treated as empty, which gives a row with no columns.
		weatherArrayList = (theWeatherArrayList != null) ? theWeatherArrayList : new ArrayList<Weather>();
		AGTools.logd("MyApp", "HourlyWeatherRow(DataLayout, Context, ArrayList<Weather>) size=" + weatherArrayList.size());

		this.setOrientation(LinearLayout.HORIZONTAL);

		linearsArrayList = new ArrayList<LinearLayout>();
		// For example, screenW 1080 gives 216-pixel columns and 154-pixel icons; Math.max keeps
		// both at least 1 when screenW is 0 or very small.
		int columnWidth = Math.max(1, screenW / 5);
		int iconSize = Math.max(1, screenW / 7);

		for (int i = 0; i < weatherArrayList.size(); i++) {
			final Weather w = weatherArrayList.get(i);
			// the index of the column, used by the click listener
			final int clickedIndex = i;

			LinearLayout linear = new LinearLayout(context);
			linear.setOrientation(LinearLayout.VERTICAL);
			linear.setGravity(Gravity.CENTER_HORIZONTAL);
			linear.setLayoutParams(new LayoutParams(columnWidth, LayoutParams.WRAP_CONTENT));
			linear.setBackgroundColor(Color.TRANSPARENT);
			// The column goes into the row and into linearsArrayList in the same step, so the two
			// stay aligned by index.
			addView(linear);
			linearsArrayList.add(linear);

			// time of the entry, already in the user's time format (TimeDateTools)
			addLabel(context, linear, w.timeString, 16.0f);

			ImageView weatherImageView = new ImageView(context);
			Bitmap bm = WeatherRowTools.getBitmapForWeatherCode(context, w.weatherCode, iconSize);
			weatherImageView.setImageBitmap(bm);
			// adjustViewBounds lets the view keep the bitmap's aspect ratio inside its
			// wrap-content size.
			weatherImageView.setAdjustViewBounds(true);
			linear.addView(weatherImageView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			addLabel(context, linear, w.getTemp(), 18.0f);

			// Each listener captures its own w and clickedIndex, so a column reports the entry it
			// was built from. The border is drawn before the current conditions are updated.
			linear.setOnClickListener(new View.OnClickListener() {
				public void onClick(View container) {
					AGTools.trackAction("HourlyWeatherRow", "clickOnHour", "" + clickedIndex, 0);
					showBorderForIndex(clickedIndex);
					updateCurrentConditionsWithWeatherObject(w);
				}
			});
		}
	}

	/**
	 * Adds one centred white label that fills the column's width.
	 */
	private static void addLabel(Context context, LinearLayout column, String text, float size) {
		TextView label = new TextView(context);
		label.setText(text);
		label.setTextColor(Color.WHITE);
		label.setGravity(Gravity.CENTER);
		// The size is in raw pixels: the nominal size times MyApp.scale. For example, 16 at scale
		// 2.25 gives 36 px.
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * MyApp.scale);
		label.setBackgroundColor(Color.TRANSPARENT);
		AGTools.setNiceTypeface(label);
		column.addView(label, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
