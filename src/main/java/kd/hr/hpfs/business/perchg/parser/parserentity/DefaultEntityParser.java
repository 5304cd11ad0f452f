/*
 * Turns the rows of a change bill into history records for the entity named by hisEntityName,
 * choosing by chgMode whether each row creates a new record ("0"), an updated copy of each current
 * record ("1") or an invalidated copy of each current record ("2"). New and modified records are
 * returned grouped by PerChgBoType, and field values come from
 * ParserUtil.generateHisByFieldMapping. Every generated id is registered in bizInfo. bizInfo is
 * also shared between parsers: the ids of new person, employee, relation and file records are
 * cached there and read back to link dependent records, so those links are only filled once the
 * parser for the referenced entity has built its record. Attachments of new rows are cloned and
 * pointed at the new record.
 */
package kd.hr.hpfs.business.perchg.parser.parserentity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hpfs.business.perchg.parser.AbstractParser;
import kd.hr.hpfs.business.perchg.parser.enums.AttachmentEnum;
import kd.hr.hpfs.business.perchg.parser.util.ParserUtil;
import kd.hr.hpfs.common.constants.PerModelConstants;
import kd.hr.hpfs.common.perchg.PerChgBoType;
import kd.hrmp.hrpi.common.util.HRPIDynamicObjectUtil;
import kd.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;
import kd.sdk.hr.hpfs.common.constants.ChgConstants;
import kd.sdk.hr.hpfs.common.perchg.PerChgConstants;

/**
 * 实体化解析器
 */
public class DefaultEntityParser extends AbstractParser implements PerModelConstants, ChgConstants, PerChgConstants {
    private static final Log LOGGER = LogFactory.getLog(DefaultEntityParser.class);

    /**
     * Both keys are always present, possibly with empty lists. Mode "0" fills only NEW (records
     * plus attachments) and modes "1" and "2" fill only MODIFY.
     */
    @Override
    protected EnumMap<PerChgBoType, List<DynamicObject>> doAddNewParser() {
        EnumMap<PerChgBoType, List<DynamicObject>> enumMap = new EnumMap<>(PerChgBoType.class);
        List<DynamicObject> newList = new ArrayList<>();
        List<DynamicObject> modifyList = new ArrayList<>();
        sourceBillTrueData.forEach(row -> formatNewDynByChgMode(row, newList, modifyList));
        enumMap.put(PerChgBoType.NEW, newList);
        enumMap.put(PerChgBoType.MODIFY, modifyList);
        return enumMap;
    }

    private void formatNewDynByChgMode(DynamicObject mappingSource, List<DynamicObject> newList,
        List<DynamicObject> modifyList) {
        // 根据不同的异动模式，获取不同的数据体
        switch (chgMode) {
            // Each matching attachment clone is added to NEW just before the record it belongs to.
            case "0":
                DynamicObject newDyn = addHis(mappingSource);
                // 处理附件
                performAttachment(newList, mappingSource, newDyn);
                newList.add(newDyn);
                break;
            // When there is no origin data the row yields nothing. Otherwise every current,
            // effective origin record gets its own updated version, so one source row can yield
            // several MODIFY entries.
            case "1":
                if (CollectionUtils.isEmpty(originData)) {
                    return;
                }
                originData.stream().filter(ParserUtil::filterCurrentAndDataEffectFromOrigin)
                    .forEach(row -> modifyList.add(updateHis(mappingSource, row)));
                break;
            // Works like mode "1" but builds invalidated versions of the current origin records.
            case "2":
                if (CollectionUtils.isEmpty(originData)) {
                    return;
                }
                originData.stream().filter(ParserUtil::filterCurrentAndDataEffectFromOrigin)
                    .forEach(row -> modifyList.add(invalidHis(row, mappingSource)));
                break;
            // Any other mode yields no records for the row.
            default:
                break;
        }
    }

