/*
 * Shows a seven-page swipeable menu with one page per day, starting today. The toolbar title shows
 * the date of the page in view. The adapter builds a fresh MenuDetailsFragment for each page
 * through the child fragment manager. A page listener retitles the toolbar from getTitle as the
 * user scrolls, and the navigation icon closes the host activity.
 */
package com.mibevan.app.mibevan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MenuFragment extends Fragment {

    public static final String TAG = "MenuFragment";
    private ViewPager mViewPager;
    private Toolbar mToolbar;

    public MenuFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        mViewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        // Page 0 is today, so the first title is today's date.
        mToolbar.setTitle(getTitle(0));

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This ends the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The child manager is used because the pages are nested inside this fragment rather than
        // owned by the activity.
        FragmentManager fragManager = getChildFragmentManager();
        MenuPagerAdapter pagerAdapter = new MenuPagerAdapter(fragManager);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the leftmost page in view, so the title changes only once the next
                // page fully arrives. For example, while dragging from page 2 to 3, position stays
                // 2 until the drag settles on 3.
                mToolbar.setTitle(getTitle(position));
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        Log.d(TAG, "onCreateView");

        return rootView;
    }

    public String getTitle(int pos) {
        // The pattern prints unpadded month and day numbers plus the short weekday name in the
        // default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("M月d日 (E)");
        Calendar c = Calendar.getInstance();
        // Adding days rolls over month and year boundaries, so offset 6 near a month's end yields
        // a date in the next month.
        c.add(Calendar.DATE, pos);

        String formattedDate = sdf.format(c.getTime());
        Log.d(TAG, "page title: " + formattedDate);
        return formattedDate;
    }

    public class MenuPagerAdapter extends FragmentStatePagerAdapter {

        public MenuPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new page is made for each request; the state adapter destroys pages far from the
            // current one and keeps only their saved state.
            return new MenuDetailsFragment();
        }

        @Override
        public int getCount() {
            // The fixed count of 7 matches the day offsets 0 to 6 that getTitle receives from the
            // pager.
            return 7;
        }
    }
}
