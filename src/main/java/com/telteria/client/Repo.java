/*
 * Keeps one client per scheme and host: a local copy of the data tree, a separate tree for .info,
 * the listener registrations and the server connection, all guarded by the instance lock. Writes
 * update the copy and notify related listeners. They are also saved to the persistent cache and
 * queued under an increasing write id until the server acknowledges them with an "ok" message.
 * Listens are counted per path, so only the first registration sends a listen and only the last
 * removal sends an unlisten. On each connect, listens, on-disconnect operations and unacknowledged
 * writes are sent again, and server "d" messages replace the copy at listened paths and mark them
 * complete.
 */
package com.telteria.client;

import com.telteria.client.core.CompoundWrite;
import com.telteria.client.core.DefaultTaskScheduler;
import com.telteria.client.core.Path;
import com.telteria.client.core.PersistentCache;
import com.telteria.client.core.Platform;
import com.telteria.client.core.TelteriaContext;
import com.telteria.client.core.UserWriteRecord;
import com.telteria.client.core.persistence.CompletenessTree;
import com.telteria.client.core.view.Change;
import com.telteria.client.core.view.QueryParams;
import com.telteria.client.realtime.Connection;
import com.telteria.client.snapshot.EmptyNode;
import com.telteria.client.snapshot.Node;
import com.telteria.client.snapshot.NodeUtilities;
import com.telteria.client.utilities.Pair;
import com.telteria.client.utilities.encoding.JsonHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One client of the database at one host: its copy of the data, its listeners, its connection.
 * Local writes reach the listeners at once and go to the server; the server's data replaces the
 * copy at each listened location. Paths under .info are the client's own.
 */
class Repo implements Connection.Delegate {

    private static final Path INFO = new Path(".info");
    private static final Map<String, Repo> repos = new HashMap<String, Repo>();
    /**
     * Set by setPlatform; it must be set before forHost creates the first Repo.
     */
    private static Platform platform;

    private final String url;
    private final TelteriaContext context;
    private final PersistentCache cache;
    private final Connection connection;
    private Node data = EmptyNode.Empty();
    /**
     * The .info tree starts with connected false; setInfoConnected flips it on connect and
     * disconnect.
     */
    private Node info = EmptyNode.Empty().updateImmediateChild("connected", NodeUtilities.NodeFromJSON(false));
    private final List<Pair<Path, ValueEventRegistration>> registrations = new ArrayList<Pair<Path, ValueEventRegistration>>();
    /**
     * Registration count per path outside .info. A path stays here only while at least one
     * registration listens there.
     */
    private final Map<Path, Integer> listens = new HashMap<Path, Integer>();
    /**
     * Paths for which the server has sent data while they were listened to; unlisten rebuilds
     * complete from this set.
     */
    private final Set<Path> loaded = new HashSet<Path>();
    private CompletenessTree complete = new CompletenessTree(new ArrayList<Pair<Path, String>>());
    private final List<Map<String, Object>> onDisconnects = new ArrayList<Map<String, Object>>();
    /**
     * Unacknowledged writes by id in insertion order, so a reconnect resends them in the order
     * they were made.
     */
    private final Map<Long, Map<String, Object>> pendingWrites = new LinkedHashMap<Long, Map<String, Object>>();
    /**
     * Completion listeners waiting for the server's "ok" for their write id.
     */
    private final Map<Long, Pair<Telteria, Telteria.CompletionListener>> completions = new HashMap<Long, Pair<Telteria, Telteria.CompletionListener>>();
    /**
     * Starts at 1 and is raised past every id restored from the cache, so new writes never reuse a
     * persisted id.
     */
    private long nextWriteId = 1;
    private boolean connected;

    static synchronized void setPlatform(Platform androidPlatform) {
        platform = androidPlatform;
    }

    static synchronized Repo forHost(String scheme, String host) {
        String url = scheme + "://" + host;
        Repo repo = repos.get(url);
        if (repo == null) {
            if (platform == null) {
                throw new IllegalStateException("Telteria.setAndroidContext must be called first");
            }
            repo = new Repo(url, new TelteriaContext(platform, false));
            repos.put(url, repo);
        }
        return repo;
    }

    private Repo(String url, TelteriaContext context) {
        this.url = url;
        this.context = context;
        this.cache = context.getPersistentCache(url.replaceAll("[^A-Za-z0-9]", "_"));
        // Saved writes are queued for the server but not applied to the local copy. Since
        // connected is still false here, queueWrite only stores them, and onConnect sends them.
        for (Object record : cache.getUserWrites()) {
            UserWriteRecord write = (UserWriteRecord) record;
            if (write.overwrite != null) {
                queueWrite(write.writeId, "put", write.path, write.overwrite.getValue());
            } else {
                queueWrite(write.writeId, "merge", write.path, write.merge.getValue());
            }
            nextWriteId = Math.max(nextWriteId, write.writeId + 1);
        }
        // A telteria.server system property overrides the address the connection uses; url still
        // names the Repo and its cache.
        String server = System.getProperty("telteria.server", url);
        String credential = context.getCredentialStore().loadCredential(url, context.getSessionPersistenceKey());
        connection = new Connection(server, context.getUserAgent(), credential, new DefaultTaskScheduler(), this);
        // The connection is opened only after every saved write has been queued above, so
        // onConnect finds them in pendingWrites.
        context.runBackgroundTask(new Runnable() {
            @Override
            public void run() {
                connection.open();
            }
        });
    }

