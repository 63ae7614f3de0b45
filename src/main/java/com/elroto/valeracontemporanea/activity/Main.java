/*
 * Runs the home screen: a list of the 15 newest Content rows from the local Sugar database, a
 * retry bar, a settings icon and a two-step rate prompt. onCreate binds views and fonts, draws the
 * list from what is already stored, then checkNeedSync registers the device, refreshes its token
 * or fetches the list through Contentor. Registration and forced sync show a progress dialog that
 * cannot be cancelled. The outcome comes back as a local "ListCompleted" broadcast. Its receiver
 * reads the "listResult" flag from the default shared preferences and either redraws the list or
 * shows the retry bar. onResume reloads the rows, resets the badge and clears notifications.
 */
package com.elroto.valeracontemporanea.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elroto.valeracontemporanea.R;
import com.elroto.valeracontemporanea.adapter.ListAdapter;
import com.elroto.valeracontemporanea.config.Preferences;
import com.elroto.valeracontemporanea.gcm.RegistrationIntentService;
import com.elroto.valeracontemporanea.helper.AppRater;
import com.elroto.valeracontemporanea.helper.GFunction;
import com.elroto.valeracontemporanea.model.Badge;
import com.elroto.valeracontemporanea.model.Content;
import com.elroto.valeracontemporanea.webApi.Contentor;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.orm.SugarContext;

import java.util.ArrayList;
import java.util.List;

public class Main extends AppCompatActivity {


    private static final String TAG = "MainActivity";
    /**
     * Settings icon; bindingButtons gives it a click listener, and headerStyle looks it up again
     * to size it.
     */
    private ImageView cfg;

    /* my adapter */
    ListAdapter adapter;
    /* my list */
    ListView listView;

    /**
     * Both this and ctx hold the activity itself, so the anonymous listeners can reach it where
     * this would mean the listener.
     */
    Activity activity;

    Context ctx ;

    NotificationManager mNotificationManager;

    /**
     * Replaced by every setNewListBroadcast call; only the latest one is unregistered, so the
     * retry handler unregisters it before registering a new one.
     */
    private BroadcastReceiver mListBroadcastReceiver;

    Contentor contentor;

    /**
     * Shared by checkNeedSync and closeDialog; it stays null or keeps an earlier dialog when the
     * plain list path runs without a dialog.
     */
    ProgressDialog dialog;

    ArrayList<Content> contents;
    /**
     * Never assigned in this activity, so every ListAdapter built here gets a null location.
     */
    private Location location = null;
    private LinearLayout retry;

    /**
     * The two rate-prompt panels, bound in AppRaterStyleAndBindings, which must run before
     * checkShowRate toggles them.
     */
    RelativeLayout firstRate,secondRate;


    private GoogleAnalytics analytics;
    private Tracker tracker;
    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Request code handed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Must run before the first Content.find call, which renderContentList makes a few lines
        // below.
        SugarContext.init(this);

        // Bound before bindingAndStyles, because bindingButtons sets a click listener on it.
        retry =  (LinearLayout) findViewById(R.id.retry);
        ctx = this;
        activity = this;

        /* google analytics */
        analytics = GoogleAnalytics.getInstance(this);
        /* firebase analytics */
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        listView = (ListView) findViewById(R.id.list);

        FacebookSdk.sdkInitialize(getApplicationContext());


        // The registration service starts only when Play services report success. Otherwise
        // checkPlayServices shows a fix-up dialog or finishes the activity, and the rest of
        // onCreate still runs.
        if (checkPlayServices()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }

        // Order matters: the panels and fonts are bound first, renderContentList then creates the
        // adapter, and checkShowRate needs firstRate and secondRate to be set.
        bindingAndStyles();
        renderContentList();
        checkNeedSync(activity, adapter);

