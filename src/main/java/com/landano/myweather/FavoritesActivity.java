/*
 * Shows the saved favorite locations as a scrollable list of rows and lets the user open, remove,
 * reorder, add or pick one as the startup location. onCreate reads the favorites preference and
 * either shows a no-favorites dialog or builds one FavoriteLinearLayout per entry. Two parallel
 * lists, the row layouts and their "lat,lon,title" strings, share one index, and that index is set
 * as the tag on each row's buttons. Every edit changes both lists, writes the strings back through
 * MyApp.updatePreferencesWithFavoritesStringsArrayList and redraws all rows, so the tags are
 * handed out again from 0.
 */
package com.landano.myweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoritesActivity extends Activity {

	/**
	 * Request code for the search screen; onActivityResult only acts on results that come back
	 * with this code.
	 */
	private static final int ACTIVITY_CODE = 0x3;
	private TextView noFavoritesTextView;
	private ProgressBar favoritesProgressBar;
	private Handler handler;
	private LinearLayout scrollLinearLayout;
	private LinearLayout favoritesLinearLayout;
	private LinearLayout favoritesScrollLinearLayout;
	/**
	 * Row i in this list and entry i in favoritesStringsArrayList describe the same favorite;
	 * remove, swap and add keep the two lists aligned.
	 */
	private ArrayList<FavoriteLinearLayout> favoritesLinearLayoutArrayList;
	/**
	 * Each entry has the form "latitude,longitude,displayedTitle" and is parsed by
	 * getLocFromFavoritesString.
	 */
	private ArrayList<String> favoritesStringsArrayList;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites);
		Log.d("MyApp", "FavoritesActivity.java onCreate(Bundle savedInstanceState)");
		AGTools.trackAction("FavoritesActivity", "onCreate", "0", 0);
		
		noFavoritesTextView = (TextView)findViewById(R.id.noFavoritesTextView);
		noFavoritesTextView.setVisibility(View.GONE);

		favoritesProgressBar = (ProgressBar)findViewById(R.id.favoritesProgressBar);
		favoritesProgressBar.setVisibility(View.GONE);
		favoritesScrollLinearLayout = (LinearLayout)findViewById(R.id.favoritesScrollLinearLayout);

		favoritesLinearLayoutArrayList = new ArrayList<FavoriteLinearLayout>();

		favoritesStringsArrayList = new ArrayList<String>();

		// An empty preference means no favorites are stored; the dialog cannot be dismissed
		// without a choice, so the user either opens the search or goes back.
		String favoritesString = MyApp.preferences.getString("favoritesString", "");
		if (favoritesString.equals("") || favoritesString == null) {
			displayNoFavoritesAlert();
		} else {
			updateInterfaceForFavoritesString(favoritesString);
		}
	}

	private void displayNoFavoritesAlert() {
		Log.d("MyApp", "FavoritesActivity.java displayNoFavoritesAlert() ");
		AGTools.trackAction("FavoritesActivity", "displayNoFavoritesAlert", "0", 0);
		String message = "You don't have any favorite locations saved at the moment. Click on 'Add a favorite' if you want to add a favorite location or on 'Cancel' " +
		"to go back to the previous page.";
		new AlertDialog.Builder(FavoritesActivity.this)
		.setCancelable(false)
		.setTitle("No favorites saved")
		.setMessage(message)
		.setPositiveButton("Add a favorite location", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d,int id) {
				openSearchToAddItem();
				return;
			} } )
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d,int id) {
				onBackPressed();
			}} ) 
			.show(); 
	}

	private void updateInterfaceForFavoritesString(String favoritesString) {
		Log.d("MyApp", "FavoritesActivity.java updateInterfaceForFavoritesString(String favoritesString)");
		// Replaces the empty list made in onCreate, so every later index refers to this parsed
		// list.
		favoritesStringsArrayList = MyApp.getFavoritesStringsArrayListForFavoritesString(favoritesString);
		ArrayList<LocationObject> locationsArrayList = getLocationsArrayListForFavoritesStringArrayList(favoritesStringsArrayList);
		for(int i = 0; i < locationsArrayList.size(); i++) {
			LocationObject l = locationsArrayList.get(i);
			displayFavoriteLinearLayoutForLoc(l, i);
		}
	}

	private void displayFavoriteLinearLayoutForLoc(LocationObject l, int tag) {
		Log.d("MyApp", "FavoritesActivity.java displayFavoriteLinearLayoutForLoc(Location l, int tag) ");
		// Each row is stored in favoritesLinearLayoutArrayList before it is drawn, so its position
		// in that list matches the tag it receives.
		FavoriteLinearLayout theFavoriteLinearLayout = new FavoriteLinearLayout(FavoritesActivity.this, l.getLatitude(), l.getLongitude(), false, false);

		theFavoriteLinearLayout.getLocForLatLongi(l.getLatitude(), l.getLongitude(), false, false, l.getDisplayedTitle());
		favoritesLinearLayoutArrayList.add(theFavoriteLinearLayout);

		String displayedTitle = l.getDisplayedTitle();
		theFavoriteLinearLayout.currentConditionsView.locationNameTextView.setText(displayedTitle);

		displayFavoriteLinearLayoutWithTag(theFavoriteLinearLayout, tag);
	}

	private void displayFavoriteLinearLayoutWithTag(FavoriteLinearLayout curFavoriteLinearLayout, final int tag) {
		Log.d("MyApp", "FavoritesActivity.java displayFavoriteLinearLayoutWithTag(FavoriteLinearLayout curFavoriteLinearLayout, tag=" + tag);
		View removeImageView = curFavoriteLinearLayout.v.findViewById(R.id.removeImageView);
		View moveUpImageView = curFavoriteLinearLayout.v.findViewById(R.id.moveUpImageView);
		View moveDownImageView = curFavoriteLinearLayout.v.findViewById(R.id.moveDownImageView);
		View startupImageView = curFavoriteLinearLayout.v.findViewById(R.id.startupImageView);

		removeImageView.setTag(tag);
		moveUpImageView.setTag(tag);
		moveDownImageView.setTag(tag);
		startupImageView.setTag(tag);

		// Arrow visibility for a list of 3: tag 0 hides up and shows down, tag 2 hides down and
		// shows up, and tag 1 shows both. With a single favorite both tests pass for tag 0 and
		// both arrows stay hidden.
		if ((tag == 0) || (tag == favoritesStringsArrayList.size() - 1)) {
			if (tag == 0) {
				moveUpImageView.setVisibility(View.GONE);
				if (favoritesStringsArrayList.size() > 1) {
					moveDownImageView.setVisibility(View.VISIBLE);
				}
			}
			if (tag == favoritesStringsArrayList.size() - 1) {
				moveDownImageView.setVisibility(View.GONE);
				if (favoritesStringsArrayList.size() > 1) {
					moveUpImageView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			moveDownImageView.setVisibility(View.VISIBLE);
			moveUpImageView.setVisibility(View.VISIBLE);
		}

		// A view can only have one parent, so detach it from any previous parent before adding it again
		if (curFavoriteLinearLayout.v.getParent() != null) {
			LinearLayout parentLinearLayout = (LinearLayout)curFavoriteLinearLayout.v.getParent();
			parentLinearLayout.removeView(curFavoriteLinearLayout.v);
		}

		favoritesScrollLinearLayout.addView(curFavoriteLinearLayout.v);
		

		setListenersOnCurrentFavoriteLinearLayout(curFavoriteLinearLayout, tag);

		// A thin yellow TextView serves as a separator after each row; removeAllViews in
		// displayFavoritesLinearLayoutArrayList clears separators along with the rows, so a full
		// redraw does not pile them up.
		TextView emptyHorizontalLineTextView = new TextView(FavoritesActivity.this);
		emptyHorizontalLineTextView.setTextColor(Color.WHITE);
		emptyHorizontalLineTextView.setBackgroundColor(Color.YELLOW);
		emptyHorizontalLineTextView.setText("");
		emptyHorizontalLineTextView.setGravity(Gravity.CENTER);
		// Scaling by MyApp.getScale() keeps the separator about the same height on screens of
		// different density.
		emptyHorizontalLineTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5 * MyApp.getScale());
		favoritesScrollLinearLayout.addView(emptyHorizontalLineTextView);
	}

	private void setListenersOnCurrentFavoriteLinearLayout(FavoriteLinearLayout curFavoriteLinearLayout, final int tag) {
		Log.d("MyApp", "FavoritesActivity.java setListenersOnCurrentConditionsView(View v)");
		View removeImageView = curFavoriteLinearLayout.v.findViewById(R.id.removeImageView);
		View moveUpImageView = curFavoriteLinearLayout.v.findViewById(R.id.moveUpImageView);
		View moveDownImageView = curFavoriteLinearLayout.v.findViewById(R.id.moveDownImageView);
		View startupImageView = curFavoriteLinearLayout.v.findViewById(R.id.startupImageView);

		removeImageView.setOnClickListener(new View.OnClickListener() {
			// The index is captured when the listener is attached; every removal redraws the list
			// and attaches new listeners, so the captured value stays equal to the row's current
			// position.
			int tagNumber = tag;
			@Override
			public void onClick(View v) {
				Log.d("MyApp", "onClick(View v) tagNumber=" + tagNumber);
				Log.d("MyApp", "onClick(View v) favoritesLinearLayoutArrayList.size() before = " + favoritesLinearLayoutArrayList.size());
				// tagNumber is an int, so this calls ArrayList.remove(int) and removes by position
				// rather than by value.
				favoritesLinearLayoutArrayList.remove(tagNumber);
				favoritesStringsArrayList.remove(tagNumber);
				MyApp.updatePreferencesWithFavoritesStringsArrayList(favoritesStringsArrayList);
				Log.d("MyApp", "onClick(View v) favoritesLinearLayoutArrayList.size() after = " + favoritesLinearLayoutArrayList.size());
				displayFavoritesLinearLayoutArrayList(favoritesLinearLayoutArrayList);
			}
		});

		moveUpImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The up arrow is hidden on row 0, so from the interface viewTag - 1 is never
				// negative; the down arrow is hidden on the last row for the same reason.
				int viewTag = (Integer) v.getTag();
				exchangeElementsIandJinFavoritesLinearLayoutArrayListandFavoritesStringsArrayList(viewTag, viewTag - 1);
			}
		});

		moveDownImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int viewTag = (Integer) v.getTag();
				exchangeElementsIandJinFavoritesLinearLayoutArrayListandFavoritesStringsArrayList(viewTag, viewTag + 1);
			}
		});

		// A tap on the favorite's name shows it on the main screen (result 4, same HashMap as the search).
		curFavoriteLinearLayout.currentConditionsView.locationNameTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The location is parsed again from the stored string at tap time. Coordinates are
				// sent as micro-degrees, for example a latitude of 48.8566 becomes
				// Math.round(48856600.0), which is "48856600".
				LocationObject l = getLocFromFavoritesString(favoritesStringsArrayList.get(tag));
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("lat", String.valueOf(Math.round(l.latitude * 1E6)));
				map.put("lng", String.valueOf(Math.round(l.longitude * 1E6)));
				map.put("displayedTitle", l.getDisplayedTitle());
				setResult(4, new Intent().putExtra("locationHashMapArrayListKey", map));
				finish();
			}
		});

		startupImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int viewTag = (Integer) v.getTag();
				// All favorites are parsed again and the tapped one is picked by its tag, which
				// works because the strings list shares the rows' order.
				ArrayList<LocationObject> locationsArrayList = getLocationsArrayListForFavoritesStringArrayList(favoritesStringsArrayList);
				LocationObject startupLocationObject = locationsArrayList.get(viewTag);

				double startupLat = startupLocationObject.latitude;
				double startupLon = startupLocationObject.longitude;
				String startupLocationTitle = startupLocationObject.getDisplayedTitle();
	            
	            SharedPreferences.Editor editor = MyApp.preferences.edit();
	            // SharedPreferences stores the coordinates as float, so they keep fewer digits
	            // than the double values in the favorite string.
	            editor.putFloat("startupLat", (float) startupLat);
	            editor.putFloat("startupLon", (float) startupLon);
	            editor.putString("startupTitle", startupLocationTitle);
	            editor.commit();
	            
	            AGTools.trackAction("New 'startup location' defined", "0", "0", 0);
	            AGTools.displayAlertWithTitleAndMessage(FavoritesActivity.this, "New 'startup location' defined", startupLocationTitle + ", is now your startup location. Your current location will be no more determined when you launch the app (faster launch). " +
	            		"The weather displayed will be directly the weather at this startup location. To delete this startup location, simply click on the menu button from the app main page and click on 'Delete startup location'.");
	            // Sets a static flag on MyApp so the main screen can tell that the startup
	            // location has changed.
	            MyApp.startupLocationHasBeenChangedFromFavoritesActivityAndStartupFavoriteLinearLayoutShouldBeRefreshed = true;
			}
		});
	}
	/**
	 * The two indices are ordered with min and max, so (2, 1) and (1, 2) swap the same pair of
	 * entries.
	 */
	private void exchangeElementsIandJinFavoritesLinearLayoutArrayListandFavoritesStringsArrayList(int i, int j) {
		FavoriteLinearLayout favoriteLinearLayoutToMoveUp = favoritesLinearLayoutArrayList.get(Math.max(i, j));
		FavoriteLinearLayout favoriteLinearLayoutToMoveDown = favoritesLinearLayoutArrayList.get(Math.min(i, j));
		favoritesLinearLayoutArrayList.set(Math.min(i, j), favoriteLinearLayoutToMoveUp);
		favoritesLinearLayoutArrayList.set(Math.max(i, j), favoriteLinearLayoutToMoveDown);
		
		// The redraw runs before the strings are swapped; the rows only read the strings list's
		// size while drawing and read its entries when tapped, and by then the swap below has
		// finished.
		displayFavoritesLinearLayoutArrayList(favoritesLinearLayoutArrayList);

		String favoritesStringToMoveUp = favoritesStringsArrayList.get(Math.max(i, j));
		String favoritesStringToMoveDown = favoritesStringsArrayList.get(Math.min(i, j));
		favoritesStringsArrayList.set(Math.min(i, j), favoritesStringToMoveUp);
		favoritesStringsArrayList.set(Math.max(i, j), favoritesStringToMoveDown);
		MyApp.updatePreferencesWithFavoritesStringsArrayList(favoritesStringsArrayList);
	}

	private void displayFavoritesLinearLayoutArrayList(ArrayList<FavoriteLinearLayout> favoritesLinearLayoutArrayList) {
		Log.d("MyApp", "FavoritesActivity.java displayFavoritesLinearLayoutArrayList(ArrayList<LinearLayout> favoritesLinearLayoutArrayList)");

		// Every row and separator is removed and then drawn again in list order, so each row
		// receives a tag equal to its new index.
		favoritesScrollLinearLayout.removeAllViews();
		noFavoritesTextView.setVisibility(View.GONE);
		if (favoritesLinearLayoutArrayList.size() == 0) {
			noFavoritesTextView.setVisibility(View.VISIBLE);
		}

		for(int i = 0; i < favoritesLinearLayoutArrayList.size(); i++) {
			FavoriteLinearLayout curFavoriteLinearLayout = favoritesLinearLayoutArrayList.get(i);
			displayFavoriteLinearLayoutWithTag(curFavoriteLinearLayout, i);
		}
	}

	private ArrayList<LocationObject> getLocationsArrayListForFavoritesStringArrayList(ArrayList<String> favoritesStrings) {
		ArrayList<LocationObject> locationsArrayList = new ArrayList<LocationObject>();
		for(int i = 0; i < favoritesStrings.size(); i++) {
			String curFavoriteString = favoritesStrings.get(i);
			LocationObject l = getLocFromFavoritesString(curFavoriteString);
			locationsArrayList.add(l);
		}
		return locationsArrayList;
	}

	private ArrayList<LocationObject> getLocationsArrayListForFavoritesString(String favoritesString) {
		Log.d("MyApp", "FavoritesActivity.java getLocationsArrayListForFavoritesString(String favoritesString)");
		// Entries are separated by '#'
		ArrayList<LocationObject> locationsArrayList = new ArrayList<LocationObject>();
		while(favoritesString.length() > 0) {
			// Each entry must end with '#'; if no '#' remains, indexOf returns -1 and substring
			// throws StringIndexOutOfBoundsException.
			String curFavoriteString = favoritesString.substring(0, favoritesString.indexOf("#"));
			// Adds to the favoritesStringsArrayList field directly, so the parsed entries build up
			// in that list while the locations are returned.
			favoritesStringsArrayList.add(curFavoriteString);
			favoritesString = favoritesString.replaceFirst(curFavoriteString + "#", "");
			LocationObject l = getLocFromFavoritesString(curFavoriteString);
			locationsArrayList.add(l);
		}
		return locationsArrayList;
	}

	private LocationObject getLocFromFavoritesString(String curFavoriteString) {  // magic string which should have the form latitude,longitude,displayedTitle
		Log.d("MyApp", "FavoritesActivity.java Location getLocFromFavoritesString(String curFavoriteString)");
		// The string is split at its first two commas, so the title may contain commas:
		// "48.8566,2.3522,Paris, France" gives 48.8566, 2.3522 and "Paris, France". A string with
		// fewer than two commas makes substring throw.
		String curLatString = curFavoriteString.substring(0, curFavoriteString.indexOf(","));
		curFavoriteString = curFavoriteString.substring(curLatString.length() + 1);
		// Double.valueOf throws NumberFormatException if the text before a comma is not a number.
		double curLat = Double.valueOf(curLatString);

		String curLongString = curFavoriteString.substring(0, curFavoriteString.indexOf(","));
		String curDisplayedTitleString = curFavoriteString.substring(curLongString.length() + 1);
		double curLongi = Double.valueOf(curLongString);

		LocationObject l = new LocationObject();
		l.setLatitude(curLat);
		l.setLongitude(curLongi);
		l.setDisplayedTitle(curDisplayedTitleString);
		return l;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.addItem:
			openSearchToAddItem();
			break;
		case R.id.manageItem:
			manageItems();
			break;
		default:
			break; 
		}
		return true;
	}

	/**
	 * Shows or hides the edit buttons on each row on its own, so if the rows disagree, each one
	 * flips to the opposite state.
	 */
	private void manageItems() {
		Log.d("MyApp", "FavoritesActivity.java manageItems()");
		for(int i = 0; i < favoritesLinearLayoutArrayList.size(); i++) {
			FavoriteLinearLayout linearLayout = favoritesLinearLayoutArrayList.get(i);
			View setupButtonsLinearLayout = linearLayout.v.findViewById(R.id.setupButtonsLinearLayout);
			if (setupButtonsLinearLayout.getVisibility() == View.VISIBLE) {
				setupButtonsLinearLayout.setVisibility(View.GONE);
			} else {
				setupButtonsLinearLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private void removeSetupButtonsLinearLayout() {
		Log.d("MyApp", "FavoritesActivity.java removeSetupButtonsLinearLayout()");
		for(int i = 0; i < favoritesLinearLayoutArrayList.size(); i++) {
			FavoriteLinearLayout linearLayout = favoritesLinearLayoutArrayList.get(i);
			linearLayout.v.findViewById(R.id.setupButtonsLinearLayout).setVisibility(View.GONE);
		}
	}

	private void openSearchToAddItem() {
		// The edit buttons are hidden before the search opens, so rows never come back from it in
		// edit mode.
		removeSetupButtonsLinearLayout();
		if (favoritesLinearLayoutArrayList.size() >= 10000) {
			String alertTitle = "Max number of favorites reached";
	        String alertMessage = "You can't save more than 5 favorites. Please, delete a favorite you don't use anymore before adding another one.";
	        AGTools.trackAction(alertTitle, "0", "0", 0);
	        AGTools.displayAlertWithTitleAndMessage(FavoritesActivity.this, alertTitle, alertMessage);
		} else {
			Intent intent = new Intent(this, SearchViewActivity.class);
			startActivityForResult(intent, ACTIVITY_CODE);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("MyApp", "FavoritesActivity.java onActivityResult");
		switch (requestCode) {

		case (ACTIVITY_CODE):
			switch (resultCode) {

			case (2):
				// Only result code 2 from the search adds a favorite; any other result code,
				// including cancel, changes nothing.
				HashMap<String,String> map = (HashMap<String,String>)data.getSerializableExtra("locationHashMapArrayListKey");
				String curLatString = map.get("lat");
				String curLonString = map.get("lng");

				// Coordinates come as micro-degrees
				double curLat = Integer.parseInt(curLatString) / 1E6;
				double curLon = Integer.parseInt(curLonString) / 1E6;

				String displayedTitle = map.get("displayedTitle");

				// Builds an entry in the same "lat,lon,title" form that getLocFromFavoritesString
				// reads back.
				String favoriteString = curLat + "," + curLon + "," + displayedTitle;

				favoritesStringsArrayList.add(favoriteString);
				MyApp.updatePreferencesWithFavoritesStringsArrayList(favoritesStringsArrayList);
				
				LocationObject loc = new LocationObject(curLat, curLon, "", "", "");
				loc.setDisplayedTitle(displayedTitle);
				// Passing the current size as the tag puts the new row last. The redraw that
				// follows clears the screen and draws every row again with fresh tags and arrows.
				displayFavoriteLinearLayoutForLoc(loc, favoritesLinearLayoutArrayList.size());
				displayFavoritesLinearLayoutArrayList(favoritesLinearLayoutArrayList);
				break;
			}
		}
	}

	public void onStart() {
		super.onStart();
		// EasyTracker's activityStart and activityStop are paired in onStart and onStop so the
		// analytics cover exactly the time the screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Only logs the stages of garbage collection and always calls super.finalize in the finally
	 * block.
	 */
	protected void finalize() throws Throwable {
		try {
			Log.d("MyApp", "FavoritesActivity finalize try");
		} catch(Throwable t) {
			Log.d("MyApp", "FavoritesActivity finalize catch");
			throw t;
		} finally {
			Log.d("MyApp", "FavoritesActivity finalize finally");
			super.finalize();
		}
	}
}
