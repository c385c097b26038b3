// Stand-in for Fabric (obfuscated name io.a.a.a.c): sets up the kits it is given once, each on its executor.
package io.a.a.a;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class c {
    private static c singleton;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private c() {
    }

    /** with: only the first call sets up its kits */
    public static synchronized c a(Context context, i... kits) {
        if (singleton == null) {
            singleton = new c();
            for (i kit : kits) {
                kit.a(context, singleton, null, null);
                kit.o();
            }
        }
        return singleton;
    }

    /** getExecutorService */
    public ExecutorService f() {
        return executor;
    }
}