        checkShowRate();
    }

    /**
     * Logs an event named after source, with the second argument as its CONTENT_TYPE parameter,
     * e.g. ("AppRate","rateLater").
     */
    public void LogEventFirebase(String source, String activity){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, activity);

        mFirebaseAnalytics.logEvent(source, bundle);

    }

    /**
     * When AppRater says to prompt, this shows exactly one panel. The first panel appears until
     * the user has passed it with the liked button; after that, the second panel appears.
     */
    public void checkShowRate(){
        Log.d("AppRater showRate",String.valueOf(AppRater.showRate(this)));
        if(AppRater.showRate(this)){
            LogEventFirebase("AppRate","showRate");

            if(AppRater.showFirstScreen(this)){
                firstRate.setVisibility(View.VISIBLE);
                secondRate.setVisibility(View.GONE);
            }else{
                firstRate.setVisibility(View.GONE);
                secondRate.setVisibility(View.VISIBLE);
            }


        }
    }

    /**
     * Clears every notification this app is showing, each time the screen resumes.
     */
    private void cancelNotification(){
        mNotificationManager =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }
    //you need this method check google play service avaliablity if the device support it or not
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    public void bindingAndStyles(){
        bindingButtons();
        headerStyle();
        AppRaterStyleAndBindings();
    }

    /**
     * Prompt flow: liked hides the first panel, shows the second and records that the first screen
     * was passed. Later hides the second panel and pushes the next prompt back. Want opens the
     * store listing and stops future prompts.
     */
    public void AppRaterStyleAndBindings() {
        TextView firstTitle,secondTitle;
        Button likedButton, wantButton, lateButton ;

        /* Referencias */
        firstTitle =  (TextView) findViewById(R.id.firstTitle);
        secondTitle =  (TextView) findViewById(R.id.secondTitle);
        likedButton = (Button) findViewById(R.id.btn_liked);
        wantButton = (Button) findViewById(R.id.btn_want);
        lateButton = (Button) findViewById(R.id.btn_later);
        firstRate = (RelativeLayout) findViewById(R.id.firstRate);
        secondRate = (RelativeLayout) findViewById(R.id.secondRate);

        // The liked and want buttons use the bold face; the later button uses the regular one.
        Typeface headerFont = Typeface.createFromAsset(getAssets(), "fonts/LucidaGrande_bd.ttf");

        firstTitle.setTypeface(headerFont);
        secondTitle.setTypeface(headerFont);
        Typeface typeFaceButton = Typeface.createFromAsset(this.getAssets(),"fonts/LucidaGrande_rg.ttf");
        likedButton.setTypeface(headerFont);
        wantButton.setTypeface(headerFont);

        lateButton.setTypeface(typeFaceButton);

        likedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstRate.setVisibility(View.GONE);
                secondRate.setVisibility(View.VISIBLE);
                AppRater.setFirstScreen(getBaseContext());
            }
        });
        lateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondRate.setVisibility(View.GONE);
                LogEventFirebase("AppRate","rateLater");
                AppRater.sumDaysPrompt(ctx);
            }
        });

        wantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogEventFirebase("AppRate","rateApp");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.elroto.valeracontemporanea")));
                AppRater.setDontShowAgain(ctx);
                secondRate.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Public with a single View parameter, the signature a layout's android:onClick attribute
     * requires. It stops all future prompts and hides both panels.
     */
    public void closeForever(View v){
        Log.d("closeForever","closeForever");
        LogEventFirebase("AppRate","closeForever");
        AppRater.setDontShowAgain(this);
        firstRate.setVisibility(View.GONE);
        secondRate.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // tracker is still null on the first resume, because startAnalytics only fills it on the
        // next line.
        GFunction.trackScreen("MainActivity",tracker);
        tracker = GFunction.startAnalytics(analytics,tracker);
        LogEventFirebase("MainActivity","onResume");
        // Reloads the newest 15 rows into the existing adapter and scrolls back to the top, so
        // content synced while the screen was away shows up.
        Badge.BadgeReset(this.getBaseContext());
        if(adapter != null){
            adapter.refreshAdapter(getContents());
            listView.setSelection(0);
        }

        AppEventsLogger.activateApp(this,getResources().getString(R.string.facebook_app_id));
        cancelNotification();
    }

    /**
     * The footer needs to be inflated already; addListFooterView calls this right after adding it.
     */
    public void listFooterStyle(View footer){
        Typeface headerFont = Typeface.createFromAsset(getAssets(), "fonts/LucidaGrande_rg.ttf");
        TextView listTxt = (TextView) footer.findViewById(R.id.item_explain);
        listTxt.setTypeface(headerFont);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("Main", "onPause");
    }

    @Override
    protected void onDestroy() {
        // Every branch of checkNeedSync registers a receiver, so by this point the field holds the
        // latest one.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mListBroadcastReceiver);
        super.onDestroy();
    }


    /**
     * Check if it's necessary to synchronize
     * @param ac
     * @param adapter
     */
    private void checkNeedSync(Activity ac, ListAdapter adapter) {

        if(Preferences.readBooleanConfig(ac.getBaseContext(), "Preferences.need_reg")){
            contentor = new Contentor(ac.getBaseContext());

            dialog = ProgressDialog.show(ac,
                    getResources().getString(R.string.loading),
                    getResources().getString(R.string.wait_a_moment),
                    false,false);

            dialog.setCancelable(false);

            // The receiver is registered before the request starts, so the ListCompleted broadcast
            // has a listener when it arrives.
            setNewListBroadcast(dialog);

            List<Content> contents;

            contents = getContents();

            // Contentor fills a separate adapter; the visible list is rebuilt from the database
            // when the broadcast arrives.
            ListAdapter mule = new ListAdapter(this.getBaseContext(), contents, location);
            contentor.register(dialog, mule);

        }else{
            boolean need = Contentor.needUpdateToken(ac.getBaseContext());
            Log.d("checkNeedSync",String.valueOf(need));
            contentor = new Contentor(ac.getBaseContext());

            if(need)
                contentor.updateToken();

            if(Preferences.readBooleanConfig(ac.getBaseContext(),"Preferences.need_sync")){
                Log.d("checkNeedSync","need sync");
                List<Content> contents;
                contents = getContents();
                ListAdapter mule = new ListAdapter(this.getBaseContext(), contents, location);

                dialog = ProgressDialog.show(ac,
                        getResources().getString(R.string.loading),
                        getResources().getString(R.string.wait_a_moment),
                        false,false);

                dialog.setCancelable(false);

                setNewListBroadcast(dialog);

                contentor.list(mule);

            }else{
                // No dialog is shown on this path, and closeDialog skips a null or hidden dialog.
                setNewListBroadcast(dialog);
                List<Content> contents;
                contents = getContents();
                ListAdapter mule = new ListAdapter(this.getBaseContext(), contents, location);
                contentor.list(mule);
                contentor.usage();
                renderContentList();
            }

        }
    }

    private void setNewListBroadcast(final ProgressDialog dialog){

        // listResult defaults to false, so a broadcast that arrives before the flag is written
        // counts as a failure and shows retry.
        mListBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Log.d("onReceive","setNewListBroadcast");

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

                boolean listResult = prefs.getBoolean("listResult", false);

                if(listResult){
                    Log.d("onReceive","success");
                    disableRetry();
                    addListFooterView();
                    // The list has no adapter when renderContentList found zero rows earlier, so
                    // the first successful sync attaches one here.
                    if(listView.getAdapter() == null){
                        adapter.refreshAdapter(getContents() );
                        listView.setAdapter(adapter);
                    }
                    closeDialog();
                    // Rebuilds the adapter from the newest rows, even after the branch above.
                    renderContentList();
                }else{
                    Log.d("onReceive","failed");
                    closeDialog();
                    enabledRetry();
                }
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(mListBroadcastReceiver,
                new IntentFilter("ListCompleted"));
    }

    private List<Content> getContents(){
        // Sugar query with no where clause, ordered by createdAt newest first and limited to 15
        // rows; an empty table gives an empty list.
        return Content.find(Content.class, null, null, null, "createdAt DESC", "15");
    }

    private void closeDialog(){
        if (dialog != null && dialog.isShowing()) {
            Log.d("closeDialog","close");
            dialog.dismiss();
        }
    }

    /**
     * Shows the retry bar when the current adapter reports no contents.
     */
    private void showTryIfNeeded(){
        if(!adapter.hasContents()){
            enabledRetry();
        }
    }

    /**
     * Always replaces the adapter field. With no rows, the list is emptied and the retry bar is
     * left as it is. With rows, the footer is added before setAdapter, which older ListView
     * versions require, and the retry bar is hidden.
     */
    private void renderContentList(){
        List<Content> contents;
        contents = getContents();

        adapter = new ListAdapter(this.getBaseContext(),contents,location);

        Log.d("renderContentSize",String.valueOf(contents.size()));

        if(contents.size() == 0){
            listView.setAdapter(null);
        }else{
            addListFooterView();
            listView.setAdapter(adapter);
            disableRetry();
        }


    }

    public void addListFooterView(){
        // The count check keeps repeated renders and broadcasts from stacking several footers.
        if(listView.getFooterViewsCount() == 0){
            Log.d("renderContentList","addFooterView");
            View listFooterview = getFooterView();
            listView.addFooterView(listFooterview);
            listFooterStyle(listFooterview);
        }
    }

    public void enabledRetry(){
        Log.d("enabledRetry","entra");
        retry.setVisibility(View.VISIBLE);
    }

    public void disableRetry(){
        retry.setVisibility(View.GONE);
    }

    private void bindingButtons(){
        cfg = (ImageView) findViewById(R.id.cfg);

        cfg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), Config.class);
                startActivity(i);
            }
        });


        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Drops the current receiver so that checkNeedSync leaves only one registered.
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(mListBroadcastReceiver);
                checkNeedSync(activity,adapter);
            }
        });
    }

    private View getFooterView(){

        LayoutInflater vi = (LayoutInflater) getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the footer's root layout attributes are not applied until
        // the ListView adds it.
        View myView = vi.inflate(R.layout.list_footer, null,false);

        return myView;
    }

    private void headerStyle(){

        Typeface headerFont = Typeface.createFromAsset(getAssets(), "fonts/LucidaGrande_rg.ttf");

        TextView title = (TextView) findViewById(R.id.contents_title);
        title.setTypeface(headerFont);
        // The dimension is in pixels and goes through GFunction.getSize before being used as the
        // text size.
        title.setTextSize(GFunction.getSize(getResources().getDimension(R.dimen.contents_title_ts), getBaseContext()));
        GFunction.setPaddings(getBaseContext(), title, R.dimen.contents_title_pl,R.dimen.contents_title_pt,
                R.dimen.contents_title_pr,R.dimen.contents_title_pb);

        int pxForIcons = getPxForIcons();

        ImageView cfg = (ImageView) findViewById(R.id.cfg);

        // This cast requires the icon's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams paramscfg =
                (LinearLayout.LayoutParams) cfg.getLayoutParams();
        paramscfg.width = pxForIcons;
        paramscfg.height = pxForIcons;

        cfg.setLayoutParams(paramscfg);

    }

    /**
     * Takes a dp size per density bucket, multiplies it by the density scale and adds 0.5 to
     * round. For example, xhdpi (scale 2.0) gives 30*2+0.5 = 60.5, which truncates to 60 px, and
     * hdpi (1.5) gives 25*1.5+0.5 = 38.
     */
    public int getPxForIcons(){
        int pixeles;
        String densityName = getDensityName();
        float density = getResources().getDisplayMetrics().density;

        switch(densityName){
            case "ldpi":pixeles = (int) (10 * density + 0.5f);break;
            case "mdpi":pixeles = (int) (15 * density + 0.5f);break;
            case "hdpi":pixeles = (int) (25 * density + 0.5f);break;
            case "xhdpi":pixeles = (int) (30 * density + 0.5f);break;
            case "xxhdpi":pixeles = (int) (35 * density + 0.5f);break;
            case "xxxhdpi":pixeles = (int) (40 * density + 0.5f);break;
            default:pixeles = (int) (30 * density + 0.5f);
        }

        return pixeles;
    }

    /**
     * Only the six exact bucket values are matched. Any other densityDpi, such as 420, is reported
     * as "hdpi", so getPxForIcons then uses the 25 dp size.
     */
    public String getDensityName() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        switch (displayMetrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                return "ldpi";
            case DisplayMetrics.DENSITY_MEDIUM:
                return "mdpi";
            case DisplayMetrics.DENSITY_HIGH:
                return "hdpi";
            case DisplayMetrics.DENSITY_XHIGH:
                return "xhdpi";
            case DisplayMetrics.DENSITY_XXHIGH:
                return "xxhdpi";
            case DisplayMetrics.DENSITY_XXXHIGH:
                return "xxxhdpi";
            default:
                return "hdpi";
        }
    }


}
