package com.vellalor.driver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;

import standin.StandInServer;

/**
 * Starts the stand-in server (stubs/server) before the first test class runs, once for the test
 * JVM, and stops it when the JVM ends.
 */
public class StandInListener extends RunListener {

    private static StandInServer server;

    @Override
    public synchronized void testRunStarted(Description description) throws Exception {
        // The null check under synchronized starts one server per JVM, even if a run starts again.
        // Both properties must be set, since new File(null) throws NullPointerException.
        if (server == null) {
            server = StandInServer.start(new File(System.getProperty("standin.data")),
                    new File(System.getProperty("standin.keystore")), StandInServer.BACKEND_PORT, StandInServer.REALTIME_PORT);
            // Stopped only when the JVM ends, so later runs in the same JVM reuse it.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    server.stop();
                } catch (Exception e) {
                    // the JVM is ending anyway
                }
            }));
        }
    }
}
