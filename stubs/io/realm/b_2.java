// Stand-in for Realm's generated AuthorRealmProxyInterface (obfuscated name io.realm.b_2): the accessors of the Author model.
package io.realm;

public interface b_2 {
    String realmGet$display_name();
    String realmGet$picture_url();
    void realmSet$display_name(String str);
    void realmSet$picture_url(String str);
}