    /** Ends the connection as a dropped network would; it is made again. */
    void interrupt() {
        connection.interrupt();
    }

    /**
     * Turns app objects into plain maps, lists and scalars through the JSON mapper; null stays
     * null.
     */
    private static Object plain(Object value) {
        return value == null ? null : JsonHelpers.getMapper().convertValue(value, Object.class);
    }

    /**
     * Applies the write locally in this order: save to the cache, record the listener, update the
     * copy, notify listeners, then queue it for the server. removeValue passes null here.
     */
    synchronized void setValue(Telteria ref, Object value, Telteria.CompletionListener listener) {
        Object plainValue = plain(value);
        Node node = NodeUtilities.NodeFromJSON(plainValue);
        long writeId = nextWriteId++;
        cache.saveUserOverwrite(ref.getPath(), node, writeId);
        if (listener != null) {
            completions.put(writeId, new Pair<Telteria, Telteria.CompletionListener>(ref, listener));
        }
        data = data.updateChild(ref.getPath(), node);
        // true because an overwrite makes the whole subtree known, so listeners at or below the
        // path fire even if it was never loaded.
        changed(ref.getPath(), true);
        queueWrite(writeId, "put", ref.getPath(), node.getValue());
    }

    /**
     * A merge changes only the listed children, so unlike setValue it passes overwrite false and
     * takes no completion listener.
     */
    @SuppressWarnings("unchecked")
    synchronized void updateChildren(Telteria ref, Map<String, Object> children) {
        CompoundWrite merge = CompoundWrite.fromValue((Map<String, Object>) plain(children));
        long writeId = nextWriteId++;
        cache.saveUserMerge(ref.getPath(), merge, writeId);
        // Lays each relative write over the current child, e.g. {"a/b": 1} at /x sets /x/a/b to 1;
        // other children of /x come from the current copy.
        data = data.updateChild(ref.getPath(), merge.apply(data.getChild(ref.getPath())));
        changed(ref.getPath(), false);
        queueWrite(writeId, "merge", ref.getPath(), merge.getValue());
    }

    /**
     * Each write carries its id under "r", which the server's "ok" names back. It is sent now only
     * while connected; otherwise onConnect sends it.
     */
    private void queueWrite(long writeId, String action, Path path, Object value) {
        Map<String, Object> write = message(action, path, value);
        write.put("r", writeId);
        pendingWrites.put(writeId, write);
        if (connected) {
            connection.send(action, write);
        }
    }

    /**
     * Kept for the life of the Repo and sent again on every connect.
     */
    synchronized void onDisconnect(Path path, String action, Map<String, Object> children) {
        Map<String, Object> operation = message(action, path, plain(children));
        onDisconnects.add(operation);
        if (connected) {
            connection.send("onDisconnect", operation);
        }
    }

    /**
     * Wire form with keys in this order: "a" for the action, "p" for the path string, "d" for the
     * data.
     */
    private static Map<String, Object> message(String action, Path path, Object value) {
        Map<String, Object> message = new LinkedHashMap<String, Object>();
        message.put("a", action);
        message.put("p", path.toString());
        message.put("d", value);
        return message;
    }

    /**
     * Fires at once when the path is under .info or already complete. No listen is sent for .info,
     * and complete data is already held in the copy.
     */
    synchronized void addEventRegistration(Path path, ValueEventRegistration registration) {
        registrations.add(new Pair<Path, ValueEventRegistration>(path, registration));
        listen(path);
        if (INFO.contains(path) || complete.isMarkedComplete(path, null)) {
            raise(path, registration);
        }
    }

