// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), used because the real
// library is not served from Maven Central. Only the members the app calls are here.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A data message, built from a data map with {@link Builder}. */
public final class RemoteMessage {
    private final Map<String, String> data;

    private RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Messages built here carry data only, so there is never a notification payload. */
    public Notification getNotification() {
        return null;
    }

    /**
     * Holds only a body, while Firebase's Notification also has a title and other fields.
     */
    public static final class Notification {
        private final String body;

        private Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    /**
     * Any to, even an empty one, is accepted, while Firebase's Builder constructor throws
     * IllegalArgumentException for an empty one.
     */
    public static final class Builder {
        private final Map<String, String> data = new HashMap<>();

        /** The address a message is sent to; a message built here goes nowhere, so it is not kept. */
        public Builder(String to) {
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(data);
        }
    }
}
