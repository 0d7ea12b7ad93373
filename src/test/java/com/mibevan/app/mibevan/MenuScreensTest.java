/*
 * Drives the menu screens that open from rows of the restaurant list. tapRow loads MainActivity,
 * waits until the spinner stops and the whole load is pinned, taps a row, and builds the screen
 * from the intent that the tap started. otherMenuRows reads an OtherMenuActivity's rows once its
 * container fills, checking its two titles and its back arrow on the way. The other tests cover an
 * id absent from the local datastore, leaving before food loads, and the day-titled week pager.
 */
package com.mibevan.app.mibevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The very tall screen lays out every list row, so getChildAt can reach rows as far down as 7.
 */
@Config(qualifiers = "h3000dp")
public class MenuScreensTest extends AppTest {

    /** Loads the restaurant screen, taps its row and returns the screen that the tap opens, set up. */
    private static <T extends Activity> ActivityController<T> tapRow(int row, Class<T> screen) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.restaurant_swipe_refresh_layout);
        waitUntil(() -> !refresh.isRefreshing());
        // The menu screens read from the local datastore, so the tap waits for the pins as well as
        // for the spinner.
        waitUntilPinned();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.restaurant_recycler_view);
        // Row 0 is the one row the list keeps even with nothing loaded, 1 and 2 are the coupons
        // and 3 to 7 the menus, so 3 is Breakfast, 4 Lunch and 7 Drinks.
        list.getChildAt(row).findViewById(R.id.card_view).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().visible();
    }

    private static List<String> otherMenuRows(int row, String title) throws Exception {
        OtherMenuActivity screen = tapRow(row, OtherMenuActivity.class).get();
        final ViewGroup container = (ViewGroup) screen.findViewById(R.id.menu_details_container_layout);
        // The container stays empty until the fragment's food query answers, so reading it earlier
        // would give no rows.
        waitUntil(() -> container.getChildCount() > 0);
        assertEquals(title, screen.getTitle().toString());
        assertEquals(title, ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        assertClosesOnBackArrow(screen);
        return texts(container);
    }

    private static void assertClosesOnBackArrow(Activity screen) {
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // The navigation icon is an ImageButton child of the toolbar, so clicking every
            // ImageButton presses the back arrow without needing its id.
            if (child instanceof ImageButton) child.performClick();
        }
        assertTrue(screen.isFinishing());
    }

    private static String dayTitle(int daysAhead) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysAhead);
        // Uses the default locale and the current clock, so it matches the toolbar only when the
        // screen formats the same day with the same pattern; daysAhead 3 gives the date three days
        // from today.
        return new SimpleDateFormat("M月d日 (E)").format(day.getTime());
    }

    @Test
    public void breakfastTileOpensItsMenuFromTheLocalDatastoreInIndexOrder() throws Exception {
        assertEquals(Arrays.asList("Egg toast", "$20", "Congee", "$22", "Served until 11:00"),
                otherMenuRows(3, "Breakfast"));
    }

    @Test
    public void drinksMenuStartsWithAHotOrColdHeader() throws Exception {
        assertEquals(Arrays.asList("", "Hot / Cold", "Milk tea", "$16 / $18", "Lemon tea", "$16 / $18", "Cold drinks add $2"),
                otherMenuRows(7, "Drinks"));
    }

    @Test
    public void menuMissingFromTheLocalDatastoreLeavesTheListEmpty() throws Exception {
        Intent intent = new Intent().putExtra("FoodMenuTitle", "Gone").putExtra("FoodMenuObjectId", "missing");
        OtherMenuActivity screen = Robolectric.buildActivity(OtherMenuActivity.class, intent).setup().get();
        // The failed local query logs under the fragment's tag, so this wait shows that the query
        // has answered before the empty container is checked.
        waitForLog(OtherMenuFragment.TAG, "Error");
        assertEquals(Collections.emptyList(), texts(screen.findViewById(R.id.menu_details_container_layout)));
    }

    @Test
    public void leavingAMenuBeforeItsFoodLoadsDoesNotCrash() throws Exception {
        // The screen is torn down right after it is built, before its food answers; the later log
        // line shows the callback still ran without throwing.
        tapRow(7, OtherMenuActivity.class).pause().stop().destroy();
        waitForLog(OtherMenuFragment.TAG, "food list size");
    }

    @Test
    public void lunchCardOpensTheWeekMenuTitledByDay() throws Exception {
        MenuActivity screen = tapRow(4, MenuActivity.class).get();
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        assertEquals(dayTitle(0), toolbar.getTitle().toString());
        ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
        assertEquals(7, pager.getAdapter().getCount());
        pager.setCurrentItem(3, false);
        // A single idle of the main looper lets the page-change callback set the title.
        waitUntil(() -> true);
        assertEquals(dayTitle(3), toolbar.getTitle().toString());
        assertClosesOnBackArrow(screen);
    }
}
