/*
 * Handles the "start" command on the IntentService worker thread. It subscribes this installation
 * to the "Ticket" push channel, sets the listening flag in shared preferences under
 * KEY_LISTENING_TICKET, and posts an ongoing notification. The notification has a fixed id,
 * NOTIFICATION_ID_LISTEN, so a repeated start replaces it rather than adding a second one. Tapping
 * the notification opens MainActivity, and its stop action broadcasts
 * StopListeningReceiver.STOP_LISTENING. Any other command, or a missing one, does nothing.
 */
package com.mibevan.app.mibevan;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.mibevan.app.mibevan.includes.GlobalFunction;
import com.parse.ParsePush;

public class ListenTicketService extends IntentService {
    public static final String KEY_LISTENING_TICKET = "listening ticket";
    public static final String TAG = "ListenTicketService";
    public static final int NOTIFICATION_ID_LISTEN = 1;
    public static final String COMMAND_START = "start";

    public ListenTicketService() {
        // The name passed to super becomes the name of the worker thread that runs onHandleIntent.
        super(ListenTicketService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A missing "command" extra becomes "", because a switch on a null String throws
        // NullPointerException. With "", the switch falls through to default instead.
        String whatToDo = intent.getExtras().getString("command");
        if (whatToDo == null) whatToDo = "";

        switch (whatToDo) {
            case COMMAND_START:
                // The subscription finishes asynchronously, so the flag and the notification below
                // are set without waiting for it.
                ParsePush.subscribeInBackground("Ticket");
                // commit() writes synchronously, which is acceptable here because onHandleIntent
                // already runs off the main thread.
                GlobalFunction.getSharedPreference(this).edit().putBoolean(KEY_LISTENING_TICKET, true).commit();
                showNotification(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }


    private void showNotification(Context context) {
        // open the app while user click the notification
        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntentOpen
                = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // stop listening while user click the notification action
        Intent stopResultIntent = new Intent(StopListeningReceiver.STOP_LISTENING);
        // The stop action is a broadcast identified only by its action string, so it reaches any
        // receiver registered for STOP_LISTENING.
        PendingIntent pendingIntentStop =
                PendingIntent.getBroadcast(context, 0, stopResultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(getString(R.string.app_name));
        mBuilder.setContentText(getString(R.string.listening_ticket));
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().
                bigText(getString(R.string.listening_ticket)));
        mBuilder.setOngoing(true); // cannot swipe away
        mBuilder.setSmallIcon(R.drawable.teapot_white);
        mBuilder.addAction(R.drawable.ic_close_white_24dp, context.getString(R.string.stop_listening), pendingIntentStop);
        mBuilder.setContentIntent(pendingIntentOpen);
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH); // heads up notification
        mBuilder.setDefaults(Notification.DEFAULT_ALL);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Any later notify with this same id updates this notification in place.
        notificationManager.notify(NOTIFICATION_ID_LISTEN, mBuilder.build());
    }
}
