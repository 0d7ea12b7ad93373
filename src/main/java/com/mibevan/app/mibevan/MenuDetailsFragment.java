/*
 * One page of the weekly menu pager; it only inflates fragment_other_menu_details and fills
 * nothing into it.
 */
package com.mibevan.app.mibevan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MenuDetailsFragment extends Fragment {

    public static final String TAG = "MenuDetailsFragment";

    /**
     * Fragments need a public no-argument constructor so the system can re-create them from saved
     * state.
     */
    public MenuDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_other_menu_details, container, false);

        Log.d(TAG, "onCreateView");

        return rootView;
    }
}
