/*
 * Rebuilds HCF entity data for an employee being rehired by copying the person's HRPI data through
 * the field mappings of a change action. The single-employee path takes the change action from the
 * request, or finds the employee's latest matching change record, then loads that action's mapping
 * context, queries the HRPI entities it names and assembles the result. The batch path validates
 * the request, resolves one change action per employee and loads all mapping contexts at once. It
 * then queries each HRPI entity for all persons in one call and assembles each employee's map in
 * parallel. Both paths share one assembly method.
 */
package kd.hr.hpfs.business.service;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hpfs.business.domain.repository.perchg.ChgActionRepository;
import kd.hr.hpfs.common.entity.MappingContext;
import kd.hrmp.hrpi.business.domian.repository.HRPIEmployeeRepository;
import kd.hrmp.hrpi.business.domian.service.reentry.impl.ReEntryServiceImpl;
import kd.hrmp.hrpi.business.helper.ResultBuilder;
import kd.hrmp.hrpi.business.helper.ValidateHelper;
import kd.hrmp.hrpi.common.enums.ErrorCodeEnum;
import kd.hrmp.hrpi.common.util.HRPIDynamicObjectUtil;
import kd.hr.hpfs.business.perchg.config.chgaction.ChgConfigQueryService;

/**
 * 变动恢复数据提供服务
 */
public class ChgDataProviderService {

    /**
     * 单例
     */
    private static final ChgDataProviderService CHG_DATA_PROVIDER_SERVICE = new ChgDataProviderService();

    /**
     * The service keeps no per-call instance state, so this one shared instance can serve every
     * caller.
     */
    public static ChgDataProviderService getInstance() {
        return CHG_DATA_PROVIDER_SERVICE;
    }

    private static final Log LOGGER = LogFactory.getLog(ChgDataProviderService.class);


    /**
     * Top-level keys of the batch request map read by listHCFInfoForReOnboard.
     */
    public static String PARAM_ONBOARD_DATA = "onboardData";
    public static String PARAM_DEFAULT_CHGACTIONID = "defaultChgActionId";

    /**
     * onboardData中chgActionId的key
     */
    public static String ONBOARD_DATA_KEY_CHGACTIONID = "chgActionId";
    /**
     * onboardData中员工id的key
     */
    public static String ONBOARD_DATA_KEY_EMPLOYEEID = "employeeId";

    /**
     * 根据requestMap对HCF的人员实体赋值
     *
     * @param requestMap Map<String, Object>该Map中必须的参数包括：
     *                   "employeeId"=Long员工id
     *                   "chgActionId" = 最后一次入职时的变动单id
     * @return
     */
    public Map<String, List<DynamicObject>> getHCFInfoForReOnboardByRequestMap(Map<String, Object> requestMap) {
        LOGGER.info("ChgDataProviderService#getHCFInfoForReOnboard reuqestMap is {}", JSONObject.toJSONString(requestMap));
        // Both values must be boxed Long, since an Integer fails the cast. A missing key gives
        // null, which the delegate turns into an empty map.
        Long employeeId = (Long) requestMap.get(ONBOARD_DATA_KEY_EMPLOYEEID);
        Long chgActionId = (Long) requestMap.get(ONBOARD_DATA_KEY_CHGACTIONID);
        return getHCFInfoForReOnboardByEmployeeIdAndChgactionId(employeeId, chgActionId);
    }


