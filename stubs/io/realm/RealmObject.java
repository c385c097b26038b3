// Stand-in for Realm's RealmObject (real name; extends the obfuscated io.realm.at).
package io.realm;

public abstract class RealmObject extends at {
}
