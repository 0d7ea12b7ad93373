/*
 * Hosts OtherMenuFragment and passes the launch intent's extras, which the fragment reads as
 * FoodMenuTitle and FoodMenuObjectId, on as its arguments.
 */
package com.mibevan.app.mibevan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class OtherMenuActivity extends AppCompatActivity {
    public static final String TAG = "OtherMenuActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Log.d(TAG, "onCreate");

        Intent intent = getIntent();
        Bundle args = intent.getExtras();

        FragmentManager fragManager = getSupportFragmentManager();
        String fragTag = "OtherMenuFragment";
        OtherMenuFragment frag = (OtherMenuFragment) fragManager.findFragmentByTag(fragTag);
        if (frag == null) {
            frag = new OtherMenuFragment();
            // Arguments are set only on a new instance; a restored fragment keeps the arguments it
            // was saved with.
            frag.setArguments(args);
        }
        FragmentTransaction fragTrans = fragManager.beginTransaction();
        fragTrans.replace(R.id.main_frame_layout, frag, fragTag);
        fragTrans.commit();
    }
}
