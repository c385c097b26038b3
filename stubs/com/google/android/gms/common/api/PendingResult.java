// Stand-in for Google Play services' PendingResult (never named by the app: what checkLocationSettings
// returns): a result already known, handed to the callback on the client's thread.
package com.google.android.gms.common.api;

import android.os.Handler;

public final class PendingResult<R extends Result> {
    private final R result;
    private final Handler handler;

    public PendingResult(R result, Handler handler) {
        this.result = result;
        this.handler = handler;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
