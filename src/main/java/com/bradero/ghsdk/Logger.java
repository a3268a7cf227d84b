package com.bradero.ghsdk;

import android.util.Log;

/**
 * The SDK's logger: writes to the system log at the matching level, under EarlyLogger's tag.
 */
public class Logger {
    /**
     * Every message is logged under this one tag; the caller's tag only prefixes the text. For
     * example, debug("ads", "ok") logs "[ads] ok".
     */
    private static final String _tag = "GHSDK";

    public static void debug(String tag, String message) {
        log(Log.DEBUG, tag, message);
    }

    public static void info(String tag, String message) {
        log(Log.INFO, tag, message);
    }

    public static void warn(String tag, String message) {
        log(Log.WARN, tag, message);
    }

    public static void error(String tag, String message) {
        log(Log.ERROR, tag, message);
    }

    /**
     * The exception's text and its stack trace go out as one message.
     */
    public static void error(String tag, Exception ex) {
        log(Log.ERROR, tag, ex + "\n" + Log.getStackTraceString(ex));
    }

    /**
     * Logs at the system's ASSERT priority.
     */
    public static void fatal(String tag, String message) {
        log(Log.ASSERT, tag, message);
    }

    /**
     * Formats a non-text body for the log: its size and its bytes in hex.
     */
    public static String binaryToString(byte[] data) {
        // For example, bytes 0x0a and 0xff give "<2 bytes: 0a ff>". Negative bytes print as two
        // hex digits.
        StringBuilder sb = new StringBuilder("<" + data.length + " bytes:");
        for (byte b : data) {
            sb.append(String.format(" %02x", b));
        }
        return sb.append(">").toString();
    }

    private static void log(int level, String tag, String message) {
        Log.println(level, _tag, String.format("[%s] %s", tag, message));
    }
}
