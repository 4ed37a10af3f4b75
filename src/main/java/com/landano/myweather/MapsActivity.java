/*
 * Shows a map and turns a single tap into a place answer for the calling screen, then closes.
 * onCreate centres the map from the intent's extras. The tap listener hands the point to
 * answerPoint, which builds the result and finishes the activity.
 */
package com.landano.myweather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Locale;

/**
 * A map centred on the extras "displayedLat"/"displayedLong". A tap answers result 2 with the same
 * extra as the search: "locationHashMapArrayListKey" = {"lat", "lng" (micro-degrees), "displayedTitle"}.
 */
public class MapsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maps);
        setTitle(R.string.maps_title);
        AGTools.logd("MyApp", "MapsActivity onCreate()");

        // Missing extras default to 0, which centres the map on latitude 0, longitude 0.
        double lat = getIntent().getDoubleExtra("displayedLat", 0);
        double lng = getIntent().getDoubleExtra("displayedLong", 0);
        MapView mapView = (MapView) findViewById(R.id.mapView);
        mapView.setCenter(new LatLng(lat, lng));
        mapView.setOnMapClickListener(new MapView.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                answerPoint(point);
            }
        });
    }

    private void answerPoint(LatLng point) {
        // Only the fact of the tap is tracked; the label is always "0".
        AGTools.trackAction("MapsActivity", "mapClick", "0", 0);
        HashMap<String, String> answer = new HashMap<String, String>();
        // Micro-degrees are rounded to a long, so 48.858370 becomes 48858370; the title keeps four
        // decimals.
        answer.put("lat", String.valueOf(Math.round(point.latitude * 1E6)));
        answer.put("lng", String.valueOf(Math.round(point.longitude * 1E6)));
        answer.put("displayedTitle", String.format(Locale.US, "%.4f, %.4f", point.latitude, point.longitude));
        Intent intent = new Intent();
        intent.putExtra("locationHashMapArrayListKey", answer);
        setResult(2, intent);
        finish();
    }
}
