// Stand-in for Realm's RealmResults (obfuscated name io.realm.ax): a fixed snapshot of the stored objects a query found.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ax<E> extends AbstractList<E> {
    private final List<E> found;

    ax(List<E> found) {
        this.found = new ArrayList<>(found);
    }

    @Override
    public E get(int index) {
        return found.get(index);
    }

    @Override
    public int size() {
        return found.size();
    }

    /** first: throws when nothing was found */
    public E a() {
        if (found.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return found.get(0);
    }
}
