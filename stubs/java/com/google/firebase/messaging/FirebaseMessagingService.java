// Stand-in for Firebase Cloud Messaging's service base class; the real SDK works only inside a Firebase project,
// with Google's servers, which cannot be had here.
// Nothing pushes here: a test delivers a message by calling onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each message received. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
