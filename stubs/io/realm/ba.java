// Stand-in for Realm's generated RealmStringRealmProxyInterface (obfuscated name io.realm.ba): the accessors of the RealmString model.
package io.realm;

public interface ba {
    String realmGet$value();
    void realmSet$value(String value);
}
