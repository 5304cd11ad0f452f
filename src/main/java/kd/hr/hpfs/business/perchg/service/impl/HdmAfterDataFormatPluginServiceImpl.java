/*
 * Turns a new record plus an invalidated record of the same entity into one in-place modification
 * when their core fields match. It groups the hisDy objects from the parser results for two entity
 * names, picks one new row and one invalidated row per entity, and compares the listed fields. On
 * a match it reopens the invalidated row, removes the new row from the parser results and from the
 * change records, and marks the reopened row's change entries as MODIFY.
 */
package kd.hr.hpfs.business.perchg.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hpfs.business.perchg.parser.ParserResult;
import kd.hr.hpfs.business.perchg.service.IAfterDataFormatPluginService;
import kd.hr.hpfs.business.perchg.bizentity.PerChgBizInfo;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;

public class HdmAfterDataFormatPluginServiceImpl implements
        IAfterDataFormatPluginService {

    private static final Log LOGGER = LogFactory.getLog(HdmAfterDataFormatPluginServiceImpl.class);


    /**
     * Mutates parserResults and the lists in bizInfo's ids record in place; sourceData,
     * chgActionInfo, chgRuleInfo and paramMap are never read.
     */
    @Override
    public void performParserResult(List<ParserResult> parserResults, PerChgBizInfo bizInfo, Map<String, List<DynamicObject>> sourceData, DynamicObject chgActionInfo, DynamicObject chgRuleInfo,
                                    Map<String, String> paramMap) {
        //按核心项判断新增数据与失效数据是否一致，一致时合并为对原数据的修改
        Map<String, List<String>> coreFields = new HashMap<>();
        //员工任职经历，当前只处理部分信息
        List<String> empJobRelCore = Arrays.asList("job", "joblevel", "jobgrade", "jobseq", "jobscm", "jobclass","jobfamily");
        //个人基本信息-当前居住地
        List<String> baseLocationCore = Collections.singletonList("location");
        // Only these two entity names take part, and their lists are the fields compared below;
        // parser results for other entities are left untouched.
        coreFields.put("hrpi_baselocation", baseLocationCore);
        coreFields.put("hrpi_empjobrel", empJobRelCore);
        Set<String> tableSet = coreFields.keySet();
        Map<String, List<DynamicObject>> map = new HashMap<>(16);
        // Groups each matching result's hisDy by entityName so that one entity's new and
        // invalidated rows are compared together.
        parserResults.forEach(row -> {
            String entityName = (String) row.getParserParam().get("entityName");
            if (tableSet.contains(entityName)) {
                DynamicObject dyn = (DynamicObject) row.getParserParam().get("hisDy");
                map.computeIfAbsent(entityName, key -> new ArrayList<>()).add(dyn);
            }
        });
        map.forEach((entityName, dyns) -> {
            // The new row has boid 0 and businessstatus "1", and the invalidated row has a nonzero
            // boid and businessstatus "2"; findAny takes any one when several match, and the
            // entity is skipped with a warning if either row is missing.
            DynamicObject addDyn = dyns.stream().filter(row -> row.getLong("boid") == 0L
                    && HRStringUtils.equals(row.getString("businessstatus"), "1")).findAny().orElse(null);
            if (addDyn == null) {
                String warnInfo = "HdmAfterDataFormatPluginServiceImpl.coreProcess addDyn is null, entityname:".concat(entityName);
                LOGGER.warn(warnInfo);
                return;
            }
            DynamicObject invalidDyn = dyns.stream().filter(row -> row.getLong("boid") != 0L
                    && HRStringUtils.equals(row.getString("businessstatus"), "2")).findAny().orElse(null);
            if (invalidDyn == null) {
                String warnInfo = "HdmAfterDataFormatPluginServiceImpl.coreProcess invalidDyn is null, entityname:".concat(entityName);
                LOGGER.warn(warnInfo);
                return;
            }
            List<String> core = coreFields.get(entityName);
            if (CollectionUtils.isEmpty(core)) {
                String warnInfo = "HdmAfterDataFormatPluginServiceImpl.coreProcess core is null, entityname:".concat(entityName);
                LOGGER.warn(warnInfo);
                return;
            }
            // Stays true only if every core field is null on both rows or equal by
            // HRObjectUtils.equals; for hrpi_baselocation, location X on both rows merges, while X
            // against null or X against Y keeps both rows.
            boolean unchanged = true;
            for (String field : core) {
                Object add = addDyn.get(field);
                Object invalid = invalidDyn.get(field);
                if (add == null && invalid == null) {
                    continue;
                } else if (add == null || invalid == null) {
                    unchanged = false;
                    break;
                }
                unchanged = HRObjectUtils.equals(add, invalid);
                if (!unchanged) {
                    break;
                }
            }
            if (!unchanged) {
                return;
            }
            // Reopens the invalidated row by setting its status back to "1", setting both end
            // dates to the system maximum date and taking the new row's description.
            invalidDyn.set("businessstatus", "1");
            invalidDyn.set("sysenddate", HRDateTimeUtils.getSysMaxDate());
            invalidDyn.set("enddate", HRDateTimeUtils.getSysMaxDate());
            invalidDyn.set("description", addDyn.get("description"));
            // Drops the new row from parserResults and its change entry by vidAfter, then marks
            // entries whose idAfter is the reopened row's id as MODIFY.
            parserResults.removeIf(row -> HRStringUtils.equals((String) row.getParserParam().get("entityName"), entityName)
                    && ((DynamicObject) row.getParserParam().get("hisDy")).getLong("id") == addDyn.getLong("id"));
            bizInfo.getIdsRecord().get(entityName).removeIf(row -> row.getVidAfter() != null && row.getVidAfter() == addDyn.getLong("id"));
            bizInfo.getIdsRecord().get(entityName).stream().filter(row ->
                    row.getIdAfter() == invalidDyn.getLong("id")).forEach(r -> r.setChgMode(ChgModeEnum.MODIFY.getChgMode()));
        });

    }
}
