// Stand-in for Realm's generated CityRealmProxyInterface: the accessors of the City model.
package io.realm;

public interface CityRealmProxyInterface {
    String realmGet$administrative_level_1();
    String realmGet$administrative_level_2();
    String realmGet$country_code();
    String realmGet$id();
    String realmGet$name();
    String realmGet$slug();
    void realmSet$administrative_level_1(String str);
    void realmSet$administrative_level_2(String str);
    void realmSet$country_code(String str);
    void realmSet$id(String str);
    void realmSet$name(String str);
    void realmSet$slug(String str);
}
