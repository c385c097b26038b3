// Stand-in for Fabric: sets up the kits it is given once, each on its executor.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Fabric {
    private static Fabric singleton;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Fabric() {
    }

    /** Only the first call sets up its kits. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Kit kit : kits) {
                kit.injectParameters(context, singleton, null, null);
                kit.initialize();
            }
        }
        return singleton;
    }

    public ExecutorService getExecutorService() {
        return executor;
    }
}