    /**
     * 新增记录的构建
     * 
     * @param mappingSource
     * @return
     */
    private DynamicObject addHis(DynamicObject mappingSource) {
        // Defaults and cross-entity links are set before field mapping, so mapping runs last and
        // any field it writes overrides them.
        DynamicObject newHis = formatAddHis();
        specialAddPerform(newHis, mappingSource);
        try {
            ParserUtil.generateHisByFieldMapping(getFieldEntry(), mappingSource, newHis, bizInfo);
            return newHis;
        } catch (Exception e) {
            // Only mapping failures are caught here. The entity name is logged and the original
            // exception is kept as the cause of the KDException.
            String errorInfo = String.format(Locale.ROOT, "DefaultEntityParser:entityname:%s", hisEntityName);
            LOGGER.error(errorInfo);
            throw new KDException(e, new ErrorCode("AbstractCollTemplateViewPlugin", e.getMessage()));
        }
    }

    /**
     * 新增记录的特殊处理
     * 
     * @param newHis
     * @param mappingSource
     */
    private void specialAddPerform(DynamicObject newHis, DynamicObject mappingSource) {
        // 新增人员调动信息，子女数默认为0
        if (hisEntityName.equals("hrpi_pertsprop")) {
            // A new hrpi_pertsprop record starts with a children count of 0.
            newHis.set("childrennumber", 0);
        }
        // 处理子表和子表中的子表：异动单中的教育经历Id和教育经历认证Id进行关联的问题（间接组装解决）
        if (hisEntityName.equals("hrpi_pereduexp")) {
            // Maps the source education row id to the new record id so that a later certificate
            // row can find its new parent. The education parser must therefore run before the
            // certificate parser.
            bizInfo.setPerEduExpIds(mappingSource.getLong("id"), newHis.getLong("id"));
        }
        if (hisEntityName.equals("hrpi_pereduexpcert")) {
            // Looks up the new education id by the certificate's edu.id. If no entry was recorded,
            // the value passed on is null.
            setModelVal(newHis, "pereduexp",
                bizInfo.getPerEduExpIds().get(mappingSource.getLong("edu.id")));
        }
    }

    /**
     * 新增记录的处理
     * 
     * @return
     */
    private DynamicObject formatAddHis() {
        // The same generated id is set on the record and handed to the business rules, which cache
        // and register it.
        DynamicObject newHis = hisHelper.generateEmptyDynamicObject();
        Long newId = ORM.create().genLongId(hisEntityName);
        newHis.set("id", newId);
        setValueByGeneralBusinessRule(newHis, newId);
        return newHis;
    }

    /**
     * 新增记录的业务规则处理
     * 
     * @param newHis
     * @param newId
     */
    private void setValueByGeneralBusinessRule(DynamicObject newHis, Long newId) {
        // datastatus "0" marks the new record; doUpdateScheduleParser later filters on the same
        // value.
        newHis.set("datastatus", "0");
        // The id is cached before specialForm because setIdFromCache reads the cached ids back, so
        // a record can pick up its own id as well as ids cached earlier.
        cacheNewPersonModel(newId);
        // 缓存后需要特殊处理修改对应的id值
        specialForm(newHis, newId);
        // Registers the id in bizInfo as a newly created record for this entity and flow type.
        bizInfo.setIdsRecord(hisEntityName, ChgRecordEntryDto.formatNewRecord(newId, flowType));
        // 特殊处理生失效日期
        ParserUtil.fixDate(newHis, bizInfo.getBsed());
        // 需要业务状态设置成生效
        ParserUtil.setInit(newHis);
        // businessstatus is set to "1" only when the entity type defines that property.
        if (Objects.nonNull(newHis.getDataEntityType().getProperties().get("businessstatus"))) {
            newHis.set("businessstatus", "1");
        }
    }

    /**
     * 新增操作特殊处理逻辑：需要构造雇员关系 任职经历 以及人事档案
     * 
     * @param newHis
     * @param newId
     */
    private void specialForm(DynamicObject newHis, Long newId) {
        // The order matters. The two copy steps may overwrite the whole record from an existing
        // relation or file and then restore the new id. setIdFromCache runs last so that cached
        // links replace the copied values.
        setEmpNonEntRel(newHis, newId);
        setErManFile(newHis, newId);
        setIdFromCache(newHis);
    }

