/*
 * Shows a full-screen Facebook or AdMob interstitial chosen from ad configs that Usage supplies,
 * using the same priority matching as the banner but with its own stored priority key. A plain
 * flow (showInterstitial) just shows the ad. An intermediate flow (showInterstitialIntermediate,
 * built with a content id) opens the Internal activity for that content once the ad is closed, or
 * right away when no usable config exists or the picked network is unknown. A load error in either
 * flow increments and persists the priority, then tries the next config. The list, priority and
 * current ad objects are fields shared across these calls and callbacks.
 */
package com.elroto.valeracontemporanea.model;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elroto.valeracontemporanea.activity.Internal;
import com.elroto.valeracontemporanea.config.Preferences;
import com.elroto.valeracontemporanea.helper.GFunction;
import com.elroto.valeracontemporanea.webApi.Usage;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Interstitial {

    Context context;
    Usage usage;
    ArrayList<JSONObject> ads;
    /**
     * Loaded at construction from the stored interstitial priority and advanced by both
     * changeNetwork methods, so the plain and intermediate flows share one position in the config
     * list.
     */
    int priority;
    InterstitialAd facebookInter;
    com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * The content id handed to Internal; it stays 0 when the one-argument constructor is used.
     */
    int contentId;

    public Interstitial(Context ctx){
        context = ctx;
        priority = Preferences.readIntConfig(context, "Preferences.current_i_priority");
    }

    public void showInterstitial() {
        usage = new Usage(context);
        ads = usage.getInterstitials();
        if(ads == null || ads.size() == 0){
            return;
        }

        Log.d("ads",ads.toString());

        showInter();
    }

    public Interstitial(Context ctx, int contentId) {
        context = ctx;
        priority = Preferences.readIntConfig(context,"Preferences.current_i_priority");
        this.contentId = contentId;
    }

    /**
     * With no configs at all, the intermediate flow skips the ad and goes straight to the content.
     */
    public void showInterstitialIntermediate() {
        usage = new Usage(context);
        ads = usage.getInterstitials();
        if(ads == null || ads.size() == 0){
            goToInternal();
            return;
        }

        Log.d("ads",ads.toString());

        showInterIntermediate();
    }

    private void showInterIntermediate(){
        JSONObject ad = getInter();
        if(ad != null) {

            try {
                String network = ad.getString("network");
                String code = ad.getString("code");

                Log.d("inter network", network);

                // The show time is recorded before the network is checked, so it is saved even
                // when an unknown network sends the flow straight to Internal; its ParseException
                // is caught below.
                GFunction.saveInterstitialTimePassed(context);

                if(network.equals("facebook")){
                    showFacebookIntermediate(code);
                } else if(network.equals("admob")){
                    showAdmobIntermediate(code);
                } else {
                    // An unknown network name skips the ad instead of trying the next priority.
                    goToInternal();
                }
            } catch (JSONException e) {
                Log.d("fail showInter",e.getMessage());
                goToInternal();
            } catch (ParseException e) {
                Log.d("fail showInter",e.getMessage());
                goToInternal();
            }
        } else {
            // No config at the current priority, for example after every network has failed, ends
            // the chain by opening the content.
            goToInternal();
        }
    }

    /**
     * The content id travels as the "Content.id" extra.
     */
    private void goToInternal() {
        Intent myIntent = new Intent(context, Internal.class);
        myIntent.putExtra("Content.id",contentId);
        context.startActivity(myIntent);
    }

    private void showFacebookIntermediate(String code){
        facebookInter = new InterstitialAd(context, code);
        AdSettings.addTestDevice("59a80c8bb3e48aea0d35ca883d15a144");

        facebookInter.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The content opens only after the user dismisses the ad.
                goToInternal();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("inter error fb",adError.getErrorMessage());
                changeNetworkIntermediate();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The ad shows as soon as it loads, so when it appears depends on the network's
                // load time.
                facebookInter.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });

        facebookInter.loadAd();
    }

    private void showAdmobIntermediate(String code){
        Log.d("INTER code",code);
        // A new AdMob interstitial is built on each call and kept in a field so its listener can
        // show it.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        mInterstitialAd.setAdUnitId(code);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("36B88018448CF0177BE74D0C41B36B73")
                .build();

        mInterstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mInterstitialAd.show();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing the AdMob ad leads on to the content, matching the Facebook dismissal
                // path.
                goToInternal();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.d("INTER error adm",String.valueOf(errorCode));
                changeNetworkIntermediate();
            }
        });

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * In the plain flow nothing follows the ad, and parse failures only log.
     */
    private void showInter(){
        JSONObject ad = getInter();
        if(ad != null) {

            try {
                String network = ad.getString("network");
                String code = ad.getString("code");

                Log.d("inter network", network);

                GFunction.saveInterstitialTimePassed(context);

                if(network.equals("facebook")){
                    showFacebook(code);
                } else if(network.equals("admob")){
                    showAdmob(code);
                }

            } catch (JSONException e) {
                Log.d("fail showInter",e.getMessage());
            } catch (ParseException e) {
                Log.d("fail showInter",e.getMessage());
            }
        }
    }

    private void showFacebook(String code){
        facebookInter = new InterstitialAd(context, code);
        AdSettings.addTestDevice("59a80c8bb3e48aea0d35ca883d15a144");

        facebookInter.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("inter error fb",adError.getErrorMessage());
                // On a load error the next priority is tried; changeNetwork then goes through
                // showInterstitial, which fetches the config list again before retrying.
                changeNetwork();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                facebookInter.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });

        facebookInter.loadAd();

    }

    private void showAdmob(String code){
        Log.d("INTER code",code);
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        mInterstitialAd.setAdUnitId(code);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("36B88018448CF0177BE74D0C41B36B73")
                .build();

        mInterstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mInterstitialAd.show();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.d("INTER error adm",String.valueOf(errorCode));
                changeNetwork();
            }
        });

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Matching works as in the banner: the last config with a priority equal to the current one
     * wins, null means no match, and entries that throw JSONException are skipped.
     */
    private JSONObject getInter() {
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
                e.printStackTrace();
            }
        }

        return object;
    }


    public void changeNetwork(){
        priority++;
        Preferences.writeIntConfig(context,"Preferences.current_i_priority",priority);
        showInterstitial();
    }

    public void changeNetworkIntermediate(){
        priority++;
        Preferences.writeIntConfig(context,"Preferences.current_i_priority",priority);
        // Unlike changeNetwork, this retry reuses the list already fetched.
        showInterIntermediate();
    }

}
