// Stand-in for Google Play services' Scope (never named by the app: the type of the Plus scope fields):
// an OAuth scope; toString gives its URL.
package com.google.android.gms.common.api;

public final class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
