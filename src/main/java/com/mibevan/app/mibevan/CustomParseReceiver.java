/*
 * Turns incoming push payloads into notifications the user can see. onPushReceive parses the JSON
 * that the push library attaches under KEY_PUSH_DATA and takes its "alert" string. Only that text
 * goes to showNotification, which posts a high-priority notification that opens MainActivity when
 * tapped. A payload without an alert, or one that fails to parse, shows nothing.
 */
package com.mibevan.app.mibevan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomParseReceiver extends ParsePushBroadcastReceiver {

    public static final String TAG = "CustomParseReceiver";
    public static final int NOTIFICATION_ID_TICKET = 2;

    /**
     * super.onPushReceive is never called, so the library's own handling of the push does not run
     * and only showNotification below displays anything.
     */
    @Override
    protected void onPushReceive(Context context, Intent intent) {

        if (intent == null)
            return;

        String alert = null;
        try {
            // A malformed payload throws JSONException and is only logged. For example,
            // {"alert":"Order ready"} sets alert to "Order ready", while {"title":"x"} leaves
            // alert null and no notification is posted.
            JSONObject data = new JSONObject(intent.getStringExtra(KEY_PUSH_DATA));
            if (data.has("alert")) {
                alert = data.getString("alert");
            }
            if (alert != null) {
                showNotification(context, alert);
            }
        } catch (JSONException e) {
            Log.e(TAG, "jsonexception: ", e);
        }
    }

    private void showNotification(Context context, String msg) {
        // open the app while user click the notification
        Intent resultIntent = new Intent(context, MainActivity.class);
        // SINGLE_TOP reuses MainActivity if it is already on top of its task instead of stacking a
        // second copy.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, every notification from this method shares
        // one PendingIntent, and the newest intent's extras replace the older ones.
        PendingIntent pendingIntentOpen
                = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setContentText(msg);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().
                bigText(msg));
        mBuilder.setSmallIcon(R.drawable.teapot_white);
        mBuilder.setContentIntent(pendingIntentOpen);
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH); // heads up notification
        // DEFAULT_ALL applies the default sound, vibration and lights.
        mBuilder.setDefaults(Notification.DEFAULT_ALL);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // random id so that each push gets its own notification
        Random rand = new Random();
        int notificationId = rand.nextInt();
        notificationManager.notify(notificationId, mBuilder.build());
    }
}
