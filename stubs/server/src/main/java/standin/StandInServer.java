/* Stand-in for the two servers that can't be had: the app's backend and its realtime database. One
 * process on 127.0.0.1, one data tree seeded from data.json. */
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public final class StandInServer {

    public static final int BACKEND_PORT = 18480;
    public static final int REALTIME_PORT = 18490;
    public static final String KEYSTORE_PASSWORD = "changeit";

    private final Realtime realtime;
    private final Http http;

    private StandInServer(Realtime realtime, Http http) {
        this.realtime = realtime;
        this.http = http;
    }

    /**
     * Seeds the tree from the data file, then serves the backend (as the JVM's http and https
     * proxy, TLS from the keystore, made if missing) and the realtime database on their ports.
     */
    public static StandInServer start(File dataFile, File keystore, int backendPort, int realtimePort) throws Exception {
        Tree tree = new Tree();
        tree.set("/", new ObjectMapper().readValue(dataFile, Map.class));
        Realtime realtime = new Realtime(tree, realtimePort);
        Http http = new Http(new Backend(tree, realtime), backendPort, keystore, KEYSTORE_PASSWORD);
        realtime.start();
        return new StandInServer(realtime, http);
    }

    public void stop() throws IOException {
        http.stop();
        realtime.stop();
    }

    /** Arguments: data file, keystore, backend port, realtime port. */
    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : "data.json");
        File keystore = new File(args.length > 1 ? args[1] : "target/standin.p12");
        int backendPort = args.length > 2 ? Integer.parseInt(args[2]) : BACKEND_PORT;
        int realtimePort = args.length > 3 ? Integer.parseInt(args[3]) : REALTIME_PORT;
        start(data, keystore, backendPort, realtimePort);
        System.out.println("stand-in: backend proxy on 127.0.0.1:" + backendPort + ", realtime on 127.0.0.1:" + realtimePort);
        Thread.currentThread().join();
    }
}
