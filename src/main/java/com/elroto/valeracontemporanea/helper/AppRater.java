/*
 * Decides when to ask the user to rate the app. One private preferences file holds a launch
 * counter, the first launch time, a waiting period in days, and never-show and first-screen flags.
 * Each showRate call counts a launch and reports whether the waiting period since the first launch
 * has passed. sumDaysPrompt moves the prompt further away, and setDontShowAgain turns it off.
 */
package com.elroto.valeracontemporanea.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

public class AppRater {
	final static public String TAG = "AppRater";
	final static public String PACKAGE_NAME = "com.elroto.valeracontemporanea";
	/**
	 * This default waiting period is written on the first showRate call when none is stored.
	 */
	final static private int DAYS_UNTIL_PROMPT = 5;//Min number of days
	/**
	 * With 0 here, the launch counter, which is at least 1 after incrementing, always passes the
	 * check.
	 */
	final static private int LAUNCHES_UNTIL_PROMPT = 0;//Min number of launches
	final static private int DAYS_LATER =  5; //days added on each postponement
	final static private String preferencesName = "AppRater";
	/**
	 * These keys sit inside the "AppRater" file, each prefixed with that same name.
	 */
	final static private String daysPrompt = preferencesName + "daysPrompt";
	final static private String launchCount = preferencesName + "launchCount";
	final static private String dateFirstLaunch = preferencesName + "dateFirstLaunch";
	final static private String dontShowAgain = preferencesName + "dontShowAgain";
	final static private String showFirstScreen = preferencesName + "showFirstScreen";

	static public boolean showRate(Context mContext){
		SharedPreferences prefs = mContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		if (prefs.getBoolean(dontShowAgain, false)) {
	        return false ;
	    }
	    
	    SharedPreferences.Editor editor = prefs.edit();

	    int days = prefs.getInt(daysPrompt, 0);
	    // A value of 0 means nothing is stored yet, so the default is used and saved.
	    if(days == 0){
	    	days = DAYS_UNTIL_PROMPT;
	    	editor.putInt(daysPrompt, days);
	    }
	    
	    // Increment launch counter
	    long launch_count = prefs.getLong(launchCount, 0) + 1;
	    editor.putLong(launchCount, launch_count);
	    Log.d(TAG, "Launch Count:" + String.valueOf(launch_count));
	    // Get date of first launch
	    Long date_firstLaunch = prefs.getLong(dateFirstLaunch, 0);
	    // The first call records now as the start of the waiting period, and later calls keep that
	    // value.
	    if (date_firstLaunch == 0) {
	        date_firstLaunch = System.currentTimeMillis();
	        editor.putLong(dateFirstLaunch, date_firstLaunch);
	    }



	    // Wait at least n days before opening
	    if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
	    	// log
	    	nicePrintDate(System.currentTimeMillis());
	    	nicePrintDate(date_firstLaunch + 
	                (days * 24L * 60 * 60 * 1000));

	    	Log.d(TAG, String.valueOf(System.currentTimeMillis()));
	    	Log.d(TAG, String.valueOf(date_firstLaunch + 
                        (days * 24L * 60 * 60 * 1000)));
	    	
	        // 24L keeps the product in long arithmetic. With 5 days, the prompt comes 5 *
	        // 86,400,000 = 432,000,000 ms after the first launch.
	        if (System.currentTimeMillis() >= date_firstLaunch + 
	                (days * 24L * 60 * 60 * 1000)) {
	            // apply() runs on both return paths, so the counter and first-launch time are
	            // saved whatever the result; it writes asynchronously.
	            editor.apply();
	            return true;
	        }
	    }
	    
	    editor.apply();
	    return false;
	}
	
	/**
	 * Does the same bookkeeping as showRate, but its time check uses one hour after the first
	 * launch instead of the day count.
	 */
	static public boolean showRate(Context mContext, boolean test){
		SharedPreferences prefs = mContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		if (prefs.getBoolean(dontShowAgain, false)) {
	        return true ;
	    }
	    
	    SharedPreferences.Editor editor = prefs.edit();

	    int days = prefs.getInt(daysPrompt, 0);
	    if(days == 0){
	    	days = DAYS_UNTIL_PROMPT;
	    	editor.putInt(daysPrompt, days);
	    }
	    
	    // Increment launch counter
	    long launch_count = prefs.getLong(launchCount, 0) + 1;
	    editor.putLong(launchCount, launch_count);
	    Log.d(TAG, "Launch Count:" + String.valueOf(launch_count));
	    // Get date of first launch
	    Long date_firstLaunch = prefs.getLong(dateFirstLaunch, 0);
	    if (date_firstLaunch == 0) {
	        date_firstLaunch = System.currentTimeMillis();
	        editor.putLong(dateFirstLaunch, date_firstLaunch);
	    }

	    // Wait at least one hour before opening
	    if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
	    	// log
	    	nicePrintDate(System.currentTimeMillis());
	    	nicePrintDate(date_firstLaunch + 
	                (days * 24 * 60 * 60 * 1000));

			nicePrintDate(date_firstLaunch +
					( 60 * 60 * 1000));
	    	Log.d(TAG, String.valueOf(System.currentTimeMillis()));
	    	Log.d(TAG, String.valueOf(date_firstLaunch + 
                        (days * 24 * 60 * 60 * 1000)));
	    	
	        if (System.currentTimeMillis() >= date_firstLaunch +
					( 60 * 60 * 1000)) {
	            editor.apply();
	            return true;
	        }
	    }
	    
	    editor.apply();
	    return true;
	}
	
	static public boolean showFirstScreen(Context mContext){
		SharedPreferences prefs = mContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		// Returns true until setFirstScreen stores false.
		return prefs.getBoolean(showFirstScreen, true);
	}
	
	static public void setFirstScreen(Context mContext){
        SharedPreferences prefs = mContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
	    editor.putBoolean(showFirstScreen , false);
	    editor.apply();
	}
	
	private static void nicePrintDate(long startTime) {
	    Calendar cal = Calendar.getInstance(Locale.ENGLISH);
	    cal.setTimeInMillis(startTime);
	    // Logs the time as day-month-year only and does not affect any result.
	    String date = DateFormat.format("dd-MM-yyyy", cal).toString();
	    Log.d(TAG, date);
	}
	
	static public void sumDaysPrompt(Context ctx){
		SharedPreferences prefs = ctx.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Adds 5 days to the stored period, so 5 becomes 10; if nothing was stored yet, 0 becomes
		// 5.
		int value = prefs.getInt(daysPrompt, 0);
		int days = value + DAYS_LATER;
		Log.d(TAG + " sumDays", String.valueOf(days));
		editor.putInt(daysPrompt, days);
		editor.apply();
	}
	
	static public void setDontShowAgain(Context ctx){
		SharedPreferences prefs = ctx.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Once this is set, showRate returns false at once, before counting the launch.
		editor.putBoolean(dontShowAgain, true);
		editor.apply();
	}
}
