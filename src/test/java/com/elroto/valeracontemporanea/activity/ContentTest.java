/*
 * Checks what follows a row tap. Intermediate either opens Internal at once or first tries an
 * interstitial; Internal shows the content and marks it read; its share buttons build a Facebook
 * dialog or a WhatsApp send. Each test starts from the intent the newest row produced in
 * tapNewestRow. nextStarted skips the Main starts that screens queue along the way. Screens pass
 * state only through started intents and Preferences, which the tests preset to choose a branch.
 */
package com.elroto.valeracontemporanea.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.elroto.valeracontemporanea.BackendTest;
import com.elroto.valeracontemporanea.R;
import com.elroto.valeracontemporanea.config.Preferences;
import com.elroto.valeracontemporanea.core.Strings;
import com.elroto.valeracontemporanea.model.Content;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tap on a row opens the content, which is read and shared. */
public class ContentTest extends BackendTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The intent the tapped row started. Tests build Intermediate from it, so each sees the same
     * Content.id.
     */
    private Intent opened;

    /** Syncs Main with the stub backend and taps the newest row. */
    @Before
    public void tapNewestRow() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ListView list = main.findViewById(R.id.list);
        // 4 is the three stored contents plus the footer, which the list counts through its
        // wrapping adapter. Reaching it means the sync has finished.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // With no header views, position 0 maps straight to ListAdapter's first row, the newest
        // content, whose click starts Intermediate.
        list.getAdapter().getView(0, null, list).performClick();
        opened = shadowOf(app).getNextStartedActivity();
    }

    private Intent nextStarted() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // An intent with no component counts as a real start. Only those naming Main are
            // dropped, and null means the queue ran dry.
            if (next.getComponent() == null || !next.getComponent().getClassName().equals(Main.class.getName())) return next;
        }
        return null;
    }

    @Test
    public void firstOpeningGoesStraightToInternalAndMarksTheContentRead() {
        assertEquals(Intermediate.class.getName(), opened.getComponent().getClassName());
        // Id 3 belongs to the newest row; a 0 would mean the extra was missing.
        assertEquals(3, opened.getIntExtra("Content.id", 0));
        Activity intermediate = Robolectric.buildActivity(Intermediate.class, opened).setup().get();
        Intent internalIntent = nextStarted();
        assertEquals(Internal.class.getName(), internalIntent.getComponent().getClassName());
        assertTrue(intermediate.isFinishing());

        Internal internal = Robolectric.buildActivity(Internal.class, internalIntent).setup().get();
        assertEquals("Un café a media tarde", ((TextView) internal.findViewById(R.id.title)).getText().toString());
        assertEquals("Hay conversaciones que solo caben en una taza pequeña.",
                ((TextView) internal.findViewById(R.id.content)).getText().toString());
        // Looks the stored row up by its Contentorid column to show that opening Internal flagged
        // it read.
        assertTrue(Content.find(Content.class, "Contentorid = ?", "3").get(0).isRead());

        internal.findViewById(R.id.btnBack).performClick();
        // Back from Internal starts Main explicitly instead of only finishing.
        assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreadInterstitialContentShowsTheInterstitialOnceItsTimeHasPassed() throws Exception {
        // Writing false moves Intermediate off the straight-to-Internal branch seen in the
        // previous test and onto the interstitial one.
        Preferences.writeBooleanConfig(app, "Preferences.first_item_not_readed", false);
        Robolectric.buildActivity(Intermediate.class, opened).setup();
        // No ad server answers here: each priority's load error moves on, then Internal opens.
        waitFor(() -> Preferences.readIntConfig(app, "Preferences.current_i_priority") == 2);
        assertEquals(Internal.class.getName(), nextStarted().getComponent().getClassName());
        String next = Preferences.readStringConfig(app, "Preferences.last_intersitial_show");
        // The stamp lies in the future, and its gap to now in whole minutes must fall in (170,
        // 180]. For example, a stamp 180 minutes ahead checked a few seconds later truncates to
        // 179.
        long minutes = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(next).getTime() - System.currentTimeMillis()) / 60000;
        assertTrue(minutes > 170 && minutes <= 180);

        // Before that time the next unread content opens straight away.
        Robolectric.buildActivity(Intermediate.class, opened).setup();
        assertEquals(Internal.class.getName(), nextStarted().getComponent().getClassName());
        // The stamp is unchanged because no interstitial was tried this time.
        assertEquals(next, Preferences.readStringConfig(app, "Preferences.last_intersitial_show"));
    }

    private Internal openInternal() {
        // Opens Internal directly with id 3, so the share tests do not depend on Intermediate's
        // branches.
        Intent intent = new Intent(app, Internal.class).putExtra("Content.id", 3);
        return Robolectric.buildActivity(Internal.class, intent).setup().get();
    }

    @Test
    public void facebookShareOpensTheShareDialogWithTheUsageTexts() {
        // With an empty stored description, the dialog is expected to carry the app's own
        // description string instead.
        Preferences.writeStringConfig(app, "Preferences.usage_fb_desc", "");
        Internal internal = openInternal();
        internal.findViewById(R.id.fb).performClick();
        Intent share = nextStarted();
        assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());
        // The share arguments sit in a params bundle nested inside the METHOD_ARGS extra.
        Bundle params = share.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals("La lectura de hoy", params.getString("name"));
        assertEquals(app.getString(R.string.fb_share_description), params.getString("description"));
        // The expected link is built with Strings.md5 rather than written out as 32 hex digits.
        assertEquals("http://shares.example/app/share.php?content=" + Strings.md5("hola3manolas") + "&network=fb",
                params.getString("link"));
    }

    @Test
    public void whatsappShareSendsTheTextOrSaysItIsMissing() throws Exception {
        // With activity checking on, an intent that no installed activity resolves cannot start,
        // so the first tap finds no WhatsApp and shows the toast.
        shadowOf(app).checkActivities(true);
        Internal internal = openInternal();
        internal.findViewById(R.id.wa).performClick();
        assertEquals(app.getString(R.string.not_whatsapp), ShadowToast.getTextOfLatestToast());

        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        // Registers a WhatsApp activity accepting plain-text ACTION_SEND, so the second tap
        // resolves and is recorded as started.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
        internal.findViewById(R.id.wa).performClick();
        Intent send = nextStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        // The text must begin with the body, a blank line, the title and another blank line; what
        // follows is not pinned.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hay conversaciones que solo caben en una taza pequeña.\n\nUn café a media tarde\n\n"));
    }
}
