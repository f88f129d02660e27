/*
 * Lists creators as cards with a name and an image, reusing the addon item layout. RecyclerView
 * calls onCreateViewHolder, which inflates a CreatorViewHolder, then onBindViewHolder, which fills
 * it from the Link at that position. A tap passes the row's position, not an id, to the listener
 * set with setListener, so the listener must index the same list it gave the adapter.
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
import app.mods.mine.modern.model.Link;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class CreatorAdapter extends RecyclerView.Adapter
{
    private Context context;
    private ArrayList<Link> items;
    private CreatorAdapter.OnItemClickListener listener;
    private final MainActivity mainActivity;

    /**
     * The context is cast to MainActivity at construction, so building the adapter from any other
     * context throws ClassCastException.
     */
    public CreatorAdapter(Context context, ArrayList<Link> items)
    {
        this.context = context;
        this.mainActivity = ((MainActivity)this.context);
        this.items = items;
    }

    public int getItemCount()
    {
        return this.items.size();
    }

    public CreatorViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(this.context).inflate(R.layout.example_item, parent, false);
        return new CreatorViewHolder(v);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
    {
        bindViewHolder((CreatorAdapter.CreatorViewHolder)viewHolder, i);
    }

    public void bindViewHolder(CreatorViewHolder holder, int index)
    {
        String creatorName = this.items.get(index).getName();
        holder.creatorName.setText(creatorName);
        // Loads the first of the link's image URLs as a full address, unlike the addon cards,
        // which build one from an id. A link with no image URLs makes get(0) throw.
        Glide.with(this.context).load(this.items.get(index).getImageUrls().get(0)).into(holder.image);
    }

    public void setListener(CreatorAdapter.OnItemClickListener listener)
    {
        this.listener = listener;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return inflateViewHolder(viewGroup, i);
    }

    public class CreatorViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView image;
        public TextView creatorName;

        public CreatorViewHolder(View itemView)
        {
            super(itemView);
            this.image = ((ImageView)itemView.findViewById(R.id.image_view));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.image.setClipToOutline(true);
            }
            this.creatorName = ((TextView)itemView.findViewById(R.id.text_view_creator));

            itemView.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // A null listener makes taps no-ops. getAdapterPosition is read when tapped,
                    // so it matches the current list after changes; NO_POSITION, seen while a row
                    // is being removed, is skipped rather than passed on.
                    if (CreatorAdapter.this.listener != null)
                    {

                        int position = CreatorAdapter.CreatorViewHolder.this.getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION) {
                            CreatorAdapter.this.listener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }

    public interface OnItemClickListener
    {
        void onItemClick(int position);
    }
}
