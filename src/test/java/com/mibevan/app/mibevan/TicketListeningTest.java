/*
 * Tests ticket listening. The notify button, or a start command, runs ListenTicketService, which
 * sets the "listening ticket" preference, posts an ongoing notification with a stop action and
 * subscribes the installation to the Ticket channel. Stopping undoes all three. runService builds
 * the service with a command intent and waits for its notification, and waitForChannels polls the
 * backend until the installation's channels match.
 */
package com.mibevan.app.mibevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;

import com.mibevan.app.mibevan.includes.GlobalFunction;
import com.parse.ParseInstallation;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class TicketListeningTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private boolean listening() {
        return GlobalFunction.getSharedPreference(app).getBoolean("listening ticket", false);
    }

    private void runService(Intent intent) throws Exception {
        Robolectric.buildService(ListenTicketService.class, intent).create().startCommand(0, 1);
        // Waiting for a notification shows that the start command has taken effect before the test
        // checks it.
        waitUntil(() -> notifications.size() > 0);
    }

    private static Intent command(String command) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListenTicketService.class);
        // With null, the extra goes under another key, so the service gets an intent with no
        // command at all.
        intent.putExtra(command == null ? "other" : "command", command);
        return intent;
    }

    /** Waits until the backend holds the installation's channels as given. */
    private static void waitForChannels(final String expected) throws Exception {
        final ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        waitUntil(() -> {
            if (installation.getObjectId() == null) return false;
            JSONArray channels = masterGet("installations/" + installation.getObjectId()).optJSONArray("channels");
            // A missing channels field counts as "[]", so an empty or absent field both match; the
            // JSON text is compared, so channel order matters.
            return (channels == null ? "[]" : channels.toString()).equals(expected);
        });
    }

    @Test
    public void notifyButtonStartsThenStopsListening() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        FloatingActionButton button = (FloatingActionButton) activity.findViewById(R.id.notify_button);
        int themeColor = app.getResources().getColor(R.color.theme_color);
        // The tint is the theme color while idle and turns red while listening, so it tells the
        // two states apart.
        assertEquals(themeColor, button.getBackgroundTintList().getDefaultColor());

        button.performClick();
        assertEquals(app.getString(R.string.listening_ticket), ShadowToast.getTextOfLatestToast());
        assertTrue(listening());
        assertEquals(app.getResources().getColor(R.color.material_red_400), button.getBackgroundTintList().getDefaultColor());
        // The click only starts the service; Robolectric does not run it, so the test runs the
        // started intent itself.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ListenTicketService.class.getName(), start.getComponent().getClassName());
        runService(start);
        // Id 1 is the notification the service posts; the ongoing flag keeps the user from
        // dismissing it.
        Notification ongoing = notifications.getNotification(1);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(app.getString(R.string.stop_listening), ongoing.actions[0].title);
        waitForChannels("[\"Ticket\"]");

        button.performClick();
        assertEquals(app.getString(R.string.stop_listening), ShadowToast.getTextOfLatestToast());
        waitUntil(() -> notifications.size() == 0);
        assertFalse(listening());
        assertEquals(themeColor, button.getBackgroundTintList().getDefaultColor());
        waitForChannels("[]");
    }

    @Test
    public void notificationStopActionStopsListeningWithNoScreenOpen() throws Exception {
        runService(command("start"));
        assertTrue(listening());
        waitForChannels("[\"Ticket\"]");

        // Sending the action's intent with no screen open shows that stopping works from the
        // notification alone.
        notifications.getNotification(1).actions[0].actionIntent.send();
        waitUntil(() -> notifications.size() == 0);
        assertFalse(listening());
        waitForChannels("[]");
    }

    @Test
    public void serviceIgnoresAnUnknownOrMissingCommand() throws Exception {
        for (String command : new String[] {"stop", null}) {
            Robolectric.buildService(ListenTicketService.class, command(command)).create().startCommand(0, 1);
            // Nothing signals that the service chose to do nothing, so a short sleep and an idle
            // come before the absent notification is checked.
            Thread.sleep(300);
            waitUntil(() -> true);
            assertNull(notifications.getNotification(1));
            assertFalse(listening());
        }
    }
}
