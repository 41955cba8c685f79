package com.welvador.leticenter.system;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.ui.ComicPagesActivity;

/**
 * Worker for GCM intents handed over by GcmBroadcastReceiver; IntentService runs onHandleIntent
 * off the main thread, one intent at a time.
 */
public class GcmIntentService extends IntentService {

    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;

    public static final String TAG = "GcmIntentService";

    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that
             * GCM will be extended in the future with new message types, just
             * ignore any message types you're not interested in, or that you
             * don't recognize. *
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Send errors are ignored.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                // Deleted-message notices are ignored.
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                // All four ids arrive as string extras and must parse as ints; a missing or
                // non-numeric value throws NumberFormatException.
                int comicId = Integer.valueOf(extras.getString("comicId"));
                int comicIssueId = Integer.valueOf(extras.getString("comicIssueId"));
                int comicPageId = Integer.valueOf(extras.getString("comicPageId"));
                int comicPageNo = Integer.valueOf(extras.getString("comicPageNo"));
                String comicName = extras.getString("comicName");
                String comicIssueName = extras.getString("comicIssueName");

                // E.g. name "ananse-origins", issue "issue 1", page 2 gives "ananse-origins -
                // issue 1, Page 2 is available!".
                String msg = comicName + " - " + comicIssueName + ", Page " + comicPageNo + " is available!";

                Intent comicsPageIntent = new Intent(this, ComicPagesActivity.class);
                comicsPageIntent.putExtra("comicId", comicId);
                comicsPageIntent.putExtra("comicIssueId", comicIssueId);
                comicsPageIntent.putExtra("comicPageId", comicPageId);
                comicsPageIntent.putExtra("comicName", comicName);
                comicsPageIntent.putExtra("comicIssueName", comicIssueName);
                // comicPageId serves as both notification id and PendingIntent request code, so a
                // repeat message for the same page replaces its notification while different pages
                // stay separate.
                sendNotification(comicPageId, msg, comicsPageIntent);

                Log.i(TAG, "Received: " + extras.toString());
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(int comicPageId, String msg, Intent intent) {
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Intents differing only in extras would share one PendingIntent; the per-page request
        // code keeps them apart, and FLAG_UPDATE_CURRENT refreshes the extras when the same page
        // arrives again.
        PendingIntent contentIntent = PendingIntent.getActivity(this, comicPageId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setAutoCancel(true)
                        .setContentTitle(getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg))
                        .setContentText(msg);

        notificationBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(comicPageId, notificationBuilder.build());
    }

}
