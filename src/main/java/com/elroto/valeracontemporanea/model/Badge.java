/*
 * Keeps a launcher icon badge count: the count is stored in preferences under one key, and each
 * change is pushed to the launcher through ShortcutBadger.
 */
package com.elroto.valeracontemporanea.model;

import android.content.Context;
import android.util.Log;

import com.elroto.valeracontemporanea.config.Preferences;

import me.leolin.shortcutbadger.ShortcutBadger;

public class Badge {

    public static final String TAG = "Badge Class";

    /**
     * Increments the count kept in preferences and shows that count on the launcher badge.
     */
    public static void BadgeAdd(Context ctx){
        // The count is read, incremented and written back, so it survives restarts; for example, a
        // stored 2 becomes 3 and 3 is shown.
        int c = Preferences.readIntConfig(ctx,"Preferences.badge_count");
        c++;
        Preferences.writeIntConfig(ctx,"Preferences.badge_count",c);

        Log.d(TAG,"BADGE ADD = " + c);
        ShortcutBadger.with(ctx).count(c);
    }

    public static void BadgeSubstract(Context ctx){
        int c = 1;
        c--;

        Log.d(TAG,"BADGE SUBSTRACT = " + c);
        ShortcutBadger.with(ctx).count(c);
    }

    public static void BadgeReset(Context ctx){
        Preferences.writeIntConfig(ctx,"Preferences.badge_count",0);

        Log.d(TAG,"BADGE RESET");
        // A reset stores 0 and removes the badge rather than showing a count.
        ShortcutBadger.with(ctx).remove();
    }

}
