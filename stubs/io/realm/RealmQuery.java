// Stand-in for Realm's RealmQuery: equality conditions on field paths.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E> {
    private final Class<E> type;
    private final List<String[]> paths = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Class<E> type) {
        this.type = type;
    }

    /** The path's fields are separated by dots. */
    public RealmQuery<E> equalTo(String fieldPath, String value) {
        paths.add(fieldPath.split("\\."));
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(Realm.find(type, paths, values));
    }
}
