/*
 * Receives Firebase Cloud Messaging callbacks. Each incoming message has its sender logged. A
 * message with a data payload logs the data and calls scheduleJob, and one with a notification
 * part logs its body. A new registration token goes to sendRegistrationToServer, and, like
 * scheduleJob, that method has an empty body. sendNotification builds a notification on the
 * channel named by a string resource, creates the channel first on Android 8.0 and later, and
 * posts it under a fixed id.
 */
package com.dravelin.screenmirroring.ads;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dravelin.screenmirroring.MainApplication;
import com.dravelin.screenmirroring.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";


    /**
     * Firebase calls this for data messages. It calls it for notification messages only while the
     * app is in the foreground.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(TAG, "this is Message From: " + remoteMessage.getFrom());

        // getData returns an empty map when the message has no data, so scheduleJob runs only when
        // at least one key is present.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "this is Message data payload: " + remoteMessage.getData());
            scheduleJob();
        }
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Firebase calls this when a registration token is first created and whenever the token is
     * refreshed.
     */
    @Override
    public void onNewToken(String token) {
        sendRegistrationToServer(token);
    }

    private void scheduleJob() {
    }

    private void handleNow() {
    }

    private void sendRegistrationToServer(String token) {
    }

    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainApplication.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent be used only once, and request code 0 makes each
        // call reuse the same pending-intent slot.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // This channel id must match the one registered below, or the notification is not shown on
        // Android 8.0 and later.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getString(R.string.fcm_message))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
  
        // Notification channels exist only from Android 8.0. Creating one with an id that is
        // already registered leaves the existing channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Posting with the fixed id 0 replaces any earlier notification from this method instead
        // of adding a new one.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
