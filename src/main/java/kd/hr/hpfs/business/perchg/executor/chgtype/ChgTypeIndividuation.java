/*
 * Runs the follow-up work after a successful personnel change: it writes person-flow data, sends
 * responsible-person (charge person) updates to the hrpi service, syncs the changed persons to
 * system users, and saves attachments. execute always runs these steps in that order, and each
 * step logs its own exceptions, so a failure in one step does not stop the later ones. The steps
 * read the same parser results, where each result's parser param map holds an "entityName" and the
 * parsed row under "hisDy". synPerson also reads the two thread-local employee models, which this
 * class reads but never sets.
 */
package kd.hr.hpfs.business.perchg.executor.chgtype;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hpfs.business.perchg.executor.util.PerChgUtils;
import kd.hr.hpfs.business.perchg.parser.ParserResult;
import kd.hr.hpfs.business.service.personflow.IPersonFlowService;
import kd.hr.hpfs.common.model.EmployeeModel;
import kd.hr.hpfs.common.model.PreEmployeeModel;
import kd.hr.hpfs.common.perchg.PerChgBizOperateType;
import kd.hr.hpfs.common.utils.ObjectUtils;
import kd.hrmp.hrpi.common.util.HRPIDynamicObjectUtil;
import kd.hr.hpfs.business.perchg.bizentity.PerChgBizInfo;
import kd.sdk.hr.hpfs.business.perchg.bizentity.PerChgBizResult;
import kd.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;
import kd.sdk.hr.hpfs.common.constants.ChgConstants;
import kd.hr.hpfs.common.constants.PerModelConstants;
import kd.sdk.hr.hpfs.common.perchg.PerChgConstants;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Holds no per-call fields, so the one shared instance from getInstance serves every call; any
 * data for one thread is kept in the two ThreadLocal fields.
 */
public class ChgTypeIndividuation implements ChgConstants, PerChgConstants, PerModelConstants {

    /**
     * 预入职人员信息
     */
    public final static ThreadLocal<PreEmployeeModel> THREAD_LOCAL_PREEMPLOYEEMODEL = new ThreadLocal<>();

    /**
     * 入职人员信息
     */
    public final static ThreadLocal<EmployeeModel> THREAD_LOCAL_EMPLOYEEMODEL = new ThreadLocal<>();


    private static final ChgTypeIndividuation CHGTYPEINDIVIDUATION = new ChgTypeIndividuation();
    private static final Log LOGGER = LogFactory.getLog(ChgTypeIndividuation.class);

    /**
     * 变更模式添加
     */
    private static final String CHGMODEL_ADD = "0";

    /**
     * 变更模式停用
     */
    private static final String CHGMODEL_FAILURE = "2";

    /**
     * 变动模式 ： 添加、失效
     */
    private static final List<String> CHGMODEL_LIST = Arrays.asList(CHGMODEL_ADD, CHGMODEL_FAILURE);

    /**
     * Every charge-person param map built here carries this change source; transferSyncLeader
     * instead looks for records whose change source is 1040.
     */
    private static final Long CHANGESOURCE_EMPPOSORGRELCHG = 1030L;

    /**
     * 根据不同的变动操作id，生成人员账号的不同同步类型
     */
    private static final Map<String, String> PROCESSOR = new HashMap<>();

    static {
        // Keys are change action ids as strings, because synPerson looks them up with chgActionId
        // + "". For example, action 1050 gives the sync type "transfer". An action missing from
        // this map gets no general sync type.
        PROCESSOR.put("1010", "join");
        PROCESSOR.put("1030", "join");
        PROCESSOR.put("1290", "join");
        PROCESSOR.put("1020", "quit");
        PROCESSOR.put("1180", "quit");
        PROCESSOR.put("1050", "transfer");
        PROCESSOR.put("1060", "transfer");
        PROCESSOR.put("1070", "parttime");
        PROCESSOR.put("1100", "parttimeend");
    }

    public static ChgTypeIndividuation getInstance() {
        return CHGTYPEINDIVIDUATION;
    }

