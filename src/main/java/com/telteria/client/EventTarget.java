package com.telteria.client;

/**
 * Where the client's events are handed to the app.
 */
public interface EventTarget {

    /**
     * Runs r where the app receives events. Listener callbacks and write completions are posted
     * here.
     */
    void postEvent(Runnable r);

    void shutdown();

    void restart();
}
