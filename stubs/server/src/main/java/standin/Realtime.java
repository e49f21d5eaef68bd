/* Stand-in for the realtime database server, which can't be had: a socket.io server over the one
 * tree. It applies set, update and remove, sends each change to the clients listening where it
 * lands, and carries out a connection's onDisconnect operations when it ends. */
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Realtime {

    private final Tree tree;
    private final SocketIOServer server;
    private final Map<UUID, Set<String>> listens = new ConcurrentHashMap<>();
    private final Map<UUID, List<Map<?, ?>>> onDisconnects = new ConcurrentHashMap<>();

    Realtime(Tree tree, int port) {
        this.tree = tree;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        server.addDisconnectListener(client -> {
            listens.remove(client.getSessionId());
            List<Map<?, ?>> operations = onDisconnects.remove(client.getSessionId());
            if (operations != null) {
                for (Map<?, ?> operation : operations) {
                    apply(operation);
                }
            }
        });
        server.addEventListener("listen", Map.class, (client, message, ack) -> {
            String path = path(message);
            listens(client).add(path);
            client.sendEvent("msg", data(path));
        });
        server.addEventListener("unlisten", Map.class,
                (client, message, ack) -> listens(client).remove(path(message)));
        server.addEventListener("put", Map.class, (client, message, ack) -> write(client, message));
        server.addEventListener("merge", Map.class, (client, message, ack) -> write(client, message));
        server.addEventListener("onDisconnect", Map.class,
                (client, message, ack) -> onDisconnects.computeIfAbsent(client.getSessionId(), id -> new ArrayList<>()).add(message));
    }

    private Set<String> listens(SocketIOClient client) {
        return listens.computeIfAbsent(client.getSessionId(), id -> ConcurrentHashMap.newKeySet());
    }

    void start() {
        server.start();
    }

    void stop() {
        server.stop();
    }

    private static String path(Map<?, ?> message) {
        return "/" + String.join("/", Tree.keys(String.valueOf(message.get("p"))));
    }

    private Map<String, Object> data(String path) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("t", "d");
        message.put("p", path);
        message.put("d", tree.get(path));
        return message;
    }

    private void write(SocketIOClient client, Map<?, ?> message) {
        apply(message);
        Map<String, Object> ok = new LinkedHashMap<>();
        ok.put("t", "ok");
        ok.put("r", message.get("r"));
        client.sendEvent("msg", ok);
    }

    /** A put or merge ({a, p, d}) applied to the tree and sent to the listeners. */
    void apply(Map<?, ?> operation) {
        String path = path(operation);
        if ("merge".equals(operation.get("a"))) {
            tree.update(path, (Map<?, ?>) operation.get("d"));
        } else {
            tree.set(path, operation.get("d"));
        }
        changed(path);
    }

    /** Sends the data at each listened path at, above or below the changed one. */
    void changed(String changedPath) {
        for (SocketIOClient client : server.getAllClients()) {
            Set<String> paths = listens(client);
            if (paths == null) {
                continue;
            }
            for (String path : paths) {
                if (contains(path, changedPath) || contains(changedPath, path)) {
                    client.sendEvent("msg", data(path));
                }
            }
        }
    }

    private static boolean contains(String ancestor, String path) {
        return ancestor.equals("/") || path.equals(ancestor) || path.startsWith(ancestor + "/");
    }
}