    /**
     * 实现HRPI个性化处理
     * @param bizResult
     * @param bizInfo
     * @param operateType
     * @param chgActionInfo
     * @param parserResults
     */
    public void execute(PerChgBizResult bizResult, PerChgBizInfo bizInfo, PerChgBizOperateType operateType,
                        DynamicObject chgActionInfo, List<ParserResult> parserResults) {


        // A null or failed result skips every step, including saving attachments.
        if (bizResult == null || !bizResult.getSuccess()) {
            return;
        }
        // 生成个人人员流程数据
        generatePersonFlow(bizInfo, bizResult);

        // 根据人员异动信息，判断是否需要同步主键人信息到hrpi
        synLeader(bizInfo, parserResults);

        // 人员信息，同步到用户信息
        try {
            // Exceptions from the user sync are only logged here, so saveAttachment still runs;
            // unlike generatePersonFlow, this path writes no message onto bizResult.
            synPerson(bizInfo, chgActionInfo, parserResults);
        } catch (Exception e) {
            LOGGER.error("CHG_HPFS_ERROR syncPerson error:", e);
        }

        // 持久化附件
        saveAttachment(parserResults);
    }

    /**
     * 生成人员流程数据
     * @param bizInfo
     * @param bizResult
     */
    private void generatePersonFlow(PerChgBizInfo bizInfo, PerChgBizResult bizResult) {
        try {
            Map<String, Object> params = new HashMap<>(8);
            params.put("flowTime", bizInfo.getBsed());
            params.put("chgAction", bizInfo.getActionId());
            // If the rule or its chgaction is missing, the exception lands in the catch below
            // instead of leaving this method.
            params.put("chgCategory", bizInfo.getChgRule().getDynamicObject("chgaction").get("chgcategory"));
            params.put("chgRecord", bizResult.getRecordId());
            IPersonFlowService.getInstance().generatePersonFlow(params);
        } catch (Exception e) {
            String errorInfo = String.format("CHG_HPFS_ERROR generatePersonFlow chgActionId : %s, chgRecordId: %s",
                    bizInfo.getActionId(), bizResult.getRecordId());
            // Only the error message is set on bizResult; the shown code does not change its
            // success flag.
            bizResult.setErrMsg(errorInfo);
            LOGGER.error(errorInfo, e);
        }
    }

    /**
     * 同步主键人信息到hrpi
     * @param bizInfo
     * @param parserResults
     */
    public void synLeader(PerChgBizInfo bizInfo, List<ParserResult> parserResults) {

        // Collects param maps from the builder that matches the change event, then sends them all
        // in one remote call; any exception, including a null event id when it is unboxed, is only
        // logged.
        try {
            List<Map<String, Object>> chargePersonParamList = new ArrayList<Map<String, Object>>();
            Long chgEventId = bizInfo.getChgEventId();
            LOGGER.info("synLeader chgEventId is {}", chgEventId);
            boolean isContinues = true;
            // Event 1020 first moves existing charge records from the old depemp to the new one;
            // its result decides whether the general builders also run.
            if (1020L == chgEventId.longValue()) {
                //回写主键人信息：将原任职的主键人改为新任职
                Map<String, Object> result = transferSyncLeader(bizInfo, parserResults);
                // False means a charge record was already moved within an unchanged admin org, so
                // the general builders are skipped for this change.
                isContinues = (boolean) result.get("isContinues");
                chargePersonParamList.addAll((List<Map<String, Object>>) result.get("transferSyncParam"));
            }
            if (isContinues) {
                // Event 1070 closes every existing charge record of the person instead of working
                // through the change records.
                if (chgEventId.longValue() == 1070L) {
                    chargePersonParamList.addAll(buildChargePersonInfoWhenQuit(bizInfo, parserResults));
                } else {
                    //一般兼任人员处理
                    chargePersonParamList.addAll(buildChargePersonInfo(bizInfo, parserResults));
                }
            }
            if (CollectionUtils.isNotEmpty(chargePersonParamList)) {
                // Each map is flagged before sending so the charge service does not push these
                // charge records on to users.
                chargePersonParamList.stream().forEach(param -> {
                    param.put("isSynChargeToUser", false);
                });
                LOGGER.info("synLeader request , the chargePersonparamList size is {}", chargePersonParamList.size());
                HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIChargeService", "setChargePerson", new Object[]{chargePersonParamList});
            }
        } catch (Exception ex) {
            LOGGER.error("synLeader error, the error message is :", ex);
        }
    }

