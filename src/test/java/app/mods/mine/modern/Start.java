/*
 * Runs the app once against the sample data in stubs/server/data, a path relative to the working
 * directory. It prints each tab's text, marking the selected one, followed by the titles that the
 * Maps tab shows.
 */
package app.mods.mine.modern;

import android.support.design.widget.TabLayout;

import app.mods.mine.modern.activity.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ModsServer;

/**
 * Starts the app in its host, Robolectric, from its launcher, with the mods server stand-in serving
 * the sample data, and prints what the first screen shows. Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        ModsServer server = AppRun.serve(new File("stubs/server/data"));
        MainActivity main = AppRun.start();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText() + (tabs.getTabAt(i).isSelected() ? " (selected)" : ""));
        }
        for (String title : AppRun.titles(AppRun.page(main, 0))) {
            System.out.println("Map: " + title);
        }
        server.stop();
    }
}
