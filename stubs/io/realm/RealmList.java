// Stand-in for Realm's RealmList (real name; extends the obfuscated io.realm.ap).
package io.realm;

public class RealmList<E> extends ap<E> {

    public RealmList() {
    }
}
