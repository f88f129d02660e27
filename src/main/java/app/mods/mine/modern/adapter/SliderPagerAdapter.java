/*
 * Feeds a ViewPager one page per link of an addon, each page an image loaded by Glide.
 */
package app.mods.mine.modern.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.mods.mine.modern.R;
import app.mods.mine.modern.model.MapItem;

import com.bumptech.glide.Glide;

public class SliderPagerAdapter extends PagerAdapter {
    private Context context;
    private MapItem addon;

    public SliderPagerAdapter(Context context, MapItem addon) {
        this.context = context;
        this.addon = addon;
    }

    /**
     * Page URLs join the remote addons folder, the addon id and the link at this position. The
     * inflated page is added to the container by hand and returned as its own key, which
     * isViewFromObject then matches by identity and destroyItem removes.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_slider_image, container, false);
        ImageView sliderImage = (ImageView) viewGroup.findViewById(R.id.slider_item_image);
        Glide.with(this.context).load("https://addons.example/ftp/addons/" + addon.getId() + "/" + addon.getLinks().get(position)).into(sliderImage);

        container.addView(viewGroup);

        return viewGroup;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return addon.getLinks().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are just the zero-based index, so the first page is page 0.
        return "page " + position;
    }
}
