/*
 * Static helpers that report device identifiers and hide the soft keyboard. The UUID and Widevine
 * identifiers are computed once and cached through PreferenceStore under "UUID" and "WIDEVINE_ID".
 * Later calls return the stored string without touching system services.
 */
package com.ixrotix.base.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.media.MediaDrm;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.UUID;

public class DeviceInfo {
    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static String getDeviceUuid(Context context) {
        UUID uuid;

        String uuidStr = PreferenceStore.instance.getString(context, "UUID");

        // A stored value is parsed and re-serialised, so every call returns the same string.
        if (uuidStr != null) {
            uuid = UUID.fromString(uuidStr);
        } else {
            String androidId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

            try {
                // When ANDROID_ID equals this fixed constant it is not used, and the telephony
                // device id is tried instead.
                if (!"9774d56d682e549c".equals(androidId)) {
                    // nameUUIDFromBytes builds a name-based MD5 UUID, so the same ANDROID_ID
                    // always yields the same UUID.
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                } else {
                    final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

                    uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
                }
            } catch (Exception e) {
                // Any failure here falls back to a random UUID below. Examples are a null
                // ANDROID_ID failing on getBytes or a SecurityException from getDeviceId.
                e.printStackTrace();
                uuid = null;
            }

            if(uuid == null) {
                uuid = UUID.randomUUID();
            }

            // Persisting the value keeps even a random fallback stable across later calls.
            PreferenceStore.instance.putString(context, "UUID", uuid.toString());
        }


        return uuid.toString();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static String getWidevineId(Context context) {
        String widevineId = PreferenceStore.instance.getString(context, "WIDEVINE_ID");

        if(widevineId != null) {
            return widevineId;
        }

        String widevineStr;
        MediaDrm wvDrm = null;

        try {
            UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
            wvDrm = new MediaDrm(WIDEVINE_UUID);
            String securityLevelProperty = wvDrm.getPropertyString("securityLevel");
            System.out.println("SECURITY LEVEL ::: " + securityLevelProperty);
            byte[] wvDeviceId = wvDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            // NO_WRAP keeps the Base64 text on one line with no trailing newline.
            widevineStr = Base64.encodeToString(wvDeviceId, Base64.NO_WRAP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                wvDrm.close();
            } else {
                wvDrm.release();
            }

            PreferenceStore.instance.putString(context,"WIDEVINE_ID", widevineStr);

            return widevineStr;

        } catch (Exception e) {
            e.printStackTrace();
            if (wvDrm != null) {
                wvDrm.release();
            }
            // A failure is not cached, so a later call tries MediaDrm again.
            return null;
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (activity != null) {
            View focus = activity.getCurrentFocus();
            if (focus != null) {
                // The keyboard is hidden through the focused view's window token; with no focused
                // view nothing happens.
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }
}
