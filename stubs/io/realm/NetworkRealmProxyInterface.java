// Stand-in for Realm's generated NetworkRealmProxyInterface: the accessors of the Network model.
package io.realm;

public interface NetworkRealmProxyInterface {
    RealmList realmGet$attributes();
    String realmGet$category();
    String realmGet$country_code();
    String realmGet$description();
    String realmGet$icon();
    String realmGet$id();
    String realmGet$name();
    int realmGet$num_hotspots();
    String realmGet$type();
    void realmSet$attributes(RealmList attributes);
    void realmSet$category(String category);
    void realmSet$country_code(String country_code);
    void realmSet$description(String description);
    void realmSet$icon(String icon);
    void realmSet$id(String id);
    void realmSet$name(String name);
    void realmSet$num_hotspots(int num_hotspots);
    void realmSet$type(String type);
}
