// Stand-in for Google Play services' Api (never named by the app: the type of LocationServices.API
// and the Plus API fields) and its ApiOptions: an API a client is built with; a sign-in API makes
// the client sign in a device account when it connects.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;
    final boolean signIn;

    public Api(String name, boolean signIn) {
        this.name = name;
        this.signIn = signIn;
    }

    /** Options an API is added with. */
    public interface ApiOptions {
    }

    @Override
    public String toString() {
        return name;
    }
}
