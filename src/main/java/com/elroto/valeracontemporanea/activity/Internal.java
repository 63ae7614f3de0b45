/*
 * Shows one stored content item on its own screen: its title and body, share buttons and an ad
 * banner whose container depends on the screen density. onCreate sets up the ORM, analytics and
 * Facebook SDK, and styles the views. It then reads the item id from the launching intent, loads
 * the item, marks it read and binds the share buttons. onResume tracks the screen and places the
 * banner. The banner container comes from usage behaviours matched against the density name, or
 * from the last saved placement, and choosing it also shifts the scroll margins and share box
 * padding to make room for the ad.
 */
package com.elroto.valeracontemporanea.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elroto.valeracontemporanea.R;
import com.elroto.valeracontemporanea.config.Preferences;
import com.elroto.valeracontemporanea.helper.GFunction;
import com.elroto.valeracontemporanea.model.Banner;
import com.elroto.valeracontemporanea.model.Content;
import com.elroto.valeracontemporanea.model.Interstitial;
import com.elroto.valeracontemporanea.webApi.Usage;
import com.androidquery.AQuery;
import com.facebook.FacebookSdk;
import com.facebook.ads.AdView;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.orm.SugarContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Internal extends AppCompatActivity
{
    private static final String TAG = "InternalActivity";
    private AQuery aq;
    private ImageButton btnBack;
    private Content content;
    /**
     * Set once a banner has been placed, so later resumes do not load another; showBanner clears
     * it again when the container has no children.
     */
    private boolean bannerLoaded = false;
    private GoogleAnalytics analytics;
    private Tracker tracker;
    /**
     * Zero means not yet read; readContentId fills it from the intent extra, which also falls back
     * to zero when the extra is absent.
     */
    private int contentId;
    /**
     * The activity itself, kept so the anonymous click listeners can start activities and open the
     * share dialog with it.
     */
    private Activity activity;
    /**
     * Optional location passed to the banner; while it is null the banner is shown without one.
     */
    private Location location = null;
    FirebaseAnalytics mFirebaseAnalytics;


    /* START onCreate */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal);
        // Has to run before renderContent, which queries Content through the ORM.
        SugarContext.init(this);
        aq = new AQuery(this);

        // Analytics Google
        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker("UA-XXXXXXXX-X"); // Send hits to tracker id UA-XXXX-Y

        this.activity = this;

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Initialised before any share dialog or app event logging in this activity uses the SDK.
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Styles are applied first, then the id must be read before renderContent looks the item
        // up by it; renderContent also binds the share buttons, which need the loaded content.
        allStyles();
        readContentId();
        renderContent();

        // Back Button >>
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens Main explicitly and finishes this screen so it does not stay on the back
                // stack.
                Intent intent = new Intent(getBaseContext(), Main.class);
                startActivity(intent);
                finish();
            }
        });
        // << Back Button


        // LOG EVENT FIREBASE
        LogEventFirebase(TAG, "oncreate");



    }
    /* END onCreate */

    public void LogEventFirebase(String eventName, String type) {
        // The event name is the caller's label (onCreate passes the tag) and type is sent as the
        // content type parameter.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    // Rotate or Return to Internal
    @Override
    protected void onResume() {
        super.onResume();
        // -- Analytics
        GFunction.trackScreen(TAG,tracker);
        GFunction.startAnalytics(analytics,tracker);
        // -- Analytics

        // Show Banner
        showBanner();

        // -- Facebook App Events
        AppEventsLogger.activateApp(this, getResources().getString(R.string.facebook_app_id));
    }

    // Share with facebook
    private void facebookShare()
    {
        ImageButton btn = (ImageButton) findViewById(R.id.fb);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // A stored value counts as missing when it is empty or the literal text null;
                    // the string resources are then used instead.
                    String fbShareTitle = Preferences.readStringConfig(getBaseContext(), "Preferences.usage_fb_title");
                    if(fbShareTitle.equals("null") || fbShareTitle.equals("") ) {
                        fbShareTitle = getResources().getString(R.string.fb_share_title);
                    }

                    String fbShareDesc = Preferences.readStringConfig(getBaseContext(), "Preferences.usage_fb_desc");
                    if(fbShareDesc.equals("null") || fbShareDesc.equals("") ) {
                        fbShareDesc = getResources().getString(R.string.fb_share_description);
                    }

                    Log.d("shareTitle", fbShareTitle);
                    Log.d("shareTitle", fbShareDesc);
                    StringBuilder url = new StringBuilder("http://shares.example/app/share.php");
                    // The item's API hash is URL encoded into the share link, so the content field
                    // must already be set, which renderContent does before binding the buttons.
                    url.append("?content=" + URLEncoder.encode(content.getApiHash(), "UTF-8"));
                    url.append("&network=fb");

                    Log.d("facebookShare", url.toString());
                    ShareDialog shareDialog = new ShareDialog(activity);
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentTitle(fbShareTitle)
                            .setContentDescription(fbShareDesc)
                            .setContentUrl(Uri.parse(url.toString()))
                            .build();
                    shareDialog.show(linkContent);
                }
                catch (UnsupportedEncodingException e) {
                    // UTF-8 is always supported by Java, so in practice this catch only logs.
                    Log.d("error FBSHARE", e.getMessage() );
                }

            }
        });
    }

    private void whatsappShare() {

        ImageButton btn = (ImageButton) findViewById(R.id.wa);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // The shared text is built from the loaded content each time the button is
                    // pressed.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, waShareText());
                    sendIntent.setType("text/plain");
                    // Restricting the intent to one package skips the chooser; if that app is not
                    // installed, startActivity throws ActivityNotFoundException and a toast is
                    // shown instead.
                    sendIntent.setPackage("com.whatsapp");
                    activity.startActivity(sendIntent);
                }
                catch(ActivityNotFoundException ex)
                {
                    Toast.makeText(
                            aq.getContext(),
                            getResources().getString(R.string.not_whatsapp),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    // Text to share
    private String waShareText()
    {
        // Body first, a blank line, the title, another blank line, then a pointer to more content
        // followed by a fixed link.
        String share = content.getContent() + "\n\n" + content.getTitle() + "\n\n" + getResources().getString(R.string.more_content_here) + " http://goo.gl/BOsvCq";
        return share;
    }


    /*  show Banner  */
    public void showBanner()
    {
        // The container lookup also restyles the scroll view and share box as a side effect.
        ViewGroup view = (ViewGroup) findViewById( getBannerViewByBehaviour() );

        // An empty container means the ad is gone, for example after the layout was rebuilt, so
        // the flag is cleared and a fresh banner loads.
        if (view.getChildCount() == 0) {
            bannerLoaded = false;
        }

        if (bannerLoaded == false) {
            Banner banner = new Banner(getBaseContext());
            if(location == null){
                banner.showBanner(view);
            } else {
                banner.showBanner(view, location);
            }
            bannerLoaded = true;
        }
    }


    /*  RETURN THE IDVIEW - USING THE USAGE BEHAV */
    public int getBannerViewByBehaviour()
    {
        Usage usage =  new Usage(getBaseContext());
        // Zero means no behaviour chose a container; it is replaced by the relative container at
        // the end.
        int id = 0;
        String densityName = getDensityName();

        ArrayList<JSONObject> allBehaviours = usage.getBehaviours();
        if(allBehaviours != null)
        {
            // We check if we have any behaviours
            // matching the current screen density

            for(int i=0;i<allBehaviours.size();i++)
            {
                JSONObject behaviour = allBehaviours.get(i);

                // we use JSON data instead of Array Data
                try {
                    String screen_type = behaviour.getString("screen_type");
                    String ad_type = behaviour.getString("ad_type");

                    // Each matching behaviour calls getBannerIdByAdType, which styles and saves,
                    // and overwrites id; so with two xhdpi entries on an xhdpi screen, the later
                    // entry's ad_type decides the container.
                    if(screen_type.equals(densityName))
                    {
                        id = getBannerIdByAdType(ad_type);
                    }
                }
                catch (JSONException e)
                {
                    Log.d("getBannerBehaviour", "error");
                    Log.d("getBannerBehaviour", e.getMessage());
                }

            }
        }
        else
        {
            // We check if we have any behaviours
            // in the previously used by the user

            try
            {
                // Without behaviours, the placement saved by the last getBannerIdByAdType call is
                // reused; any failure reading or applying it is only logged and the relative
                // container is used.
                String ad_type = Preferences.readStringConfig(getBaseContext(), "Preferences.current_behaviours");
                id = getBannerIdByAdType(ad_type);
            }
            catch (Exception e)
            {
                Log.d("getBannerBehaviour b", e.getMessage());
            }
        }

        // Covers no matching density as well as failed lookups.
        if(id ==0){
            id =  R.id.bannerRelative;
        }

        return id;
    }

    public int getBannerIdByAdType(String ad_type)
    {
        int id = R.id.bannerRelative;

        Log.d("ad_type", ad_type);

        // Each known placement applies its layout adjustments and saves itself for the fallback
        // path; an unknown value restyles for the relative layout, saves nothing and returns the
        // relative container.
        switch (ad_type)
        {
            case "bottom" :
                id = R.id.bannerBottom;
                styleBannerBottom();
                Preferences.writeStringConfig(getBaseContext(), "Preferences.current_behaviours", ad_type);
                break;
            case "top" :
                id = R.id.bannerTop;
                styleBannerTop();
                Preferences.writeStringConfig(getBaseContext(), "Preferences.current_behaviours", ad_type);
                break;
            case "relative" :
                id = R.id.bannerRelative;
                styleBannerRelative();
                Preferences.writeStringConfig(getBaseContext(), "Preferences.current_behaviours", ad_type);
                break;
            default:
                styleBannerRelative();
        }
        return id;
    }


    public void styleBannerTop() {
        Log.d("styleBannerTop","run");
        // The share box padding is reset first, so bottom-banner padding is not left behind when
        // the ad moves to the top.
        resetShare();

        ScrollView scroll   = (ScrollView) findViewById(R.id.scroll);

        // Uses the ad-top top margin to push the scroll view below a top banner.
        GFunction.setMargins(
            getBaseContext(),
            scroll,
            R.dimen.content_scroll_pl,
            R.dimen.content_scroll_ad_top_m,
            R.dimen.content_scroll_pr,
            R.dimen.content_scroll_pb
        );

    }

    public void styleBannerBottom() {
        Log.d("styleBannerBottom", "run");
        // The scroll view's top margin is reset, then the share box gets extra bottom padding so
        // the bottom banner does not cover it.
        resetScrollView();

        RelativeLayout shareBox = (RelativeLayout) findViewById(R.id.share_box);

        GFunction.setPaddings(
            getBaseContext(),
            shareBox,
            R.dimen.content_scroll_pl,
            R.dimen.content_scroll_pt,
            R.dimen.content_scroll_pr,
            R.dimen.content_scroll_ad_bottom_m
        );

    }

    /**
     * A relative banner needs neither adjustment, so both go back to their defaults.
     */
    public void styleBannerRelative() {
        Log.d("styleBannerRelative", "run");
        resetScrollView();
        resetShare();
    }

    public void resetScrollView(){
        ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
        // Restores the default top margin used when no banner sits above the content.
        GFunction.setMargins(
            getBaseContext(),
            scroll,
            R.dimen.content_scroll_pl,
            R.dimen.content_scroll_default_mt,
            R.dimen.content_scroll_pr,
            R.dimen.content_scroll_pb
        );
    }

    public void resetShare(){
        RelativeLayout shareBox = (RelativeLayout) findViewById(R.id.share_box);
        GFunction.setPaddings(
            getBaseContext(),
            shareBox,
            R.dimen.content_scroll_pl,
            R.dimen.content_scroll_pt,
            R.dimen.content_scroll_pr,
            R.dimen.content_scroll_pb
        );
    }

    // ##### STYLES >>
    private void allStyles()
    {
        scrollStyle();
        titleStyle();
        contentStyle();
        shareStyle();
    }


    private void scrollStyle() {
        ScrollView scroll   = (ScrollView) findViewById(R.id.scroll);
        // Initial padding for the scroll view, drawn from the same dimension set the banner styles
        // use.
        GFunction.setPaddings(
            getBaseContext(),
            scroll,
            R.dimen.content_scroll_pl,
            R.dimen.content_scroll_pt,
            R.dimen.content_scroll_pr,
            R.dimen.content_scroll_pb
        );
    }

    private void titleStyle()
    {
        // The dimension is read in pixels and passed through GFunction.getSize before being used
        // as the text size.
        Typeface titleFont = Typeface.createFromAsset(getAssets(), "fonts/LucidaGrande_rg.ttf");
        TextView title = (TextView) findViewById(R.id.title);
        title.setTypeface(titleFont);
        title.setTextSize(
            GFunction.getSize(
                getResources().getDimension(R.dimen.sub_internal_ts),
                getBaseContext()
            )
        );
    }


    private void contentStyle()
    {
        Typeface textFont = Typeface.createFromAsset(getAssets(), "fonts/LucidaGrande_rg.ttf");
        TextView contentText = (TextView) findViewById(R.id.content);
        contentText.setTypeface(textFont);
        contentText.setTextSize(
            GFunction.getSize(
                getResources().getDimension(R.dimen.content_content_ts),
                getBaseContext()
            )
        );
    }


    private void shareStyle()
    {
        Typeface titleFont = Typeface.createFromAsset(getAssets(), "fonts/LucidaGrande_bd.ttf");


        TextView title = (TextView) findViewById(R.id.share_title);
        title.setTypeface(titleFont);

        // Explicit SP unit with a size picked by density, for example 18 sp on xxhdpi and 16 sp on
        // an unlisted density.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, getSpByDensityShare() );
    }
    // << STYLES

    @Override
    public void onBackPressed()
    {
        // super finishes this activity, then Main is started so back leads there.
        super.onBackPressed();
        Intent myIntent = new Intent(this, Main.class);
        startActivity(myIntent);
    }

    // Render Contents
    public void renderContent()
    {
        Log.d("renderContent",String.valueOf(contentId)) ;
        // Looks the item up by contentId in the Contentorid column and takes the first row
        // returned.
        List<Content> results  = Content.find(Content.class, "Contentorid = ?", String.valueOf(contentId) );
        content = results.get(0);
        // Marks the item read on its first view and saves it; later opens skip the save.
        if(!content.isRead())
        {
            content.setRead(true);
            content.save();
            Log.d("content read ", "change");
        }

        aq.id(R.id.title).text( content.getTitle() );
        aq.id(R.id.content).text( content.getContent() );

        // Binding buttons
        bindingButtons();

    }

    // all buttons interactions / actions
    public void bindingButtons()
    {
        // Share Button
        facebookShare();
        whatsappShare();

    }



    private void showInterstitial()
    {
        // Show Interstitial
        Interstitial interstitial = new Interstitial(getBaseContext());
        // A new Interstitial is created with the base context on each call.
        interstitial.showInterstitial();
    }

    // Read content id form intent
    private void readContentId()
    {
        // contentId is only filled while it is still zero, so a non-zero value set earlier is
        // kept.
        if(contentId == 0) {
            contentId = getIntent().getIntExtra("Content.id",0);
        }
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            // Runs the placement lookup again to find the container, which reapplies its styles
            // and may save the placement; any error here is only logged.
            ViewGroup view = (ViewGroup) findViewById(getBannerViewByBehaviour());
            // Only an AdView in the first child slot is destroyed, releasing that ad's resources.
            if(view.getChildAt(0) instanceof com.facebook.ads.AdView)
            {
                AdView ad = (AdView) view.getChildAt(0);
                ad.destroy();
            }
        }catch (Exception e){
            Log.d("Error onDestroy", e.getMessage());
        }

    }


    // Return SP By Density
    public int getSpByDensityShare()
    {
        String densityName = getDensityName();
        Log.d("Density Name", densityName);
        // 16 sp is kept for any density name not listed below.
        int sp = 16;

        //ldpi, mdpi, hdpi, xhdpi, xxhdpi, xxxhdpi
        switch (densityName) {
            case "ldpi":
                sp = 12; break;
            case "mdpi":
                sp = 14; break;
            case "hdpi":
                sp = 16; break;
            case "xhdpi":
                sp = 17; break;
            case "xxhdpi":
                sp = 18; break;
            case "xxxhdpi":
                sp = 22; break;
        }

        return sp;
    }

    // Return Pixels For Icons
    public int getPxForIcons()
    {
        String densityName = getDensityName();

        int pixels = 50;
        // Worked example: xhdpi has scale 2.0, so 50 * 2.0 + 0.5 = 100.5, truncated to 100 px;
        // adding 0.5 rounds to the nearest pixel.
        final float scale = getResources().getDisplayMetrics().density;

        switch (densityName) {
            case "ldpi":
                pixels =  (int) (40  * scale + 0.5f);
                break;
            case "mdpi":
                pixels =  (int) (50  * scale + 0.5f);
                break;
            case "hdpi":
                pixels =  (int) (50  * scale + 0.5f);
                break;
            case "xhdpi":
                pixels =  (int) (50  * scale + 0.5f);
                break;
            case "xxhdpi":
                pixels =  (int) (50  * scale + 0.5f);
                break;
            case "xxxhdpi":
                // xxxhdpi uses a larger 55 dp base; with scale 4.0 that is 220.5, giving 220 px.
                pixels = (int) (55 * scale + 0.5f);
                break;
            default:
                pixels = (int) (50 * scale + 0.5f);
                break;
        }

        return pixels;
    }

    // Return SP By Density
    public int getSpByDensity()
    {
        String densityName = getDensityName();
        // 22 sp is kept for any density name not listed below.
        int sp = 22;

        //ldpi, mdpi, hdpi, xhdpi, xxhdpi, xxxhdpi
        switch (densityName) {
            case "ldpi":
                sp = 18;
                break;
            case "mdpi":
                sp = 20;
                break;
            case "hdpi":
                sp = 22;
                break;
            case "xhdpi":
                sp = 24;
                break;
            case "xxhdpi":
                sp = 26;
                break;
            case "xxxhdpi":
                sp = 28;
                break;
        }

        return sp;
    }



    // Return Density Name
    public String getDensityName()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        // Any dpi value that matches none of the constants exactly, such as an in-between density,
        // is reported as hdpi, which then drives both banner behaviour matching and the text
        // sizes.
        String density = "hdpi";

        getWindowManager()
           .getDefaultDisplay()
           .getMetrics(metrics);

        // The density must equal one of the constants exactly; there is no rounding to the nearest
        // bucket.
        switch(metrics.densityDpi)
        {
            case DisplayMetrics.DENSITY_LOW:
                density = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                density = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                density = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                density = "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                density = "xxxhdpi";
                break;
        }

        return density;
    }


}
