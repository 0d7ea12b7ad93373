/*
 * Entry screen that reports the app open to Parse analytics and shows a single RestaurantFragment
 * in main_frame_layout.
 */
package com.mibevan.app.mibevan;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.parse.ParseAnalytics;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FragmentManager fragManager = getSupportFragmentManager();
        String fragTag = "RestaurantFragment";
        // Looking the fragment up by tag reuses the instance the FragmentManager restored after
        // recreation, rather than building a duplicate.
        RestaurantFragment frag = (RestaurantFragment) fragManager.findFragmentByTag(fragTag);
        if (frag == null) {
            frag = new RestaurantFragment();
        }

        // The launch intent is passed so that an open caused by tapping a push notification can be
        // counted as such.
        ParseAnalytics.trackAppOpenedInBackground(getIntent());

        FragmentTransaction fragTrans = fragManager.beginTransaction();
        // replace removes whatever fragment the container holds, so the container ends up with
        // exactly one RestaurantFragment.
        fragTrans.replace(R.id.main_frame_layout, frag, fragTag);
        fragTrans.commit();
    }
}
