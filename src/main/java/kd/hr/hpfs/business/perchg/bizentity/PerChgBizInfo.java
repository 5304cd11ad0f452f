/*
 * Carries the state of one change item between execution steps: bill identifiers, old and new ids
 * for the hrpi_person, hrpi_employee, hrpi_cmpemp and hrpi_depemp records, the change rule, and
 * several caches filled while the change runs. Most members are plain accessors, but the
 * collection members treat null differently. setIdsRecord, setPerEduExpIds and setLogEntryMap
 * create their map on first add. getEntityName2ErrorIfVerificationFail and getTacticFlowTypeMap
 * create an empty one and keep it. getLogEntryMap returns a fresh empty map without storing it.
 * Java serialization of an instance also covers chgRule, the Object values in customParams and
 * valueMap, and the DTO and attachment lists, so these must be serializable too.
 */
package kd.hr.hpfs.business.perchg.bizentity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hpfs.business.perchg.executor.model.ChgLogEntryDto;
import kd.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;
import kd.sdk.annotation.SdkDeprecated;

/**
 * @Description 异动处理执行类参数实体
 *
 */
@SdkDeprecated
@Deprecated
public class PerChgBizInfo implements Serializable{
    /**
     * Changing this value makes instances serialized under the old value unreadable.
     */
    private static final long serialVersionUID = -5718539924376737623L;
    private Long billId;
    private String billNo;
    private String billSource;
    private String eventEntity;
    private Long eventId;//操作
    private Long oldPersonId;
    private Long newPersonId;
    private Long oldEmployeeId;
    private Long newEmployeeId;
    private Long oldComempId;
    private Long newComempId;
    private Long oldDepempId;
    private Long newDepempId;
    private Long actionId;//变动类型
    private Long chgEventId;
    /**
     * ruleId and chgRule are set separately, and nothing here keeps them in step.
     */
    private Long ruleId;// 异动规则Id
    private DynamicObject chgRule; // 异动规则
    private Long oldErfileId;
    private Long newErfileId;
    private Long chgrecordId;
    private Long newEmpEntRel;
    private Long newEmpPosOrgRel;
    private Long newPerNonTSProp;
    private Long newAppointremoverel;
    /**
     * Filled only through setPerEduExpIds and stays null until its first call.
     */
    private Map<Long, Long> perEduExpIds; //同步教育经历使用，储存原始ID和新数据ID对应关系
    private Date bsed;
    /**
     * Entity name to change-record entries, in the order they were added; the same entry may
     * appear more than once.
     */
    private Map<String, List<ChgRecordEntryDto>> idsRecord;

    // 人员信息校验失败时异常数据生成的实体名称集合
    private Set<String> entityName2ErrorIfVerificationFail;

    // 执行策略缓存
    private Map<Long, String> tacticFlowTypeMap; // 存放执行时策略改变后流程型变更的Map，key：策略main id，value:流程类型

    /**
     * Entity name, then entry id, to log entry; adding the same id again replaces the earlier
     * entry.
     */
    private Map<String,Map<Long,ChgLogEntryDto>> logEntryMap;// 变动记录日志缓存数据结构

    private Map<String, List<Long>> dataRow;//单据数据行id

    private Map<String, List<PerChgAttachment>> attachmentData;// 存放单据附件数据

    /**
     * customParams and valueMap hold whatever callers assign, with no default, and stay null until
     * set.
     */
    private Map<String, Object> customParams;

    private Map<String, Object> valueMap;

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public Long getChgrecordId() {
        return chgrecordId;
    }

    public void setChgrecordId(Long chgrecordId) {
        this.chgrecordId = chgrecordId;
    }

    public Long getRuleId() {
        return ruleId;
    }