    /**
     * 修改记录的构建
     * 
     * @param mappingSource
     * @param origin
     * @return
     */
    private DynamicObject updateHis(DynamicObject mappingSource, DynamicObject origin) {
        // Copies the origin into a new version, then overlays the mapped values from the source
        // row.
        DynamicObject newHis = formatUpdateHis(origin);
        ParserUtil.generateHisByFieldMapping(getFieldEntry(), mappingSource, newHis, bizInfo);
        return newHis;
    }

    /**
     * 修改记录的处理
     * 
     * @param source
     * @return
     */
    private DynamicObject formatUpdateHis(DynamicObject source) {
        // The copy keeps every field of the origin, so only createtime, id and (where present)
        // bsed are replaced here.
        DynamicObject newHis = hisHelper.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(source, newHis);
        newHis.set("createtime", new Date());
        long idBefore = source.getLong("id");
        // The version id is sourcevid when the entity defines it, otherwise the origin id. For
        // example, origin id 100 with no sourcevid gives vidBefore 100.
        Long vidBefore =
            source.getDataEntityType().getProperties().get("sourcevid") != null ? source.getLong("sourcevid")
                : idBefore;
        Long idNew = ORM.create().genLongId(hisEntityName);
        newHis.set("id", idNew);
        // The origin id is logged both as the before-id and as the source id, next to its version,
        // the new id, chgMode and flowType, so the new version can be traced back to the record it
        // replaces.
        bizInfo.setIdsRecord(hisEntityName,
            ChgRecordEntryDto.formatRecord(idBefore, vidBefore, idBefore, idNew, chgMode, flowType));
        // The copied bsed is replaced by the bill's effective date.
        if (newHis.getDataEntityType().getProperties().containsKey("bsed")) {
            newHis.set("bsed", bizInfo.getBsed());
        }
        return newHis;
    }

    /**
     * 失效记录的构建
     * 
     * @param origin
     * @param mappingSource
     * @return
     */
    private DynamicObject invalidHis(DynamicObject origin, DynamicObject mappingSource) {
        // The properties are read before mapping so the end-date check below can use them.
        DynamicObject newHis = formatInvalidHis(origin);
        DataEntityPropertyCollection properties = newHis.getDataEntityType().getProperties();
        ParserUtil.generateHisByFieldMapping(getFieldEntry(), mappingSource, newHis, bizInfo);
        // 实体结束日期为系统结束日期办理的前一天
        if (properties.containsKey("sysenddate") && properties.containsKey("enddate")
            && Objects.nonNull(newHis.get("sysenddate"))) {
            newHis.set("enddate", HRDateTimeUtils.addDay(newHis.getDate("sysenddate"), -1L));
        }
        return newHis;
    }

    /**
     * 失效记录的处理
     * 
     * @param source
     * @return
     */
    private DynamicObject formatInvalidHis(DynamicObject source) {
        // Builds on the update copy, so the invalidated version also gets a new id and an id
        // record with chgMode "2".
        DynamicObject newHis = formatUpdateHis(source);
        DataEntityPropertyCollection properties = newHis.getDataEntityType().getProperties();
        boolean isErManFile = HRStringUtils.equals(hisEntityName, "hspm_ermanfile");
        if (properties.containsKey("businessstatus")) {
            // hspm_ermanfile marks invalidated records with "-1"; every other entity uses "2".
            newHis.set("businessstatus", isErManFile ? "-1" : "2");
        }
        // sysenddate becomes the bill's effective date and enddate the day before. For example,
        // effective day D closes the record on D-1.
        if (properties.containsKey("sysenddate")) {
            newHis.set("sysenddate", bizInfo.getBsed());
        }
        if (properties.containsKey("enddate")) {
            newHis.set("enddate", HRDateTimeUtils.addDay(bizInfo.getBsed(), -1L));
        }
        return newHis;
    }

