// Stand-in for Realm's generated CategoryRealmProxyInterface: the accessors of the Category model.
package io.realm;

public interface CategoryRealmProxyInterface {
    String realmGet$id();
    String realmGet$name();
    String realmGet$root_parent();
    String realmGet$slug();
    void realmSet$id(String str);
    void realmSet$name(String str);
    void realmSet$root_parent(String str);
    void realmSet$slug(String str);
}
