/*
 * Checks what the app sets up on launch and what the phone button starts. Each test starts
 * MainActivity under Robolectric against the backend that AppTest points at. The first test waits
 * on the main looper for Parse to save the installation, then reads it back with the master key.
 * The second reads the intent that the click leaves behind.
 */
package com.mibevan.app.mibevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mibevan.app.mibevan.entity.Coupon;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTest {

    @Test
    public void appStartsWithParseAndSavesTheInstallation() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(activity.getApplication() instanceof MyApplication);
        assertTrue(ParseObject.create("Coupon") instanceof Coupon);
        assertTrue(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()));

        final ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // The installation gets an object id only once its save has answered, so without this wait
        // the route below would be built from a null id.
        waitUntil(() -> installation.getObjectId() != null);
        JSONObject saved = masterGet("installations/" + installation.getObjectId());
        assertEquals("YOUR_GCM_SENDER_ID", saved.getString("GCMSenderId"));
    }

    @Test
    public void phoneButtonDialsTheRestaurant() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.phone_button).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:55550100", dial.getDataString());
    }
}