    /**
     * 依赖类缓存
     * 
     * @param newId
     */
    private void cacheNewPersonModel(Long newId) {
        // Only these entity names cache their new id in bizInfo; records of any other entity
        // cannot be linked through these cached ids.
        switch (hisEntityName) {
            case "hrpi_person":
                bizInfo.setNewPersonId(newId);
                break;
            case "hrpi_employee":
                bizInfo.setNewEmployeeId(newId);
                break;
            case "hrpi_depemp":
                bizInfo.setNewDepempId(newId);
                break;
            case "hrpi_cmpemp":
                bizInfo.setNewComempId(newId);
                break;
            case "hspm_ermanfile":
                bizInfo.setNewErfileId(newId);
                break;
            case "hrpi_empentrel":
                bizInfo.setNewEmpEntRel(newId);
                break;
            case "hrpi_empposorgrel":
                bizInfo.setNewEmpPosOrgRel(newId);
                break;
            case "hrpi_pernontsprop":
                bizInfo.setNewPerNonTSProp(newId);
                break;
            case "hrpi_appointremoverel":
                bizInfo.setNewAppointremoverel(newId);
                break;
            default:
                break;
        }
    }

    /**
     * 重构ID
     * 
     * @param hisDy
     */
    private void setIdFromCache(DynamicObject hisDy) {
        // 人员 雇员 任职经历 子类公共处理
        setPersonModelVal(hisDy);
        // Each link field takes the id cached when that entity's new record was built; before that
        // parser has run, no id has been cached for it.
        setModelVal(hisDy, "empentrel", bizInfo.getNewEmpEntRel());
        setModelVal(hisDy, "empposrel", bizInfo.getNewEmpPosOrgRel());
        setModelVal(hisDy, "pernontsprop", bizInfo.getNewPerNonTSProp());
        setModelVal(hisDy, "appremoverel", bizInfo.getNewAppointremoverel());
    }

    /**
     * 调动时：雇员关系添加，添加母主数据
     * 
     * @param newHis
     * @param newId
     */
    private void setEmpNonEntRel(DynamicObject newHis, Long newId) {
        // Applies only to hrpi_empnonentrel and only when bizInfo holds an earlier employee id
        // that is non-null and non-zero.
        boolean oldEmployeeIdExist =
            bizInfo.getOldEmployeeId() != null && bizInfo.getOldEmployeeId().longValue() != 0L;
        if (!hisEntityName.equals("hrpi_empnonentrel") || !oldEmployeeIdExist) {
            return;
        }
        // 任职记录中数据应该和雇员关系一致，只存在一条
        DynamicObject empEntRel =
            source.get("hrpi_empentrel").stream().filter(ParserUtil::filterCurrentAndDataEffectFromOrigin).findAny()
                .orElse(null);
        if (empEntRel == null) {
            return;
        }
        // After the copy, boid is cleared and id reset to the new id so the record does not carry
        // the template's identity.
        HRDynamicObjectUtils.copy(empEntRel, newHis);
        newHis.set("boid", null);
        newHis.set("id", newId);
    }

    /**
     * 调动时：人事档案添加，添加母主数据
     * 
     * @param newHis
     * @param newId
     */
    private void setErManFile(DynamicObject newHis, Long newId) {
        boolean oldEmployeeIdExist =
            bizInfo.getOldEmployeeId() != null && bizInfo.getOldEmployeeId().longValue() != 0L;
        // Applies only to hspm_ermanfile and only when a non-zero earlier employee id exists.
        if (!hisEntityName.equals("hspm_ermanfile") || !oldEmployeeIdExist) {
            return;
        }
        if (originData == null) {
            return;
        }
        DynamicObject erManFile = findMainFile();
        // With no existing file to copy, the record keeps its blank values and only gets the
        // cached relation ids.
        if (erManFile == null) {
            LOGGER.warn("CHG_HPFS_WARN setErManFile erManFIle is null");
            newHis.set("empentrel", bizInfo.getNewEmpEntRel());
            newHis.set("pernontsprop", bizInfo.getNewPerNonTSProp());
            return;
        }
        // As with the employment relation, boid is cleared and the new id restored after copying.
        HRDynamicObjectUtils.copy(erManFile, newHis);
        newHis.set("boid", null);
        newHis.set("id", newId);
        // 有新的任职经历时使用新的，否则沿用原人事档案中的任职经历
        if (null != bizInfo.getNewEmpEntRel() && bizInfo.getNewEmpEntRel().longValue() != 0L) {
            newHis.set("empentrel", bizInfo.getNewEmpEntRel());
            newHis.set("empentrel_id", bizInfo.getNewEmpEntRel());
        } else {
            newHis.set("empentrel", erManFile.get("empentrel"));
            newHis.set("empentrel_id",
                HRPIDynamicObjectUtil.getBasicDataValue(erManFile, "empentrel"));
        }
        // Unlike empentrel, only null falls back to the old file here; a cached value of 0 is used
        // as it is.
        newHis.set("pernontsprop",
            bizInfo.getNewPerNonTSProp() == null ? erManFile.get("pernontsprop")
                : bizInfo.getNewPerNonTSProp());
    }

