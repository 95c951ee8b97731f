// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), used because the real
// library is not served from Maven Central. Only the members the app calls are here.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A data message, built from a data map with {@link Builder}. */
public final class RemoteMessage {
    private final String to;
    private final Map<String, String> data;

    private RemoteMessage(String to, Map<String, String> data) {
        this.to = to;
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public String getTo() {
        return to;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Messages built here carry data only, so there is never a notification payload. */
    public Notification getNotification() {
        return null;
    }

    public static final class Notification {
        private final String body;

        private Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    public static final class Builder {
        private final String to;
        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) {
            this.to = to;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(to, data);
        }
    }
}
