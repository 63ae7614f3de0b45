/*
 * Builds device facts for other code: a display name from the build manufacturer and model, the
 * telephony device ID, and a random token that is created once and then reused from preferences.
 */
package com.elroto.valeracontemporanea.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.elroto.valeracontemporanea.config.Preferences;

import java.util.Random;

public class Device {
	
	public static String getName(){
		String manufacturer = Build.MANUFACTURER;
    	String model = Build.MODEL;
    	// The prefix check is case-sensitive. When the model already starts with the manufacturer,
    	// only the capitalized model is returned, so the maker is not named twice.
    	if (model.startsWith(manufacturer)) {
    		return Strings.capitalize(model);
        } else {
        	StringBuilder sb = new StringBuilder(Strings.capitalize(manufacturer));
        	sb.append(" ").append(model);
        	return sb.toString();
        }
	}
	
	public static String getId(Activity app){
		 TelephonyManager telephonyManager;
		 telephonyManager = (TelephonyManager)app.getSystemService( Context.TELEPHONY_SERVICE );
		 return telephonyManager.getDeviceId();
	}
	
	public static String getId(Context ctx){
		 TelephonyManager telephonyManager;
		 telephonyManager = (TelephonyManager)ctx.getSystemService( Context.TELEPHONY_SERVICE );
		 return telephonyManager.getDeviceId();
	}
	
	public static String getUniqueToken(Context ctx){
		String uniqueToken = Preferences.readStringConfig(ctx, 
				"Preferences.unique_token");
		// The stored string "null" counts as no token, so a new one is made and saved, and later
		// calls return that same value.
		if(uniqueToken.equals("null")){
			uniqueToken = generateUniqueToken();
			Preferences.writeStringConfig(ctx, "Preferences.unique_token", uniqueToken);
		}
		return uniqueToken;
	}
	
	private static String generateUniqueToken(){
		// random
		Random rnd = new Random();
		// nextInt(9999) yields 0..9998, so each random part lies in 1..9999. For example, 42 and 7
		// wrap the millisecond timestamp as "42" + timestamp + "7" before hashing.
		int rand1 = rnd.nextInt(9999) + 1;
		int rand2 = rnd.nextInt(9999) + 1;
		// timestamp
		Long timestamp = System.currentTimeMillis();
		// string
		String s = String.valueOf(rand1) + String.valueOf(timestamp) + String.valueOf(rand2);
		s = Strings.md5(s);
		Log.d("uniqueToken", String.valueOf(s));
		return s;
	}
	
}
