// Stand-in for Realm's RealmObjectProxy; nothing in this build implements it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
