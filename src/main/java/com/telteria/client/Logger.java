/*
 * Receives the client's log messages with their level, tag and time.
 */
package com.telteria.client;

public interface Logger {

    enum Level {
        DEBUG, INFO, WARN, ERROR, NONE
    }

    void onLogMessage(Level level, String tag, String message, long msTimestamp);

    Level getLogLevel();
}
