// Stand-in for Fabric's InitializationTask (obfuscated name io.a.a.a.h): runs a kit's work on an executor and
// hands its result to the kit on the main thread.
package io.a.a.a;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Executor;

public class h<Result> {
    private final i<Result> kit;

    public h(i<Result> kit) {
        this.kit = kit;
    }

    /** executeOnExecutor */
    public void a(Executor executor, Void... params) {
        if (!kit.b_()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = kit.e();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        kit.a(result);
                    }
                });
            }
        });
    }

    /** getDependencies: the kits here depend on no task */
    public Collection<io.a.a.a.a.c.l> c() {
        return Collections.emptyList();
    }
}
