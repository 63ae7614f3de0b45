package com.elroto.valeracontemporanea;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import stub.backend.ContentorServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub backend on a free port, with a copy of its data files, and points Contentor at
 * it, so that no test reaches the given backend host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    protected ContentorServer backend;
    protected File data;

    @Before
    public void startBackend() throws Exception {
        // A process has one application; Robolectric makes one a test, so the broadcast manager
        // that holds the previous test's application and receivers is dropped.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        data = Files.createTempDirectory("backend").toFile();
        for (String name : new String[]{"list.json", "usage.json"}) {
            Files.copy(Paths.get("stubs/data", name), new File(data, name).toPath());
        }
        backend = new ContentorServer(0, data).start();
        System.setProperty("contentor.url", backend.url());
        // No Play services here: binding to their advertising id service fails, as on a device
        // without them (Robolectric would otherwise connect it with a null binder).
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The install-time permissions of the manifest, which a device grants on installing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE", "android.permission.WAKE_LOCK", "android.permission.VIBRATE");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Registers a device token with the stub backend, as the app's register call does. */
    protected void register(String token) throws IOException {
        new URL(backend.url() + "register.php?app_id=YOUR_APP_ID&device=android&version=4&token=" + token)
                .openStream().close();
    }

    /** Runs the main looper, where AQuery delivers its callbacks, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
