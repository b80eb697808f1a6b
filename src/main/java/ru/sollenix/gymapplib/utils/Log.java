package ru.sollenix.gymapplib.utils;

/**
 * The app's log; a null message is logged as "null".
 */
public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, String.valueOf(msg), tr);
    }
}
