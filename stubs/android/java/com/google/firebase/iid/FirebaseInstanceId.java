// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), used because the real library is
// not served from Maven Central. Only the members the app calls are here.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * The push token is made once on the device and kept in SharedPreferences, so every later call (and
 * every later run of the app) gets the same one.
 */
public final class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid.standin";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /** Used only when no application context can be found. */
    private String tokenWithoutContext;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** A task that has already succeeded; its listeners run on the main thread. */
    public Task<InstanceIdResult> getInstanceId() {
        final String token = token();
        return Tasks.forResult((InstanceIdResult) new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }

    private synchronized String token() {
        Context context = applicationContext();
        if (context == null) {
            // Without a context, the token lives only in memory and changes on each run of the
            // process, unlike a real instance ID.
            if (tokenWithoutContext == null) {
                tokenWithoutContext = newToken();
            }
            return tokenWithoutContext;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = newToken();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    private static String newToken() {
        // The value only has the shape of a token: two random hex UUIDs joined by a colon, never
        // issued by Firebase, so messages sent to it reach nothing.
        return UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The real library takes the application from its own start-up provider; the app declares none
     * here, so the running application is asked for through ActivityThread.
     */
    private static Context applicationContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app instanceof Context ? (Context) app : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
