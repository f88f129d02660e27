/*
 * Shows one filtered list of maps for a single tab and opens a detail screen when a map is tapped,
 * showing an interstitial ad if one is ready. newInstance stores the tab number in the arguments.
 * onCreateView reads that number and starts loading the ad. onResume rebuilds the filtered list
 * from the host's map details each time the fragment becomes visible, so saved and favorite
 * changes made elsewhere show up on return. The host must be MainActivity, which supplies the map
 * details and app links.
 */
package app.mods.mine.modern.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.mods.mine.modern.R;
import app.mods.mine.modern.activity.DetailActivity;
import app.mods.mine.modern.activity.MainActivity;
import app.mods.mine.modern.adapter.AddonAdapter;
import app.mods.mine.modern.model.MapItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

public class MapListFragment extends Fragment implements AddonAdapter.OnAddonClickListener {

    private RecyclerView recyclerView;
    private AddonAdapter adapter;

    private Context context;
    private MainActivity activity;
    private ArrayList<MapItem> visibleMaps;
    private ArrayList<MapItem> allMaps;
    private InterstitialAd interstitialAd;
    /**
     * Set in onCreateView from the "tab" argument and read in onResume to choose which filter
     * applies.
     */
    private int tab;


    /**
     * Use this instead of the constructor, so the tab number is kept in the arguments bundle when
     * the framework re-creates the fragment.
     */
    public static MapListFragment newInstance(int tab) {
        Bundle args = new Bundle();
        args.putInt("tab", tab);
        MapListFragment fragment = new MapListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View rootview = inflater.inflate(
                R.layout.mods_main_activity, container, false);

        tab = getArguments().getInt("tab");

        recyclerView = (RecyclerView) rootview
                .findViewById(R.id.recycler_view);
        //AdMob
        interstitialAd = new InterstitialAd(getContext());
        // The ad unit ID must be set before loadAd is called.
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        //To load ad on every launch
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Loading a new ad after each close means an ad can be ready for the next map tap, since a
        // shown interstitial is not shown again.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });


        return rootview;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = (MainActivity) context;
    }

    /**
     * Counts a map as downloaded when at least one of its file names exists directly under the
     * given folder. For file names {a, b}, it returns true if only pathToPackage/b exists. An
     * empty array gives false.
     */
    public boolean isMapDownloaded(String pathToPackage, MapItem map){

        boolean downloaded = false;

        for(int i = 0; i < map.getFileNames().length; i++){
            File file = new File(pathToPackage + "/" + map.getFileNames()[i]);
            if (file.exists()) {
                downloaded = true;
                break;
            }
        }

        return downloaded;
    }

    @Override
    public void onAddonClick(String id) {

        // The detail screen receives the map ID, the matching MapItem wrapped in a Bundle under
        // "mapDetails", and the host's app links.
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra("id", id); // info about map to pass to detail activity
        Bundle args = new Bundle();
        args.putParcelable("mapDetails",findMap(activity.getMapDetails(),id));
        intent.putExtra("mapDetails",args);
        intent.putExtra("links", activity.getAppLinks());
        startActivity(intent);

        // If the ad has not finished loading, the tap only opens the details and writes a debug
        // log line.
        if (interstitialAd.isLoaded())
            interstitialAd.show();
        else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }

    }

    /** Looks through an ArrayList of Maps and returns the first one whose ID matches.
     * If no match returns Null.
     *
     * @param maps List of maps from which to return item
     * @param mapID ID of map to get from list
     * @return MapItem from maps with correct ID
     */
    private MapItem findMap(
            ArrayList<MapItem> maps,
            String mapID){
        for(int i=0; i<maps.size(); i++){
            MapItem map = maps.get(i);
            // IDs are compared ignoring case, so a request for "Map1" finds an item whose ID is
            // "map1".
            if(map.getId().equalsIgnoreCase(mapID)){
                return map;
            }
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The layout manager and adapter are set again on every resume. This replaces the previous
        // adapter with one over the freshly filtered list.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        visibleMaps = new ArrayList<>();
        allMaps = activity.getMapDetails();
        // Tab 0 shows all maps, tab 1 the saved ones, any other tab the favorites
        for (int i = 0; i < allMaps.size(); i++) {
            if (tab == 0) {
                visibleMaps.add(allMaps.get(i));
            } else if (tab == 1) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // A map counts as saved when its "<id>_saved" key in the default preferences holds
                // 1. A missing key reads as 0.
                int saved = preferences.getInt(allMaps.get(i).getId() + "_saved", 0);
                if (saved == 1) {
                    // Map files are expected under the external storage root, in the folder
                    // "<package name>/maps".
                    String pathToPackage =
                            Environment.
                                    getExternalStorageDirectory()
                                    .toString() +
                                    "/" +
                                    context.getPackageName()
                                    + "/maps";
                    // A saved flag whose files are all gone is reset to 0. The map drops out of
                    // this tab until it is saved again.
                    if (!isMapDownloaded(pathToPackage, allMaps.get(i))){
                        preferences.edit().putInt(allMaps.get(i).getId() + "_saved", 0).apply();
                    } else {
                        visibleMaps.add(allMaps.get(i));
                    }
                }
            } else {
                // Favorites live in a separate private preferences file named "fav". Each key is
                // "<id>_fav", and 1 marks a favorite.
                SharedPreferences preferences = context.getSharedPreferences("fav", Context.MODE_PRIVATE);
                int fav = preferences.getInt(allMaps.get(i).getId() + "_fav", 0);
                if (fav == 1) {
                    visibleMaps.add(allMaps.get(i));
                }
            }
        }

        // Registering as the listener sends each tap to onAddonClick with the tapped map's ID.
        adapter = new AddonAdapter(getContext(), visibleMaps);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

    }


}
