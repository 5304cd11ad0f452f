/*
 * Singleton over hpfs_chgaction that loads full action objects whose id is in the given key array,
 * through a shared helper.
 */
package kd.hr.hpfs.business.domain.repository.perchg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 变动操作（hpfs_chgaction）
 */
public class ChgActionRepository {
    private static final HRBaseServiceHelper CHG_ACTION_HELPER = new HRBaseServiceHelper("hpfs_chgaction");

    /**
     * Eagerly created at class load, so getInstance always returns this one instance.
     */
    private static final ChgActionRepository CHG_ACTION_REPOSITORY = new ChgActionRepository();

    public static ChgActionRepository getInstance() {
        return CHG_ACTION_REPOSITORY;
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        // The whole pks array is the value of a single id "in" filter.
        return CHG_ACTION_HELPER.loadDynamicObjectArray(new QFilter("id", "in", pks).toArray());
    }
}
