/*
 * Stand-in for the HR base platform: null-safe checks; two data objects are equal when they are
 * rows of one entity with one key.
 */
package kd.hr.hbp.common.util;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class HRObjectUtils {
    public static boolean isEmpty(Object o) {
        return o == null || "".equals(o) || o instanceof Collection && ((Collection<?>) o).isEmpty()
            || o instanceof Map && ((Map<?, ?>) o).isEmpty();
    }

    public static boolean equals(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            DynamicObject left = (DynamicObject) a;
            DynamicObject right = (DynamicObject) b;
            return left.getDataEntityType().getName().equals(right.getDataEntityType().getName())
                && Objects.equals(left.get("id"), right.get("id"));
        }
        return Objects.equals(a, b);
    }
}
