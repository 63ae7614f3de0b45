/*
 * Decides, for the content item whose id arrives in the "Content.id" extra, whether an
 * interstitial comes before the item. It looks up the stored Content whose Contentorid matches
 * that id. The very first item opened skips the interstitial and clears its flag. An unread item
 * marked as interstitial shows one only if GFunction.interstitialTimePassed allows it. Every other
 * case opens Internal directly.
 */
package com.elroto.valeracontemporanea.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elroto.valeracontemporanea.R;
import com.elroto.valeracontemporanea.config.Preferences;
import com.elroto.valeracontemporanea.helper.GFunction;
import com.elroto.valeracontemporanea.model.Content;
import com.elroto.valeracontemporanea.model.Interstitial;

import java.util.List;

public class Intermediate extends AppCompatActivity {
    TextView txt;
    int contentId;
    Content content;
    ProgressBar pb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intermediate);

        Typeface textFont = Typeface.createFromAsset(getAssets(), "fonts/LucidaGrande_rg.ttf");

        txt = (TextView) findViewById(R.id.txt);
        txt.setTypeface(textFont);

        readContentId();
        checkContent();
    }
    /**               CHECK CONTENT                             **/
    public void checkContent () {
        Log.d("renderContent", String.valueOf(contentId));
        // Uses the first row whose Contentorid matches the id. An empty result makes get(0) throw
        // IndexOutOfBoundsException; for example, id 0 from a missing extra with no stored row for
        // 0.
        List<Content> results = Content.find(Content.class, "Contentorid = ?", String.valueOf(contentId));

        content = results.get(0);

        Log.d("content read", String.valueOf(content.isRead()));
        Log.d("content isInterstitial", String.valueOf(content.isInterstitial()));

        // The first-item flag is checked before anything else. It is cleared right away, so only
        // later items can reach the interstitial branches.
        if (Preferences.readBooleanConfig(getBaseContext(), "Preferences.first_item_not_readed" )) {
            Log.d("showInterstitial", "first item");
            Preferences.writeBooleanConfig(getBaseContext(), "Preferences.first_item_not_readed", false);
            goToInternal();
        } else if (content.isInterstitial() && !content.isRead()) {
            // For an unread interstitial item, GFunction.interstitialTimePassed decides between
            // showing the ad and going straight to Internal.
            if (GFunction.interstitialTimePassed(getBaseContext())) {
                Log.d("showInterstitial", "true");
                showInterstitial();
            } else {
                Log.d("renderContent inter", "time not pass");
                goToInternal();
            }
        } else {
            goToInternal();
        }
    }


    /**               SHOW INTERSTITIAL                             **/
    private void showInterstitial () {

        // Hands this activity and the same content id to Interstitial, which then takes over
        // showing it.
        Interstitial interstitial = new Interstitial(this, contentId);
        interstitial.showInterstitialIntermediate();
    }

    /**               GO TO INTERNAL                             **/
    public void goToInternal () {

        Intent myIntent = new Intent(this, Internal.class);
        // The same content id is forwarded to Internal under the same "Content.id" key. Finishing
        // afterwards keeps this screen out of the back stack.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.putExtra("Content.id", contentId);

        startActivity(myIntent);

        finish();
    }

    public void readContentId () {
        // A missing extra yields 0, which checkContent then looks up like any other id.
        contentId = getIntent().getIntExtra("Content.id", 0);
    }
}
