/*
 * Finds a device position for an owner that implements GPSManagerInterface and reports it through
 * updateWithDefinedPosition. goLocate resets the shared lat, lng and accuracy fields, then takes
 * the newest last-known fix if one exists and reports it at once. Otherwise it registers for
 * updates on the enabled providers and, after 500 ms, starts a chain of one-second checks whose
 * accuracy limit widens at each step. Meanwhile onLocationChanged keeps only the most accurate
 * reading seen so far. revealBestPossibleLocation stops the updates and falls back to positions
 * stored in preferences, or shows an alert when no usable position exists.
 */
package com.landano.myweather;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.List;

public class GPSManager implements LocationListener {
	
	/** Manage everything related to Geolocation and Widget update*/
	
	private double accuracy;
	private boolean bLocationFound;
	private LocationManager lm;
	/**
	 * Latest accepted position. A value of 0 in either field is treated as "no fix" by
	 * revealBestPossibleLocation.
	 */
	public double lat=0,lng=0;
	private String TAG = "MyApp";
	
	public Context context;
	public boolean moreLocAlertsCanBeDisplayed = true;
	private boolean isForWidget;
	
	public AlertDialog noLocDialog1;
	public AlertDialog noLocDialog2;
	
	
	static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
	private String parentClassName;
	private GPSManagerInterface parentObject;
	/**
	 * Set by the caller. When it is true and no fix is found, a MyWeatherActivity owner gets the
	 * alert straight away instead of a stored fallback position, and the flag is cleared.
	 */
	public boolean gpsFromRefreshButton=false;
	
	
	/** Constructor*/
	
	public GPSManager(GPSManagerInterface aParentObject){
		
		AGTools.logd("MyApp", "GPSManager(Context theContext, boolean isForWidgetBoolean)");
		AGTools.trackAction("GPSManager", "GPSManager()", "0", 0);
		
		
		parentObject = aParentObject;
		// The owner must also be a Context, because it is cast here and later used for system
		// services, dialogs and preferences.
		context = (Context)aParentObject;
		parentClassName = parentObject.getClass().getSimpleName();
	}
	
	public Service updateWidgetService;
	
	// Locating
	// --------------------------

	public void stopLocationManager() {
		
		AGTools.logd("MyApp", "GPSManager stopLocationManager()");
		
		if (lm != null)
			lm.removeUpdates(this);
	}
	
