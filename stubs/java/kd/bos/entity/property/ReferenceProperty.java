/*
 * Stand-in for the host platform: a reference to a row of another entity. It holds the referenced
 * object or its primary key; an entity with no schema of its own is read as id, number and name.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

public class ReferenceProperty extends FieldProperty {
    private String refEntity;

    public void setRefEntity(String refEntity) {
        this.refEntity = refEntity;
    }

    public DynamicObjectType getRefType() {
        return EntityMetadataCache.getReferencedType(refEntity);
    }

    @Override
    public Object convert(Object value) {
        if (value instanceof DynamicObject || value == null) {
            return value;
        }
        return getRefType().getProperties().get("id") instanceof FieldProperty
            ? ((FieldProperty) getRefType().getProperties().get("id")).convert(value) : value;
    }

    /** The primary key of a stored value (an object or a key). */
    public static Object pkOf(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value;
    }

    @Override
    public boolean isEmptyValue(Object value) {
        Object pk = pkOf(value);
        return super.isEmptyValue(pk) || pk instanceof Number && ((Number) pk).longValue() == 0L;
    }
}
