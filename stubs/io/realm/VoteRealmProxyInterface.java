// Stand-in for Realm's generated VoteRealmProxyInterface: the accessors of the Vote model.
package io.realm;

public interface VoteRealmProxyInterface {
    int realmGet$down();
    int realmGet$up();
    void realmSet$down(int down);
    void realmSet$up(int up);
}
