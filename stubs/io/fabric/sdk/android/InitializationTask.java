// Stand-in for Fabric's InitializationTask: runs a kit's work on an executor and hands its result to the
// kit on the main thread.
package io.fabric.sdk.android;

import android.os.Handler;
import android.os.Looper;

import io.fabric.sdk.android.services.concurrency.Task;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Executor;

public class InitializationTask<Result> {
    private final Kit<Result> kit;

    public InitializationTask(Kit<Result> kit) {
        this.kit = kit;
    }

    public void executeOnExecutor(Executor executor, Void... params) {
        if (!kit.onPreExecute()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = kit.doInBackground();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        kit.onPostExecute(result);
                    }
                });
            }
        });
    }

    /** The kits here depend on no task. */
    public Collection<Task> getDependencies() {
        return Collections.emptyList();
    }
}
