/* Stand-in for the two servers that can't be had: the app's backend and its realtime database. One
 * process on 127.0.0.1, one data tree seeded from data.json. */
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public final class StandInServer {

    public static final int REALTIME_PORT = 18490;

    private final Realtime realtime;

    private StandInServer(Realtime realtime) {
        this.realtime = realtime;
    }

    /** Seeds the tree from the data file and starts the realtime server on its port. */
    public static StandInServer start(File dataFile, int realtimePort) throws IOException {
        Tree tree = new Tree();
        tree.set("/", new ObjectMapper().readValue(dataFile, Map.class));
        Realtime realtime = new Realtime(tree, realtimePort);
        realtime.start();
        return new StandInServer(realtime);
    }

    public void stop() {
        realtime.stop();
    }

    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : "data.json");
        int realtimePort = args.length > 1 ? Integer.parseInt(args[1]) : REALTIME_PORT;
        start(data, realtimePort);
        System.out.println("stand-in: realtime on 127.0.0.1:" + realtimePort);
        Thread.currentThread().join();
    }
}
