/*
 * Displays one food menu read from the local datastore. onCreate takes the title and object id
 * from the arguments. onCreateView sets up the toolbar, loads the FoodMenu by id and then its
 * foods, both in the background. On success it appends one FoodMenuItemView per food, sorted by
 * index, after a hot/cold header for drinks menus and before the menu's extra info text. An error
 * in either query is only logged, which leaves the page empty.
 */
package com.mibevan.app.mibevan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibevan.app.mibevan.entity.Food;
import com.mibevan.app.mibevan.entity.FoodMenu;
import com.mibevan.app.mibevan.includes.GlobalFunction;
import com.mibevan.app.mibevan.view.FoodMenuItemView;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OtherMenuFragment extends Fragment {

    public static final String TAG = "OtherMenuFragment";
    private String mFoodMenuTitle;
    private String mFoodMenuObjectId;
    private LinearLayoutManager mLayoutManager;
    /**
     * Receives, in order, the optional header, the food rows and the extra info text.
     */
    private LinearLayout mContainerLayout;
    private Toolbar mToolbar;

    public OtherMenuFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Without arguments, both title and id stay null.
        Bundle args = getArguments();
        if (args != null) {
            mFoodMenuTitle = args.getString("FoodMenuTitle");
            mFoodMenuObjectId = args.getString("FoodMenuObjectId");
        }

        Log.d(TAG, "Food Menu title: " + mFoodMenuTitle);
        Log.d(TAG, "Food Menu Object Id: " + mFoodMenuObjectId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_other_menu_details, container, false);
        mContainerLayout = (LinearLayout) rootView.findViewById(R.id.menu_details_container_layout);
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        // Because the toolbar is now the support action bar, the activity title shows up in it.
        getActivity().setTitle(mFoodMenuTitle);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        ParseQuery<FoodMenu> query = ParseQuery.getQuery("FoodMenu");
        // Only locally stored copies are read; there is no network fetch.
        query.fromLocalDatastore();
        Log.d(TAG, "Food Menu Object Id: " + mFoodMenuObjectId);
        query.getInBackground(mFoodMenuObjectId, new GetCallback<FoodMenu>() {
            @Override
            public void done(final FoodMenu foodMenu, ParseException e) {
                if (e == null) {
                    // The foods of the fetched menu come from the query the menu builds, also
                    // restricted to the local store.
                    ParseQuery<Food> foodParseQuery = foodMenu.getFoodQuery();
                    foodParseQuery.fromLocalDatastore();
                    foodParseQuery.findInBackground(new FindCallback<Food>() {
                        @Override
                        public void done(List<Food> foods, ParseException e) {
                            if (e == null) {
                                Log.d(TAG, "food list size: " + foods.size());
                                // The screen may have been left while the query ran.
                                if (!isAdded()) return;
                                Collections.sort(foods, new Comparator<Food>() {
                                    @Override
                                    public int compare(Food lhs, Food rhs) {
                                        // This sorts ascending by index; for example, indexes 3,
                                        // 1, 2 become 1, 2, 3.
                                        return lhs.getIndex() - rhs.getIndex();
                                    }
                                });

                                // add hot/cold header for drinks menu
                                if (foodMenu.getType().equals("drinks")) {
                                    // The header row leaves the name column empty and puts the
                                    // hot/cold label in the price column, above the prices.
                                    FoodMenuItemView foodMenuItemView = new FoodMenuItemView(getActivity());
                                    foodMenuItemView.mFoodNameTextView.setText("");
                                    foodMenuItemView.mFoodPriceTextView.setText(getActivity().getString(R.string.hotOrCold));
                                    mContainerLayout.addView(foodMenuItemView);
                                }

                                // add each food view
                                for (int i = 0; i < foods.size(); i++) {
                                    Food food = foods.get(i);
                                    // Each food is also passed to the menu object through addFood
                                    // as its row is built.
                                    foodMenu.addFood(food);
                                    FoodMenuItemView foodMenuItemView = new FoodMenuItemView(getActivity());
                                    foodMenuItemView.mFoodNameTextView.setText(food.getName());
                                    foodMenuItemView.mFoodPriceTextView.setText(food.getPriceString());
                                    mContainerLayout.addView(foodMenuItemView);
                                }

                                // add extra information to container layout
                                TextView extraInfoTextView = new TextView(getActivity());
                                extraInfoTextView.setText(foodMenu.getExtraInfo());
                                // A plain setTextSize value is taken in sp.
                                extraInfoTextView.setTextSize(10);
                                extraInfoTextView.setTextColor(getActivity().getResources().getColor(R.color.material_grey_500));
                                // The left and right padding is 20 converted by
                                // GlobalFunction.dpToPx and then truncated to an int; top and
                                // bottom stay 0.
                                extraInfoTextView.setPadding((int) GlobalFunction.dpToPx(getActivity(), 20), 0, (int) GlobalFunction.dpToPx(getActivity(), 20), 0);
                                extraInfoTextView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                                mContainerLayout.addView(extraInfoTextView);

                            } else {
                                Log.d(TAG, "Error: " + e.getMessage());
                            }
                        }
                    });
                } else {
                    // Failing to load the menu itself, for example when that id is not stored
                    // locally, only writes a log entry.
                    Log.d(TAG, "Error: " + e.getMessage());
                }
            }
        });


        return rootView;
    }
}
