/*
 * Stand-in for the sibling module hrpi: reads blacklist records (hpfs_blacklist).
 */
package kd.hrmp.hrpi.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRPIBlackListRepository {
    private static final HRPIBlackListRepository INSTANCE = new HRPIBlackListRepository();
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hpfs_blacklist");

    public static HRPIBlackListRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] queryByFilter(String selectFields, QFilter[] filters) {
        return helper.queryOriginalArray(selectFields, filters);
    }
}
