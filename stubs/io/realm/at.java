// Stand-in for Realm's RealmObject (obfuscated name io.realm.at): the base of the stored models; it holds no state.
package io.realm;

public abstract class at {
}
