// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase.messaging):
// an android Service whose onMessageReceived subclasses override; tests call it with a RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Nothing here calls this; Firebase calls it once per incoming push.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
