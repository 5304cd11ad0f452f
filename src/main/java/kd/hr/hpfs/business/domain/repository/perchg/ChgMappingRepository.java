/*
 * Exposes one shared repository that passes every query, load and empty-object request straight to
 * a single HRBaseServiceHelper bound to the "hpfs_filemapmanager" entity. It keeps no state beyond
 * that helper and the singleton, and each method returns the helper's result unchanged.
 */
package kd.hr.hpfs.business.domain.repository.perchg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 变动规则映射关系
 *
 */
public class ChgMappingRepository {

	/**
	 * Built once when the class loads and reused by every call made through getInstance.
	 */
	private static final HRBaseServiceHelper FILE_MANAGER_HELPER = new HRBaseServiceHelper("hpfs_filemapmanager");

	private static final ChgMappingRepository CHG_MAPPING_REPOSITORY = new ChgMappingRepository();

	public static ChgMappingRepository getInstance() {
		return CHG_MAPPING_REPOSITORY;
	}

	/**
	 * 查询数据
	 * @param selectFields 查询选择字段
	 * @param qFilters     条件
	 * @return DynamicObject[]
	 */
	public DynamicObject[] query(String selectFields, QFilter[] qFilters) {
		return FILE_MANAGER_HELPER.query(selectFields, qFilters);
	}

	/**
	 * 加载动态属性集合
	 * @param qFilters 条件
	 * @return DynamicObject[]
	 */
	public DynamicObject[] loadDynamicObjectArray(QFilter[] qFilters) {
		return FILE_MANAGER_HELPER.loadDynamicObjectArray(qFilters);
	}

	/**
	 * 查询数据
	 * @param selectFields 查询选择字段
	 * @param qFilters     条件
	 * @return DynamicObject[]
	 */
	public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] qFilters) {
		return FILE_MANAGER_HELPER.queryOriginalArray(selectFields, qFilters);
	}

	/**
	 * 加载空对象
	 * @return DynamicObject
	 */
	public DynamicObject generateEmptyDynamicObject() {
		return FILE_MANAGER_HELPER.generateEmptyDynamicObject();
	}
}