    /**
     * 批量查询员工HCF人员实体数据
     *
     * @param requestMap 参数为
     *                   defaultChgActionId=默认的变动事件单id
     *                   onboardData=[{"employeeId":员工id,"chgActionId":变动事件单id},...]
     *                   如果部分没有,则用先前默认的defaultChgActionId
     * @return 结果中data为 Map<员工id, Map<hcf实体编码, 实体数据列表>>
     */
    public Map<String, Object> listHCFInfoForReOnboard(Map<String, Object> requestMap) {
        //参数校验
        LOGGER.info("ChgDataProviderService#listHCFInfoForReOnboard requestMap is {}", JSONObject.toJSONString(requestMap));
        // Only checks that both top-level keys are present. The entries inside onboardData are not
        // checked here.
        Set<String> errorSet = validateListHCFInfoForReOnboardRequestParam(requestMap);
        if (errorSet.size() > 0) {
            return ResultBuilder.failed(ErrorCodeEnum.VALIDATE_FAILED.getCode(), JSONObject.toJSONString(errorSet)).get();
        }
        // The defaultChgActionId cast has the same Long-only rule as the single-employee path.
        List<Map<String, Object>> onboardData = (List<Map<String, Object>>) requestMap.get(PARAM_ONBOARD_DATA);
        Long defaultChgActionId = (Long) requestMap.get(PARAM_DEFAULT_CHGACTIONID);
        // Keyed by employee id: the same employee twice makes Collectors.toMap throw
        // IllegalStateException. An entry whose chgActionId key is present but null is not
        // replaced by the default, and a null value also makes toMap throw. Example: default 7 and
        // entries {e1, 5} and {e2} give {e1=5, e2=7}.
        Map<Long, Long> empChgActionMap = onboardData.stream().collect(Collectors.toMap(map -> (Long) map.get(ONBOARD_DATA_KEY_EMPLOYEEID),
                map -> (Long) map.getOrDefault(ONBOARD_DATA_KEY_CHGACTIONID, defaultChgActionId)));
        //获取到所有的映射上下文并将其在hcf中的所有实体编码以及对应hrpi中所有的实体进行查询,将在map中的所有实体都查询人员ID对应映射
        Map<Long, MappingContext> mappingContextMap = getMappingContext(empChgActionMap.values().stream().collect(Collectors.toList()));
        // None of the requested change actions loaded, so the call fails with the validation error
        // code instead of returning data.
        if (null == mappingContextMap || mappingContextMap.size() == 0) {
            return ResultBuilder.failed(ErrorCodeEnum.VALIDATE_FAILED.getCode(), JSONObject.toJSONString(errorSet)).get();
        }
        // Union of the HRPI entity numbers needed by every mapping context, so that each entity is
        // queried once for all persons.
        Set<String> allHrEntityNumber = mappingContextMap.values().stream()
                .flatMap(mappingContext -> mappingContext.getPersonEntityNumbers().stream()).collect(Collectors.toSet());
        //查询员工实体
        DynamicObject[] employeeDys = HRPIEmployeeRepository.listEmployeeById(empChgActionMap.keySet());
        //根据人员id查找到对应的员工Id,一个人员可能对应多个员工
        Map<Long, List<Long>> personEmpIdsMap = Arrays.stream(employeeDys).collect(Collectors.toMap(employeeDy -> HRPIDynamicObjectUtil.getBasicDataValue
                        (employeeDy, "person")
                , employeeDy -> Stream.of(employeeDy.getLong("id")).collect(Collectors.toList())
                , (empIds1, empIds2) -> {
                    empIds1.addAll(empIds2);
                    return empIds1;
                }));
        Set<Long> personIds = personEmpIdsMap.keySet();
        //根据所有的实体编码,调用getInstance#listEntityDataByPersonIds查询所有的实体数据-结果类型:Map<人员id,HRPI信息的map>
        Map<Long, Map<String, List<DynamicObject>>> personEntityDysMap = new HashMap<>();
        // One HRPI query per entity number across all persons. The loop then reshapes the result
        // from entity to person into person to entity.
        allHrEntityNumber.stream().forEach(entityNumber -> {
            Map<Long, List<DynamicObject>> personDys = ReEntryServiceImpl.getInstance().listEntityDataByPersonIds(new ArrayList<>(personIds), entityNumber);
            if (null != personDys) {
                personDys.forEach((personId, values) -> {
                    Map<String, List<DynamicObject>> entityDysMap = personEntityDysMap.get(personId);
                    if (null == entityDysMap) {
                        entityDysMap = new HashMap<>();
                        personEntityDysMap.put(personId, entityDysMap);
                    }
                    //getOrDefault兼容爆空问题
                    List<DynamicObject> dys = entityDysMap.getOrDefault(entityNumber, new ArrayList<>());
                    dys.addAll(values);
                    entityDysMap.put(entityNumber, dys);
                });
            }
        });
        //整合所有的数据,遍历数据映射HCF信息,最终组装数据(并行写入,需线程安全的map)
        Map<Long, Map<String, List<DynamicObject>>> resultData = new ConcurrentHashMap<>(employeeDys.length);
        // Only persons that got at least one HRPI row are visited, so an employee whose person has
        // no data is absent from the result.
        personEntityDysMap.keySet().parallelStream().forEach(personId -> {
            Map<String, List<DynamicObject>> hrpiMap = personEntityDysMap.get(personId);
            List<Long> empIds = personEmpIdsMap.get(personId);
            // Each employee of a person shares that person's HRPI data but is mapped with its own
            // change action's context, so two employees of one person can yield different HCF
            // maps. An employee whose change action did not load is left out of the result.
            for (Long empId : empIds) {
                Long chgActionId = empChgActionMap.get(empId);
                MappingContext mappingContext = mappingContextMap.get(chgActionId);
                if (null == mappingContext) {
                    continue;
                }
                Map<String, List<DynamicObject>> hcfMap = assembleTargetDateByMappingAndHRPIMap(
                        hrpiMap
                        , mappingContext.getEntityNumberMap()
                        , mappingContext.getEntityNumberFieldMap());
                resultData.put(empId, hcfMap);
            }
        });


        // Result data is keyed by employee id, each value mapping an HCF entity number to its
        // rebuilt objects.
        return ResultBuilder.success(resultData).get();
    }

