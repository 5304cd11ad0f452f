/*
 * Stand-in for the host platform: a data object of an entity type. Values are read and written by
 * property name; a name the type does not declare throws. "a.b" reads through the reference a
 * (null past an empty reference), "a_id" reads or writes the primary key of reference a. A
 * reference holds the referenced object or its key; a key is looked up in the store when read.
 */
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProperty;
import kd.bos.entity.property.FieldProperty;
import kd.bos.entity.property.ReferenceProperty;
import kd.bos.entity.property.TextProperty;
import kd.bos.orm.DataStore;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        type.getProperties().values().stream().filter(p -> p instanceof EntryProperty || p instanceof TextProperty)
            .forEach(p -> values.put(p.getName(), ((FieldProperty) p).convert(null)));
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object get(String name) {
        IDataEntityProperty property = type.getProperties().get(name);
        if (property instanceof ReferenceProperty) {
            return resolve((ReferenceProperty) property);
        }
        if (property != null) {
            return values.get(name);
        }
        ReferenceProperty ref = idForm(name);
        if (ref != null) {
            return ReferenceProperty.pkOf(values.get(ref.getName()));
        }
        int dot = name.indexOf('.');
        if (dot > 0 && type.getProperties().get(name.substring(0, dot)) instanceof ReferenceProperty) {
            String rest = name.substring(dot + 1);
            if ("id".equals(rest)) {
                return ReferenceProperty.pkOf(values.get(name.substring(0, dot)));
            }
            DynamicObject referenced = getDynamicObject(name.substring(0, dot));
            return referenced == null ? null : referenced.get(rest);
        }
        throw new IllegalArgumentException(type.getName() + " has no property " + name);
    }

    public void set(String name, Object value) {
        IDataEntityProperty property = type.getProperties().get(name);
        if (property == null && idForm(name) != null) {
            property = idForm(name);
        }
        if (property == null) {
            throw new IllegalArgumentException(type.getName() + " has no property " + name);
        }
        values.put(property.getName(), ((FieldProperty) property).convert(value));
    }

    private ReferenceProperty idForm(String name) {
        if (!name.endsWith("_id")) {
            return null;
        }
        IDataEntityProperty property = type.getProperties().get(name.substring(0, name.length() - 3));
        return property instanceof ReferenceProperty ? (ReferenceProperty) property : null;
    }

    private DynamicObject resolve(ReferenceProperty property) {
        Object value = values.get(property.getName());
        if (value == null || value instanceof DynamicObject || property.isEmptyValue(value)) {
            return (DynamicObject) (value instanceof DynamicObject ? value : null);
        }
        DynamicObject referenced = DataStore.find(property.getRefType().getName(), value);
        if (referenced == null) {
            referenced = new DynamicObject(property.getRefType());
            referenced.set("id", value);
        }
        values.put(property.getName(), referenced);
        return referenced;
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value instanceof DynamicObject ? getString(name + ".id") : value.toString();
    }

    public long getLong(String name) {
        Object value = ReferenceProperty.pkOf(get(name));
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        return value == null || value.toString().isEmpty() ? 0L
            : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value
            : value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    /** The rows of an entry, or null when the type declares no such entry. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return type.getProperties().get(name) instanceof EntryProperty ? (DynamicObjectCollection) values.get(name) : null;
    }

    public LocaleString getLocaleString(String name) {
        Object value = get(name);
        return value == null || value instanceof LocaleString ? (LocaleString) value : new LocaleString(value.toString());
    }

    /**
     * Copies every value of a property that the target's type declares too; entries row by row,
     * references as their key when keysOnly is set, else as they are held.
     */
    public void copyTo(DynamicObject target, boolean keysOnly) {
        for (IDataEntityProperty property : type.getProperties().values()) {
            IDataEntityProperty targetProperty = target.type.getProperties().get(property.getName());
            if (targetProperty == null || targetProperty.getClass() != property.getClass()) {
                continue;
            }
            Object value = values.get(property.getName());
            if (property instanceof EntryProperty) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(property.getName());
                rows.clear();
                ((DynamicObjectCollection) value).forEach(row -> row.copyTo(rows.addNew(), keysOnly));
            } else {
                target.values.put(property.getName(), keysOnly ? ReferenceProperty.pkOf(value) : value);
            }
        }
    }

    public void copyTo(DynamicObject target) {
        copyTo(target, false);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
