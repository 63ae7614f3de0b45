/*
 * Tests the Config and Info screens. Config's time picker shows the stored notification time, or
 * 8:00 when none is stored. Save sends the picked time to the stub backend and returns to Main,
 * and a failed save shows an error toast. Info shows the device's token and the app version, with
 * buttons leading to Config or Main. started reads the next activity the app queued. Layout checks
 * run at xhdpi, so dp values can be compared as pixels.
 */
package com.elroto.valeracontemporanea.activity;

import android.app.Application;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elroto.valeracontemporanea.BackendTest;
import com.elroto.valeracontemporanea.R;
import com.elroto.valeracontemporanea.config.Preferences;
import com.elroto.valeracontemporanea.webApi.Contentor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notification time in Config, and Info. */
public class SettingsTest extends BackendTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String started() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private Config openConfig() {
        return Robolectric.buildActivity(Config.class).setup().get();
    }

    @Test
    public void pickerShowsTheSavedTimeOrEightAndSaveStoresTheBackendsTime() throws Exception {
        // Set before building, so inflation uses the xhdpi density.
        RuntimeEnvironment.setQualifiers("xhdpi");
        Config config = openConfig();
        // Dimensions are applied as pixels: 16dp and 48dp are 32 and 96 px at xhdpi.
        assertEquals(32, config.findViewById(R.id.notif_title).getPaddingLeft());
        assertEquals(96, ((Button) config.findViewById(R.id.save)).getMinHeight());
        // 8:00 is shown because no time is stored yet.
        assertEquals(8, (int) config.timePicker.getCurrentHour());
        assertEquals(0, (int) config.timePicker.getCurrentMinute());
        int hourId = Resources.getSystem().getIdentifier("hour", "id", "android");
        NumberPicker hour = config.timePicker.findViewById(hourId);
        // The hour spinner is found by the platform's own "hour" id, and its text colour is
        // compared with the app's white.
        assertEquals(app.getColor(R.color.white), ((EditText) hour.getChildAt(0)).getCurrentTextColor());

        Preferences.writeStringConfig(app, "Preferences.hour_cfg", "12:30:00");
        config = openConfig();
        assertEquals(12, (int) config.timePicker.getCurrentHour());
        assertEquals(30, (int) config.timePicker.getCurrentMinute());

        String token = new Contentor(app).getToken();
        // The token is registered first, so the save has a device record at the backend to update.
        register(token);
        config.timePicker.setCurrentHour(21);
        config.timePicker.setCurrentMinute(15);
        config.findViewById(R.id.save).performClick();
        assertEquals(Main.class.getName(), started());
        assertTrue(config.isFinishing());
        // The stored time changes only after the backend answers, so the test polls; the backend's
        // record must then hold the same time.
        waitFor(() -> "21:15:00".equals(Preferences.readStringConfig(app, "Preferences.hour_cfg")));
        assertEquals("21:15:00", backend.notificationTime(token));
    }

    @Test
    public void failedSaveSaysSoAndInfoAndBackOpenTheirScreens() throws Exception {
        // Unlike the test above, no token is registered here, and the save ends in the error
        // toast.
        Config config = openConfig();
        config.findViewById(R.id.save).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.settings_error), ShadowToast.getTextOfLatestToast());
        // Main opens even though the save failed.
        assertEquals(Main.class.getName(), started());

        config = openConfig();
        config.findViewById(R.id.info).performClick();
        assertEquals(Info.class.getName(), started());
        config.findViewById(R.id.btnBack).performClick();
        assertEquals(Main.class.getName(), started());
        config = openConfig();
        // The back press also starts Main explicitly.
        config.onBackPressed();
        assertEquals(Main.class.getName(), started());
    }

    @Test
    public void infoShowsTokenAndVersionAndLeadsToConfigOrMain() {
        RuntimeEnvironment.setQualifiers("xhdpi");
        String token = new Contentor(app).getToken();
        Info info = Robolectric.buildActivity(Info.class).setup().get();
        // 16dp at xhdpi gives 32 px of left margin.
        assertEquals(32, ((ViewGroup.MarginLayoutParams) info.findViewById(R.id.user_id_sep).getLayoutParams()).leftMargin);
        assertEquals(token, ((TextView) info.findViewById(R.id.user_id)).getText().toString());
        assertEquals("1.3", ((TextView) info.findViewById(R.id.app_version)).getText().toString());
        info.findViewById(R.id.ok).performClick();
        assertEquals(Config.class.getName(), started());
        info = Robolectric.buildActivity(Info.class).setup().get();
        info.findViewById(R.id.btnBack).performClick();
        assertEquals(Main.class.getName(), started());
    }
}
