// Stand-in for Realm's RealmResults (real name; extends the obfuscated io.realm.ax).
package io.realm;

import java.util.List;

public class RealmResults<E> extends ax<E> {

    RealmResults(List<E> found) {
        super(found);
    }
}
