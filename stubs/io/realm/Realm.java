/*
 * Tables are Java-serialized into one file here, unlike Realm's native storage; each getInstance
 * builds a new instance that rereads the file, and commitTransaction writes every table back.
 */
package io.realm;

import android.content.Context;

import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Realm 0.8x. Tables and rows live in the file default.realm under the app's files
 * folder: getInstance reads it and commitTransaction writes it. A model class Foo is run through
 * its generated io.realm.FooRealmProxy: the proxy's initTable and validateTable on first use, its
 * constructor for managed objects and its copyOrUpdate for copyToRealm.
 */
public class Realm {

    public static final String DEFAULT_REALM_NAME = "default.realm";

    private final ImplicitTransaction transaction;
    private final Map<Class<?>, ColumnInfo> columnInfos = new HashMap<>();
    private boolean closed;

    Realm(File file) {
        transaction = new ImplicitTransaction(file);
    }

    public static Realm getInstance(Context context) {
        return new Realm(new File(context.getFilesDir(), DEFAULT_REALM_NAME));
    }

    public String getPath() {
        return transaction.getPath();
    }

    public void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    /**
     * Starts nothing here: writes before, between or after begin and commit all go straight into
     * the in-memory tables, while Realm refuses changes outside a write transaction.
     */
    public void beginTransaction() {
        checkIfValid();
    }

    public void commitTransaction() {
        checkIfValid();
        transaction.write();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkIfValid();
        return get(clazz, table(clazz).addEmptyRow());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealm(E object) {
        checkIfValid();
        Class<?> clazz = object instanceof RealmObjectProxy ? object.getClass().getSuperclass() : object.getClass();
        return (E) call(clazz, "copyOrUpdate", this, object, false, new HashMap<RealmObject, RealmObjectProxy>());
    }

    Table table(Class<?> clazz) {
        if (!columnInfos.containsKey(clazz)) {
            call(clazz, "initTable", transaction);
            columnInfos.put(clazz, (ColumnInfo) call(clazz, "validateTable", transaction));
        }
        return transaction.getTable((String) call(clazz, "getTableName"));
    }

    <E extends RealmObject> E get(Class<E> clazz, Row row) {
        try {
            table(clazz);
            Constructor<?> constructor = proxyClass(clazz).getDeclaredConstructor(ColumnInfo.class);
            constructor.setAccessible(true);
            E object = clazz.cast(constructor.newInstance(columnInfos.get(clazz)));
            object.realm = this;
            object.row = row;
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No usable proxy for " + clazz.getName(), e);
        }
    }

    private static Class<?> proxyClass(Class<?> clazz) throws ClassNotFoundException {
        return Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy");
    }

    /** Calls the proxy's static method of that name, throwing what it throws. */
    private static Object call(Class<?> clazz, String name, Object... args) {
        try {
            for (Method method : proxyClass(clazz).getMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    return method.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No usable proxy for " + clazz.getName(), e);
        }
    }
}
