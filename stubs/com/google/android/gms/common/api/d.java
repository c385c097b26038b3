// Stand-in for Google Play services' GoogleApiClient under its second obfuscated name d (with its
// Builder a_2, ConnectionCallbacks b and OnConnectionFailedListener c): its methods b/c/d/e (connect,
// disconnect, isConnected, isConnecting) clash with GoogleApiClient's e(), so it wraps the client c
// built by c's builder and hands every call on to it.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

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

    /** ConnectionCallbacks: those of the client c */
    public interface b extends com.google.android.gms.common.api.c.b_2 {
    }

    /** OnConnectionFailedListener */
    public interface c {
        void a(com.google.android.gms.common.a_2 result);
    }

    /** Builder: the client c's, whose client this one wraps */
    public static final class a_2 {
        private final com.google.android.gms.common.api.c.a_2 builder;

        public a_2(Context context) {
            builder = new com.google.android.gms.common.api.c.a_2(context);
        }

        /** addConnectionCallbacks */
        public a_2 a(b callbacks) {
            builder.a(callbacks);
            return this;
        }

        /** addOnConnectionFailedListener */
        public a_2 a(final c listener) {
            builder.a(new com.google.android.gms.common.api.c.c_2() {
                @Override
                public void a(ConnectionResult result) {
                    listener.a(new com.google.android.gms.common.a_2(result.c(), result.d()));
                }
            });
            return this;
        }

        /** addApi */
        public a_2 a(Api api) {
            builder.a(api);
            return this;
        }

        /** addApi with options */
        public a_2 a(Api api, Api.ApiOptions options) {
            builder.a(api, options);
            return this;
        }

        /** addScope */
        public a_2 a(Scope scope) {
            builder.a(scope);
            return this;
        }

        /** build */
        public d b() {
            return new d(builder.b());
        }
    }
}
