/*
 * Reads the ad settings that Contentor.saveUsageDownloaded stores as JSON text and turns them back
 * into lists of JSON objects. Banners and interstitials both come from the usage_banners array,
 * split by each entry's "kind" field, while getBehaviours returns every entry of usage_behaviours.
 * A stored value of the literal text "null" or an empty array gives an empty list.
 */
package com.elroto.valeracontemporanea.webApi;

import android.content.Context;

import com.elroto.valeracontemporanea.config.Preferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Usage {
	
	Context context;
	
	public Usage(Context ctx) {
		context = ctx;
	}
	
	public static final String BANNER_KEY = "banner";
	public static final String INTER_KEY = "interstitial";
	
	public static final String BEH_TYPE_KEY = "ad_type";
	public static final String BEH_SCREEN_KEY = "screen_type";
	
	public ArrayList<JSONObject> getBanners() {
		String bannerString = Preferences.readStringConfig(context, "Preferences.usage_banners");
		ArrayList<JSONObject> ads = new ArrayList<JSONObject>();
		
		if (!bannerString.equals("null")) {
			try {
				// create Json array from string
				JSONArray json = new JSONArray(bannerString);
				if (json.length() != 0) {
					
					for (int i = 0; i < json.length(); i++) {
						JSONObject object = json.getJSONObject(i);
						// An entry without a kind field throws JSONException and ends the scan;
						// entries matched before it are still returned.
						if (object.getString("kind").equals(BANNER_KEY))
							ads.add(object);
					}
					
					return ads;
				} else {
					return ads;
				}
			} catch (JSONException e) {
				// On a parse error the list built so far is returned, so earlier entries are kept.
				e.printStackTrace();
				return ads;
			}
		}
		
		return ads;
	}

	/**
	 * Keeps every entry unfiltered, in stored order.
	 */
	public ArrayList<JSONObject> getBehaviours() {
		
		String resultString = Preferences.readStringConfig(context, "Preferences.usage_behaviours");
		ArrayList<JSONObject> behaviours = new ArrayList<JSONObject>();
		
		if (!resultString.equals("null")) {
			try {
				// create Json array from string
				JSONArray json = new JSONArray(resultString);
				if (json.length() != 0) {
					
					for (int i = 0; i < json.length(); i++) {
						JSONObject object = json.getJSONObject(i);
						behaviours.add(object);
					}
					return behaviours;
				} else {
					return behaviours;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return behaviours;
			}
		}
		
		return behaviours;
	}
	
	/**
	 * Scans the same stored array as getBanners but keeps only the entries whose kind is
	 * interstitial.
	 */
	public ArrayList<JSONObject> getInterstitials() {
		String bannerString = Preferences.readStringConfig(context, "Preferences.usage_banners");
		ArrayList<JSONObject> ads = new ArrayList<JSONObject>();
		
		if (!bannerString.equals("null")) {
			try {
				// create Json array from string
				JSONArray json = new JSONArray(bannerString);
				if (json.length() != 0) {
					
					for (int i = 0; i < json.length(); i++) {
						JSONObject object = json.getJSONObject(i);
						if (object.getString("kind").equals(INTER_KEY))
							ads.add(object);
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return ads;
	}
}