    /**
     * Prefers the current, effective file whose depemp.id equals the old depemp id. Otherwise it
     * returns the first current file, so when several files exist the result depends on the order
     * of originData.
     */
    private DynamicObject findMainFile() {
        List<DynamicObject> erManFiles =
            originData.stream().filter(ParserUtil::filterCurrentAndDataEffectFromOrigin).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(erManFiles)) {
            LOGGER.warn("CHG_HPFS_WARN findMainFile erManFiles is empty");
            return null;
        }
        Long mainOrgId = bizInfo.getOldDepempId();
        if (mainOrgId != null) {
            DynamicObject mainErManFile =
                erManFiles.stream().filter(row -> mainOrgId.equals(row.getLong("depemp.id"))).findAny().orElse(null);
            if (mainErManFile != null) {
                return mainErManFile;
            }
        }
        LOGGER.warn("CHG_HPFS_WARN findMainFile mainErManFile is null");
        return erManFiles.get(0);
    }

    /**
     * 新增并生效，与新增处理一致
     * 
     * @return list
     */
    @Override
    protected EnumMap<PerChgBoType, List<DynamicObject>> doAddNewAndEffectParser() {
        // Builds exactly the same NEW and MODIFY lists as a plain add.
        return doAddNewParser();
    }

    /**
     * 汇总表生效单据Id处理
     * 
     * @return
     */
    @Override
    protected EnumMap<PerChgBoType, Long> doEffectParser() {
        // No records are built; only the event id is passed on under MODIFY.
        EnumMap<PerChgBoType, Long> enumMap = new EnumMap<>(PerChgBoType.class);
        enumMap.put(PerChgBoType.MODIFY, bizInfo.getEventId());
        return enumMap;
    }

    @Override
    protected EnumMap<PerChgBoType, Long> doDiscardScheduleParser() {
        // Like doEffectParser, only the event id is passed on under MODIFY.
        EnumMap<PerChgBoType, Long> enumMap = new EnumMap<>(PerChgBoType.class);
        enumMap.put(PerChgBoType.MODIFY, bizInfo.getEventId());
        return enumMap;
    }

    /**
     * Loads the history records still in datastatus "0" whose bo is among the source ids, and
     * overlays each one with the mapped fields of its matching source row.
     */
    @Override
    protected List<DynamicObject> doUpdateScheduleParser() {
        List<DynamicObject> resultList = new ArrayList<>();
        // Keyed by getSourceIdVal; when two source rows share a key, the later row replaces the
        // earlier one.
        Map<Long, DynamicObject> sourceMap = new HashMap<>(sourceBillTrueData.size());
        sourceBillTrueData.stream().forEach(dy -> {
            sourceMap.put(getSourceIdVal(dy), dy);
        });
        QFilter dataStatusFilter = new QFilter("datastatus", "=", "0");
        QFilter boFilter = new QFilter("bo", "in", sourceMap.keySet());
        // Both filters must match: bo in the source keys and datastatus "0".
        DynamicObject[] dys = hisHelper.loadDynamicObjectArray(new QFilter[] {boFilter, dataStatusFilter});
        Arrays.stream(dys).forEach(dy -> resultList.add(ParserUtil
            .generateHisByFieldMapping(getFieldEntry(), sourceMap.get(dy.getLong("bo")), dy, bizInfo)));
        return resultList;
    }

    /**
     * Exposes the per-mode record builders without field mapping. source is ignored in mode "0",
     * and any other mode returns null.
     */
    public DynamicObject formatNewDy(DynamicObject source) {
        switch (chgMode) {
            case "0":
                return formatAddHis();
            case "1":
                return formatUpdateHis(source);
            case "2":
                return formatInvalidHis(source);
            default:
                break;
        }
        return null;
    }

    /**
     * Only entities that AttachmentEnum maps to a target entity get attachments, and only when the
     * source holds bos_attachment rows. Matching rows are cloned and added to NEW.
     */
    private void performAttachment(List<DynamicObject> newList, DynamicObject mappingSource, DynamicObject newDyn) {
        String hrpiEntity = AttachmentEnum.getHrpiByBusiness(hisEntityName);
        if (HRStringUtils.isEmpty(hrpiEntity)) {
            LOGGER.warn("CHG_HPFS_WARN performAttachment hrpiEntity is null");
            return;
        }
        List<DynamicObject> attachmentData = source.get("bos_attachment");
        if (CollectionUtils.isEmpty(attachmentData)) {
            LOGGER.warn("CHG_HPFS_WARN performAttachment attachmentData is null");
            return;
        }
        // The new record's id; every cloned attachment's finterid points to it.
        Long newId = newDyn.getLong("id");
        // Source-side entity name that the bill's attachment rows carry in fbilltype.
        String sourceEntityName = AttachmentEnum.getHcfByHrpi(hisEntityName);
        List<DynamicObject> attachmentDataRelated =
            getOriginAttachmentData(attachmentData, sourceEntityName, mappingSource);
        if (attachmentDataRelated == null) {
            LOGGER.warn("CHG_HPFS_WARN performAttachment attachmentDataRelated is null");
            return;
        }
        attachmentDataRelated.forEach(row -> newList.add(formatAttachment(row, newId, hrpiEntity)));
    }

    private List<DynamicObject> getOriginAttachmentData(List<DynamicObject> attachmentData, String sourceEntityName,
        DynamicObject mappingSource) {
        return performDefaultAttachment(attachmentData, sourceEntityName, mappingSource);
    }

    /**
     * 默认附件处理方式
     * 
     * @param attachmentData
     * @param sourceEntityName
     * @param mappingSource
     */
    private List<DynamicObject> performDefaultAttachment(List<DynamicObject> attachmentData, String sourceEntityName,
        DynamicObject mappingSource) {
        // A row matches when its fbilltype equals the source entity name and its finterid equals
        // the source row id as a string. For example, source id 42 matches finterid "42".
        String interIdOrigin = mappingSource.getString("id");
        // 根据源实体的Id和源实体的标识获取对应的附件列表
        return attachmentData.stream()
            .filter(row -> HRStringUtils.equals(sourceEntityName, row.getString("fbilltype"))
                && HRStringUtils.equals(row.getString("finterid"), interIdOrigin))
            .collect(Collectors.toList());
    }

    /**
     * 新生成的附件数据的处理
     * 
     * @param attach
     * @param newId
     * @param hrpiEntity
     * @return
     */
    private DynamicObject formatAttachment(DynamicObject attach, Long newId, String hrpiEntity) {
        // A fresh bos_attachment object receives the copied values, so the bill's attachment row
        // is not modified here.
        DynamicObject dynamicObject = new DynamicObject(MetadataServiceHelper.getDataEntityType("bos_attachment"));
        HRDynamicObjectUtils.copy(attach, dynamicObject);
        // Each clone gets its own generated id and is re-pointed at the new record and its entity,
        // with the standard attachment panel and the current time as create and modify time.
        dynamicObject.set("id", ORM.create().genLongId("bos_attachment"));
        dynamicObject.set("finterid", newId);
        dynamicObject.set("fbilltype", hrpiEntity);
        dynamicObject.set("fattachmentpanel", "attachmentpanelap_std");
        dynamicObject.set("fcreatetime", new Date());
        dynamicObject.set("fmodifytime", new Date());
        return dynamicObject;
    }
}
