/*
 * Treats null and the empty string as empty. A blank string or any other object is not empty.
 */
package kd.hr.hpfs.common.utils;

/**
 * 对象判空
 */
public class ObjectUtils {
    public static boolean isEmpty(Object o) {
        return o == null || "".equals(o);
    }
}
