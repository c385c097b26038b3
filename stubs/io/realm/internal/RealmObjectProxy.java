// Stand-in for Realm's RealmObjectProxy (real name; also stands as io.realm.internal.m); nothing in this build implements it.
package io.realm.internal;

public interface RealmObjectProxy extends m {
    void realm$injectObjectContext();
}
