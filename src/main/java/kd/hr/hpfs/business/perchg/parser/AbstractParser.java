/*
 * Base for per-entity parsers in a person change. init stores the change info, target entity,
 * mode, flow type, bill rows, existing rows, all source data and mapping. parse then takes records
 * from a subclass hook and wraps each in a ParserResult callback, and nothing is written until a
 * callback runs. Add callbacks save records, marking them effective first for ADD_NEW_AND_EFFECT.
 * Effect and discard callbacks find the pending rows listed in bizInfo's id records and either
 * mark them effective or delete them.
 */
package kd.hr.hpfs.business.perchg.parser;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hpfs.business.perchg.bizentity.PerChgBizInfo;
import kd.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;
import kd.hr.hpfs.common.perchg.PerChgBoType;
import kd.hr.hpfs.common.perchg.PerChgBizOperateType;

/**
 * 解析器：把一次变动中一个历史实体的单据数据解析为历史记录
 */
public abstract class AbstractParser {
    /**
     * Supplies the new and old ids for setPersonModelVal and the id records that scheduleResult
     * reads at execute time.
     */
    protected PerChgBizInfo bizInfo;
    /**
     * 历史实体及其服务
     */
    protected String hisEntityName;
    /**
     * Built in init from hisEntityName. In this class only scheduleResult uses it, to load, save
     * or delete rows.
     */
    protected HRBaseServiceHelper hisHelper;
    /**
     * 变动模式："0"新增，"1"修改，"2"失效
     */
    protected String chgMode;
    protected String flowType;
    /**
     * 该实体的单据行
     */
    protected List<DynamicObject> sourceBillTrueData;
    /**
     * 该实体的现有记录
     */
    protected List<DynamicObject> originData;
    /**
     * 全部源数据，按实体标识
     */
    protected Map<String, List<DynamicObject>> source;
    /**
     * 字段映射（hpfs_filemapmanager）
     */
    protected DynamicObject fileMapping;

    /**
     * 设置一次变动中该历史实体的解析数据
     */
    public void init(PerChgBizInfo bizInfo, String hisEntityName, String chgMode, String flowType,
        List<DynamicObject> sourceBillTrueData, List<DynamicObject> originData, Map<String, List<DynamicObject>> source,
        DynamicObject fileMapping) {
        // Must run before parse, since every hook and helper reads these fields. Each call
        // replaces all of them and builds a new helper.
        this.bizInfo = bizInfo;
        this.hisEntityName = hisEntityName;
        this.hisHelper = new HRBaseServiceHelper(hisEntityName);
        this.chgMode = chgMode;
        this.flowType = flowType;
        this.sourceBillTrueData = sourceBillTrueData;
        this.originData = originData;
        this.source = source;
        this.fileMapping = fileMapping;
    }

    /**
     * 按操作类型解析，每条生成的记录一个解析结果，执行时保存该记录
     */
    public List<ParserResult> parse(PerChgBizOperateType operateType) {
        List<ParserResult> results = new ArrayList<>();
        switch (operateType) {
            // Lists come out in EnumMap key order, which is the PerChgBoType declaration order.
            // Every record becomes one save result with effect false.
            case ADD_NEW:
                doAddNewParser().values().forEach(list -> list.forEach(dy -> results.add(saveResult(dy, false))));
                break;
            // effect true makes the callback set datastatus "1" before saving.
            case ADD_NEW_AND_EFFECT:
                doAddNewAndEffectParser().values().forEach(list -> list.forEach(dy -> results.add(saveResult(dy, true))));
                break;
            // Only the hook's MODIFY value is used, and exactly one result is added even when that
            // value is null.
            case EFFECT:
                results.add(scheduleResult(doEffectParser().get(PerChgBoType.MODIFY), true));
                break;
            case DISCARD_SCHEDULE:
                results.add(scheduleResult(doDiscardScheduleParser().get(PerChgBoType.MODIFY), false));
                break;
            // A plain list, saved without changing datastatus.
            case UPDATE_SCHEDULE:
                doUpdateScheduleParser().forEach(dy -> results.add(saveResult(dy, false)));
                break;
            // Any other operation type returns an empty list.
            default:
                break;
        }
        return results;
    }

    private ParserResult saveResult(DynamicObject dy, boolean effect) {
        ParserResult result = new ParserResult();
        // The entity name comes from the record's own type, not hisEntityName, so a hook may
        // return records of other entities. The callback captures the record, so edits made
        // between parse and execute are what get saved.
        result.getParserParam().put("entityName", dy.getDataEntityType().getName());
        result.getParserParam().put("hisDy", dy);
        result.setCallBack(() -> {
            // The property check skips entities without a datastatus field instead of setting an
            // unknown property.
            if (effect && dy.getDataEntityType().getProperties().containsKey("datastatus")) {
                dy.set("datastatus", "1");
            }
            // A new helper for the record's entity is built on each execution.
            new HRBaseServiceHelper(dy.getDataEntityType().getName()).save(new DynamicObject[] {dy});
        });
        return result;
    }

