/*
 * Lists the host activity's mods in a vertical list and opens a tapped row's URL in whichever app
 * handles viewing it. onAttach must run before onCreateView, because the adapter is built from the
 * host's mods list. The click handler reads that list again, so the row position is matched
 * against the host's current data.
 */
package app.mods.mine.modern.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.mods.mine.modern.R;
import app.mods.mine.modern.activity.MainActivity;
import app.mods.mine.modern.adapter.CreatorAdapter;
import app.mods.mine.modern.model.Link;

import java.util.ArrayList;

public class LinksFragment  extends Fragment implements CreatorAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private CreatorAdapter adapter;
    private ArrayList<Link> links;
    private Context context;
    private MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootview = inflater.inflate(
                R.layout.mods_main_activity, container, false);

        recyclerView = (RecyclerView) rootview
                .findViewById(R.id.recycler_view);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The context and activity fields used here are set in onAttach. That callback runs before
        // view creation.
        adapter = new CreatorAdapter(context,activity.getModsList());
        recyclerView.setAdapter(adapter);
        // Registering this fragment as the listener sends each row tap to onItemClick with the row
        // position.
        adapter.setListener(this);
        return rootview;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast means attaching to any host other than MainActivity fails with a
        // ClassCastException.
        this.activity = (MainActivity) this.context;
    }


    @Override
    public void onItemClick(int p) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        links = activity.getModsList();
        // An ACTION_VIEW intent with the link's URI as its data lets the system pick the app that
        // opens it.
        intent.setData(Uri.parse(links.get(p).getUrl()));
        startActivity(intent);
    }
}
