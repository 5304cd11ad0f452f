/*
 * Reads hpfs_devparamconfig rows through one shared service helper and returns the selected fields
 * for the given filters.
 */
package kd.sdk.hr.hpfs.business.config.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 开发参数配置（hpfs_devparamconfig）
 */
public class DevParamConfigRepository {
    private static final HRBaseServiceHelper DEV_PARAM_HELPER = new HRBaseServiceHelper("hpfs_devparamconfig");

    public static DynamicObject[] listDevParamConfig(String selectFields, QFilter... filters) {
        return DEV_PARAM_HELPER.queryOriginalArray(selectFields, filters);
    }
}
