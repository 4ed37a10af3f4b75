/*
 * Builds ready-made recommendation, contact and newsletter emails and hands each one to the system
 * app chooser as an ACTION_SEND intent. The public entry points assemble the subject and body,
 * then pass them to a private or public sender that fills in the intent extras and starts the
 * chooser. The no-argument senders start the chooser from the app-wide MyApp.theContext, while the
 * overloads that take a Context use the caller's. When no app can handle the intent, the
 * ActivityNotFoundException is caught and a short toast is shown instead.
 */
package com.landano.myweather;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.widget.Toast;

import helpers.AppFlags;

public class EmailManager {

	/**
	 * Builds an HTML body whose store link depends on MyApp.platform, then sends it as rich text
	 * through sendEmailWithSubjectAndBody.
	 */
	public static void openRecommendEmail(){
		AGTools.trackAction("EmailManager", "openRecommendEmail()", "0", 0);
		
		String appStoreRootURL = "http://play.google.com/store/apps/details?id=";
		String platform = "Android";
		
		// On the alternate store value, both the link prefix and the platform word in the link
		// text change, so the anchor reads "Weather 5 days for Kindle" instead of "Weather 5 days
		// for Android".
		if (MyApp.platform.equals("Amazon App-Shop")){
			appStoreRootURL = "http://www.amazon.com/gp/mas/dl/android?p=";
			platform = "Kindle";
		}

		
		String subject = "Wonderful app to download!";
		String message = "<html>";
		
		message += "<br/>I use a wonderful weather app. You should download it:";
		// The package id is appended straight to the store prefix, so the prefix must end with its
		// query parameter ("id=" or "p=").
		message += "<br/><br/><a href='"+appStoreRootURL+"com.landano.myweather'>Weather 5 days for "+platform+"</a> ";
	    message += "<br/><br/>If you have an iPhone/iPad: <a href='http://itunes.apple.com/app/id100000001?mt=8' >Weather 5 days iPhone/iPad</a>";
	    message += "<br/><br/>Other apps by the same developer:";
	    message += "<br/>+ <a href='https://play.google.com/store/apps/developer?id=Sample%20Studio'>Android apps</a>";
	    message += "<br/>+ <a href='https://itunes.apple.com/artist/id100000002'>iPhone/iPad apps</a>";
	    message += "<br/>+ <a href='http://itunes.apple.com/fr/artist/samplestudio/id100000003?mt=12'>apps for Mac computers</a>";
	    message += "<br/>+ <a href='http://www.windowsphone.com/en-us/search?q=samplestudio'>Windows Phone apps</a>";
	    
	    message +="</html>";
		
		sendEmailWithSubjectAndBody(subject, message);
	}
	
	/**
	 * Plain-text variant that puts each link as a bare URL on its own line and always uses the
	 * first store prefix, whatever MyApp.platform holds.
	 */
	public static void openRecommendEmailNoHtml(){
		
		String appStoreRootURL = "http://play.google.com/store/apps/details?id=";
		
		String subject = "Wonderful app to download!";
		String message = "";
		
		message += "\nI use a wonderful weather app. You should download it:";
		message += "\n\n"+appStoreRootURL+"com.landano.myweather";
	    message += "\n\nIf you have an iPhone/iPad:\n\nhttp://itunes.apple.com/app/id100000001?mt=8";
	    
	    message +="\n\n\nOther apps by the same developer:";
	    message +="\n\nFor Android: \nhttps://play.google.com/store/apps/developer?id=Sample%20Studio";
	    message +="\n\nFor iPhone/iPad: \nhttps://itunes.apple.com/artist/id100000002";
	    message +="\n\nFor Mac computers: \nhttp://itunes.apple.com/fr/artist/samplestudio/id100000003?mt=12";
	    message +="\n\nFor Windows Phone: \nhttp://www.windowsphone.com/en-us/search?q=samplestudio";
	    
		sendEmailWithSubjectAndBodyNoHtml(subject, message);
	}

	
	
