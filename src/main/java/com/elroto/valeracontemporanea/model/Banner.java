/*
 * Shows one banner ad inside a caller-supplied container, choosing a Facebook or AdMob banner from
 * ad configs that Usage supplies. The chosen config is the one whose "priority" equals a current
 * priority kept in preferences. When a Facebook banner reports an error, changeNetwork advances
 * that stored priority and picks again from the same list, so failures walk down the configs until
 * none matches. The list and the priority live in fields shared by every method, and a showBanner
 * overload must run first to fill the list.
 */
package com.elroto.valeracontemporanea.model;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.elroto.valeracontemporanea.config.Preferences;
import com.elroto.valeracontemporanea.webApi.Usage;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner {

    Context context;
    Usage usage;
    /**
     * Each entry holds string keys "network", "code" and "priority". The list is only set by
     * showBanner, so changeNetwork and getAd depend on an earlier showBanner call.
     */
    ArrayList<JSONObject> ads;
    /**
     * This is the priority of the config to show. It is loaded at construction and advanced by
     * changeNetwork, which also persists it, so later Banner instances start from the advanced
     * value.
     */
    int priority;

    public Banner(Context ctx){
        context = ctx;
        priority = Preferences.readIntConfig(context, "Preferences.current_b_priority");
    }

    public void showBanner(ViewGroup bannerMain) {
        usage = new Usage(context);
        ads = usage.getBanners();
        // With no configs the container is left untouched.
        if(ads == null || ads.size() == 0){
            return;
        }

        Log.d("ads",ads.toString());

        showAd(bannerMain);
    }

    /**
     * Behaves like the other overload, but AdMob requests carry the given location; the Facebook
     * path does not use it.
     */
    public void showBanner(ViewGroup bannerMain, Location lc) {
        usage = new Usage(context);
        ads = usage.getBanners();
        if(ads == null || ads.size() == 0){
            return;
        }

        Log.d("ads",ads.toString());

        showAd(bannerMain,lc);
    }

    private void showAd(ViewGroup parent) {
        JSONObject ad = getAd();

        if(ad != null) {

            try {
                String network = ad.getString("network");
                String code = ad.getString("code");

                Log.d("banner network", network);

                // Network names other than facebook or admob show nothing and do not advance the
                // priority.
                if (network.equals("facebook")) {
                    showFacebook(code, parent);
                } else if (network.equals("admob")) {
                    showAdmob(code, parent);
                    // Only the AdMob path makes the container and its parent visible here; the ad
                    // itself loads asynchronously after this call.
                    setVisible(parent);
                }
            } catch (JSONException e) {
                Log.d("Error", e.getMessage());
            }

        }
    }

    private void showAd(ViewGroup parent, Location lc) {
        JSONObject ad = getAd();

        if(ad != null) {

            try {
                String network = ad.getString("network");
                String code = ad.getString("code");

                Log.d("banner network", network);

                if (network.equals("facebook")) {
                    showFacebook(code, parent);
                } else if (network.equals("admob")) {
                    showAdmob(code, parent, lc);
                    setVisible(parent);
                }
            } catch (JSONException e) {
                Log.d("Error", e.getMessage());
            }

        }
    }

    private void showAdmob(String code, final ViewGroup parent) {
        Context ctx = parent.getContext();
        AdView mAdView = new AdView(ctx);

        mAdView.setAdUnitId(code);

        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // The container holds a single banner, so earlier views are removed before the new one is
        // added.
        parent.removeAllViews();
        parent.addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("36B88018448CF0177BE74D0C41B36B73")
                .build();

        mAdView.setAdListener(new AdListener(){

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });

        Log.d("showAdmob","REQUEST AD!!!!!");

        mAdView.loadAd(adRequest);
    }

    private void showAdmob(String code, final ViewGroup parent, Location lc) {
        Context ctx = parent.getContext();
        AdView mAdView = new AdView(ctx);

        mAdView.setAdUnitId(code);

        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        parent.removeAllViews();
        parent.addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder()
                .setLocation(lc)
                .addTestDevice("36B88018448CF0177BE74D0C41B36B73")
                .build();

        mAdView.setAdListener(new AdListener(){

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });

        Log.d("showAdmob","REQUEST AD with LOCATION!!!!!");
        Log.d("showAdmob",lc.toString());

        mAdView.loadAd(adRequest);
    }

    private void showFacebook(String code, final ViewGroup parent) {
        parent.removeAllViews();

        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, code, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        AdSettings.addTestDevice("59a80c8bb3e48aea0d35ca883d15a144");

        adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        parent.addView(adView);

        adView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("showFacebook E",adError.getErrorMessage());

                // A Facebook load error moves to the next priority and retries in the same
                // container, through the location-free showAd.
                changeNetwork(parent);
            }
        });

        adView.loadAd();
    }


    private void setVisible(ViewGroup parent) {
        parent.setVisibility(View.VISIBLE);
        ViewParent vp = parent.getParent();

        if(vp != null){
            View v = (View) parent.getParent();
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the config whose numeric priority equals the current one. With duplicate priorities
     * the last match wins, and with no match it returns null. For example, with configs at 1 and 2
     * and a current priority of 3, no banner is shown.
     */
    private JSONObject getAd() {
        JSONObject object = null;

         for(int i=0; i< ads.size(); i++){
            JSONObject obj = ads.get(i);
            try {
                String priority = obj.getString("priority");
                int iPriority = Integer.valueOf(priority);

                if(iPriority == this.priority){
                    object = obj;
                }

            } catch (JSONException e) {
                Log.d("getAd error",e.getMessage());
            }
        }

        return object;
    }


    /**
     * The increment is persisted before the retry, so it is also the value the next Banner
     * constructor reads.
     */
    public void changeNetwork(ViewGroup parent){
        priority++;
        Preferences.writeIntConfig(context,"Preferences.current_b_priority",priority);
        showAd(parent);
    }

}
