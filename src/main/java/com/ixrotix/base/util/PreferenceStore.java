/*
 * Singleton wrapper over the app's default SharedPreferences. When a key is absent, getBoolean
 * falls back to false and getString to null, which is how DeviceInfo detects a missing cached id.
 * The other getters take the caller's default. Each writer opens its own editor and commits a
 * single key.
 */
package com.ixrotix.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public final class PreferenceStore {
    public static final PreferenceStore instance = new PreferenceStore();

    public final boolean getBoolean(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public final boolean getBooleanOrDefault(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public final int getInt(Context context, String key, int defaultValue) {
        // If the key holds a value of another type, SharedPreferences throws ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public final String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public final String getStringOrDefault(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public final void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean(key, value);
        // commit() writes synchronously, so the value is persisted when this method returns, but
        // the calling thread blocks until the write finishes.
        edit.commit();
    }

    public final void putInt(Context context, String key, int value) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public final void putString(Context context, String key, String value) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString(key, value);
        edit.commit();
    }

    private PreferenceStore() {
    }
}
