// Stand-in for Firebase Cloud Messaging: a service that receives nothing by itself; a
// message reaches it only when a caller invokes onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Always null, unlike Firebase's binder.
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
