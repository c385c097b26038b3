// Stand-in for Realm's generated RealmStringRealmProxyInterface: the accessors of the RealmString model.
package io.realm;

public interface RealmStringRealmProxyInterface {
    String realmGet$value();
    void realmSet$value(String value);
}
