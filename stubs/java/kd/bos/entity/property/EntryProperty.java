/*
 * Stand-in for the host platform: an entry, a collection of rows of its own row type.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryProperty extends FieldProperty {
    private DynamicObjectType rowType;

    public void setRowType(DynamicObjectType rowType) {
        this.rowType = rowType;
    }

    public DynamicObjectType getRowType() {
        return rowType;
    }

    @Override
    public Object convert(Object value) {
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        if (value instanceof Iterable) {
            ((Iterable<?>) value).forEach(row -> ((DynamicObject) row).copyTo(rows.addNew()));
        }
        return rows;
    }
}