    /**
     * @param employeeId 雇员id
     * @return 数据结构为：key是hcf的实体编码，值为映射后的实体数据列表，可能存在多个
     * 例如 ====>
     * {
     * "hcf_person":[其中的值为NDBO对象]
     * "hcf_empentrel":[其中的值为NDBO对象,可能存在多个]
     * }
     * @description 若未找到最后一次入职的变动单,则返回空map
     */
    public Map<String, List<DynamicObject>> getHCFInfoForReOnboard(Long employeeId) {
        LOGGER.info("ChgDataProviderService#getHCFInfoForReOnboard employeeId is {}", employeeId);
        Long chgActionId = getLatestOnBoardChgActionIdByEmployeeId(employeeId);
        // Null or 0 means no matching change record was found.
        if (null == chgActionId || 0 == chgActionId) {
            LOGGER.warn("ChgDataProviderService#getHCFInfoForReOnboard getLatestOnBoardChgActionId is empty, employeeId is {}", employeeId);
            return new HashMap<>();
        }
        return getHCFInfoForReOnboardByEmployeeIdAndChgactionId(employeeId, chgActionId);
    }

    /**
     * 根据员工id和变动单id组装HCF实体数据,任一id为空或为0时返回空map
     *
     * @param employeeId  员工id
     * @param chgActionId 变动单id
     * @return
     */
    private Map<String, List<DynamicObject>> getHCFInfoForReOnboardByEmployeeIdAndChgactionId(Long employeeId, Long chgActionId) {
        // A null or 0 id for either value short-circuits to an empty map before any query runs.
        if (null == chgActionId || chgActionId == 0L || null == employeeId || employeeId == 0L) {
            return new HashMap<>();
        }
        Map<Long, MappingContext> mappingContextMap = getMappingContext(Collections.singletonList(chgActionId));
        MappingContext mappingContext = mappingContextMap.get(chgActionId);
        // The change action id did not load, so there are no mappings to apply.
        if (null == mappingContext) {
            return new HashMap<>();
        }
        Map<String, List<DynamicObject>> hrpiMap = ReEntryServiceImpl.getInstance()
                .queryPersonDataByEmployeeId(employeeId, new ArrayList<>(mappingContext.getPersonEntityNumbers()));
        return assembleTargetDateByMappingAndHRPIMap(
                hrpiMap
                , mappingContext.getEntityNumberMap()
                , mappingContext.getEntityNumberFieldMap());
    }

    /**
     * 检验入参是否正确
     *
     * @param requestMap
     * @return
     */
    private Set<String> validateListHCFInfoForReOnboardRequestParam(Map<String, Object> requestMap) {
        Set<String> errorSet = Sets.newHashSet();
        ValidateHelper validator = ValidateHelper.getInstance(errorSet);
        // Each missing key adds one message to errorSet. ValidateHelper writes into the set passed
        // to getInstance, which is why the same set is returned.
        validator.validateMustInput(new String[]{PARAM_DEFAULT_CHGACTIONID, PARAM_ONBOARD_DATA}).test(requestMap);
        return errorSet;
    }

