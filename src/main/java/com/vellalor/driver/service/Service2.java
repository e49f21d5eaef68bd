/*
 * A service whose onBind throws UnsupportedOperationException, so any bind attempt ends in that
 * exception.
 */
package com.vellalor.driver.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class Service2 extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
