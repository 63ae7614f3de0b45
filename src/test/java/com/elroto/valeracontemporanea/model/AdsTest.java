package com.elroto.valeracontemporanea.model;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.elroto.valeracontemporanea.BackendTest;
import com.elroto.valeracontemporanea.R;
import com.elroto.valeracontemporanea.activity.Internal;
import com.elroto.valeracontemporanea.config.Preferences;
import com.elroto.valeracontemporanea.helper.GFunction;
import com.elroto.valeracontemporanea.webApi.Contentor;
import com.orm.SugarContext;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Banners from Internal, and the rules that the ads rest on. */
public class AdsTest extends BackendTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Registers with the stub backend and stores its usage, and one content. */
    @Before
    public void storeUsage() throws Exception {
        register(new Contentor(app).getToken());
        new Contentor(app).usage();
        waitFor(() -> !"null".equals(Preferences.readStringConfig(app, "Preferences.usage_int_freq")));
        SugarContext.init(app);
        new Content(3, "Título", "Texto", true, 0).save();
    }

    private Internal openInternal() {
        Intent intent = new Intent(app, Internal.class).putExtra("Content.id", 3);
        return Robolectric.buildActivity(Internal.class, intent).setup().get();
    }

    @Test
    public void bannerGoesToTheDensitysContainerAndMovesOnAfterTheFacebookAdError() throws Exception {
        Internal internal = openInternal();
        // mdpi: the behaviour puts the banner at the bottom; the facebook banner of priority 0
        // gets a load error here and the admob one of priority 1 takes its place.
        ViewGroup bottom = internal.findViewById(R.id.bannerBottom);
        waitFor(() -> bottom.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertEquals(1, Preferences.readIntConfig(app, "Preferences.current_b_priority"));
        assertEquals(1, bottom.getChildCount());
        assertEquals("bottom", Preferences.readStringConfig(app, "Preferences.current_behaviours"));
    }

    @Test
    public void behaviourPicksTheContainerAndNoneGivesTheRelativeOne() {
        RuntimeEnvironment.setQualifiers("xhdpi");
        Internal internal = openInternal();
        assertEquals(R.id.bannerTop, internal.getBannerViewByBehaviour());
        Preferences.writeStringConfig(app, "Preferences.usage_behaviours", "[{\"screen_type\": \"ldpi\", \"ad_type\": \"top\"}]");
        assertEquals(R.id.bannerRelative, internal.getBannerViewByBehaviour());
    }

    @Test
    public void interstitialTimePassesOnceTheStoredTimeIsReached() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertTrue(GFunction.interstitialTimePassed(app));
        GFunction.saveInterstitialTimePassed(app);
        assertFalse(GFunction.interstitialTimePassed(app));
        Preferences.writeStringConfig(app, "Preferences.last_intersitial_show",
                format.format(new Date(System.currentTimeMillis() - 1000)));
        assertTrue(GFunction.interstitialTimePassed(app));

        Preferences.writeStringConfig(app, "Preferences.usage_int_freq", "often");
        assertEquals(0, GFunction.getInterstitialFreq(app));
    }

    @Test
    public void interstitialWithAnUnknownNetworkOrNoneOpensInternal() {
        Preferences.writeStringConfig(app, "Preferences.usage_banners",
                "[{\"kind\": \"interstitial\", \"network\": \"other\", \"code\": \"x\", \"priority\": \"0\"}]");
        new Interstitial(app, 3).showInterstitialIntermediate();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Internal.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("Content.id", 0));

        Preferences.writeStringConfig(app, "Preferences.usage_banners", "[]");
        new Interstitial(app, 3).showInterstitialIntermediate();
        assertEquals(Internal.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
