// Stand-in for Google Play services' ResultCallback under its second obfuscated name h: the callback g,
// which it extends.
package com.google.android.gms.common.api;

public interface h<R> extends g<R> {
}
