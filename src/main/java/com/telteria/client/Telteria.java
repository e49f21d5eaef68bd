/*
 * Names a location as a Repo plus a Path and forwards writes to that Repo, while reads come from
 * Query. A URL picks the shared Repo by its scheme and host, and its path part becomes the
 * location, e.g. a URL ending in /users/1 gives key 1. setAndroidContext must be called before the
 * first URL is used, or forHost throws IllegalStateException.
 */
package com.telteria.client;

import android.content.Context;

import com.telteria.client.android.AndroidPlatform;
import com.telteria.client.core.Path;

import java.net.URI;
import java.util.Map;

/**
 * A reference to a location in the realtime database, named by its URL.
 */
public class Telteria extends Query {

    public interface CompletionListener {
        void onComplete(TelteriaError error, Telteria ref);
    }

    public Telteria(String url) {
        this(URI.create(url));
    }

    private Telteria(URI url) {
        // A URL without a path part gives the empty path, which is the root.
        super(Repo.forHost(url.getScheme(), url.getHost()), new Path(url.getPath() == null ? "" : url.getPath()));
    }

    Telteria(Repo repo, Path path) {
        super(repo, path);
    }

    public static void setAndroidContext(Context context) {
        Repo.setPlatform(new AndroidPlatform(context));
    }

    public static String getSdkVersion() {
        return Version.VERSION;
    }

    /**
     * pathString may hold several keys, e.g. "a/b" adds both a and b; empty segments are dropped.
     */
    public Telteria child(String pathString) {
        return new Telteria(repo, path.child(new Path(pathString)));
    }

    /**
     * Returns null at the root, where the path has no keys.
     */
    public String getKey() {
        return path.getBack();
    }

    public void setValue(Object value) {
        repo.setValue(this, value, null);
    }

    public void updateChildren(Map<String, Object> children) {
        repo.updateChildren(this, children);
    }

    public void removeValue() {
        repo.setValue(this, null, null);
    }

    public void removeValue(CompletionListener listener) {
        repo.setValue(this, null, listener);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(repo, path);
    }

    @Override
    public Telteria getRef() {
        return this;
    }

    @Override
    public String toString() {
        return repo + path.toString();
    }
}
