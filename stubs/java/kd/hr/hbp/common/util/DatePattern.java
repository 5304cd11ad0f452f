/*
 * Stand-in for the HR base platform: date patterns.
 */
package kd.hr.hbp.common.util;

public interface DatePattern {
    String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
}
