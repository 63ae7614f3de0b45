/*
 * Drives AppRater's prompt through Main and directly. firstLaunchDaysAgo backdates the
 * first-launch time in AppRater's own preferences file. Main then shows the first stage, a like
 * moves to the second, and later, want or close each hide it; showRate tells whether the prompt
 * would appear. The timing test shows a five-day wait from first launch, pushed back five days by
 * sumDaysPrompt and ended for good by setDontShowAgain.
 */
package com.elroto.valeracontemporanea.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elroto.valeracontemporanea.BackendTest;
import com.elroto.valeracontemporanea.R;
import com.elroto.valeracontemporanea.helper.AppRater;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rating prompt in Main, and AppRater's timing. */
public class RatingTest extends BackendTest {
    /**
     * 86,400,000 ms. It is a long, so days * DAY is computed in long and cannot overflow int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();

    private void firstLaunchDaysAgo(int days) {
        // commit writes synchronously, so the next read sees the new time at once.
        app.getSharedPreferences("AppRater", Context.MODE_PRIVATE).edit()
                .putLong("AppRaterdateFirstLaunch", System.currentTimeMillis() - days * DAY).commit();
    }

    private Main openMain() {
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    @Test
    public void promptStagesLeadToTheStoreOrLater() {
        // Six days is past the five-day wait, so Main opens on the first stage.
        firstLaunchDaysAgo(6);
        Main main = openMain();
        View first = main.findViewById(R.id.firstRate), second = main.findViewById(R.id.secondRate);
        assertEquals(View.VISIBLE, first.getVisibility());
        main.findViewById(R.id.btn_liked).performClick();
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());

        main.findViewById(R.id.btn_later).performClick();
        assertEquals(View.GONE, second.getVisibility());
        assertFalse(AppRater.showRate(app));

        // Later pushed the wait back, so at six days showRate is false. At eleven days the prompt
        // is due again, and Main reopens on the second stage.
        firstLaunchDaysAgo(11);
        main = openMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.secondRate).getVisibility());
        main.findViewById(R.id.btn_want).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        // Want opens this package's store page through a market URI.
        assertEquals("market://details?id=com.elroto.valeracontemporanea", store.getDataString());
        assertEquals(View.GONE, main.findViewById(R.id.secondRate).getVisibility());
        // After want, a freshly opened Main no longer shows the prompt.
        assertEquals(View.GONE, openMain().findViewById(R.id.secondRate).getVisibility());
    }

    @Test
    public void closeViewHidesThePromptForGood() {
        firstLaunchDaysAgo(6);
        Main main = openMain();
        main.findViewById(R.id.close_first).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.firstRate).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.secondRate).getVisibility());
        // Close rules out the prompt even though six days have passed.
        assertFalse(AppRater.showRate(app));
    }

    @Test
    public void promptWaitsFiveDaysFromTheFirstLaunchAndFiveMoreEachLater() {
        // With nothing backdated, the prompt is not due.
        assertFalse(AppRater.showRate(app));
        firstLaunchDaysAgo(4);
        assertFalse(AppRater.showRate(app));
        firstLaunchDaysAgo(5);
        assertTrue(AppRater.showRate(app));
        // sumDaysPrompt moves the threshold, so five days no longer suffice but ten do.
        AppRater.sumDaysPrompt(app);
        assertFalse(AppRater.showRate(app));
        firstLaunchDaysAgo(10);
        assertTrue(AppRater.showRate(app));
        AppRater.setDontShowAgain(app);
        assertFalse(AppRater.showRate(app));
    }
}
