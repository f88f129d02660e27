/*
 * Holds the three lists that the launching intent carries in its "args" Bundle and puts the tabs
 * screen in R.id.container; the tabs read the lists back through the getters. prepareTab turns any
 * missing list into an empty one, so the getters may return null until it has run. The options
 * menu swaps the tabs for the help screen on the back stack.
 */
package app.mods.mine.modern.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import app.mods.mine.modern.R;
import app.mods.mine.modern.fragment.HelpFragment;
import app.mods.mine.modern.fragment.TabsFragment;
import app.mods.mine.modern.model.AppLink;
import app.mods.mine.modern.model.Link;
import app.mods.mine.modern.model.MapItem;

import java.util.ArrayList;

/**
 * Shows the tabs with the lists that SplashActivity loaded, and the help screen from the menu.
 */
public class MainActivity extends AppCompatActivity {
    private ArrayList<MapItem> mapDetails;
    private ArrayList<Link> modsList;
    private ArrayList<AppLink> appLinks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The intent must carry "args"; each list inside it may be absent, which leaves that field
        // null.
        Bundle args = getIntent().getBundleExtra("args");
        mapDetails = args.getParcelableArrayList("mapDetails");
        modsList = args.getParcelableArrayList("modsList");
        appLinks = args.getParcelableArrayList("appLinks");

        // On recreation the fragment manager restores the tabs fragment itself, so adding it only
        // on a first start avoids a second copy on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, TabsFragment.newInstance(0))
                    .commit();
        }
    }

    /**
     * A list whose feed failed to load is null; it is shown as an empty list.
     */
    public void prepareTab() {
        // Each check only replaces null, so calling this more than once keeps lists that are
        // already set.
        if (mapDetails == null) {
            mapDetails = new ArrayList<>();
        }
        if (modsList == null) {
            modsList = new ArrayList<>();
        }
        if (appLinks == null) {
            appLinks = new ArrayList<>();
        }
    }

    /**
     * Returns the field itself, not a copy, so a change made by one caller is seen by every other
     * reader.
     */
    public ArrayList<MapItem> getMapDetails() {
        return mapDetails;
    }

    public ArrayList<Link> getModsList() {
        return modsList;
    }

    public ArrayList<AppLink> getAppLinks() {
        return appLinks;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            // Added to the back stack so Back returns to the tabs; true marks the item handled,
            // and every other item goes to the superclass.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new HelpFragment())
                    .addToBackStack(null)
                    .commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
