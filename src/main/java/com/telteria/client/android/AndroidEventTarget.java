/*
 * Queues each posted event to run on the Android main thread through a single Handler; shutdown
 * and restart do nothing.
 */
package com.telteria.client.android;

import android.os.Handler;
import android.os.Looper;

import com.telteria.client.EventTarget;

public class AndroidEventTarget implements EventTarget {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void postEvent(Runnable r) {
        handler.post(r);
    }

    @Override
    public void shutdown() {
    }

    @Override
    public void restart() {
    }

}
