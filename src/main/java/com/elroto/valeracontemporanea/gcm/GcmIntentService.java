/*
 * Handles each incoming push message. It flags that a sync is needed, opens the Sugar database,
 * and asks Contentor to refresh a list adapter holding the newest stored contents. It then posts a
 * notification that opens Main and bumps the app badge. The notification text is the message's
 * "message" extra.
 */
package com.elroto.valeracontemporanea.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.elroto.valeracontemporanea.R;
import com.elroto.valeracontemporanea.activity.Main;
import com.elroto.valeracontemporanea.adapter.ListAdapter;
import com.elroto.valeracontemporanea.config.Preferences;
import com.elroto.valeracontemporanea.model.Badge;
import com.elroto.valeracontemporanea.model.Content;
import com.elroto.valeracontemporanea.webApi.Contentor;
import com.google.android.gms.gcm.GcmListenerService;
import com.orm.SugarContext;

import java.util.List;

public class GcmIntentService extends GcmListenerService {

    private static final String TAG = "GcmIntentService";
    
    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        
        Log.d(TAG,"receive Notification");
        String message = data.getString("message");
	    
		// prepare notification
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		// Lollipop and later use a separate small icon resource, while older versions use the
		// status bar icon.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			mBuilder.setSmallIcon(R.drawable.ic_notification);
		} else {
			mBuilder.setSmallIcon(R.drawable.status_bar_icon);
		}
		mBuilder.setLargeIcon(BitmapFactory
				.decodeResource(getApplicationContext().getResources(),
						R.drawable.notification));
		mBuilder.setContentTitle(getResources().getString(R.string.notification_title));
		mBuilder.setContentText(message);
		// sound & vibrate
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mBuilder.setSound(defaultSoundUri);
		// The pattern is in milliseconds: wait 0, vibrate 100, pause 200, vibrate 300.
		mBuilder.setVibrate(new long [] {0, 100, 200, 300});
		// intent
		Intent resultIntent = new Intent(this, Main.class);
		// Marks a sync as pending; this is written for every message, before the content refresh
		// starts.
		Preferences.writeBooleanConfig(getBaseContext(), "Preferences.need_sync", true);

		// init db and refresh the content list
		SugarContext.init(getBaseContext());

		// Sugar must be initialized before this query. It takes at most 15 rows, newest createdAt
		// first, with no where clause.
		List<Content> contents = Content.find(Content.class, null, null, null, "createdAt DESC", "15");
        ListAdapter adapter = new ListAdapter(getBaseContext(), contents);

		new Contentor(getBaseContext()).list(adapter);

		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
				resultIntent, 0);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotifyMgr =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Because the id 2724 is fixed, each new message replaces the previous notification
		// instead of adding another.
		mNotifyMgr.notify(2724, mBuilder.build());

		Badge.BadgeAdd(getApplicationContext());
    }
}
