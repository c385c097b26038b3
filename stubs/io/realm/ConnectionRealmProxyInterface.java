// Stand-in for Realm's generated ConnectionRealmProxyInterface: the accessors of the Connection model.
package io.realm;

public interface ConnectionRealmProxyInterface {
    int realmGet$failures();
    int realmGet$successes();
    void realmSet$failures(int i);
    void realmSet$successes(int i);
}
