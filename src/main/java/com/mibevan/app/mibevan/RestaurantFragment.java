/*
 * Shows one restaurant's coupons and today's food menus in a pull-to-refresh list, and lets the
 * user start or stop ticket listening and dial a phone number. Each refresh runs Parse queries
 * against the server when the network is up and pins the results locally. When the network is
 * down, the same queries read from the local datastore. Loading starts with the restaurant query,
 * which leads to coupon and menu queries and then one food query per menu, and all of them feed
 * the shared adapter. The counter refreshCounter is raised before each query and lowered in its
 * callback, and the spinner stops only when it returns to zero. The listening flag lives in shared
 * preferences: the buttons here and StopListeningReceiver write it, and the button redraws from it
 * on every resume.
 */
package com.mibevan.app.mibevan;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mibevan.app.mibevan.entity.Coupon;
import com.mibevan.app.mibevan.entity.Food;
import com.mibevan.app.mibevan.entity.FoodMenu;
import com.mibevan.app.mibevan.entity.Restaurant;
import com.mibevan.app.mibevan.includes.GlobalFunction;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RestaurantFragment extends Fragment {
    public static final String TAG = "RestaurantFragment";
    /**
     * Name the restaurant query asks for, and also the name each returned row must match before
     * its data is loaded.
     */
    public static final String OCEAN_VIEW = "Oceanview";

    private CoordinatorLayout mCoordinatorLayout;

    /**
     * Created in onCreateView and registered only between onResume and onPause, so a stop
     * broadcast redraws the button only while the fragment is resumed.
     */
    private StopListeningReceiver mStopListeningReceiver;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private FloatingActionButton mNotifyButton;
    private FloatingActionButton mPhoneButton;

    private LinearLayoutManager mLayoutManager;
    private RestaurantContentAdapter mAdapter;
    private Snackbar mSnackbar;
    private Toast mChangeStateToast;

    /**
     * Holds the most recent fetched row whose name matched OCEAN_VIEW.
     */
    private Restaurant mRestaurant;

    /**
     * Number of Parse queries started but not yet answered. Example with one menu: the restaurant
     * query makes it 1. Its callback starts coupons and menus (3) and then drops it to 2. The
     * coupons finish (1). The menu callback starts one food query (2) and drops it to 1. When the
     * food query ends the counter is 0 and the spinner stops.
     */
    private int refreshCounter = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    // Inflate the layout for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View fragmentView = inflater.inflate(R.layout.fragment_restaurant, container, false);
        Log.d(TAG, "onCreateView");

        mCoordinatorLayout = (CoordinatorLayout) fragmentView.findViewById(R.id.parent_coordinatorLayout);
        mSwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.restaurant_swipe_refresh_layout);
        mRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.restaurant_recycler_view);
        mNotifyButton = (FloatingActionButton) fragmentView.findViewById(R.id.notify_button);
        mPhoneButton = (FloatingActionButton) fragmentView.findViewById(R.id.phone_button);

        initRecyclerView();
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshAction();
            }
        });

        mNotifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored flag decides the branch, and it reads as false when it has never been
                // written.
                Boolean isListening = GlobalFunction.getSharedPreference(getActivity()).getBoolean(ListenTicketService.KEY_LISTENING_TICKET, false);
                if(isListening) {
                    showNotifyButtonState(R.string.stop_listening);

                    // The flag is not cleared here. The broadcast reaches StopListeningReceiver,
                    // which clears it, and the fragment's own receiver subclass then redraws the
                    // button.
                    Intent stopListeningIntent = new Intent(StopListeningReceiver.STOP_LISTENING);
                    getActivity().sendBroadcast(stopListeningIntent);

                } else  {
                    showNotifyButtonState(R.string.listening_ticket);

                    // The flag is written and the button redrawn before the service starts, so the
                    // listening state shows at once.
                    GlobalFunction.getSharedPreference(getActivity()).edit().putBoolean(ListenTicketService.KEY_LISTENING_TICKET, true).apply();
                    toggleNotifyButtonState();

                    Intent intent = new Intent(getActivity(), ListenTicketService.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("command", ListenTicketService.COMMAND_START);
                    intent.putExtras(bundle);
                    getActivity().startService(intent);
                }
            }
        });

        mPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; it places no call
                // and needs no call permission.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:55550100"));
                startActivity(intent);
            }
        });

        mStopListeningReceiver = new StopListeningReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // super clears the flag before the redraw, so toggleNotifyButtonState reads the
                // updated preference.
                super.onReceive(context, intent);
                toggleNotifyButtonState();
            }
        };

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");

        super.onViewCreated(view, savedInstanceState);
        // Posting defers the first refresh until the layout is attached and measured, so the
        // spinner that refreshAction switches on is drawn.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshAction();
            }
        });
    }

    @Override
    public void onPause(){
        super.onPause();
        // Must stay paired with the registration in onResume, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(mStopListeningReceiver);
    }

    @Override
    public void onResume(){
        Log.d(TAG, "onResume");

        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(StopListeningReceiver.STOP_LISTENING);
        getActivity().registerReceiver(mStopListeningReceiver, intentFilter);

        // Resyncs the button with the stored flag, which may have changed while the fragment was
        // paused and the receiver was unregistered.
        toggleNotifyButtonState();
    }

    private void initRecyclerView() {
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // only allow pull-to-refresh while the first item is fully visible
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // findFirstCompletelyVisibleItemPosition returns NO_POSITION (-1) when no item is
                // fully on screen, and that also disables refreshing. The check runs only when the
                // scroll state changes, not on every scrolled pixel.
                if (mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    mSwipeRefreshLayout.setEnabled(true);
                    Log.d(TAG, "mSwipeRefreshLayout enabled");
                } else {
                    mSwipeRefreshLayout.setEnabled(false);
                    Log.d(TAG, "mSwipeRefreshLayout disabled");
                }
            }
        });

        // Coupon and FoodMenu objects both go into this one adapter through the query callbacks.
        mAdapter = new RestaurantContentAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void refreshAction() {
        Log.d(TAG, "onRefresh");
        // Set before branching so the spinner shows on both the online and the offline path.
        mSwipeRefreshLayout.setRefreshing(true);

        if(GlobalFunction.isConnectedToNetwork(getActivity())) {
            getRestaurant( OCEAN_VIEW, true);
        } else {
            // Offline, the same query runs against the local datastore, which holds only rows
            // pinned by earlier online refreshes. The warning shows alongside whatever cached data
            // loads.
            getRestaurant( OCEAN_VIEW, false);
            showSnackbar(getString(R.string.warning_connection_problem));
        }
    }

    private void getRestaurant(String restaurantName, final boolean fromParse) {

        // Counted too, so an empty result or an error still stops the spinner.
        refreshCounter++;
        ParseQuery<Restaurant> restaurantParseQuery = Restaurant.getRestaurantQuery(restaurantName);
        if (!fromParse) restaurantParseQuery.fromLocalDatastore();
        restaurantParseQuery.findInBackground(new FindCallback<Restaurant>()
        {
            @Override
            public void done(List<Restaurant> restaurantList, ParseException e) {
                if (e == null)
                {
                    // Pinning online results fills the local datastore that offline refreshes
                    // read. Pin errors are ignored.
                    if (fromParse) {
                        ParseObject.pinAllInBackground(restaurantList, new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                            }
                        });
                    }
                    for (int i = 0; i < restaurantList.size(); i++) {
                        Restaurant restaurant = restaurantList.get(i);

                        // Each row is matched against OCEAN_VIEW, not the restaurantName argument,
                        // and every match starts its own coupon and menu fetch.
                        if(restaurant.getName().equals(OCEAN_VIEW)) {
                            mRestaurant = restaurant;
                            refreshRestaurantData(mRestaurant, fromParse);
                        }
                    }
                }
                else
                {
                    Log.d(TAG, "Error: " + e.getMessage());
                    // isAdded guards getString, which needs an attached activity, because the
                    // callback can arrive after the fragment is detached.
                    if (isAdded()) showSnackbar(getString(R.string.warning_connection_problem));
                }
                // Runs after refreshRestaurantData has raised the counter for its queries, so the
                // counter cannot reach zero while those are pending.
                refreshCounter--;
                endRefreshing();
            }
        });
    }

    private void refreshRestaurantData(Restaurant restaurant, boolean fromParse) {
        mSwipeRefreshLayout.setRefreshing(true);
        getCoupons(restaurant, fromParse);
        getFoodMenu(restaurant, fromParse);
    }

    private void endRefreshing() {
        // Only the last callback to finish, the one that brings the counter to zero, hides the
        // spinner.
        if(refreshCounter == 0) mSwipeRefreshLayout.setRefreshing(false);
    }

    private void getCoupons(Restaurant restaurant, final boolean fromParse) {

        refreshCounter++;
        ParseQuery<Coupon> couponParseQuery = Coupon.getValidCouponQuery(restaurant);
        if (!fromParse) couponParseQuery.fromLocalDatastore();
        couponParseQuery.findInBackground(new FindCallback<Coupon>()
        {
            public void done(List<Coupon> couponList, ParseException e) {
                if (e == null)
                {
                    if (fromParse) {
                        ParseObject.pinAllInBackground(couponList, new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                            }
                        });
                    }
                    // Old coupons are cleared only on success, so a failed query leaves the
                    // previous ones listed.
                    mAdapter.removeAllCoupons();
                    for (Coupon coupon : couponList)
                    {
                        Log.d(TAG, "coupon:" + coupon.getContentCh());
                        mAdapter.add(coupon);
                    }

                }
                else
                {
                    Log.d(TAG, "Error: " + e.getMessage());
                    if (isAdded()) showSnackbar(getString(R.string.warning_connection_problem));
                }
                refreshCounter--;
                endRefreshing();
            }
        });
    }

    private void getFoodMenu(Restaurant restaurant, final boolean fromParse) {

        refreshCounter++;
        ParseQuery<FoodMenu> foodMenuParseQuery = FoodMenu.getFoodMenuQuery(restaurant);
        if (!fromParse) foodMenuParseQuery.fromLocalDatastore();
        foodMenuParseQuery.findInBackground(new FindCallback<FoodMenu>() {
            @Override
            public void done(List<FoodMenu> foodMenuList, ParseException e) {
                if (e == null) {
                    // Each menu gets its own food query, and the counter is raised for it before
                    // the outer decrement below runs.
                    for (int i = 0; i < foodMenuList.size(); i++) {
                        if (fromParse) {
                            ParseObject.pinAllInBackground(foodMenuList, new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                }
                            });
                        }
                        refreshCounter++;
                        final FoodMenu foodMenu = foodMenuList.get(i);
                        ParseQuery<Food> foodParseQuery = foodMenu.getFoodQuery();
                        if (!fromParse) foodParseQuery.fromLocalDatastore();
                        foodParseQuery.findInBackground(new FindCallback<Food>() {
                            @Override
                            public void done(List<Food> foodList, ParseException e) {
                                if (e == null) {
                                    if (fromParse) {
                                        ParseObject.pinAllInBackground(foodList, new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                            }
                                        });
                                    }
                                    // The menu's food list is rebuilt from this result, so
                                    // repeated refreshes do not pile food items into it.
                                    foodMenu.clearFood();


                                    // Check Date
                                    if (foodMenu.getFoodMenuType() == FoodMenu.FOOD_MENU_TYPE.MENU_TYPE_LUNCH
                                            || foodMenu.getFoodMenuType() == FoodMenu.FOOD_MENU_TYPE.MENU_TYPE_DINNER) {
                                        // For lunch and dinner menus, a food is kept only when its
                                        // date, converted by dateToCalendarWithoutTime, equals the
                                        // converted current date. Every other menu type keeps all
                                        // of its food.
                                        for (int i = 0; i < foodList.size(); i++) {
                                            Food food = foodList.get(i);
                                            Calendar today = GlobalFunction.dateToCalendarWithoutTime(new Date());    //Today
                                            Calendar food_date = GlobalFunction.dateToCalendarWithoutTime(food.getDate());
                                            if (food_date.equals(today)) {
                                                foodMenu.addFood(food);
                                            }
                                        }
                                    } else {
                                        for (int i = 0; i < foodList.size(); i++) {
                                            Food food = foodList.get(i);

                                            foodMenu.addFood(food);
                                        }
                                    }
                                    // Menus left empty, such as a lunch menu with no food dated
                                    // today, are not added to the adapter. The rest are sorted
                                    // before they are added.
                                    if (foodMenu.getFoodCount() > 0) {
                                        foodMenu.sortFood();
                                        mAdapter.add(foodMenu);
                                    }

                                } else {
                                    Log.d(TAG, "Error: " + e.getMessage());
                                    if (isAdded()) showSnackbar(getString(R.string.warning_connection_problem));
                                }
                                refreshCounter--;
                                endRefreshing();
                            }
                        });
                    }
                } else {
                    Log.d(TAG, "Error: " + e.getMessage());
                    if (isAdded()) showSnackbar(getString(R.string.warning_connection_problem));
                }
                // Runs after every food query has started, so with n menus the counter has already
                // risen by n and stays above zero until they finish.
                refreshCounter--;
                endRefreshing();
            }
        });
    }

    private void showSnackbar(String messageString) {

        // Dismissing the previous snackbar makes a new message replace it instead of waiting its
        // turn.
        if(mSnackbar != null){
            mSnackbar.dismiss();
        }
        mSnackbar = Snackbar.make(mCoordinatorLayout, messageString, Snackbar.LENGTH_SHORT);
        mSnackbar.show();
    }

    /**
     * Sets the icon and tint from the stored flag rather than flipping them, so calling it twice
     * gives the same result.
     */
    private void toggleNotifyButtonState() {

        Boolean isListening = GlobalFunction.getSharedPreference(getActivity()).getBoolean(ListenTicketService.KEY_LISTENING_TICKET, false);
        if(isListening) {
            // While listening the button is red with a close icon, so a tap stops listening;
            // otherwise it uses the theme color with a hearing icon.
            mNotifyButton.setImageResource(R.drawable.ic_close_white_48dp);
            mNotifyButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.material_red_400)));
        } else  {
            mNotifyButton.setImageResource(R.drawable.ic_hearing_white_48dp);
            mNotifyButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.theme_color)));
        }
    }

    private void showNotifyButtonState(int stringId) {

        // Cancelling the old toast keeps rapid taps from queueing several state messages.
        if(mChangeStateToast != null){
            mChangeStateToast.cancel();
        }
        mChangeStateToast = Toast.makeText(getActivity(), stringId, Toast.LENGTH_SHORT);
        mChangeStateToast.show();
    }
}
