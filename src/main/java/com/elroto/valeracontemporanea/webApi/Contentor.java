/*
 * Wraps a content backend's HTTP endpoints: each request method builds a GET URL with a matching
 * builder, sends it asynchronously through AQuery, and in the callback stores the reply in
 * Preferences or in Content records. Every URL carries APP_ID and the device token read once in
 * the constructor. The setup chain is register; on success it starts readSettings and usage side
 * by side, and usage hands off to list. list saves new items into the adapter and announces the
 * end with a local "ListCompleted" broadcast. Results arrive later on the callback, so nothing is
 * available when a request method returns.
 */
package com.elroto.valeracontemporanea.webApi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.elroto.valeracontemporanea.R;
import com.elroto.valeracontemporanea.adapter.ListAdapter;
import com.elroto.valeracontemporanea.config.Preferences;
import com.elroto.valeracontemporanea.core.Device;
import com.elroto.valeracontemporanea.core.Strings;
import com.elroto.valeracontemporanea.core.Time;
import com.elroto.valeracontemporanea.model.Content;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contentor {
	private Context context;
	/**
	 * Read once at construction; every URL builder sends it as the token parameter, and
	 * updateTokenUrl sends it as new_token.
	 */
	private String token;
	private AQuery aq;
	private boolean firstShot;

	private static final String DEFAULT_URL = "https://backend.example/1.8/";
	/** The system property contentor.url points the client at another backend (the stub one). */
	private final String URL = System.getProperty("contentor.url", DEFAULT_URL);
	protected static final String ENCODING = "UTF-8";
	/**
	 * The reply must equal this text exactly, quotes included, which is the JSON string ok; any
	 * other body counts as a refusal.
	 */
	private static final String REGISTER_RESPONSE = "\"ok\"";
	private static final String DEVICE = "android";
	private static final String APP_ID = "YOUR_APP_ID";
	
	public Contentor(Context ctx) {
		context = ctx;
		token = Device.getUniqueToken(ctx);
		aq = new AQuery(ctx);
	}

	/************************************************/
	/************* Registrar token ******************/
	/************************************************/

	// Register
	public void register(final ProgressDialog dialog, final ListAdapter adapter) {
		// Version 4 is sent as the version parameter, the same number usage sends.
		String url = registerUrl(4);
		Log.d("Register URL", url);
		aq.ajax(url, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				// A null result means the request or its conversion failed; registration is then
				// skipped and the list is still fetched, so content can load anyway.
				if (result != null) {
					Log.d("Register result", result);
					if (result.equals(REGISTER_RESPONSE)) {
						// Cleared only on the exact ok reply, so any other outcome leaves the flag
						// as it was. readSettings and usage are then both started and run
						// concurrently; only usage continues the chain into list.
						Preferences.writeBooleanConfig(context,
								"Preferences.need_reg", false);
						/**** Consulta la config ****/
						readSettings();
						/**** Enviar el registro de uso y lista de contenidos ****/
						usage(dialog, adapter);
					} else {
						// On a refusal the chain stops here: the dialog is closed and no list is
						// requested.
						dialog.dismiss();
					}
				} else {
					Log.d("errorCallback", status.getMessage());
					/**** Enviar la lista de contenidos ****/
					list(adapter);
				}
			}
		});
	}

	private String registerUrl(int version) {
		// The default base ends with a slash, so the endpoint name is appended directly after it.
		StringBuilder builder = new StringBuilder(URL);
		// Stays null unless encoding succeeds; UTF-8 is a charset every Java platform must
		// support, so in practice the built string is returned. The other builders follow the same
		// pattern.
		String url = null;
		try {
			builder.append("register.php?");
			builder.append("app_id=").append(
					URLEncoder.encode(APP_ID, ENCODING));
			builder.append("&token=").append(
					URLEncoder.encode(getToken(), ENCODING));
			builder.append("&device=")
					.append(URLEncoder.encode(DEVICE, ENCODING));
			builder.append("&version=").append(
					URLEncoder.encode(String.valueOf(version), ENCODING));
			url = builder.toString();
		} catch (UnsupportedEncodingException e) {
			Log.d("registerUrl", e.getMessage());
		}
		return url;
	}
	
	/************************************************/
	/**************** Consultar lista ***************/
	/************************************************/
	
	public void list(final ListAdapter adapter) {
		// Fetched up front so the callback can record the outcome under "listResult".
		final SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String url = listUrl();
		Log.d("List URL", url);
		aq.ajax(url, JSONArray.class, new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray result, AjaxStatus status) {
				if (result != null) {
					Log.d("List result", String.valueOf(result.length()));
					Log.d("List result", result.toString());
					Log.d("List result dur", String.valueOf(status.getDuration()));
					/**** Guarda el listado en el telefono ****/
					saveListDownloaded(result, adapter);
					// The flag is written before the broadcast so receivers of "ListCompleted" can
					// read whether the list arrived; apply updates the in-memory preferences at
					// once even though the disk write is deferred.
					sharedPreferences.edit().putBoolean("listResult", true).apply();
					Intent listCompleted = new Intent("ListCompleted");
					LocalBroadcastManager.getInstance(context).sendBroadcast(
							listCompleted);
				} else {
					Log.d("errorCallback", status.getMessage());
					// Failure still broadcasts, so a receiver waiting on "ListCompleted" is
					// released either way and tells the cases apart only by listResult.
					sharedPreferences.edit().putBoolean("listResult", false).apply();
					Intent listCompleted = new Intent("ListCompleted");
					LocalBroadcastManager.getInstance(context).sendBroadcast(
							listCompleted);
				}
			}
		});
	}

	/**
	 * Same request as list(adapter) but silent: no adapter update, no flag and no broadcast, and
	 * failures are only logged.
	 */
	public void list() {
		String url = listUrl();
		Log.d("List URL", url);
		aq.ajax(url, JSONArray.class, new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray result, AjaxStatus status) {
				if (result != null) {
					Log.d("List result", String.valueOf(result.length()));
					Log.d("List result", result.toString());
					Log.d("List result dur", String.valueOf(status.getDuration()));
					// Uses the overload without an adapter, which decides the interstitial flag
					// from first_time_list.
					saveListDownloaded(result);
				} else {
					Log.d("errorCallback", status.getMessage());
				}
			}
		});
	}

	/**
	 * Produces the base followed by list.php?app_id=...&token=..., with both values URL-encoded.
	 */
	public String listUrl() {
		StringBuilder builder = new StringBuilder(URL);
		String url = null;
		try {
			builder.append("list.php?");
			builder.append("app_id=").append(
					URLEncoder.encode(APP_ID, ENCODING));
			builder.append("&token=").append(
					URLEncoder.encode(getToken(), ENCODING));
			url = builder.toString();
		} catch (UnsupportedEncodingException e) {
			Log.d("listUrl", e.getMessage());
		}
		return url;
	}

	/************************************************/
	/**************** Consultar uso *****************/
	/************************************************/

	public void usage(final ProgressDialog dialog, final ListAdapter adapter) {
		String timeZone = timeZone();
		// The notification argument is false here, so the request sends notification=0.
		String url = usageUrl(false, timeZone, 4);
		Log.d("usage URL", url);
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject result, AjaxStatus status) {
				// Both branches continue to list, so a usage failure never blocks the content
				// download; only saving the ad settings is skipped.
				if (result != null) {
					Log.d("usage result", result.toString());
					saveUsageDownloaded(result);
					list(adapter);
				} else {
					Log.d("usage error", status.getMessage());
					list(adapter);
				}
			}
		});
	}
	
	public static String timeZone() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
		// The Calendar's GMT zone does not affect the output, because format uses the
		// SimpleDateFormat's own default zone, so the device's current offset is printed, such as
		// +0200.
		SimpleDateFormat sdf = new SimpleDateFormat("Z");
		String tz = sdf.format(c.getTime());
		// Inserts a colon after the sign and two hour digits: +0200 becomes +02:00 and -0530
		// becomes -05:30.
		tz = tz.substring(0, 3) + ":" + tz.substring(3, 5);
		return tz;
	}

	/**
	 * Variant of usage without a chain: the reply is saved, but list is not requested afterwards.
	 */
	public void usage() {
		String timeZone = timeZone();
		String url = usageUrl(false, timeZone, 4);
		Log.d("usage URL", url);
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject result, AjaxStatus status) {
				if (result != null) {
					Log.d("usage result", result.toString());
					saveUsageDownloaded(result);
				} else {
					Log.d("usage error", status.getMessage());
				}
			}
		});
	}

	private String usageUrl(boolean notification, String timezone, int version) {
		StringBuilder builder = new StringBuilder(URL);
		String url = null;
		try {
			// The current_time value comes from Time.getTime and is URL-encoded like the other
			// parameters.
			Time time = new Time();
			builder.append("usage.php?");
			builder.append("app_id=").append(
					URLEncoder.encode(APP_ID, ENCODING));
			builder.append("&token=").append(
					URLEncoder.encode(getToken(), ENCODING));
			builder.append("&timezone=").append(
					URLEncoder.encode(timezone, ENCODING));
			builder.append("&notification=").append(
					URLEncoder.encode(notification ? "1" : "0", ENCODING));
			builder.append("&version=").append(
					URLEncoder.encode(String.valueOf(version), ENCODING));
			builder.append("&current_time=").append(
					URLEncoder.encode(time.getTime(), ENCODING));
			url = builder.toString();
		} catch (UnsupportedEncodingException e) {
			Log.d("Error usageURL", e.getMessage());
		}
		return url;
	}

	/************************************************/
	/************ Editar configuracion **************/
	/************************************************/

	// settings
	public void setSettings(int hour, int minutes) {
		String url = settingsUrl(hour, minutes);
		Log.d("setSettings URL", url);
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject result, AjaxStatus status) {
				if (result != null) {
					try {
						// The server replies with notification_time; the saved value is the one in
						// the reply, not the hour and minutes passed in.
						String hora = result.getString("notification_time");
						Preferences.writeStringConfig(context, "Preferences.hour_cfg", hora);
					} catch(JSONException e) {
						// error
						Toast.makeText(aq.getContext(),
								context.getResources().getString(R.string.settings_error),
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(aq.getContext(),
							context.getResources().getString(R.string.settings_error),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public String settingsUrl(int hour, int minutes) {
		StringBuilder builder = new StringBuilder(URL);
		String url = null;
		try {
			// Locale.US keeps ASCII digits whatever the device locale; hour 7 and minutes 5 give
			// 07:05:00, which URLEncoder sends as 07%3A05%3A00. Seconds are always zero.
			String hora = String.format(Locale.US, "%02d", hour);
			String minuto = String.format(Locale.US, "%02d", minutes);
			String segundos = String.format(Locale.US, "%02d", 0);
			
			builder.append("settings.php?");
			builder.append("app_id=").append(
					URLEncoder.encode(APP_ID, ENCODING));
			builder.append("&token=").append(
					URLEncoder.encode(getToken(), ENCODING));
			builder.append("&time=").append(
					URLEncoder.encode(hora + ":" + minuto + ":" + segundos, ENCODING));
			url = builder.toString();
		} catch (UnsupportedEncodingException e) {
			Log.d("settingsUrl", e.getMessage());
		}
		return url;
	}

	/************************************************/
	/************ Leer configuracion **************/
	/************************************************/
	
	// settings
	public void readSettings() {
		// Uses the same settings.php endpoint as setSettings but without a time parameter, and
		// stores the returned notification_time under the same key.
		String url = readSettingsUrl();
		Log.d("readSettings URL", url);
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject result, AjaxStatus status) {
				if (result != null) {
					try {
						String hora = result.getString("notification_time");
						Preferences.writeStringConfig(context, "Preferences.hour_cfg", hora);
						Log.d("readSettings", "saved");
					} catch(JSONException e) {
						// A reply without notification_time is only logged here, while setSettings
						// shows a toast in that case.
						Log.d("notification_time", e.getMessage());
					}
				} else {
					Log.d("readSettings", status.getMessage());
					Toast.makeText(aq.getContext(),
							"readSettings Error:"+status.getCode(),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public String readSettingsUrl() {
		StringBuilder builder = new StringBuilder(URL);
		String url = null;
		try {
			builder.append("settings.php?");
			builder.append("app_id=").append(
					URLEncoder.encode(APP_ID, ENCODING));
			builder.append("&token=").append(
					URLEncoder.encode(getToken(), ENCODING));
			url = builder.toString();
		} catch (UnsupportedEncodingException e) {
			Log.d("readSettingsUrl", e.getMessage());
		}
		return url;
	}
	
	/************************************************/
	/********** Registrar google cloud msg **********/
	/************************************************/

	// Register
	public void registerGcm(final String google_id) {
		// gcm_token is written only on the exact ok reply, so this call never stores an id the
		// backend refused.
		String url = registerGcmUrl(google_id);
		Log.d("registerGcm URL", url);
		aq.ajax(url, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				if (result != null) {
					Log.d("registerGcm result", result);
					if (result.equals(REGISTER_RESPONSE)) {
						Preferences.writeStringConfig(context,
								"Preferences.gcm_token", google_id);
					} else {
						Toast.makeText(aq.getContext(),
								"RegisterGcm Error",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Log.d("RegisterGcm", status.getMessage());
					Toast.makeText(aq.getContext(),
							"RegisterGcm Error:"+status.getCode(),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private String registerGcmUrl(String google_id) {
		StringBuilder builder = new StringBuilder(URL);
		String url = null;
		try {
			// The push id is sent under the notification parameter.
			builder.append("notification.php?");
			builder.append("app_id=").append(
					URLEncoder.encode(APP_ID, ENCODING));
			builder.append("&token=").append(
					URLEncoder.encode(getToken(), ENCODING));
			builder.append("&notification=").append(
					URLEncoder.encode(google_id, ENCODING));
			url = builder.toString();
		} catch (UnsupportedEncodingException e) {
			Log.d("registerGcmUrl", e.getMessage());
		}
		return url;
	}

	/************************************************/
	/************ Actualizar el token ***************/
	/************************************************/

	public static boolean needUpdateToken(Context context) {
		// True only when the stored unique_token is the literal text "null", the same marker Usage
		// treats as no stored value.
		String token = Preferences.readStringConfig(context,
				"Preferences.unique_token");
		Log.d("needUpdateToken", token);
		if (token.equals("null"))
			return true;
		else
			return false;
	}

	// update_token
	public void updateToken() {
		// The outcome is only logged; no preference is changed by this call.
		String url = updateTokenUrl(4);
		Log.d("updateToken URL", url);
		aq.ajax(url, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				if (result != null) {
					Log.d("updateToken result", result);
					if (result.equals(REGISTER_RESPONSE)) {
						Log.d("updateToken success", "nice response");
					} else {
						Log.d("updateToken error", "bad response");
					}
				} else {
					Log.d("updateToken error", status.getMessage());
				}
			}
		});
	}

	private String updateTokenUrl(int version) {
		StringBuilder builder = new StringBuilder(URL);
		// getOldToken hashes this id and appends APP_ID to rebuild the previous token, sent as
		// token while the current one goes as new_token.
		String oldToken = Device.getId(context);
		Log.d("updateTokenUrl", oldToken);
		String url = null;
		try {
			builder.append("update_token.php?");
			builder.append("app_id=").append(
					URLEncoder.encode(APP_ID, ENCODING));
			builder.append("&token=").append(
					URLEncoder.encode(getOldToken(oldToken), ENCODING));
			builder.append("&new_token=").append(
					URLEncoder.encode(getToken(), ENCODING));
			url = builder.toString();
		} catch (UnsupportedEncodingException e) {
			Log.d("updateTokenUrl", e.getMessage());
		}
		return url;
	}

	public String getToken() {
		return token;
	}

	/**
	 * Returns the Strings.md5 result for the given id followed directly by APP_ID, with no
	 * separator.
	 */
	public String getOldToken(String oldToken) {
		return Strings.md5(oldToken) + APP_ID;
	}

	/**
	 * All five keys are read before anything is written, so a reply missing any of them stores
	 * nothing and the previous values stay; the arrays are kept as JSON text for Usage to parse
	 * later.
	 */
	private void saveUsageDownloaded(JSONObject result) {
		try {
			JSONArray banners = result.getJSONArray("banners");
			JSONArray behaviors = result.getJSONArray("ad_behaviour");
			String fb_title = result.getString("fb_share_title");
			String fb_desc = result.getString("fb_share_description");
			String inter_freq = result.getString("interstitial_freq");
			
			Preferences.writeStringConfig(context,
					"Preferences.usage_banners", banners.toString());
			
			Preferences.writeStringConfig(context,
					"Preferences.usage_behaviours", behaviors.toString());

			Preferences.writeStringConfig(context,
					"Preferences.usage_fb_title", fb_title);
			
			Preferences.writeStringConfig(context,
					"Preferences.usage_fb_desc", fb_desc);
			
			Preferences.writeStringConfig(context,
					"Preferences.usage_int_freq", inter_freq);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts each downloaded item whose id is not yet stored, adds it to the adapter and
	 * refreshes the view; ids already stored are skipped, so repeated downloads create no
	 * duplicate rows.
	 */
	public void saveListDownloaded(JSONArray json, ListAdapter adapter) {
		boolean newItems = false;
		Preferences.readBooleanConfig(context, "Preferences.first_time_list");
		boolean interstitial = true;
		
		for (int i = 0; i < json.length(); i++) {
			// The try is per item, so a malformed entry is skipped and the remaining entries still
			// load.
			try {
				JSONObject object = json.getJSONObject(i);
				int idC 		= object.getInt("id");
				String title 	= object.getString("title");
				String content 	= object.getString("content");
				String created_at = object.getString("created_at");
				// Kept as the creation time when created_at does not parse.
				long created_millis = System.currentTimeMillis();

				Log.d("saveListDownloaded", created_at);

				// Parses in the device's default time zone; on a ParseException created_millis
				// keeps the download time.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					Date mDate = sdf.parse(created_at);
					created_millis = mDate.getTime();
					Log.d("saveListDownloaded =", String.valueOf(created_millis));

				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				// The Content.find result for the Contentorid column decides the case: an empty
				// list marks the id as new.
				List<Content> exist = Content.find(Content.class, "Contentorid = ?", String.valueOf(idC));
				if (exist.size() == 0) {
					// Every item inserted by this overload is marked interstitial.
					Content c = new Content(idC, title, content, interstitial, created_millis);
					c.save();
					
					adapter.add(c);
					adapter.notifyDataSetChanged();
					
					Log.d(" ----- NUEVO ", "CONTENIDO -----");
					Log.d(" -- id", String.valueOf(idC));
					Log.d(" -- title", title);
					Log.d(" -- content", content);
					Log.d(" -- isInter", String.valueOf(c.isInterstitial()));
					Log.d(" -- created_at", String.valueOf(c.getCreated_at()));
					
					newItems = true;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Both flags are cleared only when at least one item was new; a download with nothing new
		// leaves them unchanged.
		if (newItems) {
			Preferences.writeBooleanConfig(context, "Preferences.need_sync", false);
			Preferences.writeBooleanConfig(context, "Preferences.first_time_list", false);
		}
	}
	
	/**
	 * Same insert-if-new logic without an adapter and without reading created_at: each new item
	 * gets the current time as its creation time.
	 */
	public void saveListDownloaded(JSONArray json) {
		boolean newItems = false;
		boolean first_time_list = Preferences.readBooleanConfig(context,
				"Preferences.first_time_list");
		
		for (int i = 0; i < json.length(); i++) {
			try {
				JSONObject object = json.getJSONObject(i);
				int idC 		= object.getInt("id");
				String title 	= object.getString("title");
				String content 	= object.getString("content");
				
				List<Content> exist = Content.find(Content.class, "Contentorid = ?", String.valueOf(idC));
				if (exist.size() == 0) {
					// While first_time_list is still true, new items are saved as not
					// interstitial; after a run with new items clears it, later new items are
					// saved as interstitial.
					Content c = new Content(idC, title, content, !first_time_list, System.currentTimeMillis());
					c.save();
					
					Log.d(" ----- NUEVO ", "CONTENIDO -----");
					Log.d(" -- id", String.valueOf(idC));
					Log.d(" -- title", title);
					Log.d(" -- content", content);
					Log.d(" -- isInter", String.valueOf(c.isInterstitial()));
					Log.d(" -- created_at", String.valueOf(c.getCreated_at()));
					
					newItems = true;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (newItems) {
			Preferences.writeBooleanConfig(context,
					"Preferences.need_sync", false);
			Preferences.writeBooleanConfig(context,
					"Preferences.first_time_list", false);
		}
	}
}
