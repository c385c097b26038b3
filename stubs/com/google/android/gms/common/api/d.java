// Stand-in for Google Play services' GoogleApiClient under its second obfuscated name d (with its
// Builder a_2, ConnectionCallbacks b and OnConnectionFailedListener c): its methods b/c/d/e (connect,
// disconnect, isConnected, isConnecting) clash with GoogleApiClient's e(), so it wraps a
// GoogleApiClient and hands every call on to it.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class d {
    private final GoogleApiClient client;

    d(GoogleApiClient client) {
        this.client = client;
    }

    /** connect */
    public void b() {
        client.e();
    }

    /** disconnect */
    public void c() {
        client.g();
    }

    /** isConnected */
    public boolean d() {
        return client.i();
    }

    /** isConnecting */
    public boolean e() {
        return client.j();
    }

    /** The client this one hands on to. */
    public GoogleApiClient getClient() {
        return client;
    }

    /** ConnectionCallbacks */
    public interface b {
        /** onConnected */
        void a(Bundle connectionHint);

        /** onConnectionSuspended */
        void a(int cause);
    }

    /** OnConnectionFailedListener */
    public interface c {
        void a(com.google.android.gms.common.a_2 result);
    }

    /** Builder */
    public static final class a_2 {
        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();
        private final List<b> connectionCallbacks = new ArrayList<b>();
        private final List<c> failedListeners = new ArrayList<c>();

        public a_2(Context context) {
            this.context = context;
        }

        /** addConnectionCallbacks */
        public a_2 a(b callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        /** addOnConnectionFailedListener */
        public a_2 a(c listener) {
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
        public d b() {
            return new d(new GoogleApiClient(context, apis, null) {
                @Override
                void deliverConnected() {
                    for (b callbacks : connectionCallbacks) {
                        callbacks.a((Bundle) null);
                    }
                }

                @Override
                void deliverFailed(int errorCode) {
                    for (c listener : failedListeners) {
                        listener.a(new com.google.android.gms.common.a_2(errorCode, null));
                    }
                }
            });
        }
    }
}
