// Stand-in for Google Play services' GoogleApiClient under the obfuscated name c (with its Builder a_2,
// ConnectionCallbacks b_2 and OnConnectionFailedListener c_2): the client GoogleApiClient, which it
// extends; e/g/i/j are connect, disconnect, isConnected, isConnecting.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public abstract class c extends GoogleApiClient {
    c(Context context, List<Api> apis) {
        super(context, apis, null);
    }

    /** ConnectionCallbacks */
    public interface b_2 {
        /** onConnected */
        void a(Bundle connectionHint);

        /** onConnectionSuspended */
        void a(int cause);
    }

    /** OnConnectionFailedListener */
    public interface c_2 {
        void a(ConnectionResult result);
    }

    /** Builder */
    public static final class a_2 {
        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();
        private final List<b_2> connectionCallbacks = new ArrayList<b_2>();
        private final List<c_2> failedListeners = new ArrayList<c_2>();

        public a_2(Context context) {
            this.context = context;
        }

        /** addConnectionCallbacks */
        public a_2 a(b_2 callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        /** addOnConnectionFailedListener */
        public a_2 a(c_2 listener) {
            failedListeners.add(listener);
            return this;
        }

        /** addApi */
        public a_2 a(Api api) {
            apis.add(api);
            return this;
        }

        /** addApi with options */
        public a_2 a(Api api, Api.ApiOptions options) {
            apis.add(api);
            return this;
        }

        /** addScope: the stand-in grants every scope */
        public a_2 a(Scope scope) {
            return this;
        }

        /** build */
        public c b() {
            return new c(context, apis) {
                @Override
                void deliverConnected() {
                    for (b_2 callbacks : connectionCallbacks) {
                        callbacks.a((Bundle) null);
                    }
                }

                @Override
                void deliverFailed(int errorCode) {
                    for (c_2 listener : failedListeners) {
                        listener.a(new ConnectionResult(errorCode, null));
                    }
                }
            };
        }
    }
}
