// Stand-in for Realm's generated ContentRealmProxyInterface: the accessors of the Content model.
package io.realm;

public interface ContentRealmProxyInterface {
    boolean realmGet$secure();
    void realmSet$secure(boolean secure);
}
