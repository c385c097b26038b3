// Stand-in for Realm's generated FoursquareDataRealmProxyInterface: the accessors of the FoursquareData model.
package io.realm;

public interface FoursquareDataRealmProxyInterface {
    String realmGet$category();
    String realmGet$id();
    String realmGet$name();
    RealmList realmGet$pictures();
    String realmGet$url();
    void realmSet$category(String str);
    void realmSet$id(String str);
    void realmSet$name(String str);
    void realmSet$pictures(RealmList pictures);
    void realmSet$url(String str);
}
