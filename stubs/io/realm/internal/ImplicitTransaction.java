package io.realm.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;

/**
 * Stand-in for Realm's view of a realm file: its tables, read from the file when opened and
 * written back by write().
 */
public class ImplicitTransaction {

    private final File file;
    private LinkedHashMap<String, Table> tables = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public ImplicitTransaction(File file) {
        this.file = file;
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                tables = (LinkedHashMap<String, Table>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
    }

    public String getPath() {
        return file.getPath();
    }

    public boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /** Returns the table of that name, creating an empty one when there is none. */
    public Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(name);
            tables.put(name, table);
        }
        return table;
    }

    public void write() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(tables);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }
}
