/*
 * Resolves an entity to the entity it extends. It reads the inherit path from the metadata service
 * and looks up the first listed form in bos_formmeta.
 */
package kd.hr.hpfs.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 元数据工具
 */
public class MetaUtils {
    /**
     * 扩展实体返回其所扩展的实体标识（继承路径的第一个表单），否则返回自身
     */
    public static String getSourceEntityNum(String entityNumber) {
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        String inheritPath = entityType.getInheritPath();
        if (HRStringUtils.isEmpty(inheritPath)) {
            return entityNumber;
        }
        // Only the first comma-separated id is used. If that form is not found, the input number
        // is returned.
        DynamicObject parent = new HRBaseServiceHelper("bos_formmeta").queryOne(inheritPath.split(",")[0]);
        return parent == null ? entityNumber : parent.getString("number");
    }
}
