/*
 * Logs each message to logcat and, when the static level allows, also passes it to LogWriter with
 * a one-letter tag. The level defaults to INFO, the last and highest enum value. With that default
 * the checks in verbose, debug and warn all pass (4 ≥ 4, 3, 2), so each call is also written.
 */
package com.quaralia.app.tencent.zb.live;

import android.util.Log;

public class LiveLog {
    public static String hostCreateRoom = "clogs.host.createRoom";
    public static String viewerEnterRoom = "clogs.viewer.enterRoom";
    public static String viewerQuitRoom = "clogs.viewer.quitRoom";
    public static String hostQuitRoom = "clogs.host.quitRoom";
    public static String viewerUpShow = "clogs.viewer.upShow";
    public static String viewerUnShow = "clogs.viewer.unShow";
    public static String hostKick = "clogs.host.kick";
    private static LogLevel level = LogLevel.INFO;

    public static void verbose(String tag, String content) {
        Log.v(tag, content);
        if (level.ordinal() >= LogLevel.INFO.ordinal()) {
            LogWriter.write("I", tag, content, null);
        }
    }

    /**
     * info is an alias for verbose, so it logs at verbose level and writes under "I".
     */
    public static void info(String tag, String content) {
        verbose(tag, content);
    }

    public static void debug(String tag, String content) {
        Log.d(tag, content);
        if (level.ordinal() >= LogLevel.DEBUG.ordinal()) {
            LogWriter.write("D", tag, content, null);
        }
    }

    public static void warn(String tag, String content) {
        Log.w(tag, content);
        if (level.ordinal() >= LogLevel.WARN.ordinal()) {
            LogWriter.write("W", tag, content, null);
        }
    }

    public enum LogLevel {
        OFF, ERROR, WARN, DEBUG, INFO
    }
}
