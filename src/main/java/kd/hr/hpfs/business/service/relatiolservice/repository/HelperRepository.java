/*
 * Static query helpers over person-role, reporting-line and employee position-organisation
 * relation entities. Each public method builds its own key filter and appends the shared status,
 * current-version and data-status filters, so only rows with businessstatus 1 and iscurrentversion
 * 1 come back. Methods using queryOriginalArray return only the named fields, while those using
 * loadDynamicObjectArray take no field list. getBaseDataMap turns its rows into an id-keyed map.
 */
package kd.hr.hpfs.business.service.relatiolservice.repository;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hspm.common.utils.QFilterUtil;

/**
 * 助手相关数据访问层
 *
 */
public class HelperRepository {

    /**
     * Reads hrpi_empposorgrel, and getMainFile is its only user here.
     */
    private static final HRBaseServiceHelper HRPI_EMPPOSORGREL = new HRBaseServiceHelper("hrpi_empposorgrel");

    private static final HRBaseServiceHelper HRPI_PERSONROLEREL = new HRBaseServiceHelper("hrpi_personrolerel");

    private static final HRBaseServiceHelper HRPI_EMPSUPREL = new HRBaseServiceHelper("hrpi_empsuprel");

    /**
     * 查询角色信息
     *
     * @param roleIds 角色主键
     * @return 角色人员关系对象
     */
    public static DynamicObject[] getPersonByRole(List<Long> roleIds) {
        QFilter roleFilter = new QFilter("role.id", QCP.in, roleIds);

        // Returns only person.id, role.id and id, for rows whose role is in roleIds and that pass
        // the three shared status filters.
        return HRPI_PERSONROLEREL.queryOriginalArray("person.id,role.id,id", new QFilter[] { roleFilter, effectFilter(),
            currentFilter(), QFilterUtil.getDataStatusFilter() });
    }

    /**
     * 查询汇报关系信息
     *
     * @param personId 人员id
     * @return 汇报关系对象
     */
    public static DynamicObject[] getSuperiorByPersonIds(List<Long> personId) {
        QFilter perFilter = new QFilter("person", "in", personId);
        return HRPI_EMPSUPREL.loadDynamicObjectArray(new QFilter[] { perFilter, effectFilter(), currentFilter(),
            QFilterUtil.getDataStatusFilter() });
    }

    /**
     * 根据自定义过滤条件查询汇报关系信息
     *
     * @param customerQFilter 过滤条件
     * @return 实体对象数组
     */
    public static DynamicObject[] getEffectSuperiorByCustomerQFilter(QFilter customerQFilter) {
        return HRPI_EMPSUPREL.loadDynamicObjectArray(new QFilter[] { customerQFilter, effectFilter(), currentFilter(),
            QFilterUtil.getDataStatusFilter() });
    }

    /**
     * 查询汇报关系信息
     *
     * @param field 根据指定字段 person 本人 or superior上级
     * @param personId 人员id
     * @return 汇报关系对象
     */
    public static DynamicObject[] getSuperiorByPersonId(String field, Long personId) {

        // The field parameter names the column compared with personId. Per the parameter doc,
        // passing "person" finds a person's own lines, while "superior" finds the lines where that
        // person is the superior.
        QFilter supFilter = new QFilter(field, "=", personId);

        return HRPI_EMPSUPREL.queryOriginalArray("id,person.id,superior.id,superiorrole.id", new QFilter[] { supFilter,
            effectFilter(), currentFilter(), QFilterUtil.getDataStatusFilter() });

    }

    /**
     * 查询工作经历信息
     *
     * @param personIds 人员id
     * @return 工作经历对象
     */
    public static DynamicObject[] getMainFile(List<Long> personIds) {
        // Keeps only rows flagged isprimary = 1, in addition to the person match.
        QFilter primaryStatusQf = new QFilter("isprimary", "=", "1");
        QFilter empQf = new QFilter("person.id", QCP.in, personIds);

        return HRPI_EMPPOSORGREL.queryOriginalArray(
            "person.id,employee.id,cmpemp.id,depemp.id,adminorg.id,position.id,stdposition.id,darkposition.id",
            new QFilter[] { empQf, primaryStatusQf, effectFilter(), currentFilter(),
                QFilterUtil.getDataStatusFilter() });
    }

    /**
     * 查询基础资料数据
     *
     * @param postIds 数据id
     * @param entityName 实体信息
     * @return 实体数据
     */
    public static Map<Long, DynamicObject> getBaseDataMap(List<Long> postIds, String entityName) {
        HRBaseServiceHelper postHelper = new HRBaseServiceHelper(entityName);
        QFilter qFilter = new QFilter("id", QCP.in, postIds);
        // Selects only id and workrole, so entityName must name an entity that has a workrole
        // field.
        DynamicObject[] dynamicObjects = postHelper.queryOriginalArray("id,workrole", new QFilter[]{qFilter});
        return buildDataMap(dynamicObjects);
    }

    /* 将所有数据转换为map */
    private static Map<Long, DynamicObject> buildDataMap(DynamicObject[] employeeDys) {
        // A null or empty array yields a new empty HashMap sized 16. Otherwise rows are keyed by
        // id, and when two rows share an id the merge function keeps the first, so [id 5 row A, id
        // 5 row B] maps 5 to A.
        if (employeeDys != null && employeeDys.length > 0) {
            return Arrays.stream(employeeDys).collect(
                    Collectors.toMap(appDy -> appDy.getLong("id"), appDy -> appDy, (v1, v2) -> v1));
        }

        return new HashMap<>(16);
    }

    /**
     * 根据部门id查询生效数据
     *
     * @param service 服务
     * @param depId 部门id
     * @return 实体对象
     */
    public static DynamicObject[] getEffectDys(HRBaseServiceHelper service,long depId) {

        // Filters on depemp, so the entity behind service must have that field.
        QFilter depFilter = new QFilter("depemp", "=", depId);

        return service.loadDynamicObjectArray(new QFilter[] { depFilter, effectFilter(), currentFilter(),
            QFilterUtil.getDataStatusFilter() });
    }

    /**
     * Used by every query here, so only rows whose businessstatus equals 1 pass.
     */
    static private QFilter effectFilter() {
        return new QFilter("businessstatus", "=", "1");
    }

    /**
     * Paired with effectFilter in every query, so only rows flagged as the current version are
     * returned.
     */
    static private QFilter currentFilter() {
        return new QFilter("iscurrentversion", "=", "1");
    }

}
