/*
 * A LinearLayout that forwards a chosen hourly Weather to the current-conditions view of a shared
 * DataLayout and highlights the matching cell of the hourly row.
 */
package com.landano.myweather;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class WeatherRow extends LinearLayout {

    public Context context;
    public DataLayout dataLayout;


    /**
     * Leaves dataLayout null, so the update and border methods need the two-argument constructor.
     */
    public WeatherRow(Context context) {
        super(context);
    }

    public WeatherRow(Context context,DataLayout _dataLayout){
        super(context);
        dataLayout=_dataLayout;
    }

    public void updateCurrentConditionsWithWeatherObject(Weather w){
        CurrentConditionsView currentConditionsViewToDisplay=dataLayout.currentConditionsView;
        currentConditionsViewToDisplay.updateCurrentConditionsWithWeatherObject(w);
        // The date sentence comes from the weather's parent daily object.
        currentConditionsViewToDisplay.updateViewWithDateAndLocalTime(w.getParentDailyWeather().sentenceDate,w.timeString,null);
    }

    public void showBorderForIndex(int clickedIndex) {
        ArrayList<LinearLayout>alinearsArrayList=dataLayout.hourlyWeatherRow.linearsArrayList;
        for(int index=0;index<alinearsArrayList.size();index++){
            Drawable borderDrawable=null;
            LinearLayout linear=alinearsArrayList.get(index);
            // Only clickedIndex gets the border. Every other cell is cleared with a null
            // background, so an index out of range clears all of them.
            if(index==clickedIndex){
                borderDrawable=getResources().getDrawable(R.drawable.customborder);
            }
            // setBackground exists only from API 16, hence the older call for earlier versions.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                linear.setBackgroundDrawable(borderDrawable);
            }else {
                linear.setBackground(borderDrawable);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