    /**
     * 查找所有上下文
     *
     * @param chgActionIds 所有的变动事件
     * @return 根据变动事件的id获得{@link MappingContext}
     */
    private Map<Long, MappingContext> getMappingContext(List<Long> chgActionIds) {
        // Loads all requested change actions in one call. Ids that do not load are simply absent
        // from the returned map, which callers treat as no mapping.
        DynamicObject[] chgActionArr = ChgActionRepository.getInstance().loadDynamicObjectArray(chgActionIds.toArray());
        if (null == chgActionArr || chgActionArr.length == 0) {
            return new HashMap<>();
        }
        // Collects the actions whose isnewchgaction flag is not true. Only these are looked up for
        // a change rule.
        List<Long> oldChgActionIds = Arrays.stream(chgActionArr).filter(chgAction -> !HRPIDynamicObjectUtil.booleanValueIsTrue(chgAction.getString("isnewchgaction"))).map(oldChgAction -> oldChgAction.getLong("id")).collect(Collectors.toList());
        // The rule lookup is skipped when there are no such actions.
        Map<Long, DynamicObject> chgRuleMap = oldChgActionIds.size() > 0 ? ChgConfigQueryService.getInstance().getChgRule(oldChgActionIds) : new HashMap<>();
        // The builder steps run in order: initContext, then intRule, then analyseMapping, then
        // build. intRule receives null for actions that had no rule looked up. The map is keyed by
        // the context's own change action id, the key that callers look up with.
        return Arrays.stream(chgActionArr).map(chgAction ->
                MappingContext.MappingContextBuilder.create()
                        .initContext(chgAction)
                        .intRule(chgRuleMap.get(chgAction.getLong("id")))
                        .analyseMapping()
                        .build())
                .collect(Collectors.toMap(MappingContext::getChgActionId, Function.identity()));
    }

    /**
     * 根据员工id查询HRPI中最后一次入职的单据id
     *
     * @param employeeId
     * @return
     */
    private Long getLatestOnBoardChgActionIdByEmployeeId(Long employeeId) {
        // Searches change records whose entry changed an hrpi_employee row into this employee id,
        // limited to category event 1010.
        HRBaseServiceHelper chgRecordHelper = new HRBaseServiceHelper("hpfs_chgrecord");
        QFilter chgEntityFilter = new QFilter("entryentity.chgentity", "=", "hrpi_employee");
        QFilter idAfterFilter = new QFilter("entryentity.idafter", "=", employeeId);
        QFilter chgEventFilter = new QFilter("chgcategory.chgevent", "=", 1010L);
        // Ordering by effecttime descending makes queryOne return the most recent matching record.
        DynamicObject chgRecord = chgRecordHelper.queryOne(
                "chgaction",
                new QFilter[]{chgEntityFilter, idAfterFilter, chgEventFilter},
                "effecttime desc"
        );
        if (chgRecord == null) {
            return null;
        } else {
            // Only the id of the referenced change action is returned.
            return chgRecord.getDynamicObject("chgaction").getLong("id");
        }
    }


