/*
 * Parses one day of forecast JSON into a daily Weather object that owns a list of per-hour Weather
 * children, and formats the stored values for display. initWithdayIweatherJSONObject reads
 * astronomy first so that sunrise and sunset, turned into decimal hours, are ready when each
 * hourly entry's numeric weather code gets its "d" or "n" prefix. Each child points back to its
 * daily object through parentDailyWeather. The display getters read the unit settings in MyApp on
 * every call, so the same object renders differently after those settings change.
 */
package com.landano.myweather;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Weather implements Cloneable {
	/**
	 * weatherCode holds either a plain number such as "116" or the same number prefixed with "d"
	 * or "n" once day or night has been decided.
	 */
	String weatherCode,weatherDescription;
	private String winddir16Point;
	Drawable weatherDrawable;
	public String timeString;
	/**
	 * time, sunriseDouble and sunsetDouble are decimal hours, e.g. 19:17 is stored as about
	 * 19.283; a sunrise or sunset of 0 means it was not parsed.
	 */
	double windspeedKmph,windspeedMiles,humidity,cloudCover,precipMM,tempF,tempC,winddirDegree,pressure,visibility,time,maxtempC,maxtempF,mintempC,mintempF,sunriseDouble,sunsetDouble;
	String sunrise;
	String sunset;
	String sunrise24h;
	String sunset24h;
	String date, dayOfTheWeek, sentenceDate; // ex: 2013-07-13   Saturday   Saturday 13th of July 2013
	boolean isNight;
	int dayIndex;
	public LocationObject locationObject;
	/**
	 * Null until initWithdayIweatherJSONObject sees an "hourly" or "observation_time" key; then it
	 * is rebuilt from scratch.
	 */
	public ArrayList<Weather> whWeatherArrayList;
	public String windSpeedToDisplayString;
	private String moonrise;
	private String moonset;
	    
	private String currentIconName;
	/**
	 * Set only on the hourly children built in initWithdayIweatherJSONObject, so it stays null on
	 * the daily object itself.
	 */
	private Weather parentDailyWeather;

	public Weather() {
		AGTools.logd("MyApp","Weather()");
	}

	public Weather(LocationObject aLocationObject) {
		AGTools.logd("MyApp","Weather()");
		locationObject = aLocationObject;
	}

	/**
	 * Any key that is absent leaves its field untouched. A key whose value has the wrong type
	 * makes the getter throw JSONException, which leaves the object partly filled.
	 */
	public void initWithdayIweatherJSONObject (JSONObject dayIweatherJSONObject, int _dayIndex) throws JSONException{
		AGTools.logd("MyApp","Weather.java initWithdayIweatherJSONObject(JSONObject dayIweatherJSONObject)");
		
        //  Begin :: Parsing Astronomy
		this.dayIndex = _dayIndex;
		
        // Astronomy must be parsed before the hourly loop, because the loop reads sunriseDouble
        // and sunsetDouble to choose each day or night code.
        if (dayIweatherJSONObject.has("astronomy")) {
            JSONArray astronomyJSONArray = dayIweatherJSONObject.getJSONArray("astronomy");
            if (astronomyJSONArray.length()>0) {
                // Only the first astronomy entry is read.
                JSONObject astronomyJSONObject = astronomyJSONArray.getJSONObject(0); 
                if (astronomyJSONObject.has("moonrise"))
                    moonrise = astronomyJSONObject.getString("moonrise");
                if (astronomyJSONObject.has("moonset"))
                    moonset = astronomyJSONObject.getString("moonset");

                if (astronomyJSONObject.has("sunrise")) {
                    sunrise = astronomyJSONObject.getString("sunrise");
                    sunriseDouble = convertTimeStringToDouble(sunrise);
                    sunrise24h = convertTimeDoubleToTime24h(sunriseDouble);  // 05:31
                }
                if (astronomyJSONObject.has("sunset")) {					
                    sunset = astronomyJSONObject.getString("sunset");
                    sunsetDouble = convertTimeStringToDouble(sunset);
                    sunset24h = convertTimeDoubleToTime24h(sunsetDouble);  // 19:17
                }
            }
        }  
        //  End :: Parsing Astronomy

        if (dayIweatherJSONObject.has("date")) { // ex: 2013-07-05
            date = dayIweatherJSONObject.getString("date");
        }
        // Without a "date" key, dayOfTheWeek and sentenceDate stay null.
        if (date != null)
        	dayOfTheWeek = TimeDateTools.determineDayOfTheWeekForDate(date);
        if (date != null)
        	sentenceDate = TimeDateTools.getFullSentenceDateInUserLanguageForDate(date);

        if (dayIweatherJSONObject.has("maxtempC")) {
        	maxtempC = dayIweatherJSONObject.getDouble("maxtempC");
        }
        if (dayIweatherJSONObject.has("maxtempF")) {
        	maxtempF = dayIweatherJSONObject.getDouble("maxtempF");
        }
        if (dayIweatherJSONObject.has("mintempC")) {
        	mintempC = dayIweatherJSONObject.getDouble("mintempC");
        }
        if (dayIweatherJSONObject.has("mintempF")) {
        	mintempF = dayIweatherJSONObject.getDouble("mintempF");
        }
        
    	// Begin :: iweatherJSONObject related to "hourly" forecast
        if (dayIweatherJSONObject.has("hourly") || dayIweatherJSONObject.has("observation_time")) {	// when it's the current condition it contains "observation_time"
            // A current-condition object is treated as a single hourly entry. If it also carries
            // "hourly", that array replaces the one-element array built here.
            JSONArray hourlyWeatherJSONArray = new JSONArray();
            if (dayIweatherJSONObject.has("observation_time")) {  // current condition
            	hourlyWeatherJSONArray.put(dayIweatherJSONObject);
            }
            if (dayIweatherJSONObject.has("hourly")) {
                hourlyWeatherJSONArray = dayIweatherJSONObject.getJSONArray("hourly");
            }
            
            whWeatherArrayList = new ArrayList<Weather>();
            
            for (int j=0; j<hourlyWeatherJSONArray.length(); j++) {
                JSONObject hourJweatherJSONObject = hourlyWeatherJSONArray.getJSONObject(j);
                
                // These defaults apply to keys missing from an entry: humidity 50, visibility 10,
                // weather code 116, everything else 0.
                double hourlyCloudCover = 0, hourlyHumidity = 50, hourlyPrecipMM = 0, hourlyPressure = 0, hourlyTempC = 0, hourlyTempF = 0, hourlyTime = 0, hourlyVisibility = 10;
                int hourlyWeatherCode = 116;
    			
                if (hourJweatherJSONObject.has("cloudcover"))
                    hourlyCloudCover = hourJweatherJSONObject.getDouble("cloudcover");
                if (hourJweatherJSONObject.has("humidity"))
                    hourlyHumidity = hourJweatherJSONObject.getDouble("humidity");
                if (hourJweatherJSONObject.has("precipMM"))
                    hourlyPrecipMM = hourJweatherJSONObject.getDouble("precipMM");
                if (hourJweatherJSONObject.has("pressure"))
                    hourlyPressure = hourJweatherJSONObject.getDouble("pressure");
                if (hourJweatherJSONObject.has("tempC"))
                    hourlyTempC = hourJweatherJSONObject.getDouble("tempC");
                // The current-condition spelling "temp_C" is checked after "tempC", so it wins
                // when both are present; the same holds for "temp_F".
                if (hourJweatherJSONObject.has("temp_C"))
                    hourlyTempC = hourJweatherJSONObject.getDouble("temp_C");
                if (hourJweatherJSONObject.has("tempF"))
                    hourlyTempF = hourJweatherJSONObject.getDouble("tempF");
                if (hourJweatherJSONObject.has("temp_F"))
                    hourlyTempF = hourJweatherJSONObject.getDouble("temp_F");
                
                if (hourJweatherJSONObject.has("time"))
                	hourlyTime = hourJweatherJSONObject.getDouble("time")/100;
                // Clock time becomes decimal hours: "10:01 AM" gives 10 + 1/60 ≈ 10.017, "2:15 PM"
                // gives 14.25. "12:30 PM" stays 12.5 because only hours below 12 get +12, and
                // "12:30 AM" gives 0.5.
                if (hourJweatherJSONObject.has("observation_time")) {  // ex: 10:01 AM
                	String hourlyTimeString = hourJweatherJSONObject.getString("observation_time");
                	String [] ar = hourlyTimeString.split("[:]");
                	hourlyTime = Double.parseDouble(ar[0]);
                	if (hourlyTimeString.contains("PM") && hourlyTime<12)
                		hourlyTime+=12;
                	if (hourlyTimeString.contains("AM") && hourlyTime==12)
                		hourlyTime=0;
                	double mins = 0;
                	// The minutes are the text between the colon and the next space: "10:01 AM"
                	// gives "01 AM", then "01", then 1.
                	if (ar.length>1) mins = Double.parseDouble(ar[1].split("[ ]")[0]);
                	hourlyTime += mins/60;
                }
    			
                if (hourJweatherJSONObject.has("visibility"))
                    hourlyVisibility = hourJweatherJSONObject.getDouble("visibility");
                if (hourJweatherJSONObject.has("weatherCode"))			
                    hourlyWeatherCode = hourJweatherJSONObject.getInt("weatherCode");
    			
    			String hourlyWeatherCodeString = ""+hourlyWeatherCode;
    			// The d/n prefix is applied only when both sunrise and sunset were parsed.
    			// Otherwise the code stays a bare number string such as "116".
    			if (sunriseDouble != 0 && sunsetDouble != 0)
    				hourlyWeatherCodeString = determineHourlyWeatherCodeString(hourlyWeatherCode, hourlyTime, sunriseDouble, sunsetDouble);
                else
                	Log.d("MyApp","sunriseDouble == 0 && sunsetDouble == 0");
                	
    			String hourlyWeatherDescription = "";
                if (hourJweatherJSONObject.has("weatherDesc")) {
                    JSONArray currentWeatherDescriptionJSONArray = hourJweatherJSONObject.getJSONArray("weatherDesc");
                    JSONObject currentWeatherDescriptionJSONObject = new JSONObject();
                    // Only the first weatherDesc entry is used. The localized description under
                    // "lang_" plus MyApp.userLanguage replaces it, but only when that first entry
                    // had a "value".
                    if (currentWeatherDescriptionJSONArray.length()>0)
                        currentWeatherDescriptionJSONObject = currentWeatherDescriptionJSONArray.getJSONObject(0);	// first description only
                    if (currentWeatherDescriptionJSONObject.has("value")) {
                        hourlyWeatherDescription = currentWeatherDescriptionJSONObject.getString("value");
                        
                        String languageWeatherDescKey = "lang_"+MyApp.userLanguage;
                        if (hourJweatherJSONObject.has(languageWeatherDescKey)) {
                            JSONArray aJSONArray = hourJweatherJSONObject.getJSONArray(languageWeatherDescKey);
                            if (aJSONArray!=null && aJSONArray.length()>0) {
                                JSONObject aJSONObject = aJSONArray.getJSONObject(0);
                                if (aJSONObject.has("value"))
                                    hourlyWeatherDescription = aJSONObject.getString("value");
                            }
                        }
                    }
                }
    			
    			// "NNN" is kept when an entry has no wind direction.
    			String hourlyWinddir16Point = "NNN";
                if (hourJweatherJSONObject.has("winddir16Point"))
                    hourlyWinddir16Point = hourJweatherJSONObject.getString("winddir16Point");
    			
    			double hourlyWinddirDegree = 0, hourlyWindspeedKmph = 0, hourlyWindspeedMiles = 0;
                if (hourJweatherJSONObject.has("winddirDegree"))
                    hourlyWinddirDegree = hourJweatherJSONObject.getDouble("winddirDegree");
                if (hourJweatherJSONObject.has("windspeedKmph"))
                    hourlyWindspeedKmph = hourJweatherJSONObject.getDouble("windspeedKmph");            
                if (hourJweatherJSONObject.has("windspeedMiles"))
                    hourlyWindspeedMiles = hourJweatherJSONObject.getDouble("windspeedMiles");
    			
    			// Children are built without a location object; they reach daily data through
    			// parentDailyWeather.
    			Weather tempWH = new Weather();
                tempWH.cloudCover = hourlyCloudCover;
                tempWH.humidity = hourlyHumidity;
                tempWH.precipMM = hourlyPrecipMM;
                tempWH.pressure = hourlyPressure;
                tempWH.tempC = hourlyTempC;
                tempWH.tempF = hourlyTempF;
                // Hourly times are formatted with truncated set to false.
                tempWH.setTimeTruncatedOrNot(hourlyTime,false);
                tempWH.visibility = hourlyVisibility;
                tempWH.weatherCode = hourlyWeatherCodeString;
                tempWH.weatherDescription = hourlyWeatherDescription;
                tempWH.winddir16Point = hourlyWinddir16Point;
                tempWH.winddirDegree = hourlyWinddirDegree;
                tempWH.windspeedKmph = hourlyWindspeedKmph;
                tempWH.windspeedMiles = hourlyWindspeedMiles;
                tempWH.parentDailyWeather = this;
                
                whWeatherArrayList.add(tempWH);
    		}
    	}
    	// End :: iweatherJSONObject related to "hourly" forecast
	}
	
    /**
     * Minutes are rounded: 5.5 gives "05:30". Single digits get a leading zero.
     */
    private String convertTimeDoubleToTime24h(double timeDouble) {
    	// Rounding the total minutes before splitting prevents a result like "05:60". For example,
    	// 5.999 gives 359.94 minutes, which rounds to 360 and becomes "06:00", and 19.2833 gives
    	// 1157 minutes, which becomes "19:17".
    	int hours = (int) Math.round(timeDouble * 60) / 60;
		int minutes = (int) Math.round(timeDouble * 60) % 60;
		String addZero = "";
		if (hours<10) addZero = "0";
		String addZeroOnMinutes = "";
		if (minutes<10) addZeroOnMinutes = "0";
		
		return addZero+hours+":"+addZeroOnMinutes+minutes;
	}


	/**
	 * The comparisons are strict, so a time exactly at sunrise or sunset counts as night. With
	 * sunrise 5.5 and sunset 19.3, code 116 at 14.0 gives "d116" and at 21.0 gives "n116". If both
	 * bounds are 0, the bare number is returned.
	 */
	public static String determineHourlyWeatherCodeString(int hourlyWeatherCode, double theTime, double aSunriseDouble, double aSunsetDouble) { // determineHourlyWeatherCodeString see if the forecast is before sunrise or after sunset so that night icon gets displayed    		
		AGTools.logd("MyApp","determineHourlyWeatherCodeString "+ hourlyWeatherCode +" "+theTime+" "+aSunriseDouble+" "+ aSunsetDouble);
		String codeString = hourlyWeatherCode+"";
		
		if (aSunriseDouble != 0 || aSunsetDouble != 0) {
			if (theTime < aSunsetDouble && theTime > aSunriseDouble)
				codeString = "d"+hourlyWeatherCode;
			else 
				codeString = "n"+hourlyWeatherCode;
		}
		return codeString;
	}

	/**
	 * Codes that already contain "n" or "d" are left alone. Otherwise the code must parse as an
	 * integer, or Integer.parseInt throws NumberFormatException; a null weatherCode throws
	 * NullPointerException.
	 */
	public void determineHourlyWeatherCodeString() { // determineHourlyWeatherCodeString see if the forecast is before sunrise or after sunset so that night icon gets displayed    		 
		if (weatherCode.contains("n") || weatherCode.contains("d"))
			return;
		weatherCode = determineHourlyWeatherCodeString(Integer.parseInt(weatherCode), time, sunriseDouble, sunsetDouble);
	}


    /**
     * Turns a clock string into decimal hours: "6:40 PM" becomes 18 + 40/60 ≈ 18.667, and "12:15
     * AM" becomes 0.25. An empty, null or colon-less string returns 0, which callers treat as
     * unparsed.
     */
    private double convertTimeStringToDouble(String timeString) { // formatString 6:40 AM
    	double d = 0;
    	
    	if (timeString==null || timeString.length()==0) {
    		if (MyApp.mainActivity!=null) AGTools.showToastWithMessage(MyApp.mainActivity,"Error A1.");			
    		AGTools.trackAction("Weather.java", "Error A1. Contact us at contact@weatherapp.example if the problem does not disappear.", timeString, 0);
    		return 0;
		}	
    	
    	if (!timeString.contains(":")) {
    		if (MyApp.mainActivity!=null) AGTools.showToastWithMessage(MyApp.mainActivity,"Error A2. Contact us at contact@weatherapp.example if the problem does not disappear.");
    		AGTools.trackAction("Weather.java", "Error A2", timeString, 0);
			return 0;
    	} else {
    		// A string with no AM or PM is only tracked, and parsing goes on. The hour is then
    		// used as written, with no 12-hour offset.
    		if (!timeString.contains("PM") && !timeString.contains("AM"))
    			AGTools.trackAction("Weather.java", "Error A3", timeString, 0);
    		
    		String hourString = timeString.substring(0,timeString.indexOf(":"));
    		// Exactly two characters must follow the colon; with fewer, substring throws
    		// StringIndexOutOfBoundsException.
    		String minutesString = timeString.substring(timeString.indexOf(":")+1,timeString.indexOf(":")+3);
    		// With no space, indexOf returns -1 and this yields the whole string, which matches
    		// neither "AM" nor "PM".
    		String PMorAM = timeString.substring(timeString.indexOf(" ")+1);
    			
    		int offset = 0;
    		if (PMorAM.equals("PM")) offset = 12;
    		// For example, "12:30 PM" first gets offset 12 and then drops back to 0, giving 12.5.
    		if (hourString.equals("12") && (PMorAM.equals("AM") || PMorAM.equals("PM"))) offset -= 12; // 12 AM is midnight, 12 PM noon
    			
    		int localHour = Integer.valueOf(hourString)+offset;
    		int localMinutes = Integer.valueOf(minutesString);
    		
    		d = localHour + localMinutes/60.0;
    	}
    		
    	return d;
    }

	public void setTime(double aTime) {
		setTimeTruncatedOrNot(aTime, false);
	}
	
    public void setTimeTruncatedOrNot(double aTime, boolean truncated) { // 2pm
        time = aTime;
        // The fraction is truncated into whole minutes, so 14.25 becomes hour 14, minute 15. The
        // raw value stays in time for day or night checks.
        int hours = (int)aTime;
		int minutes = (int) ((aTime - hours) * 60);
        timeString = TimeDateTools.convertHourAndMinutesInUserFormat(hours,minutes,truncated);
    }
    
    public double getWindspeed() {
    	// Kilometres per hour are returned for every unit except "mph", including "kt", "bf" and
    	// "m/s".
    	return MyApp.windSpeedUnit.equals("mph")?windspeedMiles:windspeedKmph;
	}

	/**
	 * The result is also cached in windSpeedToDisplayString. Knots and Beaufort are derived from
	 * km/h; for example, 20 km/h is 20 / 1.852 ≈ 10.8, shown as "10 kt". Any unit name not listed
	 * falls back to km/h.
	 */
	public String getWindspeedToDisplayString() {
		if (MyApp.windSpeedUnit.equals("mph")) 	    
			windSpeedToDisplayString = (int)windspeedMiles +" mph";
		else if (MyApp.windSpeedUnit.equals("kt"))
			windSpeedToDisplayString = (int)(windspeedKmph/1.852) + " kt";
		else if (MyApp.windSpeedUnit.equals("bf"))
			windSpeedToDisplayString = getBeaufortFromKmph(windspeedKmph)+" bf";
		else if (MyApp.windSpeedUnit.equals("m/s"))
			windSpeedToDisplayString = getMSFromKmph(windspeedKmph)+" m/s";
		else
			windSpeedToDisplayString = (int)windspeedKmph +" km/h";	
		
		return windSpeedToDisplayString;
	}
	
    private String getMSFromKmph(double windspeedKmph) {
		// Speeds below 10 m/s keep one optional decimal: 20 km/h is 5.56 m/s and shows as "5.6",
		// while 18 km/h is exactly 5 and shows as "5". From 10 m/s up, the value is truncated to a
		// whole number.
		double windspeedMS = 1000.0*windspeedKmph/3600;
		String windspeedMSstring;
		if (windspeedMS<10) {
			DecimalFormat df = new DecimalFormat("#.#");
			windspeedMSstring = df.format(windspeedMS);
		}
		else windspeedMSstring = ""+(int)windspeedMS;
		return windspeedMSstring;
	}
    
    /**
     * The bands are half-open, with lower bound included and upper bound excluded from 5 km/h up.
     * Speeds of 1 km/h or less give 0, 30 km/h gives 5, and anything from 117 km/h up gives 12.
     */
    private int getBeaufortFromKmph(double speedKmph) {
  		int beaufortSpeed = 0;
  		if (speedKmph > 1 && speedKmph < 5 ) {
  			beaufortSpeed = 1;
  		} else if (speedKmph >= 5 && speedKmph < 11 ){
  			beaufortSpeed = 2;
  		} else if (speedKmph >= 11 && speedKmph < 19 ){
  			beaufortSpeed = 3;
  		} else if (speedKmph >= 19 && speedKmph < 28 ){
  			beaufortSpeed = 4;
  		} else if (speedKmph >= 28 && speedKmph < 38 ){
  			beaufortSpeed = 5;
  		} else if (speedKmph >= 38 && speedKmph < 49 ){
  			beaufortSpeed = 6;
  		} else if (speedKmph >= 49 && speedKmph < 61 ){
  			beaufortSpeed = 7;
  		} else if (speedKmph >= 61 && speedKmph < 74 ){
  			beaufortSpeed = 8;
  		} else if (speedKmph >= 74 && speedKmph < 88 ){
  			beaufortSpeed = 9;
  		} else if (speedKmph >= 88 && speedKmph < 102 ){
  			beaufortSpeed = 10;
  		} else if (speedKmph >= 102 && speedKmph < 117 ){
  			beaufortSpeed = 11;
  		} else if (speedKmph >= 117 ) {
  			beaufortSpeed = 12;
  		} 
  		return beaufortSpeed;
  	}

	/**
	 * The min and max values show only the degree sign. Unless MyApp.tempUnit is exactly "°C",
	 * Fahrenheit is used, and the cast truncates toward zero, so -3.7 shows as "-3°".
	 */
	public String getMinTemp() {
		String temp = getConvenientTempWithoutCorFFromCouple(mintempF, mintempC);
		return temp;
	}
	
	public String getMaxTemp() {
		String temp = getConvenientTempWithoutCorFFromCouple(maxtempF, maxtempC);
		return temp;
	}
	
	public String getTemp() {
		String temp = getConvenientTempFromCouple(tempF, tempC);
		return temp;
	}

	private String getConvenientTempFromCouple(double theTempF, double theTempC) {
		// getTemp uses this version, which appends the unit letter as well, e.g. "21°C".
		String temp = (int)theTempF+"°F";
		if (MyApp.tempUnit.equals("°C"))
			temp = (int)theTempC+"°C";
		return temp;
	}
	
	private String getConvenientTempWithoutCorFFromCouple(double theTempF, double theTempC) {
		String temp = (int)theTempF+"°";
		if (MyApp.tempUnit.equals("°C"))
			temp = (int)theTempC+"°";
		return temp;
	}

	public void loadImage (){
		// The download runs on a new thread, so the method returns at once. weatherDrawable is
		// filled in later, and a caller reading it right away may still see the earlier value.
		new Thread(){
		    @Override
		    public void run(){
		    	try {
	                // A fixed image address is used, whatever weatherCode this object holds.
	                URL url = new URL("http://www.worldweatheronline.com/images/wsymbols01_png_64/wsymbol_0012_heavy_snow_showers.png");
	                try (InputStream inputstreamIn = url.openStream()) {
	                    if (inputstreamIn != null)
	                        weatherDrawable = Drawable.createFromStream(inputstreamIn, "src");
	                }
		    	} catch (IOException e) {
		    		// Both a malformed address and a failed read are reported through
		    		// MyApp.trackException, and weatherDrawable is left unchanged.
		    		MyApp.trackException(MyApp.theContext,e);
		    	}
		    }
		}.start();
	}
	
	public String getDayOfTheWeek() {
		return dayOfTheWeek;
	}

	public ArrayList<Weather> getWhWeatherArrayList() {
		return whWeatherArrayList;
	}

	public String getTimeString() {
		return timeString;
	}

	public Weather getParentDailyWeather() {
		return parentDailyWeather;
	}
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Object.clone copies the fields one level deep, so the copy shares the same
	 * whWeatherArrayList, locationObject, parentDailyWeather and weatherDrawable instances.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
