/*
 * Stand-in for the host platform: the rows of an entry.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;
    private final transient DynamicObjectType rowType;

    public DynamicObjectCollection() {
        this(null);
    }

    public DynamicObjectCollection(DynamicObjectType rowType) {
        this.rowType = rowType;
    }

    /** Appends an empty row of the entry's row type and returns it. */
    public DynamicObject addNew() {
        if (rowType == null) {
            throw new UnsupportedOperationException("a collection without row type has no new rows");
        }
        DynamicObject row = new DynamicObject(rowType);
        add(row);
        return row;
    }
}
