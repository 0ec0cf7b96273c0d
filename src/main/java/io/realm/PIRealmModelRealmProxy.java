/*
 * Backs PIRealmModel with one row of the Realm table class_PIRealmModel, through the inherited
 * realm and row fields. Each getter and setter first calls realm.checkIfValid() and then reads or
 * writes the row at a column index held in PIRealmModelColumnInfo. initTable creates the
 * six-column table when it is absent. validateTable checks an existing table and returns the
 * column info that the constructor needs. The static helpers build managed objects from JSON or
 * from other objects, and build detached copies. equals and hashCode identify a proxy by its Realm
 * path, table name and row index.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.evnetor.mobile.network.PIRealmModel;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PIRealmModelRealmProxy extends PIRealmModel implements RealmObjectProxy {

    /**
     * Looks up each column index by name and does not assume fixed positions, so the accessors
     * keep working whatever column order the table file has. setIndicesMap also registers the same
     * indexes under their field names.
     */
    static final class PIRealmModelColumnInfo extends ColumnInfo {
        public final long localeIndex;
        public final long factorIndex;
        public final long versionIndex;
        public final long latIndex;
        public final long lngIndex;
        public final long hashIndex;

        PIRealmModelColumnInfo(String path, Table table) {
            // A capacity of 6 rounds up to 8 buckets, and with the 0.75 load factor the threshold
            // is 6, so all six entries fit without a resize.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(6);
            this.localeIndex = getValidColumnIndex(path, table, "PIRealmModel", "locale");
            indicesMap.put("locale", this.localeIndex);
            this.factorIndex = getValidColumnIndex(path, table, "PIRealmModel", "factor");
            indicesMap.put("factor", this.factorIndex);
            this.versionIndex = getValidColumnIndex(path, table, "PIRealmModel", "version");
            indicesMap.put("version", this.versionIndex);
            this.latIndex = getValidColumnIndex(path, table, "PIRealmModel", "lat");
            indicesMap.put("lat", this.latIndex);
            this.lngIndex = getValidColumnIndex(path, table, "PIRealmModel", "lng");
            indicesMap.put("lng", this.lngIndex);
            this.hashIndex = getValidColumnIndex(path, table, "PIRealmModel", "hash");
            indicesMap.put("hash", this.hashIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * Filled by casting in the constructor, so passing any other ColumnInfo subtype throws
     * ClassCastException.
     */
    private final PIRealmModelColumnInfo columnInfo;

    /**
     * The names follow the order in which initTable adds the columns. The list is wrapped as
     * unmodifiable, so callers of getFieldNames cannot change it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("locale");
        fieldNames.add("factor");
        fieldNames.add("version");
        fieldNames.add("lat");
        fieldNames.add("lng");
        fieldNames.add("hash");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    PIRealmModelRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (PIRealmModelColumnInfo) columnInfo;
    }

    /**
     * Like every accessor here, it checks the Realm before touching the row, so a closed Realm or
     * one used from the wrong thread fails before the read happens.
     */
    @Override
    public String getLocale() {
        realm.checkIfValid();
        return row.getString(columnInfo.localeIndex);
    }

    /**
     * A null value goes through setNull and not setString. This works because initTable creates
     * the string columns as nullable and validateTable insists they stay nullable.
     */
    @Override
    public void setLocale(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.localeIndex);
            return;
        }
        row.setString(columnInfo.localeIndex, value);
    }

    @Override
    public String getFactor() {
        realm.checkIfValid();
        return row.getString(columnInfo.factorIndex);
    }

    @Override
    public void setFactor(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.factorIndex);
            return;
        }
        row.setString(columnInfo.factorIndex, value);
    }

    @Override
    public String getVersion() {
        realm.checkIfValid();
        return row.getString(columnInfo.versionIndex);
    }

    @Override
    public void setVersion(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.versionIndex);
            return;
        }
        row.setString(columnInfo.versionIndex, value);
    }

    @Override
    public double getLat() {
        realm.checkIfValid();
        return row.getDouble(columnInfo.latIndex);
    }

    /**
     * There is no null branch here, because a primitive double cannot be null and the lat column
     * is created non-nullable.
     */
    @Override
    public void setLat(double value) {
        realm.checkIfValid();
        row.setDouble(columnInfo.latIndex, value);
    }

    @Override
    public double getLng() {
        realm.checkIfValid();
        return row.getDouble(columnInfo.lngIndex);
    }

    @Override
    public void setLng(double value) {
        realm.checkIfValid();
        row.setDouble(columnInfo.lngIndex, value);
    }

    @Override
    public String getHash() {
        realm.checkIfValid();
        return row.getString(columnInfo.hashIndex);
    }

    @Override
    public void setHash(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.hashIndex);
            return;
        }
        row.setString(columnInfo.hashIndex, value);
    }

    /**
     * Creates and fills the table only when it does not exist. A new table gets its columns at
     * indexes 0 to 5 in the order locale, factor, version, lat, lng, hash. The third argument
     * marks nullability: true for the four string columns, false for the two doubles. An existing
     * table is returned as it is, without checks.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_PIRealmModel")) {
            Table table = transaction.getTable("class_PIRealmModel");
            table.addColumn(RealmFieldType.STRING, "locale", true);
            table.addColumn(RealmFieldType.STRING, "factor", true);
            table.addColumn(RealmFieldType.STRING, "version", true);
            table.addColumn(RealmFieldType.DOUBLE, "lat", false);
            table.addColumn(RealmFieldType.DOUBLE, "lng", false);
            table.addColumn(RealmFieldType.STRING, "hash", true);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_PIRealmModel");
    }

    /**
     * The checks run in a fixed order: the table exists, it has exactly 6 columns, and then each
     * field in turn must be present, have the right type and have the expected nullability. The
     * first mismatch throws RealmMigrationNeededException, which carries the file path.
     */
    public static PIRealmModelColumnInfo validateTable(ImplicitTransaction transaction) {
        if (transaction.hasTable("class_PIRealmModel")) {
            Table table = transaction.getTable("class_PIRealmModel");
            // A table with a seventh column, or with only five, fails here before any name is
            // examined.
            if (table.getColumnCount() != 6) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 6 but was " + table.getColumnCount());
            }
            Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
            // Reading only columns 0 to 5 is enough, because the count check above has already
            // confirmed there are exactly six.
            for (long i = 0; i < 6; i++) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }

            // Built before the per-field checks, because the nullability checks below look up
            // columns by the indexes it resolves.
            final PIRealmModelColumnInfo columnInfo = new PIRealmModelColumnInfo(transaction.getPath(), table);

            if (!columnTypes.containsKey("locale")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'locale' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("locale") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'locale' in existing Realm file.");
            }
            // String fields must be nullable, matching both initTable and the setters, which write
            // null through setNull.
            if (!table.isColumnNullable(columnInfo.localeIndex)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field 'locale' is required. Either set @Required to field 'locale' or migrate using io.realm.internal.Table.convertColumnToNullable().");
            }
            if (!columnTypes.containsKey("factor")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'factor' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("factor") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'factor' in existing Realm file.");
            }
            if (!table.isColumnNullable(columnInfo.factorIndex)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field 'factor' is required. Either set @Required to field 'factor' or migrate using io.realm.internal.Table.convertColumnToNullable().");
            }
            if (!columnTypes.containsKey("version")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'version' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("version") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'version' in existing Realm file.");
            }
            if (!table.isColumnNullable(columnInfo.versionIndex)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field 'version' is required. Either set @Required to field 'version' or migrate using io.realm.internal.Table.convertColumnToNullable().");
            }
            if (!columnTypes.containsKey("lat")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'lat' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("lat") != RealmFieldType.DOUBLE) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'double' for field 'lat' in existing Realm file.");
            }
            // The check is reversed for doubles: a nullable lat column is rejected because the
            // primitive field cannot hold null.
            if (table.isColumnNullable(columnInfo.latIndex)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field 'lat' does support null values in the existing Realm file. Use corresponding boxed type for field 'lat' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
            }
            if (!columnTypes.containsKey("lng")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'lng' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("lng") != RealmFieldType.DOUBLE) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'double' for field 'lng' in existing Realm file.");
            }
            if (table.isColumnNullable(columnInfo.lngIndex)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field 'lng' does support null values in the existing Realm file. Use corresponding boxed type for field 'lng' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
            }
            if (!columnTypes.containsKey("hash")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'hash' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("hash") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'hash' in existing Realm file.");
            }
            if (!table.isColumnNullable(columnInfo.hashIndex)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field 'hash' is required. Either set @Required to field 'hash' or migrate using io.realm.internal.Table.convertColumnToNullable().");
            }
            return columnInfo;
        } else {
            // A missing table is an error in this method. Only initTable creates the table.
            throw new RealmMigrationNeededException(transaction.getPath(), "The PIRealmModel class is missing from the schema for this Realm.");
        }
    }

    /**
     * Returns the same name that initTable and validateTable use.
     */
    public static String getTableName() {
        return "class_PIRealmModel";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Always makes a new object through realm.createObject, so it must run inside a write
     * transaction. A key that is absent leaves its field as newly created. A string key set to
     * null stores null. A null lat or lng throws IllegalArgumentException after the object already
     * exists and the earlier keys have been written. For example, {"locale":null,"lat":1.5} sets
     * locale to null and lat to 1.5, and leaves the other four fields untouched.
     */
    public static PIRealmModel createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        final PIRealmModel obj = realm.createObject(PIRealmModel.class);
        if (json.has("locale")) {
            if (json.isNull("locale")) {
                obj.setLocale(null);
            } else {
                obj.setLocale(json.getString("locale"));
            }
        }
        if (json.has("factor")) {
            if (json.isNull("factor")) {
                obj.setFactor(null);
            } else {
                obj.setFactor(json.getString("factor"));
            }
        }
        if (json.has("version")) {
            if (json.isNull("version")) {
                obj.setVersion(null);
            } else {
                obj.setVersion(json.getString("version"));
            }
        }
        if (json.has("lat")) {
            if (json.isNull("lat")) {
                throw new IllegalArgumentException("Trying to set non-nullable field lat to null.");
            } else {
                obj.setLat(json.getDouble("lat"));
            }
        }
        if (json.has("lng")) {
            if (json.isNull("lng")) {
                throw new IllegalArgumentException("Trying to set non-nullable field lng to null.");
            } else {
                obj.setLng(json.getDouble("lng"));
            }
        }
        if (json.has("hash")) {
            if (json.isNull("hash")) {
                obj.setHash(null);
            } else {
                obj.setHash(json.getString("hash"));
            }
        }
        return obj;
    }

    /**
     * Reads one JSON object and sets each known field as its name comes up. Unknown names are
     * consumed by skipValue so the reader stays in step for the next nextName call.
     */
    public static PIRealmModel createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        final PIRealmModel obj = realm.createObject(PIRealmModel.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("locale")) {
                // The NULL token has to be consumed with skipValue before the field is set.
                // Otherwise the next nextName would find a value where it expects a name.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setLocale(null);
                } else {
                    obj.setLocale(reader.nextString());
                }
            } else if (name.equals("factor")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setFactor(null);
                } else {
                    obj.setFactor(reader.nextString());
                }
            } else if (name.equals("version")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setVersion(null);
                } else {
                    obj.setVersion(reader.nextString());
                }
            } else if (name.equals("lat")) {
                // The NULL token is skipped and then the method throws, so the reader is left
                // partway through the object and the new object keeps whatever fields were set
                // before.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field lat to null.");
                } else {
                    obj.setLat(reader.nextDouble());
                }
            } else if (name.equals("lng")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field lng to null.");
                } else {
                    obj.setLng(reader.nextDouble());
                }
            } else if (name.equals("hash")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setHash(null);
                } else {
                    obj.setHash(reader.nextString());
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * An object that already belongs to a Realm with the same path is returned as it is. Anything
     * else, including a standalone PIRealmModel whose realm is null, is copied into this Realm.
     */
    public static PIRealmModel copyOrUpdate(Realm realm, PIRealmModel object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Registers the source-to-managed mapping in the cache before copying the fields. It reads
     * values through the source's getters, so the source may be either standalone or managed.
     */
    public static PIRealmModel copy(Realm realm, PIRealmModel newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        final PIRealmModel realmObject = realm.createObject(PIRealmModel.class);
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setLocale(newObject.getLocale());
        realmObject.setFactor(newObject.getFactor());
        realmObject.setVersion(newObject.getVersion());
        realmObject.setLat(newObject.getLat());
        realmObject.setLng(newObject.getLng());
        realmObject.setHash(newObject.getHash());
        return realmObject;
    }

    /**
     * Returns null when the depth passes maxDepth or the input is null. Otherwise it copies the
     * row's six values into a plain PIRealmModel that has no Realm behind it.
     */
    public static PIRealmModel createDetachedCopy(PIRealmModel realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmObject> cachedObject = cache.get(realmObject);
        PIRealmModel standaloneObject;
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (PIRealmModel)cachedObject.object;
            }
            standaloneObject = (PIRealmModel)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            // The cache entry is recorded before the fields are copied, and its depth is the one
            // at which the object was first reached.
            standaloneObject = new PIRealmModel();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmObject>(currentDepth, standaloneObject));
        }
        standaloneObject.setLocale(realmObject.getLocale());
        standaloneObject.setFactor(realmObject.getFactor());
        standaloneObject.setVersion(realmObject.getVersion());
        standaloneObject.setLat(realmObject.getLat());
        standaloneObject.setLng(realmObject.getLng());
        standaloneObject.setHash(realmObject.getHash());
        return standaloneObject;
    }

    @Override
    public String toString() {
        // Returns a placeholder for an invalid object instead of reading its row. Otherwise it
        // produces text such as PIRealmModel =
        // [{locale:en},{factor:null},{version:null},{lat:1.5},{lng:0.0},{hash:null}], with null
        // strings printed as null.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("PIRealmModel = [");
        stringBuilder.append("{locale:");
        stringBuilder.append(getLocale() != null ? getLocale() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{factor:");
        stringBuilder.append(getFactor() != null ? getFactor() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{version:");
        stringBuilder.append(getVersion() != null ? getVersion() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lat:");
        stringBuilder.append(getLat());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lng:");
        stringBuilder.append(getLng());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{hash:");
        stringBuilder.append(getHash() != null ? getHash() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * The hash is built from where the row lives, not from its field values, so two proxies for
     * the same row hash alike even when their fields are read at different times. The long row
     * index is folded into an int by XOR of its high and low halves: index 5 gives 5 ^ 0 = 5.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they have the same class, Realm path, table name and row index.
     * Field values are never compared. Because of the getClass test, a standalone PIRealmModel
     * never equals a proxy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PIRealmModelRealmProxy aPIRealmModel = (PIRealmModelRealmProxy)o;

        String realmName = realm.getPath();
        String otherRealmName = aPIRealmModel.realm.getPath();
        // Two null paths count as equal. A null path against a non-null path does not.
        if (realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aPIRealmModel.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aPIRealmModel.row.getIndex()) return false;

        return true;
    }

}
