/* Stand-in for MarsDaemon, a native process watchdog that can't run here: once the application is up,
 * the client starts the two configured services and tells the listener. */
package com.marswin89.marsdaemon;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class DaemonClient {
    private final DaemonConfigurations configurations;

    public DaemonClient(DaemonConfigurations configurations) {
        this.configurations = configurations;
    }

    public void onAttachBaseContext(final Context base) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Context app = base.getApplicationContext() == null ? base : base.getApplicationContext();
                start(app, configurations.PERSISTENT_CONFIG);
                configurations.LISTENER.onPersistentStart(app);
                start(app, configurations.DAEMON_ASSISTANT_CONFIG);
                configurations.LISTENER.onDaemonAssistantStart(app);
            }
        });
    }

    private static void start(Context context, DaemonConfigurations.DaemonConfiguration configuration) {
        context.startService(new Intent().setClassName(context, configuration.SERVICE_NAME));
    }
}
