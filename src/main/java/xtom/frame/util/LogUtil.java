/*
 * Writes messages to standard output or to Android Log at five levels, but only while
 * NetConfig.enabled is true. log splits each message into pieces of at most 4000 characters and
 * writes each piece as its own entry at the chosen level.
 */
package xtom.frame.util;

import android.util.Log;

import java.util.ArrayList;

import xtom.frame.NetConfig;

public class LogUtil {
    /**
     * Goes to System.out rather than Log, so no tag or level applies; it is gated by the same
     * flag.
     */
    public static void printToConsole(Object message) {
        if(NetConfig.enabled){
            System.out.println(message);
        }
    }

    public static void logVerbose(String TAG, String message) {
        log(TAG, message, LogLevel.V);
    }

    public static void logDebug(String TAG, String message) {
        log(TAG, message, LogLevel.D);
    }

    public static void logInfo(String TAG, String message) {
        log(TAG, message, LogLevel.I);
    }

    public static void logWarn(String TAG, String message) {
        log(TAG, message, LogLevel.W);
    }

    public static void logError(String TAG, String message) {
        log(TAG, message, LogLevel.E);
    }

    /**
     * Cuts msg into 4000-character pieces plus a shorter tail: 9500 characters give pieces 0–4000,
     * 4000–8000 and 8000–9500, exactly 8000 gives two, and anything under 4000, including an empty
     * string, stays one piece. Null returns null so log can write a placeholder instead.
     */
    private static ArrayList<String> splitMessage(String msg) {
        if (msg == null) {
            return null;
        }
        int totalLength = msg.length();
        int quotient = totalLength / 4000;
        int remainder = totalLength % 4000;
        ArrayList<String> result = new ArrayList<String>();
        if (quotient == 0) {
            result.add(msg);
        } else {
            for (int i = 0; i < quotient; i++) {
                result.add(msg.substring(i * 4000, i * 4000 + 4000));
            }
            if (remainder != 0) {
                result.add(msg.substring(quotient * 4000, msg.length()));
            }
        }
        return result;
    }

    private static void log(String TAG, String message, LogLevel level) {
        //判断控制台是否启用
        if(NetConfig.enabled){
            // Splitting happens before the level switch, so every level shares the same null
            // handling and chunking.
            ArrayList<String> list = splitMessage(message);
            switch (level) {
                case V:
                    if (list == null) {
                        Log.v(TAG, "The log message is null.");
                    } else {
                        for (String msg : list) {
                            Log.v(TAG, msg);
                        }
                    }
                    break;
                case D:
                    if (list == null) {
                        Log.d(TAG, "The log message is null.");
                    } else {
                        for (String msg : list) {
                            Log.d(TAG, msg);
                        }
                    }
                    break;
                case I:
                    if (list == null) {
                        Log.i(TAG, "The log message is null.");
                    } else {
                        for (String msg : list) {
                            Log.i(TAG, msg);
                        }
                    }
                    break;
                case W:
                    if (list == null) {
                        Log.w(TAG, "The log message is null.");
                    } else {
                        for (String msg : list) {
                            Log.w(TAG, msg);
                        }
                    }
                    break;
                case E:
                    if (list == null) {
                        Log.e(TAG, "The log message is null.");
                    } else {
                        for (String msg : list) {
                            Log.e(TAG, msg);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Selects which Log method log uses; it is private, so callers choose a level through the
     * public logX methods.
     */
    private enum LogLevel {
        V, D, I, W, E
    }
}
