// Stand-in for Realm (real name; extends the obfuscated io.realm.al, sharing its in-memory store).
package io.realm;

public class Realm extends al {
    private static final Realm defaultInstance = new Realm();

    private Realm() {
    }

    public static Realm k() {
        return defaultInstance;
    }

    public static Realm getDefaultInstance() {
        return defaultInstance;
    }

    public <E> RealmQuery<E> where(Class<E> type) {
        return a(type);
    }

    public void beginTransaction() {
        b();
    }

    public void commitTransaction() {
        c();
    }

    /** The stored objects themselves were changed, so there is nothing to roll back: the write lock is released. */
    public void cancelTransaction() {
        c();
    }

    /** copyToRealmOrUpdate */
    public <E> E b(E object) {
        return store(object);
    }
}
