// Stand-in for Firebase (not served by any registry here): Cloud Messaging's service. A start intent with action
// "com.google.firebase.messaging.NEW_TOKEN" and a "token" extra reaches onNewToken; any other start intent
// (action "com.google.firebase.MESSAGING_EVENT") is a message built from its extras (see RemoteMessage) and
// reaches onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both handlers run here on the thread that delivers onStartCommand, where the real
        // service calls them on a background thread.
        if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else {
            Bundle extras = intent.getExtras();
            onMessageReceived(new RemoteMessage(extras == null ? new Bundle() : extras));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
