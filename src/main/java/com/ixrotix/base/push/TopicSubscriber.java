/*
 * Singleton that subscribes to or unsubscribes from Firebase Cloud Messaging topics. Both calls
 * return at once and report the outcome later through the caller's listener on the returned task.
 */
package com.ixrotix.base.push;

import com.google.firebase.messaging.FirebaseMessaging;

import com.google.android.gms.tasks.OnCompleteListener;

public final class TopicSubscriber {
    public static final TopicSubscriber instance = new TopicSubscriber();

    public final void subscribe(String topic, OnCompleteListener<Void> listener) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(listener);
    }

    public final void unsubscribe(String topic, OnCompleteListener<Void> listener) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnCompleteListener(listener);
    }

    private TopicSubscriber() {
    }
}
