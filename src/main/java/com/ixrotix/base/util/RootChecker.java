/*
 * Reports root when the build tags contain test-keys or any listed su or Superuser path exists;
 * any single hit is enough.
 */
package com.ixrotix.base.util;

import android.os.Build;

import java.io.File;

/**
 * Tells a rooted device: a build signed with test keys, or an su binary or Superuser app in the
 * system paths.
 */
public final class RootChecker {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/su/bin/su", "/system/app/Superuser.apk"
    };

    private RootChecker() {
    }

    public static boolean isDeviceRooted() {
        // Build.TAGS can be null, so it is tested first. A test-keys build returns here without
        // touching the file system.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
