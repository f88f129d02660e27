/*
 * Builds the detail screen of one map from the intent that opened it. The map fills the title,
 * subtitle, image slider and file list, and the app links become a row of buttons. The file rows
 * are driven by DownloadAdapter, which gets this activity and the map. The favorite checkbox reads
 * and writes one int per map in the "fav" preferences, so its state outlives the screen. An
 * interstitial ad starts loading at creation, and showRewardedAd shows it later only once it has
 * loaded.
 */
package app.mods.mine.modern.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mods.mine.modern.R;
import app.mods.mine.modern.adapter.DownloadAdapter;
import app.mods.mine.modern.adapter.SliderPagerAdapter;
import app.mods.mine.modern.model.AppLink;
import app.mods.mine.modern.model.MapItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

/**
 * One map: its images, its files to download and install, a favorite toggle and the app links.
 */
public class DetailActivity extends AppCompatActivity {
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // The map sits in a nested Bundle under "mapDetails", inside an extra of the same name,
        // while the links list is a direct extra; the intent must carry both.
        MapItem map = getIntent().getBundleExtra("mapDetails").getParcelable("mapDetails");
        ArrayList<AppLink> links = getIntent().getParcelableArrayListExtra("links");

        ((TextView) findViewById(R.id.tvTitle)).setText(map.getTitle());
        ((TextView) findViewById(R.id.tvSubtitle)).setText(map.getSubtitle());
        ((ViewPager) findViewById(R.id.slider)).setAdapter(new SliderPagerAdapter(this, map));

        RecyclerView files = (RecyclerView) findViewById(R.id.rvFiles);
        files.setLayoutManager(new LinearLayoutManager(this));
        // DownloadAdapter gets the whole map, so each download of the map becomes one row; the
        // RecyclerView needs its layout manager before rows can be laid out.
        files.setAdapter(new DownloadAdapter(this, map));

        // Favorites are kept as <id>_fav = 1 in the "fav" preferences, which MapListFragment reads.
        final SharedPreferences preferences = getSharedPreferences("fav", MODE_PRIVATE);
        // For map id "city" the key is "city_fav", the key DetailActivityTest checks after a
        // toggle.
        final String favKey = map.getId() + "_fav";
        CheckBox favorite = (CheckBox) findViewById(R.id.cbFavorite);
        // Only a stored 1 counts as favorite, and a missing key reads as 0. The box is set before
        // the listener is attached, so opening the screen writes nothing back to the preferences.
        favorite.setChecked(preferences.getInt(favKey, 0) == 1);
        favorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                preferences.edit().putInt(favKey, checked ? 1 : 0).apply();
            }
        });

        LinearLayout linksLayout = (LinearLayout) findViewById(R.id.llLinks);
        // One Button per link, in list order; an empty list leaves llLinks with no children.
        for (final AppLink link : links) {
            Button button = new Button(this);
            button.setText(link.getText());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link text is parsed as it stands and handed to whatever can view it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getLink())));
                }
            });
            linksLayout.addView(button);
        }

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showRewardedAd() {
        // When the ad has not loaded yet, nothing is shown and the call returns.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
