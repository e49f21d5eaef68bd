/*
 * Builds one client's collaborators by calling its Platform once, in the constructor, and then
 * hands them out through getters. The user agent and background tasks go to the platform again on
 * each call. The persistent cache comes from the platform only when persistence was enabled;
 * otherwise the no-op cache is returned.
 */
package com.telteria.client.core;

import com.telteria.client.CredentialStore;
import com.telteria.client.EventTarget;
import com.telteria.client.Logger;

import java.util.Collections;

/**
 * What one client is made of, taken from the platform when the client starts.
 */
public class TelteriaContext {

    private final Platform platform;
    private final boolean persistenceEnabled;
    private final EventTarget eventTarget;
    private final Logger logger;
    private final CredentialStore credentialStore;

    public TelteriaContext(Platform platform, boolean persistenceEnabled) {
        this.platform = platform;
        this.persistenceEnabled = persistenceEnabled;
        // The platform receives this context before construction ends, so a factory that reads it
        // back sees any field assigned after its own call as null.
        this.eventTarget = platform.newEventTarget(this);
        this.logger = platform.newLogger(this, Logger.Level.INFO, Collections.emptyList());
        this.credentialStore = platform.newCredentialStore(this);
    }

    public String getSessionPersistenceKey() {
        return "default";
    }

    public EventTarget getEventTarget() {
        return eventTarget;
    }

    public Logger getLogger() {
        return logger;
    }

    public CredentialStore getCredentialStore() {
        return credentialStore;
    }

    public String getUserAgent() {
        // Joins the platform's agent and version with a slash; for example, agent X and version 2
        // give X/2.
        return platform.getUserAgent(this) + "/" + platform.getPlatformVersion();
    }

    public void runBackgroundTask(Runnable r) {
        platform.runBackgroundTask(this, r);
    }

    public PersistentCache getPersistentCache(String telteriaId) {
        return persistenceEnabled ? platform.getPersistentCache(this, telteriaId) : NoopPersistentCache.INSTANCE;
    }
}
