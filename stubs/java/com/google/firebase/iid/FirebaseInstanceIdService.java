// Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase.iid): an android Service
// whose onTokenRefresh subclasses override.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Nothing here ever calls this; Firebase calls it when the token changes.
     */
    public void onTokenRefresh() {
    }
}
