// Stand-in for Realm's generated ConnectionRealmProxyInterface (obfuscated name io.realm.l): the accessors of the Connection model.
package io.realm;

public interface l {
    int realmGet$failures();
    int realmGet$successes();
    void realmSet$failures(int i);
    void realmSet$successes(int i);
}
