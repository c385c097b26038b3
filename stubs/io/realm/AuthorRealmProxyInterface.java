// Stand-in for Realm's generated AuthorRealmProxyInterface: the accessors of the Author model.
package io.realm;

public interface AuthorRealmProxyInterface {
    String realmGet$display_name();
    String realmGet$picture_url();
    void realmSet$display_name(String str);
    void realmSet$picture_url(String str);
}