    /**
     * 通过HRPI map以及单据映射map组装HCF数
     *
     * @param hrpiMap        {@link ReEntryServiceImpl#queryPersonDataByEmployeeId(Long, List)}
     * @param entityNumberMap hcf实体编码与hrpi实体编码的映射
     * @return
     */
    private Map<String, List<DynamicObject>> assembleTargetDateByMappingAndHRPIMap(
            Map<String, List<DynamicObject>> hrpiMap,
            Map<String, Set<String>> entityNumberMap,
            Map<String, Map<String, Map<String, String>>> entityNumberFieldMap
    ) {
        // Builds one entry per HCF entity number in the mapping. Each HCF entity can draw fields
        // from several HRPI entities, and the number of HCF objects follows the row counts of
        // those entities.
        Map<String, List<DynamicObject>> result = new HashMap<>(32);
        for (Map.Entry<String, Set<String>> entityNumberEntry : entityNumberMap.entrySet()) {
            // The try covers one HCF entity. A failure, such as a missing field map, logs the
            // error and leaves that entity out of the result while the others continue.
            try {
                //初始hcf实体
                String hcfEntityNumber = entityNumberEntry.getKey();
                //初始hrpi实体数量
                Set<String> hrpiEntityNumbers = entityNumberEntry.getValue();
                List<DynamicObject> hcfDyns = new ArrayList<>();
                DynamicObject hcfDynFirst = HRBaseServiceHelper.create(hcfEntityNumber).generateEmptyDynamicObject();
                hcfDyns.add(hcfDynFirst);
                // Stays true only while no HRPI entity has been applied through the single-row or
                // multi-row branch.
                boolean flag = true;
                //取出字段映射
                for (String hrpiEntityNumber : hrpiEntityNumbers) {
                    //提取对应的hrpi实体, 可能有多个数据
                    List<DynamicObject> hrpiDyns = hrpiMap.get(hrpiEntityNumber);
                    // 1.单个映射
                    if (hrpiDyns != null && hrpiDyns.size() == 1) {
                        DynamicObject hrpiDyn = hrpiDyns.get(0);
                        Map<String, Map<String, String>> hrpiEntityNumberMap = entityNumberFieldMap.get(hcfEntityNumber);
                        Map<String, String> fieldMap = hrpiEntityNumberMap.get(hrpiEntityNumber);
                        for (Map.Entry<String, String> fieldEntry : fieldMap.entrySet()) {
                            String hcfField = fieldEntry.getKey();
                            String hrpiField = fieldEntry.getValue();
                            for (DynamicObject hcfDyn : hcfDyns) {
                                setProp(hcfDyn, hcfField, hrpiDyn, hrpiField, hcfEntityNumber, hrpiEntityNumber);
                            }
                        }
                        flag = false;
                        continue;
                    }
                    // 2.一对多
                    if (hrpiDyns != null && hrpiDyns.size() > 1 && hcfDyns.size() == 1) {
                        for (int i = 0; i < hrpiDyns.size(); i++) {
                            if (i > 0) {
                                DynamicObject hcfDyn = HRBaseServiceHelper.create(hcfEntityNumber).generateEmptyDynamicObject();
                                HRDynamicObjectUtils.copy(hcfDyns.get(0), hcfDyn);
                                hcfDyns.add(hcfDyn);
                            }
                            DynamicObject hrpiDyn = hrpiDyns.get(i);
                            DynamicObject hcfDyn = hcfDyns.get(i);
                            Map<String, Map<String, String>> hrpiEntityNumberMap = entityNumberFieldMap.get(hcfEntityNumber);
                            Map<String, String> fieldMap = hrpiEntityNumberMap.get(hrpiEntityNumber);
                            for (Map.Entry<String, String> fieldEntry : fieldMap.entrySet()) {
                                String hcfField = fieldEntry.getKey();
                                String hrpiField = fieldEntry.getValue();
                                setProp(hcfDyn, hcfField, hrpiDyn, hrpiField, hcfEntityNumber, hrpiEntityNumber);
                            }
                        }
                        flag = false;
                        continue;
                    }
                    // 3.多对多很少见
                    if (hrpiDyns != null && hrpiDyns.size() > 1 && hcfDyns.size() > 1) {
                        //多对多,很少见,暂不处理
                        if (LOGGER.isWarnEnabled()) {
                            LOGGER.warn("not handle, hcfEntityNumber:" + hcfEntityNumber + ", hrpiEntityNumber" + hrpiEntityNumber);
                        }
                        continue;
                    }

                    // 4.未查询到HRPI中实体或者以上数据都不符合的情况,此时代表hrpi实体数据为空
                    if (LOGGER.isWarnEnabled()) {
                        LOGGER.warn("not handle, hcfEntityNumber:" + hcfEntityNumber + ", hrpiEntityNumber" + hrpiEntityNumber);
                    }
                }
                //如果flag为true(全部是未处理类型)则将hcfDyns置空,这样最终get最终映射为空列表
                if (flag) {
                    hcfDyns = new ArrayList<>();
                }
                result.put(hcfEntityNumber, hcfDyns);
            } catch (Exception ex) {
                LOGGER.error("ChgDataProviderService#assembleTargetDateByMappingAndHRPIMap exception", ex);
            }
        }
        return result;
    }

    /**
     * Copies one field value. A failure is logged and the HCF field keeps its empty value, while
     * the remaining fields continue to be copied.
     */
    private void setProp(DynamicObject hcfDyn, String hcfField, DynamicObject hrpiDyn, String hrpiField, String hcfEntityNumber, String hrpiEntityNumber) {
        try {
            hcfDyn.set(hcfField, hrpiDyn.get(hrpiField));
        } catch (Exception e) {
            LOGGER.error("hcfDyn,hcfField --> hrpiDyn,hrpiField  error:" + hcfEntityNumber + "," + hcfField +
                    "-->" + hrpiEntityNumber + "," + hrpiField);
            LOGGER.error(e);
        }
    }
}
