/*
 * Shows the user's stored unique token and the app version under styled titles, separators and an
 * OK button. OK opens Config and closes this screen. The back arrow opens Main and closes this
 * screen, while system back only closes it. All fonts, sizes, paddings and margins are applied in
 * code from dimension resources during onCreate.
 */
package com.elroto.valeracontemporanea.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elroto.valeracontemporanea.R;
import com.elroto.valeracontemporanea.config.Preferences;
import com.elroto.valeracontemporanea.helper.GFunction;
import com.elroto.valeracontemporanea.webApi.Contentor;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class Info extends AppCompatActivity {
    Contentor contentor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Hides the toolbar's default title; the layout's own contents_title text view is styled
        // as the header instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        FacebookSdk.sdkInitialize(getApplicationContext());

        contentor = new Contentor(getBaseContext());

        setTexts();
        styles();

        buttonBindings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this, getResources().getString(R.string.facebook_app_id));
    }

    private void setTexts () {
        TextView txt = (TextView) findViewById(R.id.user_id);
        // Shows the stored "Preferences.unique_token" value exactly as read, with no formatting.
        txt.setText(Preferences.readStringConfig(getBaseContext(), "Preferences.unique_token"));
    }

    private void buttonBindings () {
        Button ok = (Button) findViewById(R.id.ok);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK leads to the Config screen rather than Main, and this screen is finished.
                Intent intent = new Intent(getBaseContext(), Config.class);
                startActivity(intent);
                finish();
            }
        });

        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), Main.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Unlike the back arrow, system back starts no new activity; it only closes this screen.
        super.onBackPressed();
        finish();
    }

    private void styles () {
        headerStyle();
        layoutStyles();
        userIdStyles();
        appVersionStyles();
        bottomStyles();
    }

    private void headerStyle () {
        Typeface headerFont = Typeface.createFromAsset(getAssets(),  "fonts/LucidaGrande_rg.ttf");
        TextView title = (TextView) findViewById(R.id.contents_title);
        title.setTypeface(headerFont);
        title.setTextSize(GFunction.getSize(getResources().getDimension(R.dimen.cfg_header_title), getBaseContext()));
    }


    /**
     * The bottom container gets info_rel_mr on the left, top and right and info_rel_mb at the
     * bottom. The version title gets info_rel_mt on top and info_rel_mr on the other sides.
     */
    private void layoutStyles () {
        RelativeLayout bottom = (RelativeLayout) findViewById(R.id.bottom);

        GFunction.setMargins(getBaseContext(), bottom, R.dimen.info_rel_mr, R.dimen.info_rel_mr, R.dimen.info_rel_mr, R.dimen.info_rel_mb);


        TextView top = (TextView) findViewById(R.id.app_version_title);

        // These are margins; appVersionStyles later sets paddings on the same title, so the two
        // calls do not overwrite each other.
        GFunction.setMargins(getBaseContext(), top, R.dimen.info_rel_mr, R.dimen.info_rel_mt, R.dimen.info_rel_mr, R.dimen.info_rel_mr);
    }


    /**
     * The user id section uses the same info_title, info_value and info_sep dimensions as the
     * version section, so both blocks line up.
     */
    private void userIdStyles () {
        Typeface font = Typeface.createFromAsset(getAssets(),  "fonts/LucidaGrande_bd.ttf");
        TextView title = (TextView) findViewById(R.id.user_id_title);

        title.setTypeface(font);
        title.setTextSize(GFunction.getSize(getResources().getDimension(R.dimen.info_title_ts), getBaseContext()));
        GFunction.setPaddings(getBaseContext(), title, R.dimen.info_title_pl, R.dimen.info_title_pt, R.dimen.info_title_pr, R.dimen.info_title_pb );

        TextView value = (TextView) findViewById(R.id.user_id);

        value.setTextSize(GFunction.getSize(getResources().getDimension(R.dimen.info_value_ts), getBaseContext()));
        GFunction.setPaddings(getBaseContext(), value, R.dimen.info_value_pl, R.dimen.info_value_pt, R.dimen.info_value_pr, R.dimen.info_value_pb );


        View sep = findViewById(R.id.user_id_sep);

        GFunction.setMargins(getBaseContext(), sep, R.dimen.info_sep_ml, R.dimen.info_sep_mt, R.dimen.info_sep_mr, R.dimen.info_sep_mb);
    }

    private void appVersionStyles () {
        Typeface font = Typeface.createFromAsset(getAssets(),  "fonts/LucidaGrande_bd.ttf");
        TextView title = (TextView) findViewById(R.id.app_version_title);

        title.setTypeface(font);
        title.setTextSize(GFunction.getSize(getResources().getDimension(R.dimen.info_title_ts), getBaseContext()));
        GFunction.setPaddings(getBaseContext(), title, R.dimen.info_title_pl, R.dimen.info_title_pt, R.dimen.info_title_pr, R.dimen.info_title_pb );

        TextView value = (TextView) findViewById(R.id.app_version);

        value.setTextSize(GFunction.getSize(getResources().getDimension(R.dimen.info_value_ts), getBaseContext()));
        GFunction.setPaddings(getBaseContext(), value, R.dimen.info_value_pl, R.dimen.info_value_pt, R.dimen.info_value_pr, R.dimen.info_value_pb );

        View sep = findViewById(R.id.app_version_sep);

        GFunction.setMargins(getBaseContext(), sep, R.dimen.info_sep_ml, R.dimen.info_sep_mt, R.dimen.info_sep_mr, R.dimen.info_sep_mb);

        // The version shown is always the fixed text "1.3"; it is not read from the installed
        // package.
        value.setText("1.3");
    }

    private void bottomStyles () {
        Button ok = (Button) findViewById(R.id.ok);
        Typeface buttonFont = Typeface.createFromAsset(getAssets(), "fonts/LucidaGrande_rg.ttf");
        ok.setTypeface(buttonFont);
        // As on the Config save button, the height is truncated to whole pixels.
        ok.setHeight((int) getResources().getDimension(R.dimen.button_hh));
        ok.setTextSize(GFunction.getSize(getResources().getDimension(R.dimen.button_ts), getBaseContext()));
        GFunction.setPaddings(getBaseContext(), ok, R.dimen.button_pl, R.dimen.button_pt, R.dimen.button_pr, R.dimen.button_pb );
    }
}
