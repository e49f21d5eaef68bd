/*
 * Supplies the Android implementations the core client needs: main-thread event targets, loggers,
 * a credential store, background threads and SQL-backed persistent caches. Caches are shared per
 * telteria id and session key for the platform's lifetime, so repeated lookups return the same
 * instance.
 */
package com.telteria.client.android;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.telteria.client.CredentialStore;
import com.telteria.client.EventTarget;
import com.telteria.client.Logger;
import com.telteria.client.Telteria;
import com.telteria.client.core.PersistentCache;
import com.telteria.client.core.Platform;
import com.telteria.client.core.TelteriaContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndroidPlatform implements Platform {

  private final Context appContext;

  /**
   * Guarded by the synchronized getPersistentCache; entries are never removed.
   */
  private final Map<String, SqlPersistentCache> caches = new HashMap<String, SqlPersistentCache>();

  public AndroidPlatform(Context ctx) {
    // Keeping the application context lets stored objects outlive any single Activity.
    this.appContext = ctx.getApplicationContext();
  }

  @Override
  public EventTarget newEventTarget(TelteriaContext ctx) {
    return new AndroidEventTarget();
  }

  @Override
  public Logger newLogger(TelteriaContext ctx, Logger.Level level, List components) {
    return new AndroidLogger(level, components);
  }

  @Override
  public String getUserAgent(TelteriaContext ctx) {
    // For example, SDK level 30 yields "30/Android".
    return Build.VERSION.SDK_INT + "/Android";
  }

  @Override
  public void runBackgroundTask(TelteriaContext telteriaContext, final Runnable r) {
    // Each call starts a new unpooled thread; an exception is logged, then rethrown wrapped so it
    // reaches the thread's uncaught-exception handler.
    new Thread() {
      @Override
      public void run() {
        try {
          r.run();
        } catch (Throwable t) {
          Log.e("Telteria", "An unexpected error occurred. Please contact support@sdk-vendor.example. Details: " + t.getMessage());
          throw new RuntimeException(t);
        }
      }
    }.start();
  }

  @Override
  public String getPlatformVersion() {
    return "android-" + Telteria.getSdkVersion();
  }

  @Override
  public synchronized PersistentCache getPersistentCache(TelteriaContext telteriaContext, String telteriaId) {
    String sessionId = telteriaContext.getSessionPersistenceKey();
    // Example: telteriaId "app" and session key "s1" give cache id "app_s1".
    String cacheId = telteriaId + "_" + sessionId;
    SqlPersistentCache cache = this.caches.get(cacheId);

    if (cache == null) {
      cache = new SqlPersistentCache(this.appContext, telteriaContext, cacheId);
      this.caches.put(cacheId, cache);
    }
    return cache;
  }

  @Override
  public CredentialStore newCredentialStore(TelteriaContext ctx) {
    return new AndroidCredentialStore(appContext);
  }

}
