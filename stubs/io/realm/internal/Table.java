package io.realm.internal;

import io.realm.RealmFieldType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm's table: named, typed columns and rows of values, kept in the realm file.
 */
public class Table implements Serializable {

    private final String name;
    private final List<String> columnNames = new ArrayList<>();
    private final List<RealmFieldType> columnTypes = new ArrayList<>();
    private final List<Boolean> columnNullable = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();
    private String primaryKey = "";

    Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Rows already added keep their old length, so reading or writing the new column on them
     * throws ArrayIndexOutOfBoundsException, while Realm gives every existing row a value in the
     * new column.
     */
    public long addColumn(RealmFieldType type, String name, boolean isNullable) {
        columnNames.add(name);
        columnTypes.add(type);
        columnNullable.add(isNullable);
        return columnNames.size() - 1;
    }

    /** An empty name means the table has no primary key. */
    public void setPrimaryKey(String columnName) {
        primaryKey = columnName;
    }

    public long getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    public long getColumnIndex(String columnName) {
        return columnNames.indexOf(columnName);
    }

    public RealmFieldType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    public boolean isColumnNullable(long columnIndex) {
        return columnNullable.get((int) columnIndex);
    }

    public long size() {
        return rows.size();
    }

    public Row getRow(long index) {
        return new Row(this, index);
    }

    /** Adds a row of nulls, with 0 in the columns that take no null. */
    public Row addEmptyRow() {
        Object[] row = new Object[columnNames.size()];
        for (int i = 0; i < row.length; i++) {
            if (columnTypes.get(i) == RealmFieldType.DOUBLE && !columnNullable.get(i)) {
                row[i] = 0d;
            }
        }
        rows.add(row);
        return getRow(rows.size() - 1);
    }

    Object get(long rowIndex, long columnIndex) {
        return rows.get((int) rowIndex)[(int) columnIndex];
    }

    void set(long rowIndex, long columnIndex, Object value) {
        rows.get((int) rowIndex)[(int) columnIndex] = value;
    }
}
