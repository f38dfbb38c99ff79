/*
 * Filters messages against one static level threshold before writing them to the Android log,
 * always under the fixed TAG; the tag argument is not used.
 */
package com.torvetia.sdkextension;

import android.util.Log;

/**
 * Internal log manager class for handling debug logs
 */
class LogManager {

    final static int LEVEL_INFO = 1;
    final static int LEVEL_DEBUG = 2;
    final static int LEVEL_WARNING = 3;
    final static int LEVEL_ERROR = 4;

    /**
     * Defaults to errors only; setLogLevel changes it for every caller in the process.
     */
    static int mLogLevel = LEVEL_ERROR;
    final static String TAG = "NielsenAppSdkExtension";

    public static void setLogLevel(int logLevel) {
        if (mLogLevel != logLevel) {
            mLogLevel = logLevel;
        }
    }

    public static void e(String tag, String message) {
        if (isValidLogLevel(LEVEL_ERROR)) {
            Log.e(TAG, message);
        }
    }

    public static void w(String tag, String message) {
        if (isValidLogLevel(LEVEL_WARNING)) {
            Log.w(TAG, message);
        }
    }

    public static void d(String tag, String message) {
        if(isValidLogLevel(LEVEL_DEBUG)) {
            Log.d(TAG, message);
        }
    }

    public static void i(String tag, String message) {
        if(isValidLogLevel(LEVEL_INFO)) {
            Log.i(TAG, message);
        }
    }


    static boolean isValidLogLevel(int logLevel) {
        // With the threshold at LEVEL_DEBUG (2), d, w and e print and i does not, because a
        // message needs a level at or above the threshold.
        return logLevel >= mLogLevel;
    }
}
