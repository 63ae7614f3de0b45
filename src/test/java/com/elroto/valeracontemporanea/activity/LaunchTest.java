/*
 * Covers the first screens. Dispatcher sends the user to Splash or Main by the first_shot flag and
 * resets both stored priorities to 0. Splash's button, or the answer to the phone-state permission
 * request, decides whether Main opens. Each test builds an activity with setup and reads the
 * intent it queued through its shadow. Preferences start unset, so first_shot reads as true until
 * a test writes it.
 */
package com.elroto.valeracontemporanea.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.elroto.valeracontemporanea.BackendTest;
import com.elroto.valeracontemporanea.R;
import com.elroto.valeracontemporanea.config.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher routes to Splash or Main, and Splash's button opens Main. */
public class LaunchTest extends BackendTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Builds and resumes the activity, then returns the first intent it started, or null if it
     * started none.
     */
    private Intent launch(Class<? extends Activity> type) {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensSplashAndLaterRunsOpenMain() {
        // Nonzero priorities are planted first, so the zeros read below prove that Dispatcher
        // reset them.
        Preferences.writeIntConfig(ctx, "Preferences.current_b_priority", 2);
        Preferences.writeIntConfig(ctx, "Preferences.current_i_priority", 3);
        Activity dispatcher = Robolectric.buildActivity(Dispatcher.class).setup().get();
        assertEquals(Splash.class.getName(), shadowOf(dispatcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dispatcher.isFinishing());
        assertEquals(0, Preferences.readIntConfig(ctx, "Preferences.current_b_priority"));
        assertEquals(0, Preferences.readIntConfig(ctx, "Preferences.current_i_priority"));

        // An unset first_shot reads as true, so Dispatcher routes to Main only after false is
        // written.
        Preferences.writeBooleanConfig(ctx, "Preferences.first_shot", false);
        assertEquals(Main.class.getName(), launch(Dispatcher.class).getComponent().getClassName());
    }

    @Test
    public void splashButtonClearsFirstShotAndOpensMain() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        splash.findViewById(R.id.splash_button).performClick();
        // Reading false proves the tap wrote the flag, since an unset key reads as true.
        assertFalse(Preferences.readBooleanConfig(ctx, "Preferences.first_shot"));
        assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void phoneStatePermissionGrantOpensMainAndDenialCloses() {
        Splash granted = Robolectric.buildActivity(Splash.class).setup().get();
        // Robolectric shows no prompt, so the test calls the result callback itself, with request
        // code 0 and the user's answer.
        granted.onRequestPermissionsResult(0, new String[]{"android.permission.READ_PHONE_STATE"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Main.class.getName(), shadowOf(granted).getNextStartedActivity().getComponent().getClassName());

        Splash denied = Robolectric.buildActivity(Splash.class).setup().get();
        denied.onRequestPermissionsResult(0, new String[]{"android.permission.READ_PHONE_STATE"},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Denial starts nothing and finishes Splash.
        assertNull(shadowOf(denied).getNextStartedActivity());
        assertTrue(denied.isFinishing());
    }
}
