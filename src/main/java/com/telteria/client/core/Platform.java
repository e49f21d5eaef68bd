/*
 * Factory hooks the client calls on the system it runs on. Each takes the client's TelteriaContext
 * and supplies one of: an event target, a logger, the user agent, a background runner, the
 * version, a persistent cache or a credential store.
 */
package com.telteria.client.core;

import com.telteria.client.CredentialStore;
import com.telteria.client.EventTarget;
import com.telteria.client.Logger;

import java.util.List;

/**
 * What the client needs of the system it runs on.
 */
public interface Platform {

    EventTarget newEventTarget(TelteriaContext ctx);

    Logger newLogger(TelteriaContext ctx, Logger.Level level, List components);

    String getUserAgent(TelteriaContext ctx);

    void runBackgroundTask(TelteriaContext ctx, Runnable r);

    String getPlatformVersion();

    PersistentCache getPersistentCache(TelteriaContext ctx, String telteriaId);

    CredentialStore newCredentialStore(TelteriaContext ctx);
}
