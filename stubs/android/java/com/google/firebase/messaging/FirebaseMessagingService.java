// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), used because the real
// library is not served from Maven Central. Only the members the app calls are here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A plain Service. Nothing delivers pushes here: a test delivers one by calling
 * onMessageReceived(new RemoteMessage.Builder(to).setData(map).build()) on the service.
 */
public class FirebaseMessagingService extends Service {

    public FirebaseMessagingService() {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * Returns null, so nothing can bind, while Firebase's service returns its own binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
