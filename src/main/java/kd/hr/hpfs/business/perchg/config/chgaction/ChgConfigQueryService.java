/*
 * Loads the enabled change rules for a list of change-action ids and returns them keyed by action
 * id. It also puts the result into the "hpfs" application cache: getChgRule stores each rule
 * serialized as a string under "hpfs_chgrule". getChgActionByrule expects a map shaped like
 * getChgRule's result, takes each rule's chgaction object, and stores that map under
 * "hpfs_chgaction".
 */
package kd.hr.hpfs.business.perchg.config.chgaction;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;

/**
 * @Description 变动配置查询服务类
 * <p>
 * 统一管理变动相关配置的查询逻辑
 * </p>
 *
 */
@Deprecated
public class ChgConfigQueryService {
	/**
	 * Eagerly created shared instance returned by getInstance.
	 */
	private static ChgConfigQueryService chgConfigQueryService = new ChgConfigQueryService();

	public static ChgConfigQueryService getInstance() {
		return chgConfigQueryService;
	}

	/**
	 * 获取启用的规则
	 *
	 */
	public Map<Long, DynamicObject> getChgRule(List<Long> actionIdList) {
		Map<Long, DynamicObject> result = getRuleFromDB(actionIdList);
		// Cache keys are action ids turned into strings; for example, 123L becomes "123".
		Map<String, Object> dataMap = new HashMap<>(result.size());
		for (Map.Entry<Long, DynamicObject> dyEntry : result.entrySet()) {
			DynamicObject dy = dyEntry.getValue();
			// Each rule is serialized on its own together with its own type, so each cached value
			// can be read back independently.
			String serialize = DynamicObjectSerializeUtil.serialize(new Object[] { dy }, dy.getDynamicObjectType());
			dataMap.put(String.valueOf(dyEntry.getKey()), serialize);
		}

		// The stored map holds only the rules found for this call's actionIdList.
		HRAppCache.get("hpfs").put("hpfs_chgrule", dataMap);
		return result;
	}

	private Map<Long, DynamicObject> getRuleFromDB(List<Long> actionIdList) {
		HRBaseServiceHelper chgRuleHelper = new HRBaseServiceHelper("hpfs_chgrule");
		DynamicObject[] allDys = chgRuleHelper
				.loadDynamicObjectArray(new QFilter[] { new QFilter("chgaction", "in", actionIdList),
						new QFilter("enable", "=", "1") });
		// Collectors.toMap throws IllegalStateException if two enabled rules share one action id,
		// so at most one enabled rule per action is expected. A rule without a chgaction reference
		// throws NullPointerException here.
		return Arrays.stream(allDys)
				.collect(Collectors.toMap(dy -> dy.getDynamicObject("chgaction").getLong("id"), dy -> dy));
	}

	/**
	 * 缓存变动类型
	 * 
	 * @param chgRuleCache
	 * @return
	 */
	public Map<Long, DynamicObject> getChgActionByrule(Map<Long, DynamicObject> chgRuleCache) {
		Map<Long, DynamicObject> chgActionCache = Maps.newHashMapWithExpectedSize(chgRuleCache.size());
		for (Map.Entry<Long, DynamicObject> chgRuleEntry : chgRuleCache.entrySet()) {
			DynamicObject chgRuleDy = chgRuleEntry.getValue();
			DynamicObject chgActionDy = chgRuleDy.getDynamicObject("chgaction");
			// Keeps the key of the input map, so a map from getChgRule gives action id to action
			// object. Unlike getChgRule, these objects are cached directly rather than serialized.
			chgActionCache.put(chgRuleEntry.getKey(), chgActionDy);
		}

		HRAppCache.get("hpfs").put("hpfs_chgaction", chgActionCache);
		return chgActionCache;
	}

}
