package com.mibevan.app.mibevan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseQuery;
import com.parse.ParseTestHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Base of the tests: the app starts from its manifest with the real MyApplication, against the
 * local backend that stubs/parse-server/backend.sh runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void destroyParse() {
        ParseTestHelper.destroy();
    }

    /** Runs the main looper, where Parse delivers its callbacks, until the condition holds. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until a whole load of the restaurant screen is pinned, as the menu screens read it. */
    static void waitUntilPinned() throws Exception {
        waitUntil(() -> ParseQuery.getQuery("Restaurant").fromLocalDatastore().count() == 1
                && ParseQuery.getQuery("Coupon").fromLocalDatastore().count() == 2
                && ParseQuery.getQuery("FoodMenu").fromLocalDatastore().count() == 6
                && ParseQuery.getQuery("Food").fromLocalDatastore().count() == 11);
    }

    /** Runs the main looper until the tag has logged a message that starts with the prefix. */
    static void waitForLog(String tag, String prefix) throws Exception {
        waitUntil(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.startsWith(prefix)) return true;
            }
            return false;
        });
    }

    /** Reads the backend with the master key, which it takes from this machine only. */
    static JSONObject masterGet(String route) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("parse.server") + route).openConnection();
        connection.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        connection.setRequestProperty("X-Parse-Master-Key", "LOCAL_MASTER_KEY");
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** The texts of every shown TextView below the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