    /**
     * 一个部门兼任人员ABCD，调到了另一个部门的处理
     *
     * @param bizInfo
     * @param parserResults
     */
    private Map<String, Object> transferSyncLeader(PerChgBizInfo bizInfo, List<ParserResult> parserResults) {
        // The result map always holds both keys; it starts as "continue" with an empty list, so
        // callers can read it even when nothing matches.
        Map<String, Object> transferSyncLeaderResult = new HashMap<>();
        List<Map<String, Object>> transferSyncParam = new ArrayList<Map<String, Object>>();
        transferSyncLeaderResult.put("isContinues", true);
        transferSyncLeaderResult.put("transferSyncParam", transferSyncParam);

        //获取主键人数据
        List<Map<String, Object>> chargeInfo = queryChargeInfo(bizInfo);
        // A person with no charge records needs no transfer handling, so the general builders
        // still run.
        if (null == chargeInfo || chargeInfo.size() == 0) {
            return transferSyncLeaderResult;
        }
        Long oldDepempId = bizInfo.getOldDepempId();
        Long newDepempId = bizInfo.getNewDepempId();
        Long specialChangeSource = 1040L;
        // The old and new position rows are picked out of the parsed history by their depemp ids;
        // the code then reads the admin org of both, so both rows are expected in the parser
        // results.
        List<DynamicObject> empposorgrelList = getDynamicObjectListFromParseResult("hrpi_empposorgrel", parserResults);
        DynamicObject oldEmp = empposorgrelList.stream().filter(emp -> {
            return oldDepempId.equals(HRPIDynamicObjectUtil.getBasicDataValue(emp, "depemp"));
        }).findFirst().orElse(null);
        DynamicObject newEmp = empposorgrelList.stream().filter(emp -> {
            return newDepempId.equals(HRPIDynamicObjectUtil.getBasicDataValue(emp, "depemp"));
        }).findFirst().orElse(null);
        Long oldAdminOrg = (Long) HRPIDynamicObjectUtil.getBasicDataValue(oldEmp, "adminorg_id");
        Long newAdminOrg = (Long) HRPIDynamicObjectUtil.getBasicDataValue(newEmp, "adminorg_id");
        //主键人老depempid在变更模式下不变,如果管理组织不变可直接回写
        transferSyncParam.addAll(chargeInfo.stream().filter(
                map -> {
                    // Keeps only records held by the old depemp with change source 1040. When the
                    // admin org changed, records in the old org are also dropped. For example,
                    // with old org 10 and new org 20, a record in org 10 is dropped and a record
                    // in org 30 is kept.
                    boolean filter = oldDepempId.equals(map.get("chargeperson")) && specialChangeSource.equals(map.get("changesource.id"));
                    if (!oldAdminOrg.equals(newAdminOrg)) {
                        return filter && !oldAdminOrg.equals(map.get("adminorg"));
                    }
                    return filter;
                }
        ).collect(Collectors.toList()));
        // Changes the maps returned by queryChargeInfo in place, moving each kept record to the
        // new depemp with operatetype "2".
        transferSyncParam.forEach(param -> {
            param.put("chargeperson", HRPIDynamicObjectUtil.getBasicDataValue(newEmp, "depemp"));
            param.put("operatetype", "2");
        });
        //管理组织未变更时判断此管理组织是否已有回写的主键人,如果不存在可进行后续回写
        if (oldAdminOrg.equals(newAdminOrg) && transferSyncParam.size() > 0) {
            Optional<Map<String, Object>> exist = transferSyncParam.stream().filter(map -> oldAdminOrg.equals(map.get("adminorg"))).findFirst();
            transferSyncLeaderResult.put("isContinues", !exist.isPresent());
        }
        return transferSyncLeaderResult;
    }

