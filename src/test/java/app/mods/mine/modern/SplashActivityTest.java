/*
 * Checks what the launcher loads from the three feeds before it opens MainActivity. Maps are kept
 * only when "modern" is in their title or text, and mods and app links for the app's own package
 * are dropped. setUp writes two feeds; adsTab.json is added only by the test that needs it, so the
 * other test sees that feed fail.
 */
package app.mods.mine.modern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.mods.mine.modern.activity.MainActivity;
import app.mods.mine.modern.model.MapItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ModsServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File data;
    private ModsServer server;

    @Before
    public void setUp() throws Exception {
        data = folder.getRoot();
        // Of the four maps, "Farm" lacks "modern" anywhere, and "Castle" has it only in its text,
        // in capitals.
        AppRun.write(data, "mods-server.example/mcworld.json", "{\"maps\":["
                + AppRun.map("a", "Castle", "A MODERN castle", "a.png", "a.zip") + ","
                + AppRun.map("b", "Modern Tower", "Tall", "b.png", "b.zip") + ","
                + AppRun.map("c", "Farm", "Cows", "c.png", "c.zip") + ","
                + AppRun.map("d", "Flat (modern)", "A modern flat", "d.png", "d.zip") + "]}");
        // The second link names the app's own package in capitals, so it must be dropped
        // regardless of case.
        AppRun.write(data, "mods-server.example/adsButton.json", "{\"links\":["
                + "{\"package\":\"app.mods.skins\",\"text\":\"Skins\",\"link\":\"http://skins.example\"},"
                + "{\"package\":\"APP.MODS.MINE.MODERN\",\"text\":\"This app\",\"link\":\"http://self.example\"}]}");
        server = AppRun.serve(data);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> titles(ArrayList<MapItem> maps) {
        List<String> titles = new ArrayList<>();
        for (MapItem map : maps) {
            titles.add(map.getTitle());
        }
        return titles;
    }

    /**
     * Feed order is a, b, c, d. b and d match by title and keep that order, then a follows because
     * it matches by text, while c is gone.
     */
    @Test
    public void startLoadsTheFeedsWithoutTheAppsOwnPackageAndOpensMainActivity() throws Exception {
        AppRun.write(data, "mods-server.example/adsTab.json", "{\"urls\":["
                + "{\"title\":\"Furniture\",\"desc\":\"Chairs\",\"app_url\":\"http://furniture.example\",\"package\":\"app.mods.furniture\",\"im_url\":[{\"im\":\"http://addons.example/f.png\"}]},"
                + "{\"title\":\"This app\",\"desc\":\"Maps\",\"app_url\":\"http://self.example\",\"package\":\"app.mods.mine.modern\",\"im_url\":[{\"im\":\"http://addons.example/s.png\"}]}]}");

        // The server stand-in answers over TLS alone: a feed asked for in cleartext would not load.
        MainActivity main = AppRun.start();

        // Titles holding "modern" come first, then maps that only hold it in their text.
        assertEquals(Arrays.asList("Modern Tower", "Flat (modern)", "Castle"), titles(main.getMapDetails()));
        // The second mod names app.mods.mine.modern and is dropped, leaving only Furniture.
        assertEquals(1, main.getModsList().size());
        assertEquals("Furniture", main.getModsList().get(0).getName());
        // Of the two links, only Skins survives.
        assertEquals(1, main.getAppLinks().size());
        assertEquals("Skins", main.getAppLinks().get(0).getText());
    }

    @Test
    public void aFeedThatFailsLeavesItsListEmptyAndTheAppOpens() throws Exception {
        // adsTab.json is not on the server: 404.
        MainActivity main = AppRun.start();

        // The failed feed yields an empty list rather than null, and the other two feeds load as
        // usual.
        assertTrue(main.getModsList().isEmpty());
        // Three of the four maps hold "modern".
        assertEquals(3, main.getMapDetails().size());
        assertEquals(1, main.getAppLinks().size());
    }
}
