/*
 * Lets the user type a place name, lists the matches and returns the tapped one to the caller. The
 * search button and the keyboard's search action both call search. search runs the network call on
 * a background thread and posts the result back to showPlaces with runOnUiThread. showPlaces fills
 * places and rowsAdapter in the same order, so a tapped row's position indexes places directly
 * when answerPlace is called.
 */
package com.landano.myweather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Searches places by name on the geonames service and answers the picked one: result 2 with
 * "locationHashMapArrayListKey" = {"lat", "lng" (micro-degrees), "displayedTitle"}.
 */
public class SearchViewActivity extends Activity {

    private EditText searchEditText;
    private TextView searchStatusTextView;
    private ArrayAdapter<String> rowsAdapter;
    /**
     * Parallel to the adapter's rows: entry i holds the coordinates and title for row i. It is
     * only changed on the main thread.
     */
    private final ArrayList<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_view);
        AGTools.logd("MyApp", "SearchViewActivity onCreate()");

        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchStatusTextView = (TextView) findViewById(R.id.searchStatusTextView);
        ListView searchListView = (ListView) findViewById(R.id.searchListView);
        Button searchButton = (Button) findViewById(R.id.searchButton);

        // The adapter starts with its own empty list and is filled later through add and clear.
        rowsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        searchListView.setAdapter(rowsAdapter);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                answerPlace(places.get(position));
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchEditText.getText().toString());
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; other editor actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    /** An empty query asks nothing. Otherwise the service is asked on a background thread. */
    private void search(String text) {
        // Leading and trailing spaces are removed before both the empty check and the request.
        final String query = text.trim();
        if (query.length() == 0) {
            searchStatusTextView.setText(R.string.search_view_empty_query);
            return;
        }
        AGTools.trackAction("SearchViewActivity", "search", query, 0);
        searchStatusTextView.setText(R.string.search_view_searching);
        new Thread() {
            @Override
            public void run() {
                ArrayList<HashMap<String, String>> found = null;
                try {
                    // Any exception, from the network or from parsing, leaves found null, which
                    // showPlaces reports as a failure rather than as no result.
                    found = fetchPlaces(query);
                } catch (Exception e) {
                    AGTools.logd("MyApp", "SearchViewActivity search failed " + e);
                }
                final ArrayList<HashMap<String, String>> result = found;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPlaces(result);
                    }
                });
            }
        }.start();
    }

    private ArrayList<HashMap<String, String>> fetchPlaces(String query) throws Exception {
        // The query is form-encoded, so "New York" becomes "New+York".
        URI uri = new URI(MyApp.geonamesRootURL + "searchJSON?q=" + URLEncoder.encode(query, "UTF-8"));
        JSONArray geonames = new JSONObject(LocationObject.get(uri)).getJSONArray("geonames");
        ArrayList<HashMap<String, String>> found = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < geonames.length(); i++) {
            JSONObject place = geonames.getJSONObject(i);
            HashMap<String, String> map = new HashMap<String, String>();
            // Degrees become micro-degrees, so "40.71427" gives 40714270. A non-numeric value
            // throws and fails the whole search.
            map.put("lat", String.valueOf(Math.round(Double.parseDouble(place.getString("lat")) * 1E6)));
            map.put("lng", String.valueOf(Math.round(Double.parseDouble(place.getString("lng")) * 1E6)));
            map.put("displayedTitle", place.getString("name"));
            // optString gives an empty string for a missing field, so a row can read "Paris, ,
            // France". A missing name, by contrast, fails the search.
            map.put("row", place.getString("name") + ", " + place.optString("adminName1") + ", " + place.optString("countryName"));
            found.add(map);
        }
        return found;
    }

    /** found is null when the request failed. */
    private void showPlaces(ArrayList<HashMap<String, String>> found) {
        // Both lists are cleared first, so an error or an empty answer leaves no old rows behind.
        places.clear();
        rowsAdapter.clear();
        if (found == null) {
            searchStatusTextView.setText(R.string.search_view_failed);
            return;
        }
        places.addAll(found);
        for (HashMap<String, String> place : found) rowsAdapter.add(place.get("row"));
        // An empty status line marks a search that found matches.
        if (found.isEmpty()) searchStatusTextView.setText(R.string.search_view_no_result);
        else searchStatusTextView.setText("");
    }

    private void answerPlace(HashMap<String, String> place) {
        // Only the three answer keys are copied; the row label is left out.
        HashMap<String, String> answer = new HashMap<String, String>();
        answer.put("lat", place.get("lat"));
        answer.put("lng", place.get("lng"));
        answer.put("displayedTitle", place.get("displayedTitle"));
        Intent intent = new Intent();
        intent.putExtra("locationHashMapArrayListKey", answer);
        // Result code 2 is the same one the map screen answers with.
        setResult(2, intent);
        finish();
    }
}
