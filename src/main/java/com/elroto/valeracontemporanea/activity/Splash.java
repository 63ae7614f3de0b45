/*
 * Shows the splash layout with a styled button. Tapping it sets "Preferences.first_shot" to false,
 * opens Main and closes the splash. A READ_PHONE_STATE permission request path also leads to Main
 * when granted, or closes the splash when refused.
 */
package com.elroto.valeracontemporanea.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.elroto.valeracontemporanea.R;
import com.elroto.valeracontemporanea.config.Preferences;
import com.elroto.valeracontemporanea.helper.GFunction;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class Splash extends AppCompatActivity   {
    /**
     * Request code that matches the permission answer in onRequestPermissionsResult.
     */
    private static final int REQUEST_RPS = 0;

    Activity ac;

    Button okButton ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        okButton = (Button) findViewById(R.id.splash_button);

        // Initialized before onResume, where activateApp logs the app launch.
        FacebookSdk.sdkInitialize(getApplicationContext());

        ac = this;

        styleForButton();

        buttonBindings();

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this, getResources().getString(R.string.facebook_app_id));
    }

    private void buttonBindings(){


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                goToMainActivity();
            }
        });

    }

    public void goToMainActivity(){
        // The flag is written before Main starts. finish removes the splash from the back stack,
        // so pressing back in Main does not return here.
        Preferences.writeBooleanConfig(getBaseContext(), "Preferences.first_shot", false);
        Intent intent = new Intent(getBaseContext(), Main.class);
        startActivity(intent);
        finish();
    }

    public void requestReadPhoneStatePermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_PHONE_STATE},
                REQUEST_RPS);

    }

    /**
     * The button height comes from its dimension resource in pixels, and the text size from one
     * passed through GFunction.getSize().
     */
    private void styleForButton(){
        Typeface buttonFont = Typeface.createFromAsset(getAssets(), "fonts/LucidaGrande_rg.ttf");

        Button button = (Button) findViewById(R.id.splash_button);

        button.setTypeface(buttonFont);
        // getDimension returns a float pixel value, and the cast drops the fraction, e.g. 47.9
        // becomes 47.
        button.setHeight((int) this.getResources().getDimension(R.dimen.button_hh));
        button.setTextSize(GFunction.getSize(this.getResources().getDimension(R.dimen.button_ts), this.getBaseContext()));
        GFunction.setPaddings(this.getBaseContext(), button,
                R.dimen.button_pl,
                R.dimen.button_pt,
                R.dimen.button_pr,
                R.dimen.button_pb);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_RPS) {
            // Continues only when exactly one result came back and it was granted. An empty array,
            // which comes back for an interrupted request, or a refusal closes the splash.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goToMainActivity();
            } else {
                finish();
            }
        }
    }



}