    /**
     * 根据任职经历变更记录构造主键人同步参数
     *
     * @param bizInfo
     */
    private List<Map<String, Object>> buildChargePersonInfo(PerChgBizInfo bizInfo, List<ParserResult> parserResults) {
        // Works only from the change records of hrpi_empposorgrel, keeping those whose mode is add
        // ("0") or failure ("2").
        List<Map<String, Object>> chargePersonParamList = new ArrayList<Map<String, Object>>();
        Map<String, List<ChgRecordEntryDto>> idsRecord = bizInfo.getIdsRecord();
        List<ChgRecordEntryDto> empposorgrelRecord = idsRecord.get("hrpi_empposorgrel");
        // 获取所有的变更信息记录
        Set<ChgRecordEntryDto> chgRecordList = CollectionUtils.emptyIfNull(empposorgrelRecord)
                .stream()
                .filter(record -> CHGMODEL_LIST.contains(record.getChgMode()))
                .collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(chgRecordList)) {
            LOGGER.info("synLeader ==> synLeader end, the chgRecordList is empty");
            return chargePersonParamList;
        }

        List<DynamicObject> empposorgrelList = getDynamicObjectListFromParseResult("hrpi_empposorgrel", parserResults);
        List<DynamicObject> personrolerelList = getDynamicObjectListFromParseResult("hrpi_personrolerel", parserResults);

