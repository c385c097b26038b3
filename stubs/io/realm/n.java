// Stand-in for Realm's generated ContentRealmProxyInterface (obfuscated name io.realm.n): the accessors of the Content model.
package io.realm;

public interface n {
    boolean realmGet$secure();
    void realmSet$secure(boolean secure);
}
