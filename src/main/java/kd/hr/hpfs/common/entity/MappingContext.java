/*
 * Holds, for one change action, which hrpi entities must be loaded and how each hcf entity's
 * fields map onto them. The builder fills it in order: initContext takes the action's mapping, and
 * intRule replaces it with the rule's mapping when a rule exists. analyseMapping then walks the
 * chosen mapping's entries into the three lookup structures, and build returns the same instance.
 */
package kd.hr.hpfs.common.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 变动操作的字段映射上下文：hcf实体与hrpi实体、字段的对应
 */
public class MappingContext {
    private Long chgActionId;
    private DynamicObject mapping;
    private final Set<String> personEntityNumbers = new HashSet<>();
    private final Map<String, Set<String>> entityNumberMap = new HashMap<>();
    /**
     * Keyed by hcf entity, then hrpi entity, ending in hcf field tag to hrpi field number. Only
     * fields flagged loadpersoninfo_c are included.
     */
    private final Map<String, Map<String, Map<String, String>>> entityNumberFieldMap = new HashMap<>();

    public Long getChgActionId() {
        return chgActionId;
    }

    /**
     * @return 需查询的hrpi实体
     */
    public Set<String> getPersonEntityNumbers() {
        // This getter and the two below return the live collections, so callers can read and
        // change the context's state.
        return personEntityNumbers;
    }

    /**
     * @return hcf实体 -> hrpi实体
     */
    public Map<String, Set<String>> getEntityNumberMap() {
        return entityNumberMap;
    }

    /**
     * @return hcf实体 -> hrpi实体 -> (hcf字段 -> hrpi字段)
     */
    public Map<String, Map<String, Map<String, String>>> getEntityNumberFieldMap() {
        return entityNumberFieldMap;
    }

    public static class MappingContextBuilder {
        private final MappingContext context = new MappingContext();

        public static MappingContextBuilder create() {
            return new MappingContextBuilder();
        }

        /**
         * 变动操作及其字段映射
         */
        public MappingContextBuilder initContext(DynamicObject chgAction) {
            context.chgActionId = chgAction.getLong("id");
            context.mapping = chgAction.getDynamicObject("filemapmanager");
            return this;
        }

        /**
         * 有变动规则时使用规则的字段映射
         */
        public MappingContextBuilder intRule(DynamicObject chgRule) {
            // A null rule keeps the action's mapping. Calling initContext after this method would
            // overwrite the rule's mapping again.
            if (chgRule != null) {
                context.mapping = chgRule.getDynamicObject("filemapmanager");
            }
            return this;
        }

        /**
         * 解析映射中加载人员信息的字段
         */
        public MappingContextBuilder analyseMapping() {
            // With no mapping, or no entry collection, the context stays empty.
            DynamicObjectCollection entries =
                context.mapping == null ? null : context.mapping.getDynamicObjectCollection("entryentity_c");
            if (entries == null) {
                return this;
            }
            for (DynamicObject entry : entries) {
                String hcfEntity = entry.getString("sourceentity_c.id");
                String hrpiEntity = entry.getString("targetentity_c.id");
                // Entries missing either entity id are skipped entirely, including their fields.
                if (hcfEntity == null || hrpiEntity == null) {
                    continue;
                }
                context.personEntityNumbers.add(hrpiEntity);
                // Entries with the same hcf and hrpi pair share one field map, so their fields
                // merge and a repeated tag keeps the last target.
                context.entityNumberMap.computeIfAbsent(hcfEntity, key -> new HashSet<>()).add(hrpiEntity);
                Map<String, String> fieldMap = context.entityNumberFieldMap.computeIfAbsent(hcfEntity, key -> new HashMap<>())
                    .computeIfAbsent(hrpiEntity, key -> new HashMap<>());
                for (DynamicObject field : entry.getDynamicObjectCollection("subentryentity_c")) {
                    if (field.getBoolean("loadpersoninfo_c")) {
                        fieldMap.put(field.getString("sourcefieldtag_c"), field.getString("targetfieldnew_c.number"));
                    }
                }
            }
            return this;
        }

        public MappingContext build() {
            return context;
        }
    }
}
