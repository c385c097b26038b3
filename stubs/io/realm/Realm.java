// Stand-in for Realm: one in-memory store for the whole process. Queries hand back the stored objects
// themselves, so setter calls made on them persist; write transactions take one write lock.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    private static final List<Object> stored = new ArrayList<>();
    private static final ReentrantLock writeLock = new ReentrantLock();
    private static final Realm defaultInstance = new Realm();

    private Realm() {
    }

    /** The store lives in memory, so there is nothing to open. */
    public static void init(Context context) {
    }

    /** The in-memory store has nothing to configure. */
    public static void setDefaultConfiguration(RealmConfiguration configuration) {
    }

    public static Realm getDefaultInstance() {
        return defaultInstance;
    }

    public <E> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(type);
    }

    /** Waits while another thread writes. */
    public void beginTransaction() {
        writeLock.lock();
    }

    public void commitTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changes cannot be committed outside a write transaction.");
        }
        writeLock.unlock();
    }

    /** The stored objects themselves were changed, so there is nothing to roll back: the write lock is released. */
    public void cancelTransaction() {
        commitTransaction();
    }

    /** The in-memory store has nothing to release. */
    public void close() {
    }

    /** An object whose id is stored already updates that one, which is handed back. */
    public <E> E copyToRealmOrUpdate(E object) {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Objects can be stored only inside a write transaction.");
        }
        Object id = hasField(object, "id") ? value(object, "id") : null;
        synchronized (stored) {
            if (id != null) {
                for (Object old : stored) {
                    if (old.getClass() == object.getClass() && id.equals(value(old, "id"))) {
                        copyFields(object, old);
                        @SuppressWarnings("unchecked")
                        E kept = (E) old;
                        return kept;
                    }
                }
            }
            stored.add(object);
            return object;
        }
    }

    /** The stored objects of that class whose every path equals its value, in the order stored */
    static <E> List<E> find(Class<E> type, List<String[]> paths, List<Object> values) {
        List<E> found = new ArrayList<>();
        synchronized (stored) {
            for (Object object : stored) {
                if (object.getClass() != type) {
                    continue;
                }
                boolean all = true;
                for (int i = 0; i < paths.size() && all; i++) {
                    all = matches(object, paths.get(i), 0, values.get(i));
                }
                if (all) {
                    found.add(type.cast(object));
                }
            }
        }
        return found;
    }

    /** A list on the path matches when any of its elements does. */
    private static boolean matches(Object object, String[] path, int index, Object wanted) {
        if (object instanceof Collection) {
            for (Object element : (Collection<?>) object) {
                if (matches(element, path, index, wanted)) {
                    return true;
                }
            }
            return false;
        }
        if (index == path.length) {
            return Objects.equals(object, wanted);
        }
        if (object == null) {
            return false;
        }
        return matches(value(object, path[index]), path, index + 1, wanted);
    }

    private static boolean hasField(Object object, String field) {
        try {
            object.getClass().getMethod("realmGet$" + field);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /** Reads a field through the model's own accessor. */
    private static Object value(Object object, String field) {
        try {
            Method getter = object.getClass().getMethod("realmGet$" + field);
            return getter.invoke(object);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Invalid field name: '" + field + "' in " + object.getClass().getSimpleName());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    private static void copyFields(Object from, Object to) {
        for (Class<?> type = from.getClass(); type != null && type != RealmObject.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(to, field.get(from));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
