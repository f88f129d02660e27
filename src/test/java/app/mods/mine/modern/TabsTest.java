/*
 * Checks the four tabs of MainActivity against served feeds. Maps lists all maps, Saved lists maps
 * whose files are still on storage, Favorites lists maps marked in the "fav" preferences, and Mods
 * lists the mods feed and opens its links. It also checks the help menu item and which tab
 * TabsFragment opens on. Pages 2 and 3 exist only after their tab is selected, which selectTab
 * does before a test reads them.
 */
package app.mods.mine.modern;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.mods.mine.modern.activity.MainActivity;
import app.mods.mine.modern.fragment.HelpFragment;
import app.mods.mine.modern.fragment.TabsFragment;

import com.bumptech.glide.request.GenericRequest;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ModsServer;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ModsServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        File data = folder.getRoot();
        // All three titles hold "modern", so every map passes the launcher's filter; map two has
        // two files.
        AppRun.write(data, "mods-server.example/mcworld.json", "{\"maps\":["
                + AppRun.map("one", "Modern One", "First", "one.png", "one.zip") + ","
                + AppRun.map("two", "Modern Two", "Second", "two.png", "two_a.zip", "two_b.zip") + ","
                + AppRun.map("three", "Modern Three", "Third", "three.png", "three.zip") + "]}");
        AppRun.write(data, "mods-server.example/adsTab.json", "{\"urls\":[{\"title\":\"Furniture\",\"desc\":\"Chairs\","
                + "\"app_url\":\"http://furniture.example/get\",\"package\":\"app.mods.furniture\",\"im_url\":[{\"im\":\"http://addons.example/f.png\"}]}]}");
        AppRun.write(data, "mods-server.example/adsButton.json", "{\"links\":[]}");
        server = AppRun.serve(data);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void selectTab(MainActivity main, int tab) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // Lets the pager create the selected page and lay out its list.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void mapsTabListsEveryMapAndAsksForItsFirstImage() throws Exception {
        MainActivity main = AppRun.start();

        assertEquals(Arrays.asList("Modern One", "Modern Two", "Modern Three"), AppRun.titles(AppRun.page(main, 0)));
        // The request that Glide holds for the first row's image is for the map's first image.
        Field model = GenericRequest.class.getDeclaredField("model");
        model.setAccessible(true);
        View image = ((RecyclerView) AppRun.page(main, 0).getView()).getChildAt(0).findViewById(R.id.image_view);
        assertEquals("https://addons.example/ftp/addons/one/one.png", model.get(image.getTag()));
    }

    @Test
    public void savedTabListsMapsWithAFileLeftAndResetsTheMarkOfTheOthers() throws Exception {
        // Both maps are marked saved before the start.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("one_saved", 1).putInt("two_saved", 1).apply();
        File maps = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/maps");
        maps.mkdirs();
        // Only one of the two files of map "two" is left; none of map "one".
        new File(maps, "two_b.zip").createNewFile();

        // Page 1 sits next to the selected page 0, so it exists without selecting its tab.
        MainActivity main = AppRun.start();

        // Map two stays because one of its two files remains, which is enough.
        assertEquals(Collections.singletonList("Modern Two"), AppRun.titles(AppRun.page(main, 1)));
        // Map one, with no file left, has its mark rewritten to 0; the default of -1 shows the key
        // still exists.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(context).getInt("one_saved", -1));
    }

    @Test
    public void favoritesTabListsTheMapsSet() throws Exception {
        // Only a stored 1 counts: three is marked, while one is set to 0.
        context.getSharedPreferences("fav", Context.MODE_PRIVATE).edit()
                .putInt("three_fav", 1).putInt("one_fav", 0).apply();
        MainActivity main = AppRun.start();
        selectTab(main, 2);

        assertEquals(Collections.singletonList("Modern Three"), AppRun.titles(AppRun.page(main, 2)));
    }

    @Test
    public void modsTabListsTheModsAndAClickOpensItsLink() throws Exception {
        MainActivity main = AppRun.start();
        selectTab(main, 3);

        assertEquals(Collections.singletonList("Furniture"), AppRun.titles(AppRun.page(main, 3)));
        ((RecyclerView) AppRun.page(main, 3).getView()).getChildAt(0).performClick();
        // The click opens the mod's app_url with ACTION_VIEW.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://furniture.example/get", intent.getDataString());
    }

    @Test
    public void theOptionsMenuOpensHelp() throws Exception {
        MainActivity main = AppRun.start();
        // The click goes through onOptionsItemSelected; idle then runs the fragment commit, which
        // is asynchronous.
        shadowOf(main).clickMenuItem(R.id.action_help);
        shadowOf(getMainLooper()).idle();

        HelpFragment help = (HelpFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The help fragment's view is itself the TextView showing help_text.
        assertEquals(main.getString(R.string.help_text), ((TextView) help.getView()).getText().toString());
    }

    @Test
    public void tabsOpenOnTheTabAskedAndOnTab0ForANumberOutsideThem() throws Exception {
        MainActivity main = AppRun.start();
        // Each pair is the asked tab and the expected selection: 3 is the last tab, and 4 is past
        // it and falls back to 0.
        int[][] asked = {{3, 3}, {4, 0}};
        for (int[] tab : asked) {
            // commitNow makes the new TabsFragment take over before the check runs.
            main.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, TabsFragment.newInstance(tab[0])).commitNow();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(tab[1], ((TabLayout) main.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        }
    }
}
