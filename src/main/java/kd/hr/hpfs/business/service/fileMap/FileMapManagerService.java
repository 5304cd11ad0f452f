/*
 * Keeps mapping documents that link a source bill's entry groups and fields to the fields of
 * target entities, and keeps the hpfs_personfield catalogue of target-entity fields that those
 * mappings point at. saveFileMapManager loads the mapping documents for the given source entities,
 * or builds one in the extBill scene. It merges each VO into an entry keyed by source entry and
 * target entity, refreshes the catalogue for that target, merges field-level sub-entries, and
 * saves all documents in one operation. Ordinary documents use plain column names; the hcf scene
 * uses the same columns with a "_c" suffix. Other methods copy sub-entries into a form view,
 * collect black-listed fields through the page cache, and list attachment panels from form
 * metadata.
 */
package kd.hr.hpfs.business.service.fileMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hpfs.business.domain.repository.RepositoryUtils;
import kd.hr.hpfs.business.domain.repository.perchg.ChgMappingRepository;
import kd.hr.hpfs.business.service.fileMap.vo.FileMapManagerVO;
import kd.hr.hpfs.business.service.fileMap.vo.FileMapVO;
import kd.hr.hpfs.common.fieldmap.constanst.FieldTypeEnum;
import kd.hr.hpfs.common.fieldmap.constanst.MultiLangEnumBridge;
import kd.hr.hpfs.common.utils.MetaUtils;
import kd.sdk.hr.common.constants.FileMapManagerConstants;
import kd.sdk.hr.hpfs.business.config.repository.DevParamConfigRepository;

/**
 * 档案字段映射管理服务
 */
public class FileMapManagerService implements IFileMapManagerService, FileMapManagerConstants {
    private static final Log LOGGER = LogFactory.getLog(FileMapManagerService.class);
    /**
     * Column read by initSeq on the last row of an entry collection to continue numbering.
     */
    private static final String SEQ = "seq";
    /**
     * Appended to every column name in setSubEntryEntityC, so "sourcefield" becomes
     * "sourcefield_c" on both the source and the target row.
     */
    private static final String C_SUFFIX = "_c";
    /**
     * First part of the distributed lock key, joined to the target entity with "_", so each target
     * entity gets its own lock.
     */
    private static final String LOCK_PREFIX = "hpfspersonfields";
    /**
     * Passed unchanged to DLock.tryLock when refreshing the field catalogue for one target entity.
     */
    private static final Long LOCK_TIME_OUT = 10000L;
    /**
     * Appended to entity numbers to build the businesskey values searched in dev parameter config;
     * entity "abc" gives key "abc_fields_blacklist".
     */
    private static final String KEY_SUFFIX = "_fields_blacklist";


    /**
     * 保存档案字段映射
     *
     * @param sourceEntitys   个人信息分组基础服务
     * @param fileMapManagerList 档案字段映射VO实体bean
     * @param isHcf           是否云薪数据
     */
    @Override
    public void saveFileMapManager(List<String> sourceEntitys, List<FileMapManagerVO> fileMapManagerList, boolean isHcf) { //NOSONAR
        // true maps to scene "hcf"; false maps to an empty scene, which takes the ordinary,
        // non-extBill path of the scene overload.
        saveFileMapManager(sourceEntitys, fileMapManagerList, isHcf ? "hcf" : "");
    }

