/*
 * Stand-in for the sibling module hrpi: reads base-data values.
 */
package kd.hrmp.hrpi.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRPIDynamicObjectUtil {
    /** The key of the referenced base data (or the plain key value); null for none. */
    public static Long getBasicDataValue(DynamicObject dy, String field) {
        if (dy == null) {
            return null;
        }
        Object value = dy.get(field);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).get("id");
        }
        return value == null ? null : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
    }

    public static boolean booleanValueIsTrue(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
