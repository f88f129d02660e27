/*
 * Shows addons as a RecyclerView list of cards, each with a title and a preview image.
 * onCreateViewHolder inflates the shared item layout into an AddonViewHolder, and onBindViewHolder
 * fills it from the MapItem at that position. A tap reports the item's id to the listener set with
 * setListener. The adapter keeps the caller's list itself, so that list must not change without
 * the RecyclerView being notified.
 */
package app.mods.mine.modern.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.mods.mine.modern.R;
import app.mods.mine.modern.activity.MainActivity;
import app.mods.mine.modern.model.MapItem;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AddonAdapter extends RecyclerView.Adapter
{
    private Context context;
    private ArrayList<MapItem> items;
    private AddonAdapter.OnAddonClickListener listener;
    MainActivity mainActivity;

    /**
     * The context must be a MainActivity; any other context makes this cast throw
     * ClassCastException.
     */
    public AddonAdapter(Context context, ArrayList<MapItem> items)
    {
        this.context = context;
        this.items = items;
        this.mainActivity = ((MainActivity)this.context);
    }

    public int getItemCount()
    {
        return this.items.size();
    }


    public AddonViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(this.context).inflate(R.layout.example_item, parent, false);
        return new AddonViewHolder(v);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
    {
        bindViewHolder((AddonAdapter.AddonViewHolder)viewHolder, i);
    }

    /**
     * The preview URL is the remote addons folder, then the item's id, then the first entry of its
     * links, so each item needs at least one link or get(0) throws.
     */
    public void bindViewHolder(AddonViewHolder holder, int index)
    {
        String title = this.items.get(index).getTitle();
        holder.title.setText(title);
        Glide.with(this.context).load("https://addons.example/ftp/addons/" + items.get(index).getId() + "/" + items.get(index).getLinks().get(0)).into(holder.image);

    }

    public void setListener(AddonAdapter.OnAddonClickListener listener)
    {
        this.listener = listener;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return inflateViewHolder(viewGroup, i);
    }

    public class AddonViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView image;
        public TextView title;

        public AddonViewHolder(View itemView)
        {
            super(itemView);
            this.image = ((ImageView)itemView.findViewById(R.id.image_view));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.image.setClipToOutline(true);
            }
            this.title = ((TextView)itemView.findViewById(R.id.text_view_creator));

            itemView.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Taps before setListener do nothing. The position is read at tap time rather
                    // than captured at bind, so it stays right after inserts or moves. NO_POSITION
                    // means the row is being removed, and the tap is dropped.
                    if (AddonAdapter.this.listener != null)
                    {
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION) {
                            AddonAdapter.this.listener.onAddonClick(AddonAdapter.this.items.get(position).getId());
                        }
                    }
                }
            });
        }
    }

    public interface OnAddonClickListener
    {
        void onAddonClick(String addonId);
    }


}
