// Stand-in for Realm's RealmObjectProxy (obfuscated name io.realm.internal.m); nothing in this build implements it.
package io.realm.internal;

public interface m {
    /** realm$injectObjectContext */
    void a();
}
