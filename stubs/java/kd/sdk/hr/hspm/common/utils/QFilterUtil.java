/*
 * Stand-in for the sibling module hspm: the shared filter on data in effect (datastatus "1").
 */
package kd.sdk.hr.hspm.common.utils;

import kd.bos.orm.query.QFilter;

public class QFilterUtil {
    public static QFilter getDataStatusFilter() {
        return new QFilter("datastatus", "=", "1");
    }
}
