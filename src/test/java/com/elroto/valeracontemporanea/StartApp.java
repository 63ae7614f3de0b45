/*
 * Drives the app as a user would, one activity at a time. follow builds and prints the activity an
 * intent names, and next follows whatever the previous step started, or stays on the same screen
 * when nothing was started. print dumps the visible texts of a screen's view tree. start chains
 * these from the launcher intent through the splash button, the synced list, a content, the
 * settings and the info screen, polling the main looper wherever a screen fills in asynchronously.
 */
package com.elroto.valeracontemporanea;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: with the stub backend running, the app is launched from its launcher
 * activity and walked through its screens, each printed with the texts that it shows.
 * Run: mvn -B -q test -Dtest=StartApp -Dredirect.output=false
 */
public class StartApp extends BackendTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity follow(Intent intent) throws Exception {
        // The class is resolved from the intent's component name, so any started screen can be
        // built. setup runs it through create, start and resume, so its views exist before
        // printing.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return print(Robolectric.buildActivity(type, intent).setup().get());
    }

    private Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Returning the current screen when nothing was started lets a chain of next calls survive
        // a step that opened nothing.
        return intent == null ? from : follow(intent);
    }

    private static void texts(View view, StringBuilder out) {
        // Hidden subtrees are skipped whole and empty TextViews are left out, so the print holds
        // only what a user could read.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static Activity print(Activity activity) {
        StringBuilder out = new StringBuilder("\n[" + activity.getClass().getSimpleName() + "]");
        texts(activity.getWindow().getDecorView(), out);
        System.out.println(out);
        return activity;
    }

    @Test
    public void start() throws Exception {
        System.out.println("Stub backend at " + backend.url());
        // next follows whatever the launcher activity started, which must be the screen holding
        // the splash button.
        Activity screen = next(follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
        screen.findViewById(R.id.splash_button).performClick();
        Activity main = next(screen);
        ListView list = main.findViewById(R.id.list);
        // The list fills only after the stub backend answers, so the test polls instead of
        // checking right after the click.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        System.out.print("\n(synced)");
        print(main);
        list.getAdapter().getView(0, null, list).performClick();
        // Two hops are needed: the row tap starts Intermediate, which then starts Internal.
        Activity internal = next(next(main));
        internal.findViewById(R.id.btnBack).performClick();
        // Drains the Main start that the back button queued, so the next call to next picks up the
        // Config intent and not this one.
        shadowOf(app).getNextStartedActivity();
        main.findViewById(R.id.cfg).performClick();
        Activity config = next(main);
        // Info's listener is set only after an asynchronous step, so the test waits for it before
        // clicking.
        waitFor(() -> config.findViewById(R.id.info).hasOnClickListeners());
        config.findViewById(R.id.info).performClick();
        next(config);
    }
}
