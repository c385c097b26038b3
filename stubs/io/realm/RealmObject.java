// Stand-in for Realm's RealmObject: the base of the stored models; it holds no state.
package io.realm;

public abstract class RealmObject {
}