    /**
     * 生效或废弃本次变动登记的、仍未生效（datastatus "0"）的记录
     */
    private ParserResult scheduleResult(Long eventId, boolean effect) {
        ParserResult result = new ParserResult();
        result.getParserParam().put("entityName", hisEntityName);
        // eventId is stored only as a result parameter and is not read by the callback.
        if (eventId != null) {
            result.getParserParam().put("eventId", eventId);
        }
        result.setCallBack(() -> {
            // Id records are read when the callback runs, not at parse time, so entries added to
            // bizInfo after parse are included.
            List<ChgRecordEntryDto> records =
                bizInfo.getIdsRecord() == null ? null : bizInfo.getIdsRecord().get(hisEntityName);
            // No id records, or none for this entity, makes the callback do nothing.
            if (records == null || records.isEmpty()) {
                return;
            }
            List<Long> ids = new ArrayList<>();
            // Only idAfter is used. For example, entries with idAfter 9001 and 9002 give the
            // filter id in [9001, 9002] with datastatus "0".
            records.forEach(record -> ids.add(record.getIdAfter()));
            QFilter[] filters = {new QFilter("id", "in", ids), new QFilter("datastatus", "=", "0")};
            if (!effect) {
                // Discard deletes only rows still pending. Rows already at datastatus "1" are left
                // in place.
                hisHelper.deleteByFilter(filters);
                return;
            }
            // Effect loads the pending rows, marks each "1" and saves them all in one call.
            DynamicObject[] rows = hisHelper.loadDynamicObjectArray(filters);
            for (DynamicObject row : rows) {
                row.set("datastatus", "1");
            }
            hisHelper.save(rows);
        });
        return result;
    }

    /**
     * Hooks group records by PerChgBoType. parse uses every group for adds and only the MODIFY
     * value for effect and discard.
     */
    protected abstract EnumMap<PerChgBoType, List<DynamicObject>> doAddNewParser();

    protected abstract EnumMap<PerChgBoType, List<DynamicObject>> doAddNewAndEffectParser();

    protected abstract EnumMap<PerChgBoType, Long> doEffectParser();

    protected abstract EnumMap<PerChgBoType, Long> doDiscardScheduleParser();

    protected abstract List<DynamicObject> doUpdateScheduleParser();

    /**
     * 字段映射中目标实体为该历史实体的映射行
     */
    protected DynamicObjectCollection getFieldEntry() {
        // A new collection on every call. A null mapping gives an empty one, and the sub-rows of
        // all entries whose targetentity.id equals hisEntityName are concatenated.
        DynamicObjectCollection fieldEntry = new DynamicObjectCollection();
        if (fileMapping != null) {
            fileMapping.getDynamicObjectCollection("entryentity").stream()
                .filter(entry -> Objects.equals(hisEntityName, entry.getString("targetentity.id")))
                .forEach(entry -> fieldEntry.addAll(entry.getDynamicObjectCollection("subentryentity")));
        }
        return fieldEntry;
    }

    /**
     * 实体有该字段且id有效时写入关联
     */
    protected void setModelVal(DynamicObject his, String field, Long id) {
        // A missing property, a null id or a zero id leaves any existing value unchanged. For
        // example, a null cmpemp id writes nothing.
        if (his.getDataEntityType().getProperties().containsKey(field) && id != null && id != 0L) {
            his.set(field, id);
        }
    }

    /**
     * 人员、雇员、企业任职、部门任职：优先本次新建的id，否则原id
     */
    protected void setPersonModelVal(DynamicObject his) {
        // With no new ids set, as in the sample host, the old ids are written: person 1001,
        // employee 2001 and depemp 2201.
        setModelVal(his, "person", newOrOld(bizInfo.getNewPersonId(), bizInfo.getOldPersonId()));
        setModelVal(his, "employee", newOrOld(bizInfo.getNewEmployeeId(), bizInfo.getOldEmployeeId()));
        setModelVal(his, "cmpemp", newOrOld(bizInfo.getNewComempId(), bizInfo.getOldComempId()));
        setModelVal(his, "depemp", newOrOld(bizInfo.getNewDepempId(), bizInfo.getOldDepempId()));
    }

    private static Long newOrOld(Long newId, Long oldId) {
        // A null or zero new id falls back to the old id, even when the old id is null too.
        return newId != null && newId != 0L ? newId : oldId;
    }

    /**
     * 单据行的id，即历史记录 bo 所指的单据行
     */
    protected Long getSourceIdVal(DynamicObject sourceRow) {
        // Returns the row's own id via getLong("id").
        return sourceRow.getLong("id");
    }
}