    public void setRuleId(Long ruleId) {
        this.ruleId = ruleId;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBillSource() {
        return billSource;
    }

    public void setBillSource(String billSource) {
        this.billSource = billSource;
    }

    public String getEventEntity() {
        return eventEntity;
    }

    public void setEventEntity(String eventEntity) {
        this.eventEntity = eventEntity;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public Long getOldPersonId() {
        return oldPersonId;
    }

    public void setOldPersonId(Long oldPersonId) {
        this.oldPersonId = oldPersonId;
    }

    public Long getOldEmployeeId() {
        return oldEmployeeId;
    }

    public void setOldEmployeeId(Long oldEmployeeId) {
        this.oldEmployeeId = oldEmployeeId;
    }

    public Long getOldDepempId() {
        return oldDepempId;
    }

    public void setOldDepempId(Long oldDepempId) {
        this.oldDepempId = oldDepempId;
    }

    public Map<String, List<Long>> getDataRow() {
        return dataRow;
    }

    public void setDataRow(Map<String, List<Long>> dataRow) {
        this.dataRow = dataRow;
    }

    public Long getOldComempId() {
        return oldComempId;
    }

    public void setOldComempId(Long oldComempId) {
        this.oldComempId = oldComempId;
    }

    public Long getNewPersonId() {
        return newPersonId;
    }

    public void setNewPersonId(Long newPersonId) {
        this.newPersonId = newPersonId;
    }

    public Long getNewEmployeeId() {
        return newEmployeeId;
    }

    public void setNewEmployeeId(Long newEmployeeId) {
        this.newEmployeeId = newEmployeeId;
    }

    public Long getNewComempId() {
        return newComempId;
    }

    public void setNewComempId(Long newComempId) {
        this.newComempId = newComempId;
    }

    public Long getNewDepempId() {
        return newDepempId;
    }

    public void setNewDepempId(Long newDepempId) {
        this.newDepempId = newDepempId;
    }

    public Map<String, List<PerChgAttachment>> getAttachmentData() {
        return attachmentData;
    }

    public void setAttachmentData(Map<String, List<PerChgAttachment>> attachmentData) {
        this.attachmentData = attachmentData;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public Long getActionId() {
        return actionId;
    }

    public void setActionId(Long actionId) {
        this.actionId = actionId;
    }

    public Long getOldErfileId() {
        return oldErfileId;
    }

    public void setOldErfileId(Long oldErfileId) {
        this.oldErfileId = oldErfileId;
    }

    public Long getNewErfileId() {
        return newErfileId;
    }

    public void setNewErfileId(Long newErfileId) {
        this.newErfileId = newErfileId;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public Map<String, List<ChgRecordEntryDto>> getIdsRecord() {
        return idsRecord;
    }

    public Long getNewEmpEntRel() {
        return newEmpEntRel;
    }

    public void setNewEmpEntRel(Long newEmpEntRel) {
        this.newEmpEntRel = newEmpEntRel;
    }

    public Long getNewEmpPosOrgRel() {
        return newEmpPosOrgRel;
    }

    public Long getNewPerNonTSProp() {
        return newPerNonTSProp;
    }

    public void setNewPerNonTSProp(Long newPerNonTSProp) {
        this.newPerNonTSProp = newPerNonTSProp;
    }

    public void setNewEmpPosOrgRel(Long newEmpPosOrgRel) {
        this.newEmpPosOrgRel = newEmpPosOrgRel;
    }

    public Long getNewAppointremoverel() {
        return newAppointremoverel;
    }

    public void setNewAppointremoverel(Long newAppointremoverel) {
        this.newAppointremoverel = newAppointremoverel;
    }

    /**
     * Appends rather than replaces, creating the map with capacity 10 on the first call; for
     * example, two calls with "hrpi_person" leave one key holding a two-element list.
     */
    public void setIdsRecord(String entityName, ChgRecordEntryDto chgRecord) {
        if (idsRecord == null) {
            idsRecord = new HashMap<>(10);
        }
        // Creates the list only the first time an entity name is seen, so later entries join the
        // existing list.
        idsRecord.computeIfAbsent(entityName, key -> new ArrayList<>())
                .add(chgRecord);
    }

    public Map<Long, Long> getPerEduExpIds() {
        return perEduExpIds;
    }

    /**
     * Records one old-to-new id pair; a repeated beforeId overwrites the afterId stored earlier.
     */
    public void setPerEduExpIds(Long beforeId, Long afterId) {
        if (perEduExpIds == null) {
            perEduExpIds = new HashMap<>(4);
        }
        perEduExpIds.put(beforeId, afterId);
    }

    public DynamicObject getChgRule() {
        return chgRule;
    }

    public void setChgRule(DynamicObject chgRule) {
        this.chgRule = chgRule;
    }

    public Long getChgEventId() {
        return chgEventId;
    }

    public void setChgEventId(Long chgEventId) {
        this.chgEventId = chgEventId;
    }

    /**
     * 人员信息校验失败时异常数据生成的实体名称集合
     * @return entityName2ErrorIfVerificationFail 实体名称集合
     */
    public Set<String> getEntityName2ErrorIfVerificationFail() {
        // The created set is kept, so callers can add to the returned set directly and their
        // additions persist.
        if (entityName2ErrorIfVerificationFail == null) {
            entityName2ErrorIfVerificationFail = new HashSet<>(0);
        }
        return entityName2ErrorIfVerificationFail;
    }

    public void setEntityName2ErrorIfVerificationFail(Set<String> entityName2ErrorIfVerificationFail) {
        this.entityName2ErrorIfVerificationFail = entityName2ErrorIfVerificationFail;
    }

    /**
     * 异动日志单据体缓存
     */
    public Map<String,Map<Long,ChgLogEntryDto>> getLogEntryMap(){
        // Until setLogEntryMap has run once, each call returns a new unstored map, so anything put
        // into it is lost; entries must be added through setLogEntryMap.
        if (logEntryMap == null){
            return new HashMap<>(16);
        }
        return logEntryMap;
    }

    /**
     * 设置操作日志缓存
     * @param entityName
     * @param id
     * @param chgLogEntry
     */
    public void setLogEntryMap(String entityName, Long id, ChgLogEntryDto chgLogEntry) {
        if (logEntryMap == null) {
            logEntryMap = new HashMap<>(16);
        }
        // Creates the outer map and, per entity name, the inner map on demand before storing the
        // entry under its id.
        logEntryMap.computeIfAbsent(entityName, key -> new HashMap<>(16)).put(id, chgLogEntry);
    }

    public Map<Long, String> getTacticFlowTypeMap() {
        // Unlike getLogEntryMap, the created map is stored, so callers may put entries into the
        // returned map.
        if (tacticFlowTypeMap == null) {
            tacticFlowTypeMap = new HashMap<>(16);
        }

        return tacticFlowTypeMap;
    }

    public void setTacticFlowTypeMap(Map<Long, String> tacticFlowTypeMap) {
        this.tacticFlowTypeMap = tacticFlowTypeMap;
    }

    public Map<String, Object> getValueMap() {
        return valueMap;
    }

    public void setValueMap(Map<String, Object> valueMap) {
        this.valueMap = valueMap;
    }

    /**
     * 获取老数据的人员id,在校验规则中使用
     * @param entityName
     */
    public long getOldPersonModelId(String entityName){
        // A null entityName makes this String switch throw NullPointerException. For
        // "hrpi_employee" it returns oldEmployeeId, which is unboxed to long, so a null id in the
        // matching field also throws.
        switch (entityName){
            case "hrpi_person":
                return getOldPersonId();
            case "hrpi_employee":
                return getOldEmployeeId();
            case "hrpi_cmpemp":
                return getOldComempId();
            case "hrpi_depemp":
                return getOldDepempId();
        }
        // Entity names other than the four above yield 0.
        return 0L;
    }
}
