// Stand-in for Realm's RealmList (obfuscated name io.realm.ap): a plain list; io.realm.RealmList extends it.
package io.realm;

import java.util.ArrayList;

public class ap<E> extends ArrayList<E> {

    public ap() {
    }

    /** first: throws when the list is empty */
    public E c() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return get(0);
    }
}
