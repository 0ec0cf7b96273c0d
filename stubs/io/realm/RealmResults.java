package io.realm;

import io.realm.internal.Row;

import java.util.AbstractList;
import java.util.List;

/**
 * Stand-in for Realm's query results: the matching rows as managed objects.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Row> rows;

    RealmResults(Realm realm, Class<E> clazz, List<Row> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        // No closed check, while Realm's results throw IllegalStateException after close.
        return realm.get(clazz, rows.get(location));
    }

    @Override
    public int size() {
        return rows.size();
    }
}