	private static void sendEmailWithSubjectAndBody(String subject, String body) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		// Html.fromHtml turns the markup into styled text, so the receiving app gets clickable
		// spans and line breaks instead of literal tags.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(body));
		try {
			// The chooser lets the user pick the sending app. If no installed app accepts the
			// intent, startActivity throws ActivityNotFoundException, which the catch turns into a
			// toast.
			MyApp.theContext.startActivity(Intent.createChooser(emailIntent, "Email:"));
		}
		catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(MyApp.theContext, "No email app installed.",  Toast.LENGTH_SHORT).show();
		}
	}
	
	private static void sendEmailWithSubjectAndBodyNoHtml(String subject, String body) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		try {
			MyApp.theContext.startActivity(Intent.createChooser(emailIntent, "Email:"));
		}
		catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(MyApp.theContext, "No email app installed.",  Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
	
	/**
	 * Overload that takes an explicit Context and sends through the public four-argument sender
	 * with an empty recipient, leaving the address for the user to fill in.
	 */
	public static void openRecommendEmailNoHtml(Context aContext){
		
		String subject = "Wonderful app to download!";
		String message = "";
		
		message += "\nI use a wonderful travel app. You should download it:";
		message += "\n\nhttp://play.google.com/store/apps/details?id=com.landano.myweather";
	    message += "\n\nIf you have an iPhone/iPad:\n\nhttp://itunes.apple.com/app/id100000001";
	    
	    message +="\n\n\nOther apps by the same developer:";
	    message +="\n\nFor Android: https://goo.gl/example1";
	    message +="\n\nFor iPhone/iPad: \nhttps://goo.gl/example2";
	    message +="\n\nFor Mac computers: \nhttp://goo.gl/example3";
	    message +="\n\nFor Windows Phone: \nhttps://www.microsoft.com/fr-fr/store/p/sample-app/9aaaaaaaaaaa";
	    
		sendEmailWithSubjectAndBodyNoHtml(aContext,"",subject, message);
	}

	
	/**
	 * Public sender for callers that supply their own Context and recipient. Unlike the private
	 * senders, it records a tracking action before showing the toast when no app is found.
	 */
	public static void sendEmailWithSubjectAndBodyNoHtml(Context context, String email, String subject, String body) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, email);
		
		try {
			context.startActivity(Intent.createChooser(emailIntent, "Email:"));
		}
		catch (android.content.ActivityNotFoundException ex) {
			AGTools.trackAction("EmailManager", "No email app installed.", "0", 0);
			Toast.makeText(context, "No email app installed.",  Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * The subject and body both carry MyApp.platform and the paid state. For example, platform
	 * "Android" with AppFlags.hasPaid false gives the subject suffix "(Android, free version)".
	 */
	public static void openContactEmail(){
		AGTools.trackAction("EmailManager", "openContactEmail()", "0", 0);
		
		String addString="free version";
		if (AppFlags.hasPaid)
			addString = "paid version";
		
		String recipientAdress = "contact@maker.example";
		String emailTitle = "About your weather app for Android ("+(MyApp.platform)+", "+addString+")";
		String emailBody = "Hi,\n\nI use your weather app for Android ("+(MyApp.platform)+", "+addString+"), I want to inform you...\n\n";
		String emailErrorMessage = "There are no email clients installed. Please, contact us by another mean at contact@maker.example"; 
	    
		sendMail(recipientAdress,emailTitle,emailBody,emailErrorMessage);
		
	}
	
	/**
	 * Shared by the contact and newsletter emails. The recipient goes in as a one-element array
	 * under EXTRA_EMAIL, and the caller's error text is shown in the toast when no app is
	 * available.
	 */
	private static void sendMail(String recipientAdress,String emailTitle,String emailBody,String emailErrorMessage){
		AGTools.trackAction("AboutActivity", "sendMail", "NoLabel", 0);
		
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{recipientAdress});
		i.putExtra(Intent.EXTRA_SUBJECT, emailTitle);
		i.putExtra(Intent.EXTRA_TEXT, emailBody);
		// This second setType replaces the earlier "text/plain", so the intent is sent with type
		// message/rfc822.
		i.setType("message/rfc822");
		try {
		    MyApp.theContext.startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
		    Toast.makeText(MyApp.theContext, emailErrorMessage, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sends a fixed subscription request through sendMail. Its error message names a different
	 * contact address from the one the mail is sent to.
	 */
	public static void openNewsLetterEmail(){
		AGTools.trackAction("EmailManager", "openNewsLetterEmail()", "0", 0);
		
		String emailBody = "Hello,\n\nI'd like to subscribe to your newsletter.\n\nPlease add my email to your listing.\n\nSent from your weather app for Android.";
		String emailErrorMessage = "There are no email clients installed. Please, contact us by another mean at contact@newsletter.example";
		sendMail("contact@maker.example", "Weather app - Newsletter subscription", emailBody, emailErrorMessage);
	}
	
	
}