    /**
     * Walks backwards so removing by index does not skip entries. Each matching pair is removed
     * and lowers the listen count once, and removed is set so events already posted do not reach
     * the listener.
     */
    synchronized void removeEventRegistration(Path path, ValueEventRegistration registration) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Pair<Path, ValueEventRegistration> entry = registrations.get(i);
            if (entry.getFirst().equals(path) && entry.getSecond().equals(registration)) {
                entry.getSecond().removed = true;
                registrations.remove(i);
                unlisten(path);
            }
        }
    }

    /**
     * Only the step from zero to one registration sends a listen, and only while connected;
     * onConnect sends listens for every counted path.
     */
    private void listen(Path path) {
        if (INFO.contains(path)) {
            return;
        }
        Integer count = listens.get(path);
        listens.put(path, count == null ? 1 : count + 1);
        if (count == null && connected) {
            connection.send("listen", message("listen", path, null));
        }
    }

    /**
     * Paths that were never counted, such as those under .info, return here.
     */
    private void unlisten(Path path) {
        Integer count = listens.get(path);
        if (count == null) {
            return;
        }
        if (count > 1) {
            listens.put(path, count - 1);
            return;
        }
        listens.remove(path);
        if (connected) {
            connection.send("unlisten", message("unlisten", path, null));
        }
        // data no longer followed may go stale: only what is still listened to counts as complete
        loaded.remove(path);
        complete = new CompletenessTree(new ArrayList<Pair<Path, String>>());
        for (Path still : loaded) {
            complete.markComplete(still, null);
        }
    }

    /**
     * Hands the data to each listener at, above or below the changed path whose data is known:
     * loaded from the server, or wholly written here.
     */
    private void changed(Path changedPath, boolean overwrite) {
        // Iterates over a copy because raise removes single-value registrations from the list.
        for (Pair<Path, ValueEventRegistration> entry : new ArrayList<Pair<Path, ValueEventRegistration>>(registrations)) {
            Path path = entry.getFirst();
            // A change at /a/b relates to listeners at /, /a, /a/b and /a/b/c, but not to one at
            // /a/c.
            boolean related = path.contains(changedPath) || changedPath.contains(path);
            if (related && (complete.isMarkedComplete(path, null) || INFO.contains(path)
                    || (overwrite && changedPath.contains(path)))) {
                raise(path, entry.getSecond());
            }
        }
    }

    /**
     * Skips the event when the node's hash equals the last one handed to this registration, so an
     * unchanged value is not delivered twice. A single-value registration is removed and
     * unlistened before its event is posted, so it fires once.
     */
    private void raise(Path path, final ValueEventRegistration registration) {
        // Paths under .info read the info tree by their part below .info, e.g. /.info/connected
        // reads its child connected; all other paths read data.
        Node node = INFO.contains(path) ? info.getChild(INFO.relative(path)) : data.getChild(path);
        String hash = node.getHashString();
        if (hash.equals(registration.lastHash)) {
            return;
        }
        registration.lastHash = hash;
        final Change change = Change.valueChange(node);
        final Telteria ref = new Telteria(this, path);
        if (registration.once) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                if (registrations.get(i).getSecond() == registration) {
                    registrations.remove(i);
                    unlisten(path);
                }
            }
        }
        // The listener runs through the event target, outside this lock, with the node captured at
        // this point.
        context.getEventTarget().postEvent(new Runnable() {
            @Override
            public void run() {
                registration.createEvent(change, ref).fire();
            }
        });
    }

    @Override
    public synchronized void onConnect() {
        // Marks the client connected and notifies .info listeners, then resends every listen,
        // on-disconnect operation and unacknowledged write, the writes in id order.
        connected = true;
        setInfoConnected(true);
        for (Path path : listens.keySet()) {
            connection.send("listen", message("listen", path, null));
        }
        for (Map<String, Object> operation : onDisconnects) {
            connection.send("onDisconnect", operation);
        }
        for (Map<String, Object> write : pendingWrites.values()) {
            connection.send((String) write.get("a"), write);
        }
    }

    @Override
    public synchronized void onDisconnect() {
        // Nothing is cleared here: listens, pendingWrites and onDisconnects stay so the next
        // onConnect can resend them.
        connected = false;
        setInfoConnected(false);
    }

    private void setInfoConnected(boolean value) {
        info = info.updateImmediateChild("connected", NodeUtilities.NodeFromJSON(value));
        // Passes overwrite true so listeners at /.info/connected or above it fire.
        changed(INFO.child(new Path("connected")), true);
    }

    @Override
    public synchronized void onDataMessage(Map<String, Object> message) {
        // An "ok" message acknowledges write r: the write leaves pendingWrites and the cache, and
        // its completion listener, if any, is called with no error.
        if ("ok".equals(message.get("t"))) {
            long writeId = ((Number) message.get("r")).longValue();
            pendingWrites.remove(writeId);
            cache.removeUserWrite(writeId);
            final Pair<Telteria, Telteria.CompletionListener> completion = completions.remove(writeId);
            if (completion != null) {
                context.getEventTarget().postEvent(new Runnable() {
                    @Override
                    public void run() {
                        completion.getSecond().onComplete(null, completion.getFirst());
                    }
                });
            }
        } else if ("d".equals(message.get("t"))) {
            // A "d" message carries data for a path; messages for paths not listened to are
            // ignored.
            Path path = new Path((String) message.get("p"));
            if (!listens.containsKey(path)) {
                return;
            }
            Node node = NodeUtilities.NodeFromJSON(message.get("d"));
            // The server's node replaces the copy at the path and is also stored in the cache as
            // complete.
            data = data.updateChild(path, node);
            cache.updateServerCache(path, node, QueryParams.DEFAULT_PARAMS);
            cache.setServerCacheComplete(path, QueryParams.DEFAULT_PARAMS);
            // Recording the path in both sets lets later listeners there fire at once and lets
            // unlisten rebuild complete.
            loaded.add(path);
            complete.markComplete(path, null);
            changed(path, true);
        }
    }

    @Override
    public String toString() {
        return url;
    }
}