	private void displayGpsSystemAlert() {
		
		AGTools.logd("MyApp", "displayGpsSystemAlert()");
		
		// Without fine-location permission, this only sends the permission request and does not
		// locate. Locating starts here only when the permission is already granted.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
			ActivityCompat.requestPermissions((MyWeatherActivity)context, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);

		}else{

			
			goLocate();

		}
	}
	
	
	
	
	
	/** Methods for device Geolocation*/
	
	public void goLocate() {
		
		AGTools.logd("MyApp", "GPSManager goLocate()");
		AGTools.trackAction("GPSManager", "goLocate()", "0", 0);
		
		// Start with a very poor accuracy so that the first reading in onLocationChanged is always
		// accepted, and with no position so that an earlier run's fix is not taken for a new one.
		accuracy = 100000;
		bLocationFound = false;
		lat = 0;
		lng = 0;
		
		updateLocalization();
		
		AGTools.logd("Loc", "goLocate() #1");
	}

	private void goLocate2() {
		AGTools.logd("MyApp", "goLocate2() Lat ="+lat+" long="+lng+" accuracy="+accuracy);
		AGTools.trackAction("GPSManager", "goLocate2()", "0", 0);

 		// Accuracy is in metres. The limit starts at 500 here and then goes 1000, 2000, 3000 and
 		// 4000 in the later steps, one second apart. Counting from launchDeviceGPS, the checks run
 		// at about 0.5 s, 1.5 s, 2.5 s, 3.5 s and 4.5 s, and goLocate7 accepts whatever is held at
 		// about 5.5 s.
 		if (accuracy < 500)
			revealBestPossibleLocation();
		else
		   new CountDownTimer(1000, 1000) {
				public void onTick(long millisUntilFinished) { }
				public void onFinish() {
					goLocate3();
				}
		 	}.start();
	}

	private void goLocate3() {
		AGTools.logd("MyApp", "goLocate3() Lat ="+lat+" long="+lng+" accuracy="+accuracy);
		AGTools.trackAction("GPSManager", "goLocate3()", "0", 0);
		if (accuracy < 1000)
			revealBestPossibleLocation();
		else
		   new CountDownTimer(1000, 1000) {
				public void onTick(long millisUntilFinished) { }
				public void onFinish() {
					goLocate4();
				}
			}.start();
	}

	private void goLocate4() {
		AGTools.logd("MyApp", "goLocate4() Lat ="+lat+" long="+lng+" accuracy="+accuracy);
		AGTools.trackAction("GPSManager", "goLocate4()", "0", 0);
		if (accuracy < 2000)
			revealBestPossibleLocation();
		else
		   new CountDownTimer(1000, 1000) {
				public void onTick(long millisUntilFinished) { }
				public void onFinish() {
					goLocate5();
				}
			}.start();
	}

	private void goLocate5() {
		AGTools.logd("MyApp", "goLocate5() Lat ="+lat+" long="+lng+" accuracy="+accuracy);
		AGTools.trackAction("GPSManager", "goLocate5()", "0", 0);
		if (accuracy < 3000)
			revealBestPossibleLocation();
		else
		   new CountDownTimer(1000, 1000) {
				public void onTick(long millisUntilFinished) { }
				public void onFinish() {
					goLocate6();
				}
			}.start();
	}

	private void goLocate6() {
		AGTools.logd("MyApp", "goLocate6() Lat ="+lat+" long="+lng+" accuracy="+accuracy);
		AGTools.trackAction("GPSManager", "goLocate6()", "0", 0);
		if (accuracy < 4000)
			revealBestPossibleLocation();
		else
		   new CountDownTimer(1000, 1000) {
				public void onTick(long millisUntilFinished) { }
				public void onFinish() {
					goLocate7();
				}
			}.start();
	}
	
	/**
	 * Last step of the chain: it reports the best position regardless of accuracy.
	 */
	private void goLocate7() {
		AGTools.logd("MyApp", "goLocate7() Lat ="+lat+" long="+lng+" accuracy="+accuracy);
		AGTools.trackAction("GPSManager", "goLocate7()", "0", 0);
		
		revealBestPossibleLocation();
	}

	
	/**
	 * Reached from the timer chain, from a last-known fix, or when no provider or LocationManager
	 * is available. Updates are removed first so lat and lng cannot change while the choice is
	 * made.
	 */
	private void revealBestPossibleLocation() {
		
		AGTools.logd("MyApp", "GPSManager  revealWikiWithPosition() Lat ="+lat+" long="+lng+" accuracy="+accuracy);
		AGTools.trackAction("GPSManager", "revealWikiWithPosition()", "0", 0);
		
		if (lm != null)
			lm.removeUpdates(this);
		
		// read position from SP
		if (MyApp.preferences == null)
			MyApp.initForWidget(context);
		
		// -999 marks a missing key. The >= -90 and >= -180 tests below reject it, so each stored
		// fallback is used only if it was actually written.
		float lastCorrectGPSLat = MyApp.preferences.getFloat("lastCorrectGPSLat" ,-999);
		float lastCorrectGPSLon = MyApp.preferences.getFloat("lastCorrectGPSLon" ,-999);
		
		float startupLat = MyApp.preferences.getFloat("startupLat" ,-999);
		float startupLon = MyApp.preferences.getFloat("startupLon" ,-999);
		
		float lastDisplayedLat = MyApp.preferences.getFloat("lastDisplayedLat" ,-999);
		float lastDisplayedLon = MyApp.preferences.getFloat("lastDisplayedLon" ,-999);
		
		
		// Priority order: live fix, then the refresh-button alert, then the startup position, the
		// last displayed position and the last correct GPS position. For example, with no fix, no
		// refresh request and only lastDisplayed stored, the owner receives lastDisplayedLat/Lon.
		if ((lat != 0)&&(lng != 0)){
			
			AGTools.trackAction("GPSManager", "revealWikiWithPosition() notif widget", "GPS lat lng", 0);
			parentObject.updateWithDefinedPosition(lat, lng);
			
			SharedPreferences.Editor editor = MyApp.preferences.edit();
			// Saving the live fix makes it the lastCorrectGPS fallback for later runs that find
			// nothing.
			editor.putFloat("lastCorrectGPSLat", (float)lat);
			editor.putFloat("lastCorrectGPSLon", (float)lng);
			editor.commit();
			
			
		}else if ( (parentClassName.equals("MyWeatherActivity")) && (gpsFromRefreshButton)) {
			gpsFromRefreshButton = false;
			alertNoLocFound();
		}else if ( (startupLat >= -90) && (startupLon >= -180)){
			
			AGTools.trackAction("GPSManager", "revealWikiWithPosition() notif widget", "startupLoc", 0);
			parentObject.updateWithDefinedPosition(startupLat, startupLon);
			
		}else if ( (lastDisplayedLat >= -90) && (lastDisplayedLon >= -180)){
			
			AGTools.trackAction("GPSManager", "revealWikiWithPosition() notif widget", "lastDisplayedLoc", 0);
			parentObject.updateWithDefinedPosition(lastDisplayedLat, lastDisplayedLon);
			
		} else if ( (lastCorrectGPSLat >= -90) && (lastCorrectGPSLon >= -180)){
			
			AGTools.trackAction("GPSManager", "revealWikiWithPosition() notif widget", "lastCorrectGPS", 0);
			parentObject.updateWithDefinedPosition(lastCorrectGPSLat, lastCorrectGPSLon);
			
		} else{ // no usable position at all
			if (parentClassName.equals("MyWeatherActivity"))
				alertNoLocFound();
				
		}
		
		
	}
	
	private void alertNoLocalisationFoundOld() {

		/** Another model of Alert Dialog */
		AGTools.logd("MyApp", "GPSManager.alertNoLocalisationFound()");
		
		((MyWeatherActivity)context).hideDefaultView();
		
		AGTools.trackAction("alertNoLocalisationFound GPSManager", "0", "0", 0);
		
		SharedPreferences.Editor ratingSPEditor = MyApp.preferences.edit();
		ratingSPEditor.putBoolean("applicationRated", true);
		ratingSPEditor.commit();
		
		noLocDialog1 = new AlertDialog.Builder(context)
		   .setTitle(R.string.no_loc_found_title)
		   .setMessage(R.string.no_loc_found_message)
		   .setPositiveButton(R.string.try_again, new AlertDialog.OnClickListener() {
		       @Override
		       public void onClick(DialogInterface arg0, int arg1) {
		    	   AGTools.trackAction("alertNoLocalisationFound GPSManager", "Try again", "0", 0);
		    	   
		    	   dismissAllNoLocAlerts();
		    	   goLocate();// trying again.						
		       }
		   	})
		   	.setNegativeButton(R.string.search_a_loc, new AlertDialog.OnClickListener() {
		         public void onClick(DialogInterface arg0, int arg1) {
		        	 dismissAllNoLocAlerts();
		        	 if (lm != null)
			    		 lm.removeUpdates(GPSManager.this);
		        	 
		        	 AGTools.trackAction("alertNoLocalisationFound GPSManager", "Open search", "0", 0);
					 ((MyWeatherActivity)context).openSearch();
					
		   	     }
	            })
	   	     .create();
			
			noLocDialog1.show();
	}

	
	
	private void alertNoLocFound() {
		
		AGTools.logd("MyApp", "GPSManager.alertNoLocFound()");
		
		AGTools.trackAction("alertNoLocFound GPSManager", "0", "0", 0);
		AGTools.trackAction("GPSManager", "alertNoLocFound()", "display", 0);
		
		
		((MyWeatherActivity)context).hideDefaultView();
		
		// Marks the app as rated in preferences before the dialog is shown.
		SharedPreferences.Editor ratingSPEditor = MyApp.preferences.edit();
		ratingSPEditor.putBoolean("applicationRated", true);
		ratingSPEditor.commit();
		
		
		String message = context.getResources().getString(R.string.check_gps_settings_message2);
		
		noLocDialog2 = new AlertDialog.Builder(context)
		   .setTitle(context.getString(R.string.no_loc_found_title))
		   .setMessage(message)
		   .setPositiveButton("GPS settings", new AlertDialog.OnClickListener() {
		       @Override
		       public void onClick(DialogInterface arg0, int arg1) {
		    	   AGTools.trackAction("alertNoLocFound GPSManager", "Open GPS settings", "0", 0);
		    	   AGTools.trackAction("GPSManager", "alertNoLocFound()", "Open GPS settings", 0);
		    	   // Opens the system location settings screen. The dialog is not dismissed here.
		    	   context.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
		       }
		   	})
	            .setNegativeButton(R.string.search_a_loc, new AlertDialog.OnClickListener() {
		         public void onClick(DialogInterface arg0, int arg1) {
		        	 
		        	 AGTools.trackAction("alertNoLocFound GPSManager", "search_a_loc", "0", 0);
		        	 AGTools.trackAction("GPSManager", "alertNoLocFound()", "search_a_loc", 0);
		        	 
		        	 
		        	 dismissAllNoLocAlerts();
		        	 
		        	 ((MyWeatherActivity)context).openSearch();
		   	     }
	            })
	   	     .create();
			
	        // Backing out of the dialog dismisses it and restarts the whole search from goLocate.
	        noLocDialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AGTools.trackAction("GPSManager", "alertNoLocFound()", "Clicked back button on GPS alert", 0);
                    dismissAllNoLocAlerts();
		        	goLocate();// trying again.
                }
            });
			
			noLocDialog2.show();
	}
	
	/**
	 * Each dialog field stays null until its alert has been built once, hence the separate checks.
	 */
	public void dismissAllNoLocAlerts(){
		if (noLocDialog1 != null)
			noLocDialog1.dismiss();
		if (noLocDialog2 != null)
			noLocDialog2.dismiss();
	}

	private void updateLocalization() {

		AGTools.logd("MyApp", "GPSManager updateLocalization()");
		AGTools.trackAction("GPSManager", "updateLocalization()", "0", 0);
		
		// The LocationManager is obtained once and reused by later runs.
		if (lm == null)
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		if (lm != null) {
			
			Location lastKnownLoc = getLastKnownLocation();
			if (lastKnownLoc != null) {
				lat = lastKnownLoc.getLatitude();
				lng = lastKnownLoc.getLongitude();
				// Accuracy is taken from the last-known fix, and the position is reported at once
				// without waiting for fresh readings.
				accuracy = lastKnownLoc.getAccuracy();
				AGTools.trackAction("GPSManager", "lastKnownLoc != null", "0", (int)accuracy);

				revealBestPossibleLocation();
				
			} else {
				launchDeviceGPS();
			}
		} else {
			AGTools.trackAction("GPSManager", " alertNoLocFound() #2", "0", 0);
			manageNoLocFound();
		}
	}
	
	/**
	 * Routes through revealBestPossibleLocation so the stored-position fallbacks still apply when
	 * nothing can be located.
	 */
	private void manageNoLocFound() {
		
		revealBestPossibleLocation();
	}
	
	private void launchDeviceGPS(){
		AGTools.trackAction("GPSManager", "launchDeviceGPS()", "0", 0);
		// exceptions will be thrown if provider is not permitted.
		boolean gps_enabled=false;
		boolean network_enabled=false;

		// isProviderEnabled may throw. The exception is reported and that provider stays disabled,
		// so a failure on both leads to manageNoLocFound.
		try{gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);}catch(Exception ex){MyApp.trackException(context, ex);}
		try{network_enabled=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);}catch(Exception ex){MyApp.trackException(context, ex);}

			if (!network_enabled && !gps_enabled){
				// no location provider is enabled
				AGTools.trackAction("GPSManager", " alertNoLocFound() #3", "0", 0);
				manageNoLocFound();
			}else {
				AGTools.trackAction("GPSManager", " launchDeviceGPS() #2", "0", 0);
				
				// Clears any earlier registration of this listener before registering again for
				// the enabled providers.
				lm.removeUpdates(this);
				if (gps_enabled)
					lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 1, this);
				if (network_enabled)
					lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1, 1,this);
				
				new CountDownTimer(500, 500) {
					public void onTick(long millisUntilFinished) { }
					public void onFinish() {
						goLocate2();
						if (MyApp.debugMode) AGTools.logd("Loc", "goLocate() #2");
					}
				}.start();
			}
	}


	private Location getLastKnownLocation() {
		if (lm == null)
			return null;
		Location l = null;
		List<String> providers = lm.getProviders(true);
		if ((providers == null)||(providers.size() == 0)){
			return null;
		}else{
			long mostRecentTime=0;
			Location mostRecentLoc= null;
			// Picks the fix with the latest timestamp across the enabled providers. Because the
			// comparison is strict, on a tie the first one met in this reverse walk wins. It also
			// writes lat and lng as a side effect when a fix is found.
			for (int i = providers.size() - 1; i >= 0; i--) {
				l = lm.getLastKnownLocation(providers.get(i));
				if (l != null){
					long curTime = l.getTime();
					if (curTime>mostRecentTime){
						mostRecentLoc=l;
						mostRecentTime=curTime;
					}
				}
			}
			if (mostRecentLoc != null) {
				lat = mostRecentLoc.getLatitude();
				lng = mostRecentLoc.getLongitude();
				bLocationFound=true;
			}
			return mostRecentLoc;
		}
	}

	public void onLocationChanged(Location location) {
		AGTools.logd("MyApp", "GPSManager onLocationChanged latitude ="+lat+" longitude = "+lng+" accuracy = "+accuracy);
		
		double newAccuracy = location.getAccuracy();
		// Only strictly more accurate readings replace the current one. For example, with accuracy
		// 800 a reading of 650 is taken, while one of 900 is ignored.
		if (accuracy > newAccuracy){
			bLocationFound=true;
			lat = location.getLatitude();
			lng = location.getLongitude();
			accuracy =  newAccuracy;
		AGTools.logd(TAG, "onLocationChanged latitude ="+lat+" longitude = "+lng+" accuracy = "+accuracy); 
		}else{
			AGTools.logd(TAG, "accuracy moins bonne = "+newAccuracy);
		}
		
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
}
