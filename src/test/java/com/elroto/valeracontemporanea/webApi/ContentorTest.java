package com.elroto.valeracontemporanea.webApi;

import android.app.Application;

import com.elroto.valeracontemporanea.adapter.ListAdapter;
import com.elroto.valeracontemporanea.config.Preferences;
import com.elroto.valeracontemporanea.model.Content;
import com.orm.SugarContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that the sync rests on: storing a downloaded list, and reading the stored usage. */
@RunWith(RobolectricTestRunner.class)
public class ContentorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Contentor contentor;

    @Before
    public void setUp() {
        SugarContext.init(app);
        contentor = new Contentor(app);
    }

    private static Content stored(int id) {
        return Content.find(Content.class, "Contentorid = ?", String.valueOf(id)).get(0);
    }

    @Test
    public void downloadedListStoresOnlyNewWellFormedContents() throws Exception {
        new Content(1, "Antes", "Guardado", false, 5).save();
        JSONArray list = new JSONArray("[{\"id\": 1, \"title\": \"Cambiado\", \"content\": \"x\", \"created_at\": \"2026-12-01 08:00:00\"},"
                + "{\"id\": 2, \"title\": \"Dos\", \"content\": \"y\", \"created_at\": \"2026-12-02 08:30:00\"},"
                + "{\"id\": 3, \"title\": \"Sin texto\"},"
                + "{\"id\": 4, \"title\": \"Cuatro\", \"content\": \"z\", \"created_at\": \"ayer\"}]");
        ListAdapter adapter = new ListAdapter(app, new ArrayList<Content>());
        long before = System.currentTimeMillis();
        contentor.saveListDownloaded(list, adapter);

        assertEquals(3, Content.count(Content.class));
        assertEquals("Antes", stored(1).getTitle());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-02 08:30:00").getTime(), stored(2).getCreated_at());
        assertTrue(stored(2).isInterstitial());
        assertTrue(stored(4).getCreated_at() >= before);
        assertEquals(2, adapter.getCount());
        assertFalse(Preferences.readBooleanConfig(app, "Preferences.need_sync"));

        // Nothing new leaves the flags as they are.
        Preferences.writeBooleanConfig(app, "Preferences.need_sync", true);
        contentor.saveListDownloaded(list, adapter);
        assertTrue(Preferences.readBooleanConfig(app, "Preferences.need_sync"));
    }

    @Test
    public void backgroundListMarksOnlyContentsAfterTheFirstListAsInterstitial() throws Exception {
        contentor.saveListDownloaded(new JSONArray("[{\"id\": 1, \"title\": \"Uno\", \"content\": \"x\"}]"));
        assertFalse(stored(1).isInterstitial());
        assertFalse(Preferences.readBooleanConfig(app, "Preferences.first_time_list"));
        contentor.saveListDownloaded(new JSONArray("[{\"id\": 2, \"title\": \"Dos\", \"content\": \"y\"}]"));
        assertTrue(stored(2).isInterstitial());
    }

    @Test
    public void usageSplitsBannersFromInterstitialsAndReadsNothingAsEmpty() {
        Usage usage = new Usage(app);
        assertTrue(usage.getBanners().isEmpty());
        assertTrue(usage.getBehaviours().isEmpty());

        Preferences.writeStringConfig(app, "Preferences.usage_banners", "[{\"kind\": \"banner\", \"priority\": \"0\"},"
                + "{\"kind\": \"interstitial\", \"priority\": \"0\"}, {\"priority\": \"1\"}, {\"kind\": \"banner\", \"priority\": \"2\"}]");
        List<JSONObject> banners = usage.getBanners();
        assertEquals(1, banners.size());
        assertEquals(1, usage.getInterstitials().size());

        Preferences.writeStringConfig(app, "Preferences.usage_behaviours", "not json");
        assertTrue(usage.getBehaviours().isEmpty());
    }
}
