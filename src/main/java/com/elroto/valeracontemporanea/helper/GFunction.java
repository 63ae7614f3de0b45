package com.elroto.valeracontemporanea.helper;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.elroto.valeracontemporanea.config.Preferences;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GFunction {
	
	/**
	 * Convierte un valor en pixels a su correspondiente en dp, dependiendo
	 * de la densidad de la pantalla.
	 */
	public static float getSize(float dp, Context ctx){
		float d = ctx.getResources().getDisplayMetrics().density;
		return dp / d;
	}
	
	public static void setPaddings(Context ctx, View v, int left, 
			int top, int right, int bottom){
		Resources r = ctx.getResources();
		// get values
		float left_ = r.getDimension(left);
	    float top_ = r.getDimension(top);
	    float right_ = r.getDimension(right);
	    float bottom_ = r.getDimension(bottom);
	    // set padding
	    v.setPadding((int) left_, (int) top_, (int) right_, (int) bottom_);
	}
	
	public static void setMargins(Context ctx, View v, int left, 
			int top, int right, int bottom){
		// Margins apply only when the layout params support them. Otherwise the view is left
		// unchanged.
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
		    Resources r = ctx.getResources();
		    // get values
		    float left_ = r.getDimension(left);
		    float top_ = r.getDimension(top);
		    float right_ = r.getDimension(right);
		    float bottom_ = r.getDimension(bottom);
		    // set margin
		    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		    p.setMargins((int) left_, (int) top_, (int) right_, (int) bottom_);
		    // A layout pass is requested so the changed margins take effect.
		    v.requestLayout();
		}
	}
	
	/**
	 * Reporta la actividad
	 */
	public static void trackScreen(String Name, Tracker mTracker){
		// With a null tracker nothing is sent.
		if(mTracker != null){
	        mTracker.setScreenName(Name);
	        mTracker.send(new HitBuilders.EventBuilder()
	            .setCategory("UX")
	            .setAction("display")
	            .setLabel("activity")
	            .build());
		}
	}
	
	/**
	 * Returns the new tracker, for the caller to keep.
	 */
	public static Tracker startAnalytics(GoogleAnalytics analytics, Tracker mTracker){
		Log.d("NOLAN Analytics", "StartAnalytics");
		// dispatch every 30 minutes
		analytics.setLocalDispatchPeriod(1800);
		mTracker = analytics.newTracker("UA-XXXXXXXX-X");
		// Enable Advertising Features.
		mTracker.enableAdvertisingIdCollection(true);
		// activation
		mTracker.enableAutoActivityTracking(true);
		return mTracker;
	}
	
	/**
	 * Returns true once the current time is at or after the stored time. On the first call it
	 * stores now, so that call passes. Any exception also returns true.
	 */
	public static boolean interstitialTimePassed(Context ctx){
		try{
			boolean passed = false;
			// declare our date format
			SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// declare a calendar with the datetime of now
			Calendar c = Calendar.getInstance();
			// get saved date
			String interstitialTime = Preferences.readStringConfig(ctx, 
					"Preferences.last_intersitial_show");
			// check if it's empty
			if(interstitialTime == "null"){
				// save the current date to pref
				interstitialTime = dt.format(c.getTime());
				Preferences.writeStringConfig(ctx, "Preferences.last_intersitial_show", interstitialTime);
			} 
			// parse the saved date
			Date dateSaved = dt.parse(interstitialTime);
			Log.d("TimePassed saved", dateSaved.toString());
			// now compare will saved date
			Log.d("TimePassed now", c.getTime().toString());
			if(c.getTime().equals(dateSaved) || c.getTime().after(dateSaved)){
				Log.d("TimePassed", "its equal or after");
				passed = true;
			} else {
				Log.d("TimePassed", "its before");
				passed = false;
			}
			// then return
			return passed;
		} catch(Exception ex){
			Log.d("InterPassed Error", ex.getMessage());
			return true;
		}
	}
	
	/**
	 * Stores the next allowed time, not the last shown one: at 10:00 with freq 3 it stores 13:00.
	 */
	public static void saveInterstitialTimePassed(Context ctx) throws ParseException{
		// declare our date format
		SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// declare a calendar with the datetime of now
		Calendar c = Calendar.getInstance();
		// update calendar to expire date
		Log.d("TimePassed freq", String.valueOf(getInterstitialFreq(ctx)));
		c.add(Calendar.HOUR, getInterstitialFreq(ctx));
		Log.d("TimePassed newTime", c.getTime().toString());
		// save in pref
		Preferences.writeStringConfig(ctx, "Preferences.last_intersitial_show", dt.format(c.getTime()));
	}
	
	/**
	 * A value of "null" or a non-numeric one gives 0, so the stored time is now and the next check
	 * passes at once.
	 */
	public static int getInterstitialFreq(Context ctx){
		int freq = 0;
		String sFreq = Preferences.readStringConfig(ctx, 
				"Preferences.usage_int_freq");
		if(!sFreq.equals("null")){
			try{
				freq = Integer.valueOf(sFreq);
			} catch(Exception ex){
				Log.d("getInterFre Error", ex.getMessage());
			}
		}
		return freq;
	}
}
