package com.elroto.valeracontemporanea.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elroto.valeracontemporanea.BackendTest;
import com.elroto.valeracontemporanea.activity.Main;
import com.elroto.valeracontemporanea.config.Preferences;
import com.elroto.valeracontemporanea.model.Content;
import com.elroto.valeracontemporanea.webApi.Contentor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages, push registration and the launcher badge. */
public class PushTest extends BackendTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String token;

    @Before
    public void registerWithBackend() throws Exception {
        token = new Contentor(app).getToken();
        register(token);
    }

    private void push(String message) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "000000000000").putExtra("message", message);
        Robolectric.buildService(GcmIntentService.class, intent).create().startCommand(0, 1);
    }

    private int launcherBadge() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(broadcasts.get(i).getAction())) {
                return broadcasts.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    @Test
    public void messageNotifiesSyncsAndCountsTheBadgeUntilMainResets() throws Exception {
        // With nothing new on the backend the flag that the message sets stays.
        Path list = new File(data, "list.json").toPath();
        byte[] contents = Files.readAllBytes(list);
        Files.write(list, "[]".getBytes());
        Preferences.writeBooleanConfig(app, "Preferences.need_sync", false);
        push("Hoy hay contenido nuevo");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(2724);
        assertEquals("Hoy hay contenido nuevo", shadowOf(notification).getContentText().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), opens.getComponent().getClassName());
        assertEquals(1, launcherBadge());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Preferences.readBooleanConfig(app, "Preferences.need_sync"));

        Files.write(list, contents);
        push("Otro más");
        waitFor(() -> Content.count(Content.class) == 3);
        assertFalse(Preferences.readBooleanConfig(app, "Preferences.need_sync"));
        assertEquals(2, Preferences.readIntConfig(app, "Preferences.badge_count"));
        assertEquals(2, launcherBadge());

        Robolectric.buildActivity(Main.class).setup();
        assertEquals(0, Preferences.readIntConfig(app, "Preferences.badge_count"));
        assertEquals(0, launcherBadge());
    }

    @Test
    public void tokenRefreshSendsANewPushTokenOnce() throws Exception {
        Intent refresh = new Intent("com.google.android.gms.iid.InstanceID");
        GcmIdListenerService listener = Robolectric.buildService(GcmIdListenerService.class, refresh).create().get();
        listener.onStartCommand(refresh, 0, 1);
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());

        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().get()
                .onHandleIntent(registration);
        waitFor(() -> backend.pushToken(token) != null);
        waitFor(() -> backend.pushToken(token).equals(Preferences.readStringConfig(app, "Preferences.gcm_token")));

        // The same token again sends nothing: with the backend down no request fails.
        backend.stop();
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().get()
                .onHandleIntent(registration);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }
}
