/*
 * Helpers that the Robolectric tests share to run the app end to end. write lays out feed and file
 * data under a folder as host/path, and serve starts a ModsServer on that folder. start launches
 * the app from its launcher and follows it into MainActivity. settle advances the main looper
 * while background work finishes, and page and titles read what a tab shows.
 */
package app.mods.mine.modern;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import app.mods.mine.modern.activity.MainActivity;
import app.mods.mine.modern.fragment.TabsFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.ModsServer;

/**
 * Runs the app as its users do: the launcher activity loads the feeds from the mods server
 * stand-in, then MainActivity opens with the intent that it starts.
 */
public class AppRun {

    public static ModsServer serve(File data) throws Exception {
        ModsServer server = new ModsServer(data);
        // Each test class that calls this stops the server in its teardown.
        server.useAsProxy();
        return server;
    }

    public static void write(File data, String path, String text) throws Exception {
        File file = new File(data, path);
        // Creates the host and path folders, such as mods-server.example, so nested paths need no
        // setup; an existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A map as mcworld.json gives it. */
    public static String map(String id, String title, String text, String image, String... files) {
        StringBuilder downloads = new StringBuilder();
        for (String file : files) {
            // A comma goes before every entry but the first: files a.zip and b.zip give
            // [{"url":"a.zip"},{"url":"b.zip"}], and no files give [].
            downloads.append(downloads.length() == 0 ? "" : ",").append("{\"url\":\"").append(file).append("\"}");
        }
        // Values are pasted in without escaping, so they must not contain quotes or backslashes.
        return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"text\":\"" + text
                + "\",\"images\":[{\"url\":\"" + image + "\"}],\"downloads\":[" + downloads + "]}";
    }

    /** Lets the main thread run what background work posts to it, until done or five seconds pass. */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // The sleep gives real background threads time to run; idleFor then advances the
            // paused main looper so the callbacks they posted execute. On timeout the loop just
            // ends, and the caller's assertions then fail.
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Starts the launcher activity and follows it into MainActivity. */
    public static MainActivity start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher is looked up from the manifest rather than named, so the run follows
        // whichever activity the app launches with.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // Waits until the launcher is finishing, which ends its part of the start.
        settle(splash::isFinishing);
        // Built from the intent the launcher started, so MainActivity gets the same "args" Bundle
        // that a real start gives it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // Lets the tabs and their lists lay out before callers read them.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return main;
    }

    /** The fragment on the given page of MainActivity's tabs. */
    public static Fragment page(FragmentActivity main, int position) {
        TabsFragment tabs = (TabsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". A page not
        // yet created gives null; by default only pages next to the selected one exist, so tests
        // select tab 2 or 3 first.
        return tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** The titles that a list page shows. */
    public static List<String> titles(Fragment page) {
        RecyclerView list = (RecyclerView) page.getView();
        List<String> titles = new ArrayList<>();
        // Only rows laid out as children are read, so a long list yields just its visible titles.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.text_view_creator)).getText().toString());
        }
        return titles;
    }
}
