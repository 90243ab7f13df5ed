package com.zentatix.lib.core;

import android.util.Log;

/**
 * Logs the messages of every module under one tag, through android.util.Log.
 */
public class TCLogger {

    private static final String TAG = "TCLogger";
    private static final TCLogger INSTANCE = new TCLogger();

    private TCLogger() {
    }

    public static TCLogger getInstance() {
        return INSTANCE;
    }

    /**
     * @param level a android.util.Log priority, such as Log.ERROR
     */
    public void logMessage(String message, int level) {
        Log.println(level, TAG, String.valueOf(message));
    }
}
