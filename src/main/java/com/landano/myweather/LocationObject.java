package com.landano.myweather;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

/**
 * A place and its weather. The constructors that take an owner fetch, on a background thread, the
 * weather from MyApp.weatherRootURL and, when no title is given, the place name from
 * MyApp.geonamesRootURL; then, on the main thread, they fill wdWeatherArrayList ([current
 * conditions, day 1..5]) and whWeatherArrayListToDisplay (the hourly entries from now on, in the
 * place's local time) and hand them to the owner. Day 1 is today, without its past hours.
 */
public class LocationObject {
	public double latitude, longitude;
	public ArrayList<Weather> wdWeatherArrayList;
	public ArrayList<Weather> whWeatherArrayListToDisplay;

	private String name = "", countryName = "", displayedTitle;
	// hours from UTC, from the answer's time_zone; the device's own until an answer arrives
	private double utcOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;

	private DataLayout dataLayout;
	private FavoriteLinearLayout favoriteLinearLayout;
	private MyFirebaseMessagingService notifService;
	private UpdateWidgetService widgetService;

	public LocationObject() {
	}

	public LocationObject(double lat, double lng, String aName, String aCountryName, String aTitle) {
		latitude = lat;
		longitude = lng;
		name = aName;
		countryName = aCountryName;
		displayedTitle = aTitle;
	}

	public LocationObject(DataLayout aDataLayout, double lat, double lng) throws URISyntaxException, JSONException {
		this(lat, lng, "", "", null);
		dataLayout = aDataLayout;
		fetch(true);
	}

	public LocationObject(FavoriteLinearLayout aFavoriteLinearLayout, double lat, double lng, boolean isGPSlocation, boolean withFreeAPI, String aTitle) throws URISyntaxException, JSONException {
		this(lat, lng, "", "", aTitle);
		favoriteLinearLayout = aFavoriteLinearLayout;
		fetch(aTitle == null || aTitle.length() == 0);
	}

	/** Within 30 km of the last notification the name it showed is used again. */
	public LocationObject(MyFirebaseMessagingService aService, double lat, double lng, float distanceInMeters) throws URISyntaxException, JSONException {
		this(lat, lng, "", "", null);
		notifService = aService;
		String lastName = MyApp.preferences.getString("lastNotifLocationName", "");
		if (Math.abs(distanceInMeters) < 30000 && lastName.length() > 0) displayedTitle = lastName;
		fetch(displayedTitle == null);
	}

	/** The widget shows no place name, so only the weather is fetched. */
	public LocationObject(UpdateWidgetService aService, double lat, double lng) throws URISyntaxException, JSONException {
		this(lat, lng, "", "", "");
		widgetService = aService;
		fetch(false);
	}

