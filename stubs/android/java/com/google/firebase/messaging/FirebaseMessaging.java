// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), used because the real
// library is not served from Maven Central. Only the members the app calls are here.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Topic calls succeed at once (their listeners run on the main thread). */
public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enable) {
    }

    /**
     * Any topic name passes here, while Firebase throws IllegalArgumentException for a malformed
     * one.
     */
    public Task<Void> subscribeToTopic(String topic) {
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return Tasks.forResult(null);
    }
}
