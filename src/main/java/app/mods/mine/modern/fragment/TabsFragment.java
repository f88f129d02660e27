/*
 * Hosts a swipeable pager with a tab strip and a banner ad; each page is a child fragment. The
 * pages are three filtered map lists (all, saved, favorites) and the links list. newInstance
 * records which tab to open first. onCreateView builds the pager, links the tabs to it, selects
 * that tab and loads the banner. The inner adapter calls prepareTab on the host MainActivity
 * before creating the all-maps page and the links page.
 */
package app.mods.mine.modern.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.mods.mine.modern.R;
import app.mods.mine.modern.activity.MainActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class TabsFragment extends Fragment {

    /**
     * Static, so every instance of this class shares it, and each onCreateView overwrites it with
     * the newest view.
     */
    private static ViewPager pager;
    private TabLayout tabLayout;

    private MainActivity activity;
    private AdView adView;

    public static TabsFragment newInstance(int tab) {
        Bundle args = new Bundle();
        args.putInt("tab", tab);
        TabsFragment fragment = new TabsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.tab_volume, container, false);

        pager = (ViewPager) rootview.findViewById(R.id.pager);

        tabLayout = (TabLayout) rootview.findViewById(R.id.tab_layout);

        // Using the child fragment manager makes this fragment, not the activity, own the page
        // fragments.
        pager.setAdapter(new PagerAdapter(getChildFragmentManager()));

        // Once the tabs are linked to the pager, their titles come from the adapter's
        // getPageTitle.
        tabLayout.setupWithViewPager(pager);

        // Without arguments or a "tab" entry, the first tab is selected. An index outside 0 to 3
        // gives no tab, so nothing is selected.
        int tab = 0;
        if(getArguments() != null)
        tab = getArguments().getInt("tab", 0);

        TabLayout.Tab tabAt = tabLayout.getTabAt(tab);

        if (tabAt != null)
            tabAt.select();

        adView = (AdView) rootview.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        setHasOptionsMenu(true);


        return rootview;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (MainActivity) context;
    }

    /**
     * FragmentPagerAdapter keeps created pages in the fragment manager, so getItem runs only when
     * a page is first needed.
     */
    class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int item) {

            // Positions 0 to 2 give the map list with the same tab number. For example, position 1
            // shows only saved maps.
            switch (item) {
                case 0:
                    activity.prepareTab();
                    return MapListFragment.newInstance(0);

                case 1:
                    return MapListFragment.newInstance(1);

                case 2:
                    return MapListFragment.newInstance(2);

                case 3:
                    activity.prepareTab();
                    return new LinksFragment();

                case 4:
                    break;
            }
            return null;
        }

        @Override
        public int getCount() {
            // Four pages: maps, saved, favorite and mods.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position without a case gets an empty title.
            String tabName = "";
            switch (position) {
                case 0:
                    tabName = getString(R.string.maps);
                    break;
                case 1:
                    tabName = getString(R.string.saved);
                    break;
                case 2:
                    tabName = getString(R.string.favorite);
                    break;
                case 3:
                    tabName = getString(R.string.mods);
                    break;
                case 4:
                    tabName = getString(R.string.skins);
                    break;
            }
            return tabName;
        }
    }
}
