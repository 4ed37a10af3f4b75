/*
 * Builds the about screen, where one click listener serves every button and picks its action in
 * onClick by view id. onCreate wires up and rescales each button, picks the store link prefixes
 * from MyApp.platform, and sets the intro text and the full-version button label from the platform
 * and AppFlags.hasPaid. A click either hands control back to the caller with ACTIVITY_CODE and
 * finishes, opens a store, web or mail intent with a fallback when no app can take it, starts a
 * child activity for a result, or shows the terms dialog. onStart and onStop bracket the activity
 * with EasyTracker so its visible time is measured.
 */
package com.landano.myweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import helpers.AppFlags;

public class AboutActivity extends Activity implements View.OnClickListener{
	
	private String marketPlace;
	private boolean displayMeteo;
	private String preferedUnit;
	private SharedPreferences preferences;
	/**
	 * The first prefix is tried first; if no app can open that link, the second replaces it in the
	 * link and the listing is opened again.
	 */
	private String appStoreRootURL,appStoreRootURL2;
	public static final String PREFS_NAME = "WorldExplorerPrefsFile";
	/**
	 * Serves both as the request code for child activities and as the result code sent back to the
	 * caller.
	 */
	private static final int ACTIVITY_CODE=5;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_view);
        
        AGTools.trackAction("AboutActivity","onCreate","0",0);
        
        TextView titleTextView = (TextView)findViewById(R.id.about_view_title);
        MyApp.resizeFontOfTextView(titleTextView);
        
        TextView aboutViewSubTitleTextView = (TextView)findViewById(R.id.about_view_subtitle);
        MyApp.resizeFontOfTextView(aboutViewSubTitleTextView);
        
        Button fullVersionButton = (Button)findViewById(R.id.fullVersionButton);
        fullVersionButton.setOnClickListener(this);
        MyApp.resizeFontOfButton(fullVersionButton);
        
        // Default prefixes: a store-app scheme first, then the matching web page, with the package
        // id appended to either one.
        appStoreRootURL= "market://details?id=";
        appStoreRootURL2= "http://play.google.com/store/apps/details?id=";
        // On this platform both prefixes become the same web address, so the fallback in onClick
        // reopens the identical link.
        if(MyApp.platform!=null&&MyApp.platform.equals("Amazon App-Shop")){
        	appStoreRootURL= "http://www.amazon.com/gp/mas/dl/android?p=";
        	appStoreRootURL2=appStoreRootURL;
        }
        
        Button facebookButton = (Button) findViewById(R.id.facebookButton);
        facebookButton.setOnClickListener(this);
        MyApp.resizeFontOfButton(facebookButton);
        
        Button twitterButton = (Button) findViewById(R.id.newsButton);
        twitterButton.setOnClickListener(this);
        MyApp.resizeFontOfButton(twitterButton);
        
        Button catalogButton = (Button)findViewById(R.id.catalogButton);
        catalogButton.setOnClickListener(this);
        MyApp.resizeFontOfButton(catalogButton);
        
        Button unitsButton = (Button)findViewById(R.id.unitsButton);
        unitsButton.setOnClickListener(this);
        MyApp.resizeFontOfButton(unitsButton);
        
        Button contactButton = (Button)findViewById(R.id.contactButton);
        contactButton.setOnClickListener(this); 
        MyApp.resizeFontOfButton(contactButton);
        
        Button recommendButton = (Button)findViewById(R.id.recommendButton);
        recommendButton.setOnClickListener(this);
        MyApp.resizeFontOfButton(recommendButton);
        
        Button googlePlusButton = (Button) findViewById(R.id.googlePlusButton);
        googlePlusButton.setOnClickListener(this);
        MyApp.resizeFontOfButton(googlePlusButton);
        // This reads MyApp.platform without the null check used above, so platform must already be
        // set when this screen opens.
        if (MyApp.platform.equals("Amazon App-Shop")) googlePlusButton.setVisibility(View.GONE);
        
        Button termsButton = (Button)findViewById(R.id.termsButton);
        termsButton.setOnClickListener(this);
        MyApp.resizeFontOfButton(termsButton);
        
        TextView introAboutTextView = (TextView)findViewById(R.id.introAboutTextView);
		MyApp.resizeFontOfTextView(introAboutTextView);
		// Wrapped in blank lines for spacing, and kept as the text on any platform other than the
		// two named below.
		String introAboutText = "\n"+getResources().getString(R.string.introAboutText)+"\n";
		
		// An unpaid Google Play user sees the upgrade message and an upgrade label, while a paid
		// one sees the download label instead.
		if (MyApp.platform.equals("Google Play")) {
			if(!AppFlags.hasPaid){
				introAboutText = "\n"+getResources().getString(R.string.full_version_message)+"\n";
				fullVersionButton.setText(getResources().getString(R.string.fullversion_title));
			}else{
				fullVersionButton.setText(getResources().getString(R.string.download_we));
			}
		}
		// This resets the intro to the default text, whatever the paid state, and gives the button
		// the download label.
		if(MyApp.platform.equals("Amazon App-Shop")){
			introAboutText = "\n"+getResources().getString(R.string.introAboutText)+"\n";
			fullVersionButton.setText(getResources().getString(R.string.download_we));
		}
        introAboutTextView.setText(introAboutText);
        unitsButton.setText(getResources().getString(R.string.choose_units));
	}
	
	/**
	 * Each case first logs the click through AGTools.trackAction and then carries out the button's
	 * action.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fullVersionButton:
			AGTools.trackAction("AboutActivity","click fullVersionButton","0",0);	
			// An unpaid user outside that platform gets no store page here; the break stops the
			// code before the store link below.
			if(!AppFlags.hasPaid&&!MyApp.platform.equals("Amazon App-Shop")){
				// Return to the caller, which handles the upgrade
				Intent resultIntent = new Intent();
				// When this activity sits inside a parent activity, the result must be set on the
				// parent, or the caller never receives it.
				if (getParent() == null) setResult(ACTIVITY_CODE, resultIntent);
				else getParent().setResult(ACTIVITY_CODE, resultIntent);
				finish();
				break;
			}
			Intent browserIntent;
			// The package id differs by platform, so the same button points to a different listing
			// on each store.
			if(MyApp.platform.equals("Amazon App-Shop")) browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreRootURL+"com.landano.worldexplorer"));
			else browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreRootURL+"com.landano.worldexplorer360en"));
			// Without a store app to open the market: link, the same listing opens at the web address.
			try {
				startActivity(browserIntent);
			} catch (ActivityNotFoundException ex) {
				// Only the prefix is swapped and the package id suffix is kept, so the same
				// listing opens in a browser.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(browserIntent.getDataString().replace(appStoreRootURL, appStoreRootURL2))));
			}
			break;
		case R.id.catalogButton:
			AGTools.trackAction("AboutActivity","click catalogButton","0",0);
			// Unlike the full-version case, a failure here has no web fallback and shows a short
			// message instead.
			String catalogURL = "market://search?q=pub:Northwind%20Studio";
			if(MyApp.platform.equals("Amazon App-Shop")) catalogURL = "http://www.amazon.com/gp/mas/dl/android?p=com.landano.worldexplorer&showAll=1";
			Intent browserIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(catalogURL));
			try {
				startActivity(browserIntent2);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this, R.string.cannot_connect_message, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.unitsButton:
			AGTools.trackAction("AboutActivity","click unitsButton","0",0);
			openUnitsSetup();
			break;
		case R.id.facebookButton:
			AGTools.trackAction("AboutActivity","click facebookButton","0",0);
			AGTools.openFacebook(this);
			break;
		case R.id.newsButton:
			AGTools.trackAction("AboutActivity","click newsButton","0",0);
			AGTools.openTwitter(this);
			break;
		case R.id.contactButton:
			AGTools.trackAction("AboutActivity","click contactButton","0",0);
			// The subject and body both carry the platform and the paid state, so an incoming mail
			// shows which build sent it.
			String addString = "free version";
			if(AppFlags.hasPaid) addString = "paid version";
			String recipientAdress = "contact@publisher.example";
			String emailTitle = "About your weather app for Android ("+MyApp.platform+", "+addString+")";
			String emailBody = "Hi,\n\nI use your weather app for Android ("+MyApp.platform+", "+addString+"), I want to inform you...\n\n";
			String emailErrorMessage = "There are no email clients installed. Please, contact us by another mean at contact@publisher.example";
			sendMail(recipientAdress, emailTitle, emailBody,emailErrorMessage);
			break;
		case R.id.recommendButton:
			AGTools.trackAction("AboutActivity","click recommendButton","0",0);
			// The HTML recommendation mail is used on Google Play, and the plain-text version on
			// every other platform.
			if(MyApp.platform.equals("Google Play"))EmailManager.openRecommendEmail();
			else EmailManager.openRecommendEmailNoHtml();
			break;
		case R.id.googlePlusButton:
			AGTools.trackAction("AboutActivity","click googlePlusButton","0",0);
			Intent startIntent= new Intent(this, SignInActivity.class);
			startActivityForResult(startIntent,ACTIVITY_CODE);
			break;
		case R.id.termsButton:
			AGTools.trackAction("AboutActivity","click termsButton","0",0);
			String geonamesString1 = "\n\nThis app also uses some data from http//www.geonames.org which is available under Creative Commons Attribution 3.0 license.";
			// This is empty except on the Amazon platform, where the licence text is placed just
			// before the closing paragraph.
			String amazonString = getAmazonConditionsIfNeeded();
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle("Terms and Conditions");
			adb.setMessage("This app is published by Northwind Studio. All rights reserved.\n\nBe advise that the data displayed by this app, especially the weather data, might be inaccurate or wrong. Even if this app is based on data known for their quality, this app should not be used for purposes where the safety of people might is engaged if the weather forecast is not correct.\n\nWeather icons by iconartist.example."+geonamesString1+"This app tracks and reports anonymously the activity inside the app. When ads are displayed, your geolocation might be used anonymously to display optimized ads.\n\nThe font 'Open Sans' is used in this app and is available under Apache license (http://www.fontsquirrel.com/license/open-sans).\n\n"+amazonString+"No part of the data displayed by this app may be in any form or by any means be reproduced, stored in a retrieval system or transmitted without express written permission. Reverse engineering of this app is forbidden. 'Northwind' is registered trademark. ");
			// A null listener means Ok only closes the dialog.
			adb.setPositiveButton("Ok", null);
			adb.show();
		break;
		}
		
	}
	
	/**
	 * Returns an empty string on other platforms, so concatenating it into the terms text adds
	 * nothing.
	 */
	private String getAmazonConditionsIfNeeded(){
		String result= "";
		if (MyApp.platform.equals("Amazon App-Shop")) result = "This app uses MoPub Android SDK, Copyright (c) 2011 MoPub Inc., all rights reserved, under the BSD 3-Clause license, which follows. Redistribution and use in source and binary forms, with or without modification, are permitted provided that the following conditions are met:\n- Redistributions of source code must retain the above copyright notice, this list of conditions and the following disclaimer.\n- Redistributions in binary form must reproduce the above copyright notice, this list of conditions and the following disclaimer in the documentation and/or other materials provided with the distribution.\n- Neither the name of MoPub nor the names of its contributors may be used to endorse or promote products derived from this software without specific prior written permission.\n\nTHIS SOFTWARE IS PROVIDED BY THE COPYRIGHT HOLDERS AND CONTRIBUTORS 'AS IS' AND ANY EXPRESS OR IMPLIED WARRANTIES, INCLUDING, BUT NOT LIMITED TO, THE IMPLIED WARRANTIES OF MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE ARE DISCLAIMED. IN NO EVENT SHALL THE COPYRIGHT HOLDER OR CONTRIBUTORS BE LIABLE FOR ANY DIRECT, INDIRECT, INCIDENTAL, SPECIAL, EXEMPLARY, OR CONSEQUENTIAL DAMAGES (INCLUDING, BUT NOT LIMITED TO, PROCUREMENT OF SUBSTITUTE GOODS OR SERVICES; LOSS OF USE, DATA, OR PROFITS; OR BUSINESS INTERRUPTION) HOWEVER CAUSED AND ON ANY THEORY OF LIABILITY, WHETHER IN CONTRACT, STRICT LIABILITY, OR TORT (INCLUDING NEGLIGENCE OR OTHERWISE) ARISING IN ANY WAY OUT OF THE USE OF THIS SOFTWARE, EVEN IF ADVISED OF THE POSSIBILITY OF SUCH DAMAGE.\n\n";
		return result;
	}
	
	private void openUnitsSetup(){
		// Started for a result so that the units choice can come back tagged with ACTIVITY_CODE.
		Intent startUnitsSetupActivityIntent= new Intent(this, UnitsSetupActivity.class);
		startActivityForResult(startUnitsSetupActivityIntent,ACTIVITY_CODE);
	}
	
	/**
	 * Any value other than "mi" becomes "mi", and "mi" becomes "km"; preferedUnit and preferences
	 * must be non-null before the call. commit writes to storage before the toast shows, and the
	 * new unit goes back to the caller in the "preferedUnitKey" extra before this screen finishes.
	 */
	private void toggleUnits(){
		if(preferedUnit.equals("mi"))preferedUnit="km";
		else preferedUnit="mi";
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("preferedUnit",preferedUnit);
		editor.commit();
		String fullUnitName=null;
		if(preferedUnit.equals("km"))fullUnitName="kilometers";
		if(preferedUnit.equals("mi"))fullUnitName="miles";
		Toast.makeText(this, "Units switched to "+fullUnitName+".", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent();
		intent.putExtra("preferedUnitKey", preferedUnit);
		if (getParent() == null) setResult(ACTIVITY_CODE, intent);
		else getParent().setResult(ACTIVITY_CODE, intent);
		finish();
	}
	
	/**
	 * The second setType overrides the first, so the intent is offered as message/rfc822, which
	 * limits the choice to mail apps. If starting the chooser throws, the user sees
	 * emailErrorMessage and the exception is reported through MyApp.trackException.
	 */
	private void sendMail(String recipientAdress, String EmailTitle, String emailBody,String emailErrorMessage){
		final Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{recipientAdress});
		i.putExtra(Intent.EXTRA_SUBJECT, EmailTitle);
		i.putExtra(Intent.EXTRA_TEXT   , emailBody);
		i.setType("message/rfc822");
		try {
		    startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
		    Toast.makeText(this, emailErrorMessage, Toast.LENGTH_SHORT).show();
			MyApp.trackException(this,ex);
		}
	}
	
	/**
	 * activityStart here and activityStop in onStop have to stay paired so EasyTracker measures
	 * each visit to this screen.
	 */
	public void onStart() {
	       super.onStart();
	       EasyTracker.getInstance(this).activityStart(this);
	    }
	  
	   public void onStop() {
	       super.onStop();
	       EasyTracker.getInstance(this).activityStop(this);
	    }

	
}
