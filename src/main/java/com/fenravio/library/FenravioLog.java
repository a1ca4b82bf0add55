/*
 * Static logger with the fixed tag "FenravioSDK". Every message goes first to an optional
 * registered delegate and then always to android.util.Log, so the delegate can intercept output
 * but not suppress it. Messages that come with a Throwable get its stack trace appended after a
 * newline. The prettyPrint overloads render null, empty and nested Bundles, Intent extras and
 * arrays of any element type as readable strings for log messages.
 */
package com.fenravio.library;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.util.Log;

import java.util.Arrays;

/**
 * Simple logger specific to Fenravio.
 *
 * Uses {@link Log} under the hood, but allows log interception.
 */
public final class FenravioLog {

    @Keep
    public interface LogDelegate {
        void println(int priority, String tag, String msg);
    }

    /**
     * Only one delegate is held; registering another replaces it, and registering null stops
     * interception.
     */
    private static LogDelegate delegate;

    public static void registerDelegate(LogDelegate delegate) {
        FenravioLog.delegate = delegate;
    }

    public static void d(String msg) {
        println(Log.DEBUG, "FenravioSDK", msg);
    }

    public static void d(String msg, Throwable tr) {
        println(Log.DEBUG, "FenravioSDK", msg + "\n" + Log.getStackTraceString(tr));
    }

    public static void i(String msg) {
        println(Log.INFO, "FenravioSDK", msg);
    }

    public static void w(String msg) {
        println(Log.WARN, "FenravioSDK", msg);
    }

    public static void w(String msg, Throwable tr) {
        println(Log.WARN, "FenravioSDK", msg + "\n" + Log.getStackTraceString(tr));
    }

    public static void e(String msg) {
        println(Log.ERROR, "FenravioSDK", msg);
    }

    public static void e(String msg, Throwable tr) {
        println(Log.ERROR, "FenravioSDK", msg + "\n" + Log.getStackTraceString(tr));
    }

    /**
     * Used to gate extra diagnostics, such as the connection probe that Fenravio runs during
     * initialization.
     */
    public static boolean isVerbose() {
        return checkLoggable(Log.VERBOSE);
    }

    /**
     * If Log.isLoggable throws, logging is treated as enabled instead of propagating the failure.
     */
    private static boolean checkLoggable(int level) {
        try {
            return Log.isLoggable("FenravioSDK", level);
        } catch (Throwable tr) {
            return true;
        }
    }

    /**
     * Returns Log.println's result whether or not a delegate is registered.
     */
    private static int println(int priority, String tag, String msg) {
        if (delegate != null) {
            delegate.println(priority, tag, msg);
        }
        return Log.println(priority, tag, msg);
    }

    /**
     * Nicely prints the contents of a bundle
     *
     * @return prettified string
     */
    public static String prettyPrint(Bundle bundle) {
        // Null and empty bundles get fixed labels, so the trimming below only ever runs when at
        // least one ", " has been appended.
        if (bundle == null) {
            return "null";
        } else if (bundle.size() == 0) {
            return "Empty bundle";
        } else {
            StringBuilder sb = new StringBuilder("Bundle[");
            for (String k : bundle.keySet()) {
                // Each value goes through prettyPrint(Object), so array values and nested arrays
                // are expanded instead of shown as object identities.
                sb.append(k).append("=").append(prettyPrint(bundle.get(k))).append(", ");
            }
            // Drops the trailing ", " left by the final entry.
            sb.setLength(sb.length() - 2);
            sb.append("]");
            return sb.toString();
        }
    }

    public static String prettyPrint(Intent intent) {
        return intent == null ? "null" : (intent.toString() + " - extras: " + prettyPrint(intent.getExtras()));
    }

    /**
     * Primitive arrays are not Object[], so each is tested for separately before the Object[]
     * case. Object[] recurses element by element, so new Object[]{new int[]{1, 2}} prints "[[1,
     * 2]]".
     */
    public static String prettyPrint(Object param) {
        return param == null ? "null"
                : (param instanceof int[]) ? prettyPrint((int[]) param)
                : (param instanceof float[]) ? prettyPrint((float[]) param)
                : (param instanceof long[]) ? prettyPrint((long[]) param)
                : (param instanceof double[]) ? prettyPrint((double[]) param)
                : (param instanceof char[]) ? prettyPrint((char[]) param)
                : (param instanceof boolean[]) ? prettyPrint((boolean[]) param)
                : (param instanceof short[]) ? prettyPrint((short[]) param)
                : (param instanceof Object[]) ? prettyPrint((Object[]) param)
                : (param.toString());
    }

    public static String prettyPrint(Object[] array) {
        String s = "null";
        if (array == null) {
            s = "null";
        } else if (array.length == 0) {
            s = "[]";
        } else {
            // The capacity is only a guess of about seven characters per element, and the builder
            // grows as needed.
            StringBuilder sb = new StringBuilder(array.length * 7);
            sb.append('[');
            sb.append(prettyPrint(array[0]));
            for (int i = 1; i < array.length; i++) {
                sb.append(", ");
                sb.append(prettyPrint(array[i]));
            }
            sb.append(']');
            s = sb.toString();
        }
        return s;
    }

    /**
     * Arrays.toString already returns "null" for a null array and "[]" for an empty one.
     */
    public static String prettyPrint(int[] array) {
        return Arrays.toString(array);
    }

    public static String prettyPrint(float[] array) {
        return Arrays.toString(array);
    }

    public static String prettyPrint(long[] array) {
        return Arrays.toString(array);
    }

    public static String prettyPrint(double[] array) {
        return Arrays.toString(array);
    }

    public static String prettyPrint(char[] array) {
        return Arrays.toString(array);
    }

    public static String prettyPrint(boolean[] array) {
        return Arrays.toString(array);
    }

    public static String prettyPrint(short[] array) {
        return Arrays.toString(array);
    }

}
