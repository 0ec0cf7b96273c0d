package io.realm;

import io.realm.internal.Row;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Stand-in for Realm's query: filters the rows of a model class's table.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Table table;
    private final List<Row> rows = new ArrayList<>();

    /**
     * Rows are taken here, not at findAll as in Realm, so rows added in between are missed.
     */
    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        table = realm.table(clazz);
        for (long i = 0; i < table.size(); i++) {
            rows.add(table.getRow(i));
        }
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        long column = table.getColumnIndex(fieldName);
        if (column == -1) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
        }
        rows.removeIf(row -> !Objects.equals(value, row.getString(column)));
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, rows);
    }
}
