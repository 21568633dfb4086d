/*
 * Writes debug messages under one tag, but only while DEBUG is set; throwables also get their
 * stack trace printed.
 */
package by.renvitro.h264;

import android.util.Log;

public class Logger {

    private static final String TAG = "AneH264Streamer";

    static boolean DEBUG = false;

    public static void lol(Object o) {
        if (DEBUG) {
            Log.d(TAG, String.valueOf(o));

            if (o instanceof Throwable) {
                ((Throwable) o).printStackTrace();
            }
        }
    }
}
