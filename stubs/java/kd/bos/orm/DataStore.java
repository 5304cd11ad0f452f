/*
 * Stand-in for the host platform's database: rows kept in memory per entity, keyed by primary key.
 * Saved rows are copied in and read rows copied out, references held as keys. The rows of
 * bos_formmeta and bos_entityobject describe every entity that has a schema.
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProperty;
import kd.bos.entity.property.FieldProperty;

public final class DataStore {
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();

    private DataStore() {
    }

    /** Inserts or replaces the row; a row without key gets a new one (so do its entry rows). */
    public static synchronized void save(DynamicObject row) {
        assignIds(row);
        DynamicObject copy = new DynamicObject(row.getDataEntityType());
        row.copyTo(copy, true);
        table(row.getDataEntityType().getName()).put(copy.get("id"), copy);
    }

    private static void assignIds(DynamicObject row) {
        if (((FieldProperty) row.getDataEntityType().getProperties().get("id")).isEmptyValue(row.get("id"))
            || Long.valueOf(0L).equals(row.get("id"))) {
            row.set("id", ORM.create().genLongId(row.getDataEntityType().getName()));
        }
        row.getDataEntityType().getProperties().values().stream().filter(p -> p instanceof EntryProperty)
            .forEach(p -> ((DynamicObjectCollection) row.get(p.getName())).forEach(DataStore::assignIds));
    }

    /** Copies of all rows of the entity, in the order they were first saved. */
    public static synchronized List<DynamicObject> rows(String entityName) {
        List<DynamicObject> rows = new ArrayList<>();
        table(entityName).values().forEach(row -> rows.add(copy(row)));
        return rows;
    }

    /** A copy of the row with this key, or null. */
    public static synchronized DynamicObject find(String entityName, Object pk) {
        MainEntityType type = EntityMetadataCache.find(entityName);
        if (type == null || pk == null) {
            return null;
        }
        DynamicObject row = table(entityName).get(((FieldProperty) type.getProperties().get("id")).convert(pk));
        return row == null ? null : copy(row);
    }

    public static synchronized void delete(String entityName, Object pk) {
        table(entityName).remove(pk);
    }

    /** Empties the store. */
    public static synchronized void clear() {
        TABLES.clear();
    }

    private static DynamicObject copy(DynamicObject row) {
        DynamicObject copy = new DynamicObject(row.getDataEntityType());
        row.copyTo(copy, true);
        return copy;
    }

    private static Map<Object, DynamicObject> table(String entityName) {
        Map<Object, DynamicObject> table = TABLES.get(entityName);
        if (table == null) {
            table = new LinkedHashMap<>();
            TABLES.put(entityName, table);
            if ("bos_formmeta".equals(entityName) || "bos_entityobject".equals(entityName)) {
                describeEntities(entityName, table);
            }
        }
        return table;
    }

    private static void describeEntities(String entityName, Map<Object, DynamicObject> table) {
        MainEntityType metaType = EntityMetadataCache.getDataEntityType(entityName);
        for (String number : EntityMetadataCache.getEntityNumbers()) {
            MainEntityType type = EntityMetadataCache.getDataEntityType(number);
            DynamicObject row = new DynamicObject(metaType);
            row.set("id", "bos_formmeta".equals(entityName) ? type.getFormId() : number);
            row.set("number", number);
            row.set("name", type.getDisplayName());
            table.put(row.get("id"), row);
        }
    }
}
