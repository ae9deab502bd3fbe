package com.oblaria.prisonstorm;

import android.util.Log;

/**
 * Log lines of the game's Java side.
 */
public class LogUtils {
    public static void purchase(String message) {
        Log.i("Purchase", message);
    }

    public static void out(String message) {
        Log.i("Out", message);
    }
}
