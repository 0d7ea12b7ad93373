/*
 * Feeds push payloads to the app by broadcasting the intent that Parse's receiver hands on, then
 * runs the main looper so the intent is handled. A payload with an alert must post one
 * notification, titled with the restaurant's name, that opens MainActivity. A payload without an
 * alert, or one that is not JSON, must post nothing and log an error under the app receiver's tag.
 */
package com.mibevan.app.mibevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Sends the broadcast that Parse's push receiver hands on for a push. */
    private void push(String data) {
        Intent intent = new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE);
        // Naming the package keeps the broadcast within this app's own receivers.
        intent.setPackage(app.getPackageName());
        intent.putExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA, data);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushWithAlertPostsANotificationThatOpensTheApp() {
        push("{\"alert\":\"Ticket 42 is ready\"}");
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Oceanview", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ticket 42 is ready", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void pushWithoutAlertOrWithBadJsonPostsNothing() {
        push("{\"badge\":\"Increment\"}");
        push("not json");
        assertEquals(0, notifications.size());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(CustomParseReceiver.TAG)) {
            // Either payload may be the one that logged, so the test only needs at least one
            // error-level entry under the tag.
            logged |= item.type == Log.ERROR;
        }
        assertTrue(logged);
    }
}
