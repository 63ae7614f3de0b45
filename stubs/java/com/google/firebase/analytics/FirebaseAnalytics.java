package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the analytics service (the served version needs Play services 17 and AndroidX,
 * which can't share the class path with the 8.4.0 ads): logEvent writes the event to the log.
 */
public class FirebaseAnalytics {

    public static class Param {
        public static final String CONTENT_TYPE = "content_type";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        Log.d("FirebaseAnalytics", name + " " + params);
    }
}
