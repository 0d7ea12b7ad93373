/*
 * Hosts a MenuFragment in the main_frame_layout container of the shared activity_main layout.
 */
package com.mibevan.app.mibevan;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class MenuActivity extends AppCompatActivity {

    public static final String TAG = "MenuActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Log.d(TAG, "onCreate");

        FragmentManager fragManager = getSupportFragmentManager();
        String fragTag = "MenuFragment";
        // The tag lookup reuses a fragment restored after recreation, and replace below then
        // leaves only that one in the container.
        MenuFragment frag = (MenuFragment) fragManager.findFragmentByTag(fragTag);
        if (frag == null) {
            frag = new MenuFragment();
        }

        FragmentTransaction fragTrans = fragManager.beginTransaction();
        fragTrans.replace(R.id.main_frame_layout, frag, fragTag);
        fragTrans.commit();
    }
}
