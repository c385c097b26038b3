// Stand-in for Realm's RealmQuery (its obfuscated name appears nowhere in the code): equality conditions on field paths.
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

    /** equalTo: the path's fields are separated by dots */
    public RealmQuery<E> a(String fieldPath, String value) {
        paths.add(fieldPath.split("\\."));
        values.add(value);
        return this;
    }

    /** findAll */
    public RealmResults<E> b() {
        return new RealmResults<>(al.find(type, paths, values));
    }
}