        for (ChgRecordEntryDto chgRecordEntryDto : chgRecordList) {
            String chgModel = chgRecordEntryDto.getChgMode();
            // An added row is found by its id after the change, and a failed row by its vid after
            // the change; both are matched against the "id" of the parsed history rows.
            Long empposorgrelId = HRStringUtils.equals(chgModel, CHGMODEL_ADD) ? chgRecordEntryDto.getIdAfter() : chgRecordEntryDto.getVidAfter();
            // A missing or non-positive id, or no parsed position rows, quietly skips the record.
            if (null != empposorgrelId && empposorgrelId > 0 && CollectionUtils.isNotEmpty(empposorgrelList)) {
                Optional<DynamicObject> emppoOptional = empposorgrelList.stream().filter(empposorgrel -> empposorgrel.getLong("id") == empposorgrelId).findFirst();
                if (!emppoOptional.isPresent()) {
                    LOGGER.info("synLeader ==> emppoOptional is empty, the empposorgrelId is{}", empposorgrelId);
                    continue;
                }
                DynamicObject targetEmpposorgrel = emppoOptional.get();
                // Only an added position becomes a charge person, and only when its depemp has a
                // parsed personrolerel whose role has mainpeoincharge set. A failed position skips
                // these checks and always produces a param.
                if (HRStringUtils.equals(chgModel, CHGMODEL_ADD)) {
                    long depempId = targetEmpposorgrel.getLong("depemp_id");
                    if (depempId == 0) {
                        LOGGER.warn("synLeader ==> depempis is empty, the empposorgrelId is{}", empposorgrelId);
                        continue;
                    }
                    Optional<DynamicObject> roleOptional = CollectionUtils.emptyIfNull(personrolerelList).stream().filter(personrolerel -> personrolerel.getLong("depemp_id") == depempId).findFirst();
                    if (!roleOptional.isPresent()) {
                        LOGGER.warn("synLeader ==> roleOptional is empty, the empposorgrelId is{}", empposorgrelId);
                        continue;
                    }
                    DynamicObject role = roleOptional.get().getDynamicObject("role");
                    if (Objects.isNull(role) || !role.getBoolean("mainpeoincharge")) {
                        continue;
                    }
                }
                chargePersonParamList.add(buildChargePersonParam(chgModel, targetEmpposorgrel));
            }
        }
        return chargePersonParamList;
    }

    /**
     * 人员兼任离职时
     * 直接将主键人数据更新
     *
     * @param bizInfo
     * @return
     */
    private List<Map<String, Object>> buildChargePersonInfoWhenQuit(PerChgBizInfo bizInfo, List<ParserResult> parserResults) {
        LOGGER.info("ChgTypeIndividuation#buildChargePersonInfoWhenQuit begin");
        List<DynamicObject> empposorgrelList = getDynamicObjectListFromParseResult("hrpi_empposorgrel", parserResults);
        if (null == empposorgrelList || empposorgrelList.size() == 0) {
            LOGGER.info("ChgTypeIndividuation#buildChargePersonInfoWhenQuit empposorgrelList is empty");
            return Collections.emptyList();
        }
        // The end date is taken from the first parsed position row only, and every existing charge
        // record of the person is closed with that same date.
        Date endDate = empposorgrelList.get(0).getDate("enddate");
        List<Map<String, Object>> chargePersons = queryChargeInfo(bizInfo);
        return chargePersons.stream().map(chargePerson -> buildUpdateChargePersonParamByChargePersonInfo(chargePerson, endDate)).collect(Collectors.toList());
    }

    /**
     * 查询主键人
     *
     * @param bizInfo
     * @return
     */
    private List<Map<String, Object>> queryChargeInfo(PerChgBizInfo bizInfo) {
        Long oldPersonId = bizInfo.getOldPersonId();
        Date bsed = bizInfo.getBsed();
        // Asks hrpi for the charge records of the old person as of the change date; the reply is a
        // map from person id to that person's records.
        Map<Long, List<Map<String, Object>>> chargePersonInfo = (Map<Long, List<Map<String, Object>>>) HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIChargeService", "queryChargeByPersonId", new Object[]{Collections.singletonList(oldPersonId), bsed});
        // A missing reply or a missing entry gives an empty list, so callers can stream over the
        // result without a null check.
        if (null == chargePersonInfo || null == chargePersonInfo.get(oldPersonId)) {
            LOGGER.info("ChgTypeIndividuation#queryChargeInfo chargePersonInfo is empty");
            return Collections.emptyList();
        }
        return chargePersonInfo.get(oldPersonId);
    }

    /**
     * 从parserResults中获取表对应的动态结构
     *
     * @param entityNumber
     * @param parserResults
     * @return
     */
    private List<DynamicObject> getDynamicObjectListFromParseResult(String entityNumber, List<ParserResult> parserResults) {
        if (Objects.isNull(entityNumber) || CollectionUtils.isEmpty(parserResults)) {
            return Collections.emptyList();
        }
        // Returns the "hisDy" object of every parser result whose entity name matches, in parser
        // order; a result that carries no "hisDy" adds null to the list.
        return parserResults.stream()
                .filter(parserResult -> HRStringUtils.equals((String) parserResult.getParserParam().get("entityName"), entityNumber))
                .map(parserResult -> (DynamicObject) parserResult.getParserParam().get("hisDy"))
                .collect(Collectors.toList());
    }

    /**
     * 根据主键人数据构造主键人同步对象
     *
     * @param chargePersonInfo
     * @param endDate
     * @return
     */
    private Map<String, Object> buildUpdateChargePersonParamByChargePersonInfo(Map<String, Object> chargePersonInfo, Date endDate) {
        // Operatetype "1" closes the existing record: the depemp comes from the record's
        // chargeperson and the date from the given end date; unlike buildChargePersonParam, no
        // person key is set.
        String operatetype = "1";
        Map<String, Object> chargePersonParam = new HashMap<>();
        chargePersonParam.put("operatetype", operatetype);
        chargePersonParam.put("depemp", chargePersonInfo.get("chargeperson"));
        chargePersonParam.put("adminorg", chargePersonInfo.get("adminorg"));
        chargePersonParam.put("effdt", endDate);
        chargePersonParam.put("changesource", CHANGESOURCE_EMPPOSORGRELCHG);
        return chargePersonParam;
    }

    private Map<String, Object> buildChargePersonParam(String chgModel, DynamicObject empposorgrelDy) {
        // Mode "0" gives operatetype "0", effective from startDate; any other mode gives "1",
        // effective from enddate. For example, a failed position ending on its end date closes the
        // charge record on that date.
        String operatetype = HRStringUtils.equals(CHGMODEL_ADD, chgModel) ? "0" : "1";
        Date effdt = HRStringUtils.equals(CHGMODEL_ADD, chgModel) ? empposorgrelDy.getDate("startdate") : empposorgrelDy.getDate("enddate");
        Map<String, Object> chargePersonParam = new HashMap<>();
        chargePersonParam.put("operatetype", operatetype);
        chargePersonParam.put("person", empposorgrelDy.getLong("person_id"));
        chargePersonParam.put("depemp", empposorgrelDy.getLong("depemp_id"));
        chargePersonParam.put("adminorg", empposorgrelDy.getLong("adminorg_id"));
        chargePersonParam.put("effdt", effdt);
        chargePersonParam.put("changesource", CHANGESOURCE_EMPPOSORGRELCHG);
        return chargePersonParam;
    }

    private void synPerson(PerChgBizInfo bizInfo, DynamicObject chgActionInfo, List<ParserResult> parserResults) {
        Long chgActionId = chgActionInfo.getLong("id");
        // Null when the action is not in PROCESSOR; the special cases below can still produce
        // entries without it.
        String chgTypeProcessor = PROCESSOR.get(chgActionId + "");

        // 根据personId 分类 取第一条放到map，取出缓存对象，最后面并到一起执行【 处理多任职同时入职离职】
        List<DynamicObject> ermanfileDys = groupByErmanfileByPersonId(parserResults);
        if (Objects.isNull(ermanfileDys) || ermanfileDys.size() == 0) {
            LOGGER.info("ermanfileDy is empty, synPerson end");
            return;
        }

        List<Map<String, Object>> userList = new ArrayList<>();

        // 单独处理预入职人员，做预入职转正逻辑
        PreEmployeeModel preEmployeeModel = THREAD_LOCAL_PREEMPLOYEEMODEL.get();
        // 兼容之前是员工离职、入职，然后入职能力中判断是否重新创建人员，跳过创建人员处理bos用户的逻辑，走入职流程
        EmployeeModel employeeModel = Objects.isNull(THREAD_LOCAL_EMPLOYEEMODEL.get()) && PerChgUtils.skipCreateNewPerson(bizInfo) ?
                buildNotCreateHRpersonSync2BosUser(bizInfo) :
                THREAD_LOCAL_EMPLOYEEMODEL.get();

        if (!Objects.isNull(preEmployeeModel)) {
            // The pre-employee's file is removed from the list so it is not also sent with the
            // general sync type; it is sent once as "disableupdate".
            Optional<DynamicObject> preErmanfileOp = ermanfileDys.stream().filter(ermanfileDy -> ermanfileDy.getLong("person_id") == preEmployeeModel.getOldPersonId()).findFirst();
            if (preErmanfileOp.isPresent()) {
                DynamicObject preErmanfile = preErmanfileOp.get();
                ermanfileDys.remove(preErmanfile);
                userList.add(buildSynPersonParam(preErmanfile, "disableupdate"));
            }
        }

        if (!Objects.isNull(employeeModel)) {
            // The employee's file is matched by the new person id and, like the pre-employee's
            // file, removed from the general list.
            Optional<DynamicObject> ermanfileOp = ermanfileDys.stream().filter(ermanfileDy -> ermanfileDy.getLong("person_id") == employeeModel.getNewPersonId()).findFirst();
            if (ermanfileOp.isPresent()) {
                DynamicObject ermanfile = ermanfileOp.get();
                ermanfileDys.remove(ermanfile);
                // A positive old person id adds a second entry that uses the same file's number
                // and name but the old person id and the old sync type.
                if (Objects.nonNull(employeeModel.getOldPersonId()) && employeeModel.getOldPersonId() > 0) {
                    Map<String, Object> synOldPersonParam = buildSynPersonParam(ermanfile, employeeModel.getOldSyncType());
                    synOldPersonParam.put("personid", employeeModel.getOldPersonId());
                    userList.add(synOldPersonParam);
                }

                Map<String, Object> synNewPersonParam = buildSynPersonParam(ermanfile, employeeModel.getSyncType());
                // The new person's entry carries the old person id, which may be null, so the
                // receiver can link the two persons.
                synNewPersonParam.put("oldpersonid", employeeModel.getOldPersonId());
                userList.add(synNewPersonParam);
            }
        }

        // No general sync type and no special entries means there is nothing to send.
        if (ObjectUtils.isEmpty(chgTypeProcessor) && userList.size() == 0) {
            return;
        }

        // Files left in the list after the special cases get the sync type mapped from the action.
        if (HRStringUtils.isNotEmpty(chgTypeProcessor)) {
            ermanfileDys.forEach(ermanfileDy -> {
                userList.add(buildSynPersonParam(ermanfileDy, chgTypeProcessor));
            });
        }

        if (userList.size() > 0) {
            Map<String, Object> res = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
                    "syncPersonToSysUer", new Object[]{userList});
            // Only the "success" flag and "message" of the reply are read; a failure is logged and
            // not rethrown.
            if ((boolean) res.get("success")) {
                LOGGER.info("CHG_HPFS syncPersonToSysUer success");
            } else if (res.get("message") != null) {
                LOGGER.error("CHG_HPFS syncPersonToSysUer fail, the error message is{}", res.get("message").toString());
            }
        } else {
            LOGGER.error("CHG_HPFS syncPersonToSysUer error, userList is empty");
        }
    }

    /**
     * 根据人员对每个的档案进行分类
     *
     * @param parserResults
     * @return
     */
    private List<DynamicObject> groupByErmanfileByPersonId(List<ParserResult> parserResults) {
        // Groups the parsed hspm_ermanfile rows by person_id and keeps the first row of each
        // group; the order of the groups follows the grouping map, not the parser order.
        return parserResults.stream()
                .filter(row -> HRStringUtils.equals((String) row.getParserParam().get("entityName"), "hspm_ermanfile"))
                .map(row -> (DynamicObject) row.getParserParam().get("hisDy"))
                .collect(Collectors.groupingBy(ermanfileDy -> ermanfileDy.getLong("person_id")))
                .values().stream()
                .flatMap(dys -> dys.stream().limit(1))
                .collect(Collectors.toList());
    }

    /**
     * 不创建HR人员同步已有人员到BOS用户场景
     *
     * @param bizInfo
     * @return
     */
    private EmployeeModel buildNotCreateHRpersonSync2BosUser(PerChgBizInfo bizInfo) {
        // Both branches use the old person id as the new person id. With old person 5 and the flag
        // on, one entry updates the user of person 5; with the flag off, the user of person 5 is
        // disabled and a new user is added for person 5.
        EmployeeModel employeeModel = new EmployeeModel();
        if(PerChgUtils.useOldBosUser()) {
            // 增加参数控制，可以控制直接启用员工对应的原bos用户
            employeeModel.setNewPersonId(bizInfo.getOldPersonId());
            employeeModel.setSyncType("userupdate");
        } else {
            employeeModel.setOldPersonId(bizInfo.getOldPersonId());
            employeeModel.setOldSyncType("userdisable");
            employeeModel.setNewPersonId(bizInfo.getOldPersonId());
            employeeModel.setSyncType("useraddnew");
        }
        return employeeModel;
    }

    private Map<String, Object> buildSynPersonParam(DynamicObject ermanfileDy, String synType) {
        // Every sync entry carries the file's person id, number and name plus the sync type;
        // callers may overwrite personid or add oldpersonid afterwards.
        Map<String, Object> synPersonParam = new HashMap<>(16);
        String number = ermanfileDy.getString("number");
        String name = ermanfileDy.getString("name");
        Long personid = ermanfileDy.getLong("person_id");
        synPersonParam.put("personid", personid);
        synPersonParam.put("number", number);
        synPersonParam.put("name", name);
        synPersonParam.put("synctype", synType);
        return synPersonParam;
    }

    private void saveAttachment(List<ParserResult> parserResults) {
        try {
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("bos_attachment");
            // Every row is compared through entityName.equals, so each parser result must carry an
            // entity name. All matching rows are saved in one call, and an empty array is passed
            // when there are none.
            DynamicObject[] datas = parserResults.stream()
                    .filter(row -> row.getParserParam().get("entityName").equals("bos_attachment"))
                    .map(row -> (DynamicObject) row.getParserParam().get("hisDy"))
                    .toArray(DynamicObject[]::new);
            hrBaseServiceHelper.save(datas);
        } catch (Exception e) {
            // A failed save is only logged, so execute still returns normally.
            LOGGER.error("CHG_HPFS_ERROR save attachment fail", e);
        }
    }
}