	private void fetch(boolean withPlaceName) throws URISyntaxException {
		final URI weatherURI = new URI(MyApp.weatherRootURL + "?q=" + latitude + "," + longitude + "&format=json&num_of_days=5&showlocaltime=yes");
		final URI placeURI = withPlaceName ? new URI(MyApp.geonamesRootURL + "findNearbyPlaceName?lat=" + latitude + "&lng=" + longitude) : null;
		AGTools.logd("MyApp", "LocationObject fetch " + weatherURI);
		new Thread() {
			@Override
			public void run() {
				String weatherJSON = null;
				String placeTitle = null;
				Exception failure = null;
				try {
					weatherJSON = get(weatherURI);
				} catch (IOException | RuntimeException e) {
					failure = e;
				}
				if (placeURI != null) placeTitle = fetchPlaceTitle(placeURI);
				final String json = weatherJSON, title = placeTitle;
				final Exception fetchFailure = failure;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (title != null) displayedTitle = title;
						Exception e = fetchFailure;
						if (e == null) {
							try {
								fillWeatherArrayLists(new JSONObject(json).getJSONObject("data"));
							} catch (JSONException | RuntimeException parseFailure) {
								e = parseFailure;
							}
						}
						if (e == null) handOn();
						else fail(e);
					}
				});
			}
		}.start();
	}

	/** The body of a GET (also the search screen's); anything but 200 is an IOException. */
	static String get(URI uri) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try {
			if (connection.getResponseCode() != 200) throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/** "name, country" of the first place of the answer; null when there is none. */
	private static String fetchPlaceTitle(URI placeURI) {
		try {
			ParserXMLHandler handler = new ParserXMLHandler();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true); // the handler reads local names
			factory.newSAXParser().parse(new InputSource(new StringReader(get(placeURI))), handler);
			ArrayList<LocationObject> places = handler.getData();
			if (places == null || places.isEmpty()) return null;
			LocationObject place = places.get(0);
			if (place.countryName == null || place.countryName.length() == 0) return place.name;
			return place.name + ", " + place.countryName;
		} catch (Exception e) {
			AGTools.trackAction("LocationObject", "place name fetch failed", e.toString(), 0);
			return null;
		}
	}

	/**
	 * The current conditions get today's date and astronomy, so that their icon tells day from
	 * night and the screen shows today's sunrise and sunset.
	 */
	private void fillWeatherArrayLists(JSONObject data) throws JSONException {
		JSONArray timeZone = data.optJSONArray("time_zone");
		if (timeZone != null && timeZone.length() > 0 && timeZone.getJSONObject(0).has("utcOffset"))
			utcOffset = timeZone.getJSONObject(0).getDouble("utcOffset");

		JSONArray days = data.getJSONArray("weather");
		JSONObject current = data.getJSONArray("current_condition").getJSONObject(0);
		current.put("date", days.getJSONObject(0).getString("date"));
		current.put("astronomy", days.getJSONObject(0).getJSONArray("astronomy"));

		ArrayList<Weather> wd = new ArrayList<Weather>();
		ArrayList<Weather> wh = new ArrayList<Weather>();
		Weather currentWeather = new Weather(this);
		currentWeather.initWithdayIweatherJSONObject(current, 0);
		wd.add(currentWeather);
		for (int i = 0; i < days.length(); i++) {
			Weather day = new Weather(this);
			day.initWithdayIweatherJSONObject(days.getJSONObject(i), i + 1);
			if (i == 0) day = removeUselessHours(day);
			wd.add(day);
			if (day.whWeatherArrayList != null) wh.addAll(day.whWeatherArrayList);
		}
		wdWeatherArrayList = wd;
		whWeatherArrayListToDisplay = wh;
	}

	private void handOn() {
		if (displayedTitle == null) displayedTitle = String.format(Locale.US, "%.2f, %.2f", latitude, longitude);
		if (dataLayout != null && dataLayout.loc == this) {
			dataLayout.currentConditionsView.updateViewWithLocData(this);
			displayDateAndLocalTime(dataLayout.currentConditionsView);
			dataLayout.displayWeatherArrayList(wdWeatherArrayList);
			LocalDataManager.saveLastDisplayedLocation(latitude, longitude);
			if (MyApp.mainActivity != null) {
				MyApp.mainActivity.setProgressBarVisible(false);
				MyApp.mainActivity.waitForInterstitialAndHideDefaultView();
			}
		} else if (favoriteLinearLayout != null && favoriteLinearLayout.loc == this) {
			favoriteLinearLayout.currentConditionsView.updateViewWithLocData(this);
			displayDateAndLocalTime(favoriteLinearLayout.currentConditionsView);
			favoriteLinearLayout.displayWeatherArrayList(wdWeatherArrayList);
			// the next 16 hours: more than 7 entries is what the favorite shows as its hourly row
			if (whWeatherArrayListToDisplay.size() >= 8)
				favoriteLinearLayout.displayWeatherArrayList(new ArrayList<Weather>(whWeatherArrayListToDisplay.subList(0, 8)));
		} else if (notifService != null) {
			notifService.displayNotificationWeather();
			notifService.displayNotificationLocationName(displayedTitle);
		} else if (widgetService != null) {
			widgetService.updateWidgetInterface();
		}
	}

	/** The main screen says so (its "no data" alert, then the menu shows); elsewhere it is only tracked. */
	private void fail(Exception e) {
		AGTools.logd("MyApp", "LocationObject weather fetch failed: " + e);
		AGTools.trackAction("LocationObject", "weather fetch failed", e.toString(), 0);
		if (dataLayout != null && dataLayout.loc == this) {
			dataLayout.currentConditionsView.updateViewWithLocData(this);
			if (MyApp.mainActivity != null) {
				MyApp.mainActivity.setProgressBarVisible(false);
				MyApp.mainActivity.waitForInterstitialAndHideDefaultView();
			}
		}
	}

	/** Today's date and the place's local time, with its offset from GMT ("+2", "-3:30"). */
	private void displayDateAndLocalTime(CurrentConditionsView view) {
		Calendar now = localNow();
		int offsetMinutes = (int) Math.round(Math.abs(utcOffset) * 60);
		String gmtOffset = (utcOffset < 0 ? "-" : "+") + offsetMinutes / 60 + (offsetMinutes % 60 == 0 ? "" : String.format(Locale.US, ":%02d", offsetMinutes % 60));
		view.updateViewWithDateAndLocalTime(wdWeatherArrayList.get(1).sentenceDate,
				TimeDateTools.convertHourAndMinutesInUserFormat(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false), gmtOffset);
	}

	/** The place's wall clock now, in a GMT calendar shifted by the place's offset. */
	private Calendar localNow() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.setTimeInMillis(System.currentTimeMillis() + Math.round(utcOffset * 3600000));
		return c;
	}

	/**
	 * A copy of the day whose hourly list starts with the entry under way (an entry is past once the
	 * next one has begun). Only the place's today is cut; the hourly entries are shared.
	 */
	public static Weather removeUselessHours(Weather aDailyWeather) {
		Weather copy;
		try {
			copy = (Weather) aDailyWeather.clone();
		} catch (CloneNotSupportedException e) {
			return aDailyWeather;
		}
		if (aDailyWeather.whWeatherArrayList == null) return copy;
		Calendar now = aDailyWeather.locationObject != null ? aDailyWeather.locationObject.localNow() : Calendar.getInstance();
		String today = String.format(Locale.US, "%04d-%02d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
		double nowTime = now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60.0;
		ArrayList<Weather> hours = aDailyWeather.whWeatherArrayList;
		copy.whWeatherArrayList = new ArrayList<Weather>();
		for (int i = 0; i < hours.size(); i++) {
			boolean past = today.equals(aDailyWeather.date) && i + 1 < hours.size() && hours.get(i + 1).time <= nowTime;
			if (!past) copy.whWeatherArrayList.add(hours.get(i));
		}
		return copy;
	}

	public void displayCurrentLocationName() {
		if (dataLayout != null) {
			dataLayout.currentConditionsView.displayCurrentLocationName(this);
		} else if (favoriteLinearLayout != null) {
			favoriteLinearLayout.currentConditionsView.locationNameTextView.setText(getDisplayedTitle());
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double lat) {
		latitude = lat;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double lng) {
		longitude = lng;
	}

	public String getDisplayedTitle() {
		return displayedTitle;
	}

	public void setDisplayedTitle(String aTitle) {
		displayedTitle = aTitle;
	}

	public void setName(String aName) {
		name = aName;
	}

	public void setCountryName(String aCountryName) {
		countryName = aCountryName;
	}
}
