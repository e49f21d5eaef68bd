/*
 * A broadcast receiver whose onReceive throws UnsupportedOperationException for any broadcast it
 * is given.
 */
package com.vellalor.driver.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver1 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