    /**
     * 按场景保存档案字段映射
     *
     * @param sourceEntitys
     * @param fileMapManagerList
     * @param scene              场景： hcf-云薪数据 extBill-外部单据
     */
    @Override
    public void saveFileMapManager(List<String> sourceEntitys, List<FileMapManagerVO> fileMapManagerList, String scene) { //NOSONAR
        // Only documents whose personnelbusinessbill is one of sourceEntitys are loaded; each of
        // them gets the whole VO list merged in.
        DynamicObject[] array = getFileMapDys(sourceEntitys);
        // With no document found, every scene except extBill returns without saving anything.
        // extBill builds one new document from the first source entity, so sourceEntitys must not
        // be empty there.
        if (array == null || array.length == 0) {
            //没有配置单据信息
            if (!"extBill".equals(scene)) {
                return;
            }
            array = new DynamicObject[1];
            array[0] = createDyForExtBill(sourceEntitys.get(0));
        }
        // The hcf scene writes the "_c" entry set and every other scene writes the plain set; both
        // merge paths also refresh the target catalogue before touching sub-entries.
        for (DynamicObject dy : array) {
            if ("hcf".equals(scene)) {
                addOrUpdateEntryEntityForHcf(dy, fileMapManagerList);
            } else {
                addOrUpdateEntryEntity(dy, fileMapManagerList);
            }
        }
        // The save operation runs against the entity type of the first document, so all documents
        // in the array are saved as that type.
        String entityNumber = array[0].getDataEntityType().getName();
        OperateOption option = OperateOption.create();
        // Both option variables are set to the string "true" before the save operation reads them.
        option.setVariableValue("ishasright", Boolean.TRUE.toString());
        option.setVariableValue("ignoreinteraction", String.valueOf(true));

        // One save covers every document. On failure the messages are joined with commas, so
        // errors "A" and "B" give "A,B", and "save error" is used when there are no messages.
        OperationResult result = OperationServiceHelper.executeOperate("save", entityNumber, array, option);
        if (!result.isSuccess()) {
            LOGGER.error("saveFileMapManager save ex：{}", result.getAllErrorOrValidateInfo());
            StringBuilder sb = new StringBuilder();
            List<IOperateInfo> errorList = result.getAllErrorOrValidateInfo();
            if (!CollectionUtils.isEmpty(errorList)) {
                for (IOperateInfo info : errorList) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(info.getMessage());
                }
            }
            throw new KDBizException(sb.length() > 0 ? sb.toString() : "save error");
        }
    }

    /**
     * Builds an unsaved mapping document bound to the bos_entityobject with this number, and picks
     * a number and name with a numeric suffix one above the highest existing "_n". Existing
     * numbers "bill_1" and "bill_3" give "bill_4". When no suffix above zero exists, the plain
     * number or name is kept. Only documents whose number or name starts with the given number are
     * searched.
     */
    private DynamicObject createDyForExtBill(String number) {
        DynamicObject bill = ChgMappingRepository.getInstance().generateEmptyDynamicObject();
        HRBaseServiceHelper entityobjectHelper = new HRBaseServiceHelper("bos_entityobject");
        // businessBill supplies both the bound source entity and the base display name used for
        // the name suffix check.
        DynamicObject businessBill = entityobjectHelper.queryOne(number);
        bill.set("personnelbusinessbill", businessBill);
        QFilter qFilter = new QFilter("number", "like", number + "%").or("name", "like", number + "%");
        DynamicObject[] dys = ChgMappingRepository.getInstance().loadDynamicObjectArray(qFilter.toArray());
        String billNumber = number;
        String billName = businessBill.getLocaleString("name").getLocaleValue();
        if (dys != null && dys.length > 0) {
            long numberIndex = -1L;
            long nameIndex = -1L;
            for (DynamicObject dy : dys) {
                String num = dy.getString("number");
                String name = dy.getString("name");
                //判断number
                if (num != null && num.startsWith(billNumber + "_")) {
                    // getIndex returns -1 for a non-numeric tail, so "bill_x" never moves
                    // numberIndex above its start of -1.
                    long suffix = getIndex(num, billNumber + "_");
                    if (suffix > numberIndex) {
                        numberIndex = suffix;
                    }
                }
                //判断name
                if (name != null && name.startsWith(billName + "_")) {
                    long suffix = getIndex(name, billName + "_");
                    if (suffix > nameIndex) {
                        nameIndex = suffix;
                    }
                }
            }
            // The check is above zero, so a highest suffix of 0 keeps the plain number just as no
            // suffix does.
            if (numberIndex > 0L) {
                billNumber = billNumber + "_" + (numberIndex + 1L);
            }
            if (nameIndex > 0L) {
                billName = billName + "_" + (nameIndex + 1L);
            }
        }
        bill.set("number", billNumber);
        bill.set("name", billName);
        // The creator is the user of the current request context.
        bill.set("creator", RequestContext.get().getCurrUserId());
        return bill;
    }

    /**
     * 解析前缀之后的数字序号，无法解析时返回-1
     *
     * @param value
     * @param prefix
     * @return
     */
    private long getIndex(String value, String prefix) {
        // The text after the prefix must parse as a long: ("bill_12", "bill_") gives 12, while
        // "bill_", "bill_x" or a value without the prefix give -1.
        long index = -1L;
        if (value != null && value.startsWith(prefix)) {
            String suffix = value.substring(prefix.length());
            if (suffix.length() > 0) {
                try {
                    index = Long.parseLong(suffix);
                } catch (Exception ex) {
                    // 非数字后缀，忽略
                }
            }
        }
        return index;
    }

    /**
     * 复制子分录到表单
     *
     * @param scrSubEntryEntityDys   源子分录
     * @param view                   表单视图
     */
    @Override
    public void setSubEntryEntity(DynamicObjectCollection scrSubEntryEntityDys, IFormView view) {
        // Rows are appended after any rows the view already holds, not replaced. Eight columns are
        // copied one to one and seq is not copied.
        DynamicObjectCollection tagSubEntryEntityDys = view.getModel().getEntryEntity("subentryentity");

        for (DynamicObject scrSubEntryEntityDy : scrSubEntryEntityDys) {
            DynamicObject tagSubEntryEntityDy = tagSubEntryEntityDys.addNew();
            tagSubEntryEntityDy.set("sourcefield", scrSubEntryEntityDy.get("sourcefield"));
            tagSubEntryEntityDy.set("sourcefieldtag", scrSubEntryEntityDy.get("sourcefieldtag"));
            tagSubEntryEntityDy.set("targetfieldnew", scrSubEntryEntityDy.get("targetfieldnew"));
            tagSubEntryEntityDy.set("loadpersoninfo", scrSubEntryEntityDy.get("loadpersoninfo"));
            tagSubEntryEntityDy.set("writepersoninfo", scrSubEntryEntityDy.get("writepersoninfo"));
            tagSubEntryEntityDy.set("ispkid", scrSubEntryEntityDy.get("ispkid"));
            tagSubEntryEntityDy.set("isedit", scrSubEntryEntityDy.get("isedit"));
            tagSubEntryEntityDy.set("fieldtype", scrSubEntryEntityDy.get("fieldtype"));
        }
    }

    /**
     * 复制云薪子分录到表单
     *
     * @param scrSubEntryEntityDys   源子分录
     * @param view                   表单视图
     */
    @Override
    public void setSubEntryEntityC(DynamicObjectCollection scrSubEntryEntityDys, IFormView view) {
        // Same copy as setSubEntryEntity but on "subentryentity_c", with every column name
        // carrying the "_c" suffix on both sides.
        DynamicObjectCollection tagSubEntryEntityDys = view.getModel().getEntryEntity("subentryentity_c");

        for (DynamicObject scrSubEntryEntityDy : scrSubEntryEntityDys) {
            DynamicObject tagSubEntryEntityDy = tagSubEntryEntityDys.addNew();
            tagSubEntryEntityDy.set("sourcefield" + C_SUFFIX, scrSubEntryEntityDy.get("sourcefield" + C_SUFFIX));
            tagSubEntryEntityDy.set("sourcefieldtag" + C_SUFFIX, scrSubEntryEntityDy.get("sourcefieldtag" + C_SUFFIX));
            tagSubEntryEntityDy.set("targetfieldnew" + C_SUFFIX, scrSubEntryEntityDy.get("targetfieldnew" + C_SUFFIX));
            tagSubEntryEntityDy.set("loadpersoninfo" + C_SUFFIX, scrSubEntryEntityDy.get("loadpersoninfo" + C_SUFFIX));
            tagSubEntryEntityDy.set("writepersoninfo" + C_SUFFIX, scrSubEntryEntityDy.get("writepersoninfo" + C_SUFFIX));
            tagSubEntryEntityDy.set("ispkid" + C_SUFFIX, scrSubEntryEntityDy.get("ispkid" + C_SUFFIX));
            tagSubEntryEntityDy.set("isedit" + C_SUFFIX, scrSubEntryEntityDy.get("isedit" + C_SUFFIX));
            tagSubEntryEntityDy.set("fieldtype" + C_SUFFIX, scrSubEntryEntityDy.get("fieldtype" + C_SUFFIX));
        }
    }

    @Override
    public MainEntityType getEntityNameByExtEntityName(String number) {
        // The number is first mapped through MetaUtils.getSourceEntityNum, and the metadata
        // returned belongs to that resulting number.
        return MetadataServiceHelper.getDataEntityType(MetaUtils.getSourceEntityNum(number));
    }

    /**
     * 插入或更新个人信息字段
     *
     * @param entryentityDy
     */
    @Override
    public void insertOrUpdatePersonfields(DynamicObject entryentityDy) {
        // The entry's own type decides the branch, so one method serves both entry sets. A
        // property named targetentity_c selects the "_c" columns.
        DataEntityPropertyCollection properties = entryentityDy.getDynamicObjectType().getProperties();
        String targetEntity;
        // c后缀为云薪分录
        if (properties.containsKey("targetentity_c")) {
            // ".id" covers a reference to a bos_entityobject. When it is empty, the raw column
            // value is read instead, which covers a plain string id set directly.
            targetEntity = entryentityDy.getString("targetentity_c.id");
            if (StringUtils.isEmpty(targetEntity)) {
                targetEntity = entryentityDy.getString("targetentity_c");
            }
        } else {
            targetEntity = entryentityDy.getString("targetentity.id");
            if (StringUtils.isEmpty(targetEntity)) {
                targetEntity = entryentityDy.getString("targetentity");
            }
        }
        // Only null stops here; an empty string still goes on to take a lock and refresh.
        if (targetEntity == null) {
            LOGGER.info("FileMapManagerService.insertOrUpdatePersonfields targetentity is empty");
            return;
        }
        // The key is "hpfspersonfields_" plus the target entity. Refreshes of different targets
        // run in parallel, while refreshes of the same target wait on each other.
        String dlockKey = String.join("_", LOCK_PREFIX, targetEntity);
        try (DLock dLock = DLock.create(dlockKey)) {
            // 不同的dlockKey可以并发执行
            if (dLock.tryLock(LOCK_TIME_OUT)) {
                insertOrUpdatePersonfields(targetEntity);
            } else {
                LOGGER.warn("insertOrUpdatePersonfields#hpfspersonfields tryLock overTime");
            }
        }
    }

    /**
     * 按目标实体插入或更新个人信息字段
     *
     * @param targetEntity 目标实体
     */
    public void insertOrUpdatePersonfields(String targetEntity) {
        // Brings the hpfs_personfield rows for one target entity in line with its metadata.
        // Existing rows are matched by number and overwritten, and missing rows are created. Every
        // field of the target gets a row with name, type text, type class and target, plus one row
        // per attachment panel, and all rows are then saved together.
        MainEntityType targetDataEntityType = MetadataServiceHelper.getDataEntityType(targetEntity);
        Map<String, IDataEntityProperty> allFields = targetDataEntityType.getAllFields();
        boolean hasId = targetDataEntityType.getProperties().containsKey("id");
        // When the entity has an "id" property it is put into the field map under "id", so the
        // primary key also gets a catalogue row.
        if (hasId) {
            allFields.put("id", targetDataEntityType.getProperties().get("id"));
        }
        DynamicObject[] personFieldsDys = getPersonFields(targetEntity);

        // Every loaded row stays in the save list, including rows whose field no longer exists, so
        // they are saved again unchanged.
        List<DynamicObject> arrayList = new ArrayList<>(Arrays.asList(personFieldsDys));
        Map<String, DynamicObject> numberAndDynamicObject =
                Arrays.stream(personFieldsDys).collect(Collectors.toMap(data -> data.getString("number"), data -> data, (o1, o2) -> o1));
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("hpfs_personfield");

        // 从魔方查询单据信息，保存在人员字段实体中
        for (Map.Entry<String, IDataEntityProperty> entry : allFields.entrySet()) {
            String key = entry.getKey();
            DynamicObject dynamicObject = numberAndDynamicObject.get(key);
            if (Objects.isNull(dynamicObject)) {
                dynamicObject = new DynamicObject(dataEntityType);
                arrayList.add(dynamicObject);
            }
            IDataEntityProperty value = entry.getValue();
            dynamicObject.set("number", key);
            // A field without a display name is stored with the name "id".
            dynamicObject.set("name", value.getDisplayName() == null ? new LocaleString("id") :
                    value.getDisplayName());
            // 字段类型
            FieldTypeEnum fieldTypeByClassName = FieldTypeEnum.getFieldTypeByClassName(value.getClass().getName());
            String fieldType;
            // A field class unknown to FieldTypeEnum gets empty type text, but fieldtypekey still
            // records its class name.
            if (Objects.isNull(fieldTypeByClassName)) {
                fieldType = "";
            } else {
                MultiLangEnumBridge multiLangEnumBridge = fieldTypeByClassName.getMultiLangEnumBridge();
                fieldType = multiLangEnumBridge.loadKDString();
            }
            dynamicObject.set("fieldtype", fieldType);
            dynamicObject.set("fieldtypekey", value.getClass().getName());
            dynamicObject.set("targetentity", targetEntity);
        }

        // 附件面板控件单独处理
        List<AttachmentPanelAp> allAttachementPanels = new FileMapManagerService().getAllAttachementPanel(targetEntity);
        // Attachment panels come from form metadata, not from the entity's fields, so they are
        // added here, keyed by control key and typed as AttachmentPanelAp.
        if (!CollectionUtils.isEmpty(allAttachementPanels)) {
            allAttachementPanels.forEach(attachmentPanelAp -> {
                DynamicObject dy = numberAndDynamicObject.get(attachmentPanelAp.getKey());
                if (Objects.isNull(dy)) {
                    dy = new DynamicObject(dataEntityType);
                    arrayList.add(dy);
                }
                dy.set("number", attachmentPanelAp.getKey());
                dy.set("name", attachmentPanelAp.getName());
                // FieldTypeEnum must have an entry for AttachmentPanelAp, because the lookup
                // result is used without a null check.
                dy.set("fieldtype",
                        FieldTypeEnum.getFieldTypeByClassName(AttachmentPanelAp.class.getName()).getMultiLangEnumBridge().loadKDString());
                dy.set("fieldtypekey",
                        AttachmentPanelAp.class.getName());
                dy.set("targetentity", targetEntity);
            });
        }
        // Existing and new rows are saved in one operation with default options.
        OperationResult operationResult =
                OperationServiceHelper.executeOperate("save", "hpfs_personfield", arrayList.toArray(new DynamicObject[0]),
                        OperateOption.create());
        // A failed save is only logged and not thrown, so saveFileMapManager carries on with the
        // catalogue as it stood.
        if (!operationResult.isSuccess()) {
            LOGGER.error("####FieldRelationEdit.realTimeUpdatePersonFields {}", operationResult.getMessage());
        }
    }

    /**
     * 插入或更新个人信息字段
     *
     * @param entryEntityDy
     */
    @Override
    public void insertOrUpdatePersonFieldsOfC(DynamicObject entryEntityDy) {
        // The "_c" counterpart of the catalogue refresh. It reads targetentity_c by ".id" with a
        // raw-value fallback, but takes no lock, adds no attachment panels and writes no
        // fieldtypekey.
        String targetEntity = entryEntityDy.getString("targetentity_c.id");
        if (StringUtils.isEmpty(targetEntity)) {
            targetEntity = entryEntityDy.getString("targetentity_c");
        }

        MainEntityType targetDataEntityType = MetadataServiceHelper.getDataEntityType(targetEntity);
        Map<String, IDataEntityProperty> allFields = targetDataEntityType.getAllFields();
        boolean hasId = targetDataEntityType.getProperties().containsKey("id");
        // As in the plain refresh, "id" is added so the primary key gets a catalogue row too.
        if (hasId) {
            allFields.put("id", targetDataEntityType.getProperties().get("id"));
        }
        DynamicObject[] personFieldsDys = getPersonFields(targetEntity);

        List<DynamicObject> arrayList = new ArrayList<>(Arrays.asList(personFieldsDys));
        Map<String, DynamicObject> numberAndDynamicObject =
                Arrays.stream(personFieldsDys).collect(Collectors.toMap(data -> data.getString("number"), data -> data, (o1, o2) -> o1));

        for (Map.Entry<String, IDataEntityProperty> entry : allFields.entrySet()) {
            String key = entry.getKey();
            DynamicObject dynamicObject = numberAndDynamicObject.get(key);
            if (Objects.isNull(dynamicObject)) {
                // New rows are built from the hpfs_personfield metadata obtained through
                // MetadataServiceHelper on each missing field.
                dynamicObject = new DynamicObject(MetadataServiceHelper.getDataEntityType("hpfs_personfield"));
                arrayList.add(dynamicObject);
            }
            IDataEntityProperty value = entry.getValue();
            dynamicObject.set("number", key);
            dynamicObject.set("name", value.getDisplayName() == null ? new LocaleString("id") :
                    value.getDisplayName());

            FieldTypeEnum fieldTypeByClassName = FieldTypeEnum.getFieldTypeByClassName(value.getClass().getName());
            String fieldType;
            if (Objects.isNull(fieldTypeByClassName)) {
                fieldType = "";
            } else {
                MultiLangEnumBridge multiLangEnumBridge = fieldTypeByClassName.getMultiLangEnumBridge();
                fieldType = multiLangEnumBridge.loadKDString();
            }
            dynamicObject.set("fieldtype", fieldType);
            dynamicObject.set("targetentity", targetEntity);
        }
        // Failure is logged and not thrown, as in the plain refresh.
        OperationResult operationResult =
                OperationServiceHelper.executeOperate("save", "hpfs_personfield", arrayList.toArray(new DynamicObject[0]),
                        OperateOption.create());
        if (!operationResult.isSuccess()) {
            LOGGER.error("####FieldRelationEdit.insertOrUpdatePersonFieldsOfC", operationResult.getMessage());
        }
    }

    /**
     * 获取黑名单字段集合
     *
     * @param dataEntityType
     * @param pageCache
     * @return
     */
    @Override
    public Set<String> getAllBlackListFields(MainEntityType dataEntityType, IPageCache pageCache) {
        // Results are cached per page under "blackListField". Any non-empty cached JSON, even
        // "[]", is returned as is without querying again.
        String blackListFieldStr = pageCache.get("blackListField");
        if (HRStringUtils.isNotEmpty(blackListFieldStr)) {
            Set<String> blackListFieldSet = SerializationUtils.fromJsonString(blackListFieldStr,
                    Set.class);
            return blackListFieldSet;
        }
        // inheritPath holds comma-separated ids of parent form metadata, which are turned into
        // parent numbers below.
        String inheritPath = dataEntityType.getInheritPath();
        String[] inheritPathArr = inheritPath.split(",");
        HRBaseServiceHelper formMetaServiceHelper = new HRBaseServiceHelper("bos_formmeta");

        DynamicObject[] parentMetas =
                formMetaServiceHelper.queryOriginalArray("number,id", new QFilter[]{new QFilter("id", "in"
                        , inheritPathArr)});
        List<String> parentEntityNumbers = Arrays.stream(parentMetas).map(parentMeta -> {
            return parentMeta.getString("number").concat(KEY_SUFFIX);
        }).collect(Collectors.toList());
        // The entity's own key is added last. With parent "p" and entity "e" the keys are
        // "p_fields_blacklist" and "e_fields_blacklist".
        parentEntityNumbers.add(dataEntityType.getName().concat(KEY_SUFFIX));
        DynamicObject[] dynamicObjects = DevParamConfigRepository.listDevParamConfig(
                "businesskey, largebusinessvalue_tag",
                new QFilter("businesskey", "in", parentEntityNumbers));
        Set<String> blackListFieldSet = new HashSet<>(128);
        for (DynamicObject dynamicObject : dynamicObjects) {
            String largeBusinessValue = dynamicObject.getString("largebusinessvalue_tag");
            // Each config value is a ";"-separated list, and all lists are merged into one set:
            // "a;b" and "b;c" give {a, b, c}.
            String[] split = largeBusinessValue.split(";");
            if (split.length == 0) {
                continue;
            }
            blackListFieldSet.addAll(Arrays.asList(split));
        }
        // The set is stored as JSON so the next call on the same page returns it from the cache.
        pageCache.put("blackListField", SerializationUtils.toJsonString(blackListFieldSet));
        return blackListFieldSet;
    }

    /**
     * 获取所有的附件组件
     *
     * @param entityNumber 对象标识
     * @return
     */
    @Override
    public List<AttachmentPanelAp> getAllAttachementPanel(String entityNumber) {
        // The form id is resolved from the entity number, and the form metadata read with it
        // supplies the controls. Only items that are AttachmentPanelAp are kept, in their original
        // order.
        String entityPkid = MetadataDao.getIdByNumber(entityNumber,
                MetaCategory.Form);
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(entityPkid,
                MetaCategory.Form);
        List<ControlAp<?>> items = formMetadata.getItems();
        List<AttachmentPanelAp> attachmentPanelAps = new ArrayList<>(items.size());
        items.forEach(controlAp -> {
            if (controlAp instanceof AttachmentPanelAp) {
                attachmentPanelAps.add((AttachmentPanelAp) controlAp);
            }
        });
        return attachmentPanelAps;
    }

    /**
     * 保存-云薪数据分录
     *
     * @param dy
     * @param fileMapManagerList
     */
    private void addOrUpdateEntryEntityForHcf(DynamicObject dy, List<FileMapManagerVO> fileMapManagerList) {
        //查询所有目标实体
        Map<String, DynamicObject> entityobjectMap = getEntityobjectMap(fileMapManagerList);
        // Entries are matched by append of sourceentry_c and targetentity_c.id, which gives keys
        // such as "grp;T1;". When two existing entries share a key, the later one wins.
        DynamicObjectCollection entryCol = dy.getDynamicObjectCollection("entryentity_c");
        if (entryCol == null) { // NOSONAR
            entryCol = new DynamicObjectCollection();
        }
        //分录
        Map<String, DynamicObject> entryNumberMap = entryCol.stream().collect(Collectors.toMap(entry -> append(entry.getString("sourceentry_c"), entry.getString("targetentity_c.id")), entry -> entry, (entry1, entry2) -> entry2));
        //排序处理
        int seq = initSeq(entryCol);
        // Each VO either finds its entry or gets a new one. The catalogue is then refreshed for
        // that entry's target, and the VO's field mappings are merged into the entry's
        // sub-entries.
        for (FileMapManagerVO fileMapManagerVO : fileMapManagerList) {
            String sourceEntryNumber = fileMapManagerVO.getSourceEntryNumber();
            String key;
            // A VO without a source entry number is grouped under "n_extinfo_fields", which gives
            // a key such as "n_extinfo_fields;T1;".
            if (HRStringUtils.isEmpty(sourceEntryNumber)) {
                key = append("n_extinfo_fields", fileMapManagerVO.getTargetEntity());
            } else {
                key = append(fileMapManagerVO.getSourceEntryNumber(), fileMapManagerVO
                        .getTargetEntity());
            }
            DynamicObject entryDy = entryNumberMap.get(key);
            if (entryDy == null) {
                entryDy = entryCol.addNew();
                // The target comes from the bos_entityobject map keyed by id. An id missing from
                // that map leaves the reference null and the later steps log and return.
                entryDy.set("targetentity_c", entityobjectMap.get(fileMapManagerVO.getTargetEntity()));
                // seq continues from the last existing row: a last seq of 4 gives 5, then 6, and
                // so on.
                entryDy.set("seq", seq++);
                entryDy.set("srcentryissyspreset_c", "0");
                // The fallback group also gets the localised group name "其他字段分组" as its
                // billinfogroup_c.
                if (HRStringUtils.isEmpty(sourceEntryNumber)) {
                    entryDy.set("sourceentry_c", "n_extinfo_fields");
                    entryDy.set("billinfogroup_c", ResManager.loadKDString("其他字段分组", "FileMapManagerService_0", "hr-hpfs-business"));
                } else {
                    entryDy.set("sourceentry_c", fileMapManagerVO.getSourceEntryNumber());
                }
                // sourceentity_c receives the source entry number string. The sub-entry step falls
                // back to this raw value when ".number" is empty and loads the source entity's
                // metadata with it.
                entryDy.set("sourceentity_c", sourceEntryNumber);
            }
            //插入或修改魔方字段
            insertOrUpdatePersonfields(entryDy);
            //子分录处理
            addOrUpdateSubEntryEntityForHcf(entryDy, fileMapManagerVO.getFileMapVOList());
        }
    }

    /**
     * Target ids are de-duplicated before the query. The result is keyed by the id string, which
     * is the form VOs use for getTargetEntity.
     */
    private Map<String, DynamicObject> getEntityobjectMap(List<FileMapManagerVO> fileMapManagerList) {
        List<String> targetEntityNumbers = fileMapManagerList.stream().map(fileMapManagerVO -> fileMapManagerVO.getTargetEntity()).distinct().collect(Collectors.toList());
        DynamicObject[] entityobjects = RepositoryUtils.queryDynamicObjects("bos_entityobject", null, new QFilter("id", "in", targetEntityNumbers));
        return Arrays.stream(entityobjects).collect(Collectors.toMap(entity -> entity.getString("id"), Function.identity()));
    }

    /**
     * 保存-普通单据分录
     *
     * @param dy
     * @param fileMapManagerList
     */
    private void addOrUpdateEntryEntity(DynamicObject dy, List<FileMapManagerVO> fileMapManagerList) {
        //查询所有目标实体
        Map<String, DynamicObject> entityobjectMap = getEntityobjectMap(fileMapManagerList);
        // Same merge as the hcf version on the plain entry set. The key uses the stored
        // sourceentry value with targetentity.id, and the later entry wins on duplicates.
        DynamicObjectCollection entryCol = dy.getDynamicObjectCollection("entryentity");
        Map<String, DynamicObject> entryNumberMap = entryCol.stream().collect(Collectors.toMap(entry -> append(entry.getString("sourceentry"),
                entry.getString("targetentity.id")), entry -> entry, (entry1, entry2) -> entry2));
        //排序处理
        int seq = initSeq(entryCol);
        for (FileMapManagerVO fileMapManagerVO : fileMapManagerList) {
            //分录新增
            String sourceEntryNumber = fileMapManagerVO.getSourceEntryNumber();
            String key;
            if (HRStringUtils.isEmpty(sourceEntryNumber)) {
                key = append("n_extinfo_fields", fileMapManagerVO.getTargetEntity());
            } else {
                key = append(fileMapManagerVO.getSourceEntryNumber(), fileMapManagerVO
                        .getTargetEntity());
            }
            DynamicObject entryDy = entryNumberMap.get(key);
            if (entryDy == null) {
                entryDy = entryCol.addNew();
                // An id missing from the map leaves targetentity null on the new entry.
                entryDy.set("targetentity", entityobjectMap.get(fileMapManagerVO.getTargetEntity()));
                entryDy.set("seq", seq++);
                entryDy.set("srcentryissyspreset", "0");
                if (HRStringUtils.isEmpty(sourceEntryNumber)) {
                    entryDy.set("sourceentry", "n_extinfo_fields");
                    entryDy.set("billinfogroup", ResManager.loadKDString("其他字段分组", "FileMapManagerService_0", "hr-hpfs-business"));
                } else {
                    entryDy.set("sourceentry", fileMapManagerVO.getSourceEntryNumber());
                }
                // New entries point their sourceentity at the document's own personnelbusinessbill
                // reference.
                entryDy.set("sourceentity", dy.getDynamicObject("personnelbusinessbill"));
            }
            //插入或修改魔方字段
            insertOrUpdatePersonfields(entryDy);
            //子分录处理
            addOrUpdateSubEntryEntity(entryDy, fileMapManagerVO.getFileMapVOList());
        }
    }

    /**
     * Both the target entity and the source entity must resolve, or the method returns and leaves
     * sub-entries unchanged. Existing rows are matched by
     * "sourcefieldtag_c;targetfieldnew_c.number". A "del" removes matching rows, while any other
     * operation adds a row only when no match exists; an existing match is never updated.
     */
    private void addOrUpdateSubEntryEntityForHcf(DynamicObject entryDy, List<FileMapVO> fileMapVOList) {
        String targetEntity = entryDy.getString("targetentity_c.id");
        if (StringUtils.isEmpty(targetEntity)) {
            targetEntity = entryDy.getString("targetentity_c");
        }
        if (targetEntity == null) { // NOSONAR
            LOGGER.error("FileMapManagerService.addOrUpdateSubEntryEntityForHcf targetentity is empty");
            return;
        }
        String sourceNumber = entryDy.getString("sourceentity_c.number");
        if (StringUtils.isEmpty(sourceNumber)) {
            sourceNumber = entryDy.getString("sourceentity_c");
        }
        if (sourceNumber == null) { // NOSONAR
            LOGGER.error("FileMapManagerService.addOrUpdateSubEntryEntityForHcf sourceNumber is empty");
            return;
        }

        QFilter filter = new QFilter("targetentity", "=", targetEntity);
        // The catalogue rows for the target were just refreshed by the caller, so newly added
        // target fields can be found here.
        DynamicObject[] personfields = RepositoryUtils.queryDynamicObjects("hpfs_personfield", "id, number, fieldtypekey", filter.toArray());
        Map<String, DynamicObject> personfieldMap = Arrays.stream(personfields).collect(Collectors.toMap(field -> field.getString("number"), Function.identity(), (oldV, newV) -> newV));
        DynamicObjectCollection subEntryCol = entryDy.getDynamicObjectCollection("subentryentity_c");

        // Existing sub-entries with the same key collapse to the later one; a "del" below still
        // removes every row with that key.
        Map<String, DynamicObject> subEntryColMap = subEntryCol.stream()
                .collect(Collectors.toMap(subEntry -> subEntry.getString("sourcefieldtag_c") + ";" + subEntry.getString("targetfieldnew_c.number"), Function.identity(), (oldV, newV) -> newV));

        //排序处理
        int seq = initSeq(subEntryCol);
        // The source entity's metadata is used only to copy the display name of the source field
        // into new rows.
        MainEntityType sourceDataEntityType = MetadataServiceHelper.getDataEntityType(sourceNumber);
        Map<String, IDataEntityProperty> sourceEntityAllFields = sourceDataEntityType.getAllFields();
        //子分录业务逻辑
        for (FileMapVO fileMap : fileMapVOList) {
            // The key is built the same way as for existing rows: source "name" with target
            // "t_name" gives "name;t_name".
            String fileKey = fileMap.getSourceField() + ";" + fileMap.getTargetField();
            if (subEntryColMap.containsKey(fileKey)) { //存在子分录
                //del:删除操作
                if ("del".equals(fileMap.getOperateType())) {
                    subEntryColMap.remove(fileKey);
                    // Every row with the same key is removed from the collection, not only the one
                    // held in the map.
                    subEntryCol.removeIf(subEntry -> {
                        String key = subEntry.getString("sourcefieldtag_c") + ";" + subEntry.getString("targetfieldnew_c.number");
                        if (HRStringUtils.equals(fileKey, key)) {
                            return true;
                        } else {
                            return false;
                        }
                    });
                }
            } else {
                //del:删除操作不处理
                if ("del".equals(fileMap.getOperateType())) {
                    continue;
                }
                DynamicObject fieldDy = personfieldMap.get(fileMap.getTargetField());
                // A target field missing from the catalogue is logged and no row is added.
                if (fieldDy == null) {
                    LOGGER.error("data ex:{}", fileMap);
                    continue;
                }
                //新增子分录
                DynamicObject subEntryDy = subEntryCol.addNew();
                subEntryDy.set("sourcefieldtag_c", fileMap.getSourceField());
                IDataEntityProperty property;
                // The display name is copied only when the source field exists and has one;
                // otherwise sourcefield_c stays unset.
                if (sourceEntityAllFields != null && (property = sourceEntityAllFields.get(fileMap.getSourceField())) != null) {
                    if (property.getDisplayName() != null) {
                        subEntryDy.set("sourcefield_c", property.getDisplayName().getLocaleValue());
                    }
                }
                subEntryDy.set("targetfieldnew_c", fieldDy);
                subEntryDy.set("loadpersoninfo_c", fileMap.isLoadpersoninfo());
                subEntryDy.set("writepersoninfo_c", fileMap.isWritepersoninfo());
                // Rows added here are marked ispkid "0" and editable, and each takes the next seq.
                subEntryDy.set("ispkid_c", "0");
                subEntryDy.set("isedit_c", true);
                subEntryDy.set("seq", seq++);
            }
        }
    }

    /**
     * 中间表子分录业务逻辑。
     *
     * @param entryDy
     * @param fileMapVOList
     */
    private void addOrUpdateSubEntryEntity(DynamicObject entryDy, List<FileMapVO> fileMapVOList) {
        // Plain counterpart of addOrUpdateSubEntryEntityForHcf. It needs no source entity and does
        // not skip unknown target fields.
        String targetEntity = entryDy.getString("targetentity.id");
        if (StringUtils.isEmpty(targetEntity)) {
            targetEntity = entryDy.getString("targetentity");
        }
        if (targetEntity == null) { // NOSONAR
            LOGGER.error("FileMapManagerService.addOrUpdateSubEntryEntity targetentity is empty");
            return;
        }

        QFilter filter = new QFilter("targetentity", "=", targetEntity);
        DynamicObject[] personfields = RepositoryUtils.queryDynamicObjects("hpfs_personfield", "id, number, fieldtypekey", filter.toArray());
        Map<String, DynamicObject> personfieldMap = Arrays.stream(personfields).collect(Collectors.toMap(field -> field.getString("number"), Function.identity(), (oldV, newV) -> newV));
        DynamicObjectCollection subEntryCol = entryDy.getDynamicObjectCollection("subentryentity");

        // As in the hcf version, existing sub-entries with the same
        // "sourcefieldtag;targetfieldnew.number" key collapse to the later one.
        Map<String, DynamicObject> subEntryColMap = subEntryCol.stream()
                .collect(Collectors.toMap(subEntry -> subEntry.getString("sourcefieldtag") + ";" + subEntry.getString("targetfieldnew.number"), Function.identity(), (oldV, newV) -> newV));

        //排序处理
        int seq = initSeq(subEntryCol);
        //子分录业务逻辑
        for (FileMapVO fileMap : fileMapVOList) {
            String fileKey = fileMap.getSourceField() + ";" + fileMap.getTargetField();
            if (subEntryColMap.containsKey(fileKey)) { //存在子分录
                //del:删除操作
                if ("del".equals(fileMap.getOperateType())) {
                    subEntryColMap.remove(fileKey);
                    // Removes every row whose key matches the deleted mapping.
                    subEntryCol.removeIf(subEntry -> {
                        String key = subEntry.getString("sourcefieldtag") + ";" + subEntry.getString("targetfieldnew.number");
                        if (HRStringUtils.equals(fileKey, key)) {
                            return true;
                        } else {
                            return false;
                        }
                    });
                }
            } else {
                //del:删除操作不处理
                if ("del".equals(fileMap.getOperateType())) {
                    continue;
                }
                //新增子分录
                DynamicObject subEntryDy = subEntryCol.addNew();
                subEntryDy.set("sourcefieldtag", fileMap.getSourceField());
                // When the target field is not in the catalogue, the row is still added and the
                // reference stays null.
                subEntryDy.set("targetfieldnew", personfieldMap.get(fileMap.getTargetField()));
                // targetfieldnew_id is written only when the catalogue row exists, taking the
                // row's "id" value.
                if (personfieldMap.containsKey(fileMap.getTargetField())) {
                    subEntryDy.set("targetfieldnew_id", personfieldMap.get(fileMap.getTargetField()).get("id"));
                }
                subEntryDy.set("loadpersoninfo", fileMap.isLoadpersoninfo());
                subEntryDy.set("writepersoninfo", fileMap.isWritepersoninfo());
                subEntryDy.set("ispkid", "0");
                subEntryDy.set("isedit", true);
                subEntryDy.set("seq", seq++);
            }
        }
    }

    /**
     * 排序处理
     *
     * @param col
     * @return
     */
    private int initSeq(DynamicObjectCollection col) {
        // Reads only the last row, not the largest seq. A last seq of 7 gives 8, and an empty
        // collection or a non-Integer seq gives 1.
        int seq = 1;
        if (col.size() > 0) {
            Object seqObj = col.get(col.size() - 1).get(SEQ);
            if (seqObj instanceof Integer) {
                seq = (Integer) seqObj + 1;
            }
        }
        return seq;
    }

    /**
     * 查询档案字段映射单据
     *
     * @param sourceEntitys
     * @return
     */
    private DynamicObject[] getFileMapDys(List<String> sourceEntitys) {
        // Returns every mapping document whose personnelbusinessbill is in the list, loaded so
        // they can be changed and saved.
        return ChgMappingRepository.getInstance().loadDynamicObjectArray(
                new QFilter("personnelbusinessbill", "in", sourceEntitys).toArray());
    }

    /**
     * 查询个人信息字段
     *
     * @param targetEntity
     * @return
     */
    private DynamicObject[] getPersonFields(String targetEntity) {
        // Full rows are loaded, not a projection, because the refresh changes them and saves them
        // back.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hpfs_personfield");
        QFilter qFilter = new QFilter("targetentity", "=", targetEntity);
        return helper.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * 字符串拼接，方便查询map
     *
     * @param args
     * @return
     */
    private String append(String... args) {
        // Every argument is followed by ";", and null or empty becomes nothing: ("g", "T") gives
        // "g;T;" and ("g", null) gives "g;;".
        StringBuilder sb = new StringBuilder();
        for (String arg : args) {
            sb.append(HRStringUtils.isEmpty(arg) ? "" : arg).append(";");
        }
        return sb.toString();
    }
}
