package io.realm.internal;

/**
 * Stand-in for Realm's row: one row of a table, read and written in place.
 */
public class Row {

    private final Table table;
    private final long index;

    Row(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    public Table getTable() {
        return table;
    }

    public long getIndex() {
        return index;
    }

    public String getString(long columnIndex) {
        return (String) table.get(index, columnIndex);
    }

    public void setString(long columnIndex, String value) {
        table.set(index, columnIndex, value);
    }

    /**
     * Writes null even into a non-nullable column, where Realm throws IllegalArgumentException.
     */
    public void setNull(long columnIndex) {
        table.set(index, columnIndex, null);
    }

    public double getDouble(long columnIndex) {
        return (Double) table.get(index, columnIndex);
    }

    public void setDouble(long columnIndex, double value) {
        table.set(index, columnIndex, value);
    }
}
