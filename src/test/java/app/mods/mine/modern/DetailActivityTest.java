/*
 * Runs DetailActivity end to end: it opens the single map of a served feed from the Maps tab, then
 * checks the header, slider and file rows, downloading and installing files, the favorite toggle
 * and the app links. The feed's map "city" has two images and three files: city.zip is served,
 * gone.zip is not, and ../escape.zip would leave the maps folder. Downloads land in the app's maps
 * folder on external storage and set marks in the default preferences, which the tests read back.
 */
package app.mods.mine.modern;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mods.mine.modern.activity.DetailActivity;
import app.mods.mine.modern.activity.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ModsServer;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * The app's exact toast texts. STORAGE_TOAST follows a file the server does not have, and
     * INTERNET_TOAST follows a refused name or a stopped server.
     */
    private static final String STORAGE_TOAST = "Для скачивания необходим доступ к памяти телефона";
    private static final String INTERNET_TOAST = "Проверьте подключение к интернету";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ModsServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The folder that downloads are saved to: <external storage>/<package>/maps.
     */
    private final File maps = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/maps");

    @Before
    public void setUp() throws Exception {
        File data = folder.getRoot();
        // city.zip and ../escape.zip get files under addons.example/ftp/addons below; gone.zip
        // gets none.
        AppRun.write(data, "mods-server.example/mcworld.json", "{\"maps\":[{\"id\":\"city\",\"title\":\"Modern City\","
                + "\"text\":\"Glass towers\",\"images\":[{\"url\":\"1.png\"},{\"url\":\"2.png\"}],"
                + "\"downloads\":[{\"url\":\"city.zip\"},{\"url\":\"gone.zip\"},{\"url\":\"../escape.zip\"}]}]}");
        AppRun.write(data, "mods-server.example/adsTab.json", "{\"urls\":[]}");
        AppRun.write(data, "mods-server.example/adsButton.json",
                "{\"links\":[{\"package\":\"app.mods.skins\",\"text\":\"Skins\",\"link\":\"http://skins.example/get\"}]}");
        AppRun.write(data, "addons.example/ftp/addons/city/city.zip", "the city");
        // escape.zip sits where ../escape.zip resolves from the city folder, so a fetch of that
        // name would succeed and the saved file would be visible.
        AppRun.write(data, "addons.example/ftp/addons/escape.zip", "outside");
        server = AppRun.serve(data);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the first map of the Maps tab, as a click on it does. */
    private DetailActivity openMap() throws Exception {
        MainActivity main = AppRun.start();
        ((RecyclerView) AppRun.page(main, 0).getView()).getChildAt(0).performClick();
        // The click starts DetailActivity with the map's extras, and the activity is built from
        // that intent as the system would build it.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return detail;
    }

    private static RecyclerView files(DetailActivity detail) {
        return (RecyclerView) detail.findViewById(R.id.rvFiles);
    }

    private static String label(DetailActivity detail, int row) {
        return ((TextView) files(detail).getChildAt(row).findViewById(R.id.tvDownload)).getText().toString();
    }

    /** Clicks a row's button and waits for its download to end. */
    private static void clickRow(DetailActivity detail, int row) throws Exception {
        // Counted before the click, so a new toast is seen even when its text repeats the last
        // one.
        final int toasts = ShadowToast.shownToastCount();
        files(detail).getChildAt(row).findViewById(R.id.btnDownload).performClick();
        // Done when the row's label leaves the downloading text or a toast appears, whichever
        // comes first.
        AppRun.settle(() -> !label(detail, row).equals(detail.getString(R.string.btn_downloading_text))
                || ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void aClickOnAMapOpensItsDetail() throws Exception {
        DetailActivity detail = openMap();

        assertEquals("Modern City", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Glass towers", ((TextView) detail.findViewById(R.id.tvSubtitle)).getText().toString());
        // Two images in the feed give two slider pages.
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.slider)).getAdapter().getCount());
        assertEquals(3, files(detail).getChildCount());
        // A row's file name is the download url as the feed gives it.
        assertEquals("gone.zip", ((TextView) files(detail).getChildAt(1).findViewById(R.id.tvFileName)).getText().toString());
    }

    @Test
    public void downloadSavesTheFileAndTurnsTheRowIntoInstall() throws Exception {
        DetailActivity detail = openMap();
        clickRow(detail, 0);

        assertEquals(detail.getString(R.string.btn_install_text), label(detail, 0));
        // The saved copy must match the served bytes exactly.
        assertArrayEquals("the city".getBytes("UTF-8"), Files.readAllBytes(new File(maps, "city.zip").toPath()));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals(1, preferences.getInt("city_city.zip_saved", 0));
        assertEquals(1, preferences.getInt("city_saved", 0));
    }

    @Test
    public void aFileSentWithoutItsLengthIsSavedWhole() throws Exception {
        // With server.chunked set, the same download must still end as install with the full
        // content.
        server.chunked = true;
        DetailActivity detail = openMap();
        clickRow(detail, 0);

        assertEquals(detail.getString(R.string.btn_install_text), label(detail, 0));
        assertArrayEquals("the city".getBytes("UTF-8"), Files.readAllBytes(new File(maps, "city.zip").toPath()));
    }

    @Test
    public void failedDownloadsStayDownloadAndShowTheirToast() throws Exception {
        DetailActivity detail = openMap();
        String download = detail.getString(R.string.download);

        // gone.zip has no file on the server, so the row shows STORAGE_TOAST and stays a download
        // row.
        clickRow(detail, 1);
        assertEquals(STORAGE_TOAST, ShadowToast.getTextOfLatestToast());
        assertEquals(download, label(detail, 1));

        // A name that leaves the maps folder is refused before anything is fetched.
        clickRow(detail, 2);
        assertEquals(INTERNET_TOAST, ShadowToast.getTextOfLatestToast());
        // getCanonicalFile resolves the .. so that the check looks in the folder above maps.
        assertFalse(new File(maps, "../escape.zip").getCanonicalFile().exists());

        // With the server stopped, a download that would otherwise succeed gets INTERNET_TOAST and
        // leaves no file.
        server.stop();
        clickRow(detail, 0);
        assertEquals(INTERNET_TOAST, ShadowToast.getTextOfLatestToast());
        assertEquals(download, label(detail, 0));
        assertFalse(new File(maps, "city.zip").exists());
    }

    @Test
    public void installOpensTheFileInMinecraftOnceItIsInstalled() throws Exception {
        DetailActivity detail = openMap();
        clickRow(detail, 0);

        // The row now reads install; while the required package is absent, a click only shows a
        // toast.
        files(detail).getChildAt(0).findViewById(R.id.btnDownload).performClick();
        assertEquals("Please install Minecraft!", ShadowToast.getTextOfLatestToast());

        PackageInfo minecraft = new PackageInfo();
        minecraft.packageName = "com.mojang.minecraftpe";
        // Registering a package with this name in Robolectric's package manager is enough for the
        // next click to open the file.
        shadowOf(context.getPackageManager()).installPackage(minecraft);
        files(detail).getChildAt(0).findViewById(R.id.btnDownload).performClick();

        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The file is shared through the app's content provider, not as a file url, with read
        // permission granted.
        assertEquals("content://app.mods.mine.modern.provider/maps/city.zip", intent.getDataString());
        assertEquals("application/zip", intent.getType());
        // Masked so that other flags on the intent do not affect the check.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void aSavedRowWhoseFileIsGoneIsDownloadAgain() throws Exception {
        // A saved mark is set while no file exists on storage.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("city_city.zip_saved", 1).apply();
        DetailActivity detail = openMap();

        assertEquals(detail.getString(R.string.download), label(detail, 0));
        // The default of -1 shows the key was rewritten to 0, not removed.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(context).getInt("city_city.zip_saved", -1));
    }

    @Test
    public void theFavoriteToggleSetsAndClearsTheMark() throws Exception {
        DetailActivity detail = openMap();
        CheckBox favorite = (CheckBox) detail.findViewById(R.id.cbFavorite);
        SharedPreferences fav = context.getSharedPreferences("fav", Context.MODE_PRIVATE);

        favorite.performClick();
        // The defaults are the opposite of the expected values (0 here, 1 below), so a missing key
        // cannot pass.
        assertEquals(1, fav.getInt("city_fav", 0));
        favorite.performClick();
        assertEquals(0, fav.getInt("city_fav", 1));
    }

    @Test
    public void appLinksShowTheirTextAndOpenTheirLink() throws Exception {
        DetailActivity detail = openMap();
        // App link buttons sit in llLinks in feed order; a Button is read here as a TextView.
        TextView link = (TextView) ((LinearLayout) detail.findViewById(R.id.llLinks)).getChildAt(0);

        assertEquals("Skins", link.getText().toString());
        link.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://skins.example/get", intent.getDataString());
    }
}
