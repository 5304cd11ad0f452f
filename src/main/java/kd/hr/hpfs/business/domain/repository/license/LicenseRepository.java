/*
 * Static access to hpfs_licensedetail through one shared helper: load or delete all detail rows of
 * a person with a person equality filter, create an empty row, or save rows.
 */
package kd.hr.hpfs.business.domain.repository.license;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员许可明细（hpfs_licensedetail）
 */
public class LicenseRepository {
    /**
     * Created once when the class loads and shared by every method, so all calls go through the
     * same helper instance.
     */
    private static final HRBaseServiceHelper LICENSE_HELPER = new HRBaseServiceHelper("hpfs_licensedetail");

    public static DynamicObject[] queryByPersonId(Long personId) {
        return LICENSE_HELPER.loadDynamicObjectArray(new QFilter("person", "=", personId).toArray());
    }

    public static DynamicObject generateEmptyDynamicObject() {
        return LICENSE_HELPER.generateEmptyDynamicObject();
    }

    public static void update(DynamicObject[] details) {
        LICENSE_HELPER.save(details);
    }

    public static void deleteByPersonId(Long personId) {
        LICENSE_HELPER.deleteByFilter(new QFilter("person", "=", personId).toArray());
    }
}
