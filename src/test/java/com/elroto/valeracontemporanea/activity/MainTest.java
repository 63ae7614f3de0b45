/*
 * Tests Main against the stub backend. On its first start Main shows a progress dialog, registers
 * the device, stores three contents and lists them with a footer. A failed list fetch shows a
 * retry view, and a token based on the old device id is moved to the unique token. Main finishes
 * its work asynchronously, so each test polls with waitFor on the list's count, a view's
 * visibility, a stored preference or the backend's state. Preferences and the contentor.url system
 * property steer which path Main takes.
 */
package com.elroto.valeracontemporanea.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.elroto.valeracontemporanea.BackendTest;
import com.elroto.valeracontemporanea.R;
import com.elroto.valeracontemporanea.config.Preferences;
import com.elroto.valeracontemporanea.core.Device;
import com.elroto.valeracontemporanea.core.Strings;
import com.elroto.valeracontemporanea.model.Content;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main registers on its first start, stores and lists the contents, and syncs later. */
public class MainTest extends BackendTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Returns the last ProgressDialog shown so far, or null if none was. Earlier dialogs stay in
     * the shown list, so the newest match wins.
     */
    private static ProgressDialog progressDialog() {
        ProgressDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) found = (ProgressDialog) d;
        }
        return found;
    }

    private Main startMainAndSync() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        final ListView list = main.findViewById(R.id.list);
        // 4 is the three contents plus the footer view.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        return main;
    }

    @Test
    public void firstStartRegistersAndListsNewestFirstWithFooter() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ProgressDialog dialog = progressDialog();
        assertTrue(dialog.isShowing());
        ListView list = main.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Device.getUniqueToken yields the token the app registered with, so the stub backend must
        // know it.
        String token = Device.getUniqueToken(ctx);
        assertTrue(backend.isRegistered(token));
        assertFalse(Preferences.readBooleanConfig(ctx, "Preferences.need_reg"));
        assertEquals(3, Content.count(Content.class));
        // Index 1 holds the second-newest title, showing that the list is ordered newest first.
        assertEquals("La ciudad despierta", ((Content) list.getAdapter().getItem(1)).getTitle());
        assertEquals(1, list.getFooterViewsCount());
        assertFalse(dialog.isShowing());
        // The usage settings are stored asynchronously, so the test waits until the banners value
        // stops reading as the unset text "null".
        waitFor(() -> !"null".equals(Preferences.readStringConfig(ctx, "Preferences.usage_banners")));
        assertEquals("08:00:00", Preferences.readStringConfig(ctx, "Preferences.hour_cfg"));

        main.findViewById(R.id.cfg).performClick();
        assertEquals(Config.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedListShowsRetryWhoseTapSyncsAgain() throws Exception {
        startMainAndSync();
        String url = backend.url();
        // Points the app at an address where the stub backend does not listen, so the fetch fails
        // and Main shows the retry view.
        System.setProperty("contentor.url", "http://127.0.0.1:1/1.8/");
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        View retry = main.findViewById(R.id.retry);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);

        System.setProperty("contentor.url", url);
        // Rewrites the list file with one new content, so the retry's result can be told apart
        // from the first sync.
        Files.write(new File(data, "list.json").toPath(), ("[{\"id\": 9, \"title\": \"Nuevo\", \"content\": \"Texto\","
                + " \"created_at\": \"2026-12-09 08:00:00\"}]").getBytes(StandardCharsets.UTF_8));
        // need_sync is raised before the retry, and the final assertion shows that the successful
        // sync cleared it.
        Preferences.writeBooleanConfig(ctx, "Preferences.need_sync", true);
        retry.performClick();
        ProgressDialog dialog = progressDialog();
        assertTrue(dialog.isShowing());
        waitFor(() -> retry.getVisibility() == View.GONE && !dialog.isShowing());
        ListView list = main.findViewById(R.id.list);
        // Being the newest by date, the new content sits at position 0.
        assertEquals("Nuevo", ((Content) list.getAdapter().getItem(0)).getTitle());
        assertFalse(Preferences.readBooleanConfig(ctx, "Preferences.need_sync"));

        // Once destroyed, the screen no longer handles the list's broadcast.
        controller.pause().stop().destroy();
        // A failure result plus a ListCompleted broadcast would make a live screen show the retry
        // view, so the view staying gone shows the receiver was removed.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("listResult", false).apply();
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("ListCompleted"));
        // Local broadcasts are delivered on the main looper, so it is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void laterStartMovesTheDeviceIdTokenToTheUniqueToken() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // The old token is the MD5 hex of the device id followed by the app id, registered up
        // front as if by an earlier run.
        String oldToken = Strings.md5("356938035643809") + "YOUR_APP_ID";
        register(oldToken);
        // need_reg false puts Main on the later-start path rather than a fresh registration.
        Preferences.writeBooleanConfig(ctx, "Preferences.need_reg", false);

        Robolectric.buildActivity(Main.class).setup();
        String token = Preferences.readStringConfig(ctx, "Preferences.unique_token");
        // The backend is polled until the move registers the unique token; the old token must then
        // be gone.
        waitFor(() -> backend.isRegistered(token));
        assertFalse(backend.isRegistered(oldToken));
    }
}
