// Stand-in for Realm's generated VoteRealmProxyInterface (obfuscated name io.realm.bf): the accessors of the Vote model.
package io.realm;

public interface bf {
    int realmGet$down();
    int realmGet$up();
    void realmSet$down(int down);
    void realmSet$up(int up);
}
