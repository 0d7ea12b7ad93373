/*
 * Tests the restaurant list on MainActivity: what it shows online and offline, its warning when
 * queries fail, pull to refresh, and when refreshing is allowed. openScreen keeps the refresh
 * layout and the list in fields that the helpers share. rowsWhenSpinnerStops steps the main looper
 * one task at a time, so the row count is read at the moment the spinner stops. onClosedPort
 * restarts Parse against a port where requests fail, and swipeDown plays a drag and then calls the
 * refresh listener itself.
 */
package com.mibevan.app.mibevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.mibevan.app.mibevan.entity.Coupon;
import com.parse.ParseObject;
import com.parse.ParseTestHelper;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class RestaurantScreenTest extends AppTest {
    /**
     * The two lines that end every coupon's validity text, after its date.
     */
    private static final String POLICY = "\nCannot be used with other offers\nThe restaurant reserves the right of final decision";

    private MainActivity activity;
    private SwipeRefreshLayout refresh;
    private RecyclerView list;

    private void openScreen() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        refresh = (SwipeRefreshLayout) activity.findViewById(R.id.restaurant_swipe_refresh_layout);
        list = (RecyclerView) activity.findViewById(R.id.restaurant_recycler_view);
    }

    private List<String> loadScreen() throws Exception {
        openScreen();
        rowsWhenSpinnerStops();
        // One more idle lets callbacks already queued when the spinner stopped run before the
        // texts are read.
        waitUntil(() -> true);
        return texts(list);
    }

    /** Runs Parse's callbacks one at a time and returns the rows that the list has as the spinner stops. */
    private int rowsWhenSpinnerStops() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (refresh.isRefreshing()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Running one task at a time, rather than idling the looper, stops right after the
            // task that ends the refresh, so later callbacks cannot change the count first.
            if (looper.isIdle()) Thread.sleep(10); else looper.runOneTask();
        }
        return list.getAdapter().getItemCount();
    }

    private static String inDays(int days) {
        // Adds whole 24-hour spans to now, so 30 days is 30 × 86,400,000 = 2,592,000,000 ms; the
        // long literal keeps that product from overflowing int.
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    private static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, GlobalFunction.isConnectedToNetwork returns false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** Runs the body with the app pointed at a closed port, where every query fails. */
    private static void onClosedPort(ThrowingRunnable body) throws Throwable {
        String server = System.getProperty("parse.server");
        try {
            System.setProperty("parse.server", "http://127.0.0.1:9/parse/");
            // Parse is torn down and the application's onCreate runs again, so the SDK starts with
            // the new server property; the 10 ms retry delay lets the failing retries end quickly.
            ParseTestHelper.destroy();
            ParseTestHelper.setRetryDelay(10);
            RuntimeEnvironment.getApplication().onCreate();
            body.run();
        } finally {
            // The delay and the saved server are restored even when the body throws, since later
            // tests initialise Parse from these values.
            ParseTestHelper.setRetryDelay(1000);
            System.setProperty("parse.server", server);
        }
    }

    private boolean snackbarShown() {
        return texts(activity.findViewById(R.id.parent_coordinatorLayout)).contains("Connection problem");
    }

    @Test
    @Config(qualifiers = "h3000dp")
    public void onlineScreenListsValidCouponsAndTodaysMenusInOrderAndPinsThem() throws Exception {
        // The spinner stops only once every query has answered, so the list is whole by then: no
        // ended, future or other restaurant's coupon, lunch with today's food by index, no dinner.
        assertEquals(Arrays.asList(
                "$50", "Valid until " + inDays(30) + POLICY,
                "Free dessert", "A free dessert with any lunch", "Valid until " + inDays(10) + POLICY,
                "Breakfast",
                "Lunch", "Seafood soup", "$28", "Grilled fish", "$68", "Lemon tart", "$18", "Served 12:00 to 15:00",
                "Afternoon tea", "Sandwiches", "Drinks"), loadScreen());
        // Child 1 is the first coupon, the $50 one, whose card background must be this red.
        CardView moneyCoupon = (CardView) list.getChildAt(1).findViewById(R.id.card_view);
        assertEquals(Color.parseColor("#C62828"), moneyCoupon.getCardBackgroundColor().getDefaultColor());
        ImageView drinksTile = (ImageView) list.getChildAt(7).findViewById(R.id.background_image_view);
        assertEquals(R.drawable.coffee, shadowOf(drinksTile.getDrawable()).getCreatedFromResId());
        assertFalse(snackbarShown());
        // This wait also shows that the load pinned every restaurant, coupon, menu and food object
        // that the menu screens read.
        waitUntilPinned();
    }

    @Test
    @Config(qualifiers = "h3000dp")
    public void offlineScreenShowsPinnedDataAndWarning() throws Exception {
        List<String> online = loadScreen();
        waitUntilPinned();
        goOffline();

        // The second load runs offline on the pinned data, so it must show exactly the rows the
        // online load showed.
        assertEquals(online, loadScreen());
        assertTrue(snackbarShown());
    }

    @Test
    public void firstOfflineStartStopsTheSpinnerWithNothingPinned() throws Exception {
        goOffline();
        openScreen();
        // With no network and nothing pinned, only the list's one fixed row is left when the
        // spinner stops.
        assertEquals(1, rowsWhenSpinnerStops());
    }

    @Test
    public void failingQueryShowsWarningAndStopsTheSpinner() throws Throwable {
        onClosedPort(() -> {
            openScreen();
            waitUntil(this::snackbarShown);
            assertFalse(refresh.isRefreshing());
            assertEquals(1, list.getAdapter().getItemCount());
        });
    }

    @Test
    public void leavingBeforeAQueryFailsDoesNotCrash() throws Throwable {
        onClosedPort(() -> {
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            // The screen is destroyed before its queries can fail; the later error log shows that
            // the failure callback still ran without throwing.
            waitForLog(RestaurantFragment.TAG, "Error");
        });
    }

    @Test
    public void pullToRefreshReplacesCouponsAndLoadsMenusAgainOnce() throws Exception {
        loadScreen();
        RestaurantContentAdapter adapter = (RestaurantContentAdapter) list.getAdapter();
        // Every row from 3 on is removed, leaving row 0 and the two coupons; with the stale coupon
        // added that gives 3 + 1 = 4 rows, which the refresh must replace.
        for (int row = adapter.getItemCount() - 1; row > 2; row--) {
            adapter.remove(adapter.getItem(row));
        }
        Coupon stale = ParseObject.create(Coupon.class);
        stale.setObjectId("stale");
        stale.put("discountValue", 5);
        stale.put("color", "#000000");
        stale.put("endAt", new Date());
        adapter.add(stale);
        assertEquals(4, adapter.getItemCount());

        swipeDown();
        assertTrue(refresh.isRefreshing());
        // The spinner stops only when the coupons and every menu's food have answered.
        assertEquals(8, rowsWhenSpinnerStops());
        // The stale coupon is gone, so the refresh replaced the coupons rather than adding to
        // them.
        assertEquals(-1, adapter.indexOf(stale));
        swipeDown();
        // A second refresh gives 8 again, so the menus are not added twice.
        assertEquals(8, rowsWhenSpinnerStops());
    }

    @Test
    public void pullToRefreshIsAllowedOnlyWhileTheFirstRowIsFullyVisible() throws Exception {
        loadScreen();
        list.smoothScrollToPosition(7);
        // Two seconds of looper time let the smooth scroll run to its end before the enabled state
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(refresh.isEnabled());
        list.smoothScrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(refresh.isEnabled());
    }

    private void swipeDown() throws Exception {
        long time = SystemClock.uptimeMillis();
        // Down, two moves and up, dragging 600 pixels from y 100 to 700, enough that the layout is
        // refreshing afterwards, as the test checks after swipeDown.
        int[] ys = {100, 140, 400, 700};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            refresh.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, action, 100, ys[i], 0));
        }
        // The layout calls its listener when the spinner's animation ends, which Robolectric does
        // not draw: call the listener that the screen set, as that end would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }
}
