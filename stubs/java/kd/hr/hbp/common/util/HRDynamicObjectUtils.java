/*
 * Stand-in for the HR base platform: copies the values of every property two objects share.
 */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDynamicObjectUtils {
    public static void copy(DynamicObject source, DynamicObject target) {
        source.copyTo(target);
    }
}
