/*
 * Shows a fixed help layout as a page and asks the host to include this fragment's options-menu
 * items.
 */
package app.mods.mine.modern.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.mods.mine.modern.R;

public class HelpFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.activity_help, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the host would not call this fragment's options-menu callbacks.
        setHasOptionsMenu(true);
    }


}
