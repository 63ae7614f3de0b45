/*
 * Routes each launch to its first screen and sets up crash reporting and the Facebook SDK first.
 * It resets two priority counters in Preferences to 0. It then opens Splash if
 * "Preferences.first_shot" is true, or Main otherwise, and finishes at once.
 */
package com.elroto.valeracontemporanea.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.elroto.valeracontemporanea.R;
import com.elroto.valeracontemporanea.config.Preferences;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import io.fabric.sdk.android.Fabric;

public class Dispatcher extends Activity {
    private static int SPLASH_TIME_OUT = 1500;
    TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is initialized before the layout is set, so the rest of onCreate runs with
        // crash reporting active.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_dispatcher);

        FacebookSdk.sdkInitialize(getApplicationContext());

        boolean firstShot = Preferences.readBooleanConfig(getApplicationContext(), "Preferences.first_shot");
        // Both priority counters return to 0 on every launch through this screen, before the next
        // activity is chosen.
        Preferences.writeIntConfig(getApplication(), "Preferences.current_b_priority", 0);
        Preferences.writeIntConfig(getApplication(), "Preferences.current_i_priority", 0);

        if (firstShot) {
            Intent i = new Intent(Dispatcher.this, Splash.class);
            startActivity(i);
        } else {
            Intent i = new Intent(Dispatcher.this, Main.class);
            startActivity(i);
        }

        // Finishing right after starting the target keeps this routing screen out of the back
        // stack.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this, getResources().getString(R.string.facebook_app_id));
    }

    private void setStyle () {
        Typeface customFont = Typeface.createFromAsset(getAssets(),  "fonts/LucidaGrande_rg.ttf");
        title.setTypeface(customFont);
    }
}
