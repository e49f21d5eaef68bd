/*
 * Opens a websocket-only socket.io connection that carries the user agent, and the credential when
 * there is one, in its query. Its connect, lost and message events are passed to a Delegate
 * through scheduler.execute. When the connection drops or fails to connect, the old socket's
 * listeners are removed and open runs again after one second. A flag stops a disconnect and a
 * connect error from scheduling two reopens. Messages named msg go to a RealtimeMessageListener
 * built around this connection.
 */
package com.telteria.client.realtime;

import com.telteria.client.TaskScheduler;
import com.telteria.client.utilities.encoding.JsonHelpers;

import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Map;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONObject;

/**
 * The client's socket.io connection to the server. The server's messages come through
 * RealtimeMessageListener; a dropped connection is made again after a pause.
 */
public class Connection {

    public interface Delegate {
        void onConnect();

        void onDisconnect();

        void onDataMessage(Map<String, Object> message);
    }

    private static final long RECONNECT_DELAY_MS = 1000;

    private final String serverUrl;
    private final String userAgent;
    private final String credential;
    private final TaskScheduler scheduler;
    private final Delegate delegate;
    private Socket socket;
    private boolean reconnectScheduled;

    public Connection(String serverUrl, String userAgent, String credential, TaskScheduler scheduler, Delegate delegate) {
        this.serverUrl = serverUrl;
        this.userAgent = userAgent;
        this.credential = credential;
        this.scheduler = scheduler;
        this.delegate = delegate;
    }

    public synchronized void open() {
        // Clearing the flag here lets the next loss of this new socket schedule its own reconnect.
        reconnectScheduled = false;
        IO.Options options = new IO.Options();
        // Reconnection is done by this class, so the library's own is turned off and each open
        // makes a fresh socket.
        options.forceNew = true;
        options.reconnection = false;
        options.transports = new String[] {"websocket"};
        try {
            // Both values are URL-encoded, and the auth part is left out when there is no
            // credential.
            options.query = "ua=" + URLEncoder.encode(userAgent, "UTF-8")
                    + (credential == null ? "" : "&auth=" + URLEncoder.encode(credential, "UTF-8"));
            socket = IO.socket(serverUrl, options);
        } catch (URISyntaxException | java.io.UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Bad server url " + serverUrl, e);
        }
        // Captured so the lost listener detaches the socket it belongs to, even after a reopen has
        // replaced the field.
        final Socket current = socket;
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                run(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onConnect();
                    }
                });
            }
        });
        Emitter.Listener lost = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Removing every listener first means a late event from this dead socket cannot
                // run these handlers again.
                current.off();
                run(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onDisconnect();
                    }
                });
                scheduleReconnect();
            }
        };
        socket.on(Socket.EVENT_DISCONNECT, lost);
        socket.on(Socket.EVENT_CONNECT_ERROR, lost);
        socket.on("msg", new RealtimeMessageListener(this));
        socket.connect();
    }

    private synchronized void scheduleReconnect() {
        if (!reconnectScheduled) {
            reconnectScheduled = true;
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    open();
                }
            }, RECONNECT_DELAY_MS);
        }
    }

    private void run(Runnable task) {
        scheduler.execute(task);
    }

    /** Drops the connection, as a lost network would. */
    public synchronized void interrupt() {
        if (socket != null) {
            socket.disconnect();
        }
    }

    void onMessage(final Map<String, Object> message) {
        if (message != null) {
            run(new Runnable() {
                @Override
                public void run() {
                    delegate.onDataMessage(message);
                }
            });
        }
    }

    public synchronized void send(String event, Map<String, Object> body) {
        try {
            // The map is written to JSON with the shared Jackson mapper and parsed into an
            // org.json object for socket.io. Any failure, including a send before open, becomes an
            // IllegalStateException.
            socket.emit(event, new JSONObject(JsonHelpers.getMapper().writeValueAsString(body)));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot send " + body, e);
        }
    }
}
