/*
 * Compares levels by enum order DEBUG, INFO, WARN, ERROR, NONE, so a logger at WARN passes WARN
 * and ERROR messages and drops DEBUG and INFO.
 */
package com.telteria.client.android;

import android.util.Log;

import com.telteria.client.Logger;

import java.util.List;

/**
 * Writes the client's messages at or above its level to the Android log.
 */
public class AndroidLogger implements Logger {

    private final Level level;

    public AndroidLogger(Level level, List components) {
        this.level = level;
    }

    @Override
    public void onLogMessage(Level messageLevel, String tag, String message, long msTimestamp) {
        if (messageLevel.ordinal() < level.ordinal()) {
            return;
        }
        // ERROR, WARN and INFO map to their own Android log calls; every other level goes to
        // Log.d.
        switch (messageLevel) {
            case ERROR:
                Log.e(tag, message);
                break;
            case WARN:
                Log.w(tag, message);
                break;
            case INFO:
                Log.i(tag, message);
                break;
            default:
                Log.d(tag, message);
        }
    }

    @Override
    public Level getLogLevel() {
        return level;
    }
}
