/*
 * Wraps android.util.Log with a tag for each instance and one static threshold; Companion.setLevel
 * changes that threshold for every Logger at once.
 */
package app.util;

import android.util.Log;

public final class Logger {

    private final String tag;
    private static int level = Log.DEBUG;
    public static final Companion companion = new Companion();

    public static final class Companion {
        private Companion() {

        }

        public final void setLevel(int level) {
            Logger.level = level;
        }
    }

    public Logger(String tag) {
        this.tag = tag;
    }

    public final void debug(String msg) {
        // Higher levels filter more: at Log.INFO, debug calls are dropped.
        if (level <= Log.DEBUG) Log.d(tag, msg);
    }

    public final void info(String msg) {
        if (level <= Log.INFO) Log.i(tag, msg);
    }
}
