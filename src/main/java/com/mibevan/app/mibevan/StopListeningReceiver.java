/*
 * Ends ticket listening when a STOP_LISTENING broadcast arrives. It unsubscribes from the "Ticket"
 * push channel, clears the listening flag in shared preferences and removes the listening
 * notification.
 */
package com.mibevan.app.mibevan;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mibevan.app.mibevan.includes.GlobalFunction;
import com.parse.ParsePush;

public class StopListeningReceiver extends BroadcastReceiver {
    public static final String TAG = "StopListeningReceiver";
    public static final String STOP_LISTENING = "com.mibevan.app.mibevan.STOP_LISTENING";

    @Override
    public void onReceive(Context context, Intent intent) {

        ParsePush.unsubscribeInBackground("Ticket");

        // commit writes synchronously, so a subclass that reads the flag right after
        // super.onReceive sees false.
        GlobalFunction.getSharedPreference(context).edit().putBoolean(ListenTicketService.KEY_LISTENING_TICKET, false).commit();

        cancelNotification(context);
    }

    private void cancelNotification(Context context) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(ListenTicketService.NOTIFICATION_ID_LISTEN);
    }
}
