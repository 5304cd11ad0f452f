/*
 * Static query helpers over HRBaseServiceHelper. queryByIds turns an id collection into one "in"
 * filter and delegates to queryDynamicObjects, which returns queryOriginalArray's result for the
 * named entity.
 */
package kd.hr.hpfs.business.domain.repository;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 通用查询
 */
public class RepositoryUtils {
    public static DynamicObject[] queryByIds(String entityName, String selectFields, Collection<Long> ids) {
        return queryDynamicObjects(entityName, selectFields, new QFilter("id", "in", ids));
    }

    /**
     * @param selectFields 查询字段，为空时查询整个对象
     */
    public static DynamicObject[] queryDynamicObjects(String entityName, String selectFields, QFilter... filters) {
        // A new helper is created on every call, so nothing is cached between queries.
        return new HRBaseServiceHelper(entityName).queryOriginalArray(selectFields, filters);
    }
}
