package com.ixrotix.base.push;

import com.google.firebase.messaging.FirebaseMessaging;

import d.a.b.b.h.d_2;

/**
 * Stateless singleton. The private constructor leaves instance as the only object, and each call
 * uses the shared FirebaseMessaging instance.
 */
public final class TopicSubscriber {
    public static final TopicSubscriber instance = new TopicSubscriber();

    public final void subscribe(String topic, d_2<Void> listener) {
        FirebaseMessaging instance = FirebaseMessaging.getInstance();
        instance.l(topic).b(listener);
    }

    public final void unsubscribe(String topic, d_2<Void> listener) {
        FirebaseMessaging instance = FirebaseMessaging.getInstance();
        instance.m(topic).b(listener);
    }

    private TopicSubscriber() {
    }
}
