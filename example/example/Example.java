/*
 * The host's part, and no more: sets the current user, puts a small data set into the stand-in
 * store and calls the entry of each job of the module once, printing what came back.
 */
package example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.form.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hpfs.business.domain.repository.perchg.ChgMappingRepository;
import kd.hr.hpfs.business.perchg.bizentity.PerChgBizInfo;
import kd.hr.hpfs.business.perchg.config.chgaction.ChgConfigQueryService;
import kd.hr.hpfs.business.perchg.executor.chgtype.ChgTypeIndividuation;
import kd.hr.hpfs.business.perchg.parser.ParserResult;
import kd.hr.hpfs.business.perchg.parser.parserentity.DefaultEntityParser;
import kd.hr.hpfs.business.perchg.service.impl.HdmAfterDataFormatPluginServiceImpl;
import kd.hr.hpfs.business.service.ChgDataProviderService;
import kd.hr.hpfs.business.service.cert.HRCertServiceHelper;
import kd.hr.hpfs.business.service.cert.HRCertValidateServiceHelper;
import kd.hr.hpfs.business.service.fileMap.FileMapManagerService;
import kd.hr.hpfs.business.service.fileMap.IFileMapManagerService;
import kd.hr.hpfs.business.service.fileMap.vo.FileMapManagerVO;
import kd.hr.hpfs.business.service.fileMap.vo.FileMapVO;
import kd.hr.hpfs.business.service.filter.HRCommonFilterServiceExtendServiceImpl;
import kd.hr.hpfs.business.service.ocr.HROcrValidateServiceHelper;
import kd.hr.hpfs.business.service.relatiolservice.repository.HelperRepository;
import kd.hr.hpfs.business.validator.BlackListImportValidatorHelper;
import kd.hr.hpfs.common.perchg.PerChgBizOperateType;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hrmp.hrcs.business.service.HRCSBizDataPermissionService;
import kd.hrmp.hrpi.business.service.HRPIChargeService;
import kd.hrmp.hrpi.business.service.HRPIPersonService;
import kd.sdk.hr.hpfs.business.perchg.bizentity.PerChgBizResult;

/**
 * Each job method calls the module's entry points with fixed ids and prints the results. Ids link
 * across methods: person 1001, employee 2001, depemp 2201, org 100, role 10, position 20, mapping
 * 3001 and action 1010.
 */
public class Example {
    /**
     * Id 1 serves as the request context's current user, the user granted data permission on org
     * 100, the seeded bos_user row, and the creator of the seeded blacklist row.
     */
    private static final long USER = 1L;

    /**
     * The order matters. seed must run first because every job reads the rows it saves. changeJobs
     * reloads mapping 3001 only after mappingJobs has passed its own hcf_person entries to
     * saveFileMapManager. helperJobs reloads blacklist row BL001 from seed.
     */
    public static void main(String[] args) {
        seed();
        mappingJobs();
        changeJobs();
        reOnboardJobs();
        licenceJobs();
        helperJobs();
    }

    /**
     * Builds an unsaved empty object of the entity and sets alternating key/value pairs on it. An
     * odd-length keyValues throws ArrayIndexOutOfBoundsException at keyValues[i + 1], and a
     * non-String key throws ClassCastException. For example, row("hcf_person", "id", 6000L,
     * "name", ...) sets id and name and stores nothing.
     */
    public static DynamicObject row(String entity, Object... keyValues) {
        DynamicObject row = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    public static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject row = row(entity, keyValues);
        // Saves a one-element array through a fresh helper and returns the same object that was
        // passed to save.
        new HRBaseServiceHelper(entity).save(new DynamicObject[] {row});
        return row;
    }

    /** A current, effective version of a history row. */
    public static DynamicObject his(String entity, long id, Object... keyValues) {
        DynamicObject row = row(entity, keyValues);
        // The fixed columns are set after the caller's pairs, so they override any id, boid or
        // status passed in keyValues. Id and boid are equal, so the row is its own business
        // object.
        row.set("id", id);
        row.set("boid", id);
        row.set("iscurrentversion", "1");
        row.set("businessstatus", "1");
        row.set("datastatus", "1");
        new HRBaseServiceHelper(entity).save(new DynamicObject[] {row});
        return row;
    }

    static void print(String what, Object result) {
        // Plain string concatenation, so a null result prints "null" and arrays print their
        // identity unless the caller wraps them in Arrays.toString.
        System.out.println(what + ": " + result);
    }

    public static void seed() {
        // The current user is set first so that the saves and the grant below run under user 1.
        RequestContext.get().setCurrUserId(USER);
        HRCSBizDataPermissionService.getInstance().grant(USER, List.of(100L));
        save("bos_user", "id", USER, "number", "admin", "name", "管理员");
        save("haos_adminorghr", "id", 100L, "number", "HQ", "name", "总部");
        save("haos_adminorghr", "id", 200L, "number", "RD", "name", "研发部");
        save("hrpi_role", "id", 10L, "number", "R01", "name", "部门负责人", "mainpeoincharge", true);
        save("hbpm_position", "id", 20L, "number", "POS01", "name", "经理", "workrole", 10L);
        // Person 1001 is chained through employee 2001, depemp 2201, labour relation 2301 and
        // primary posting 2401 to org 100 and position 20. The role, superior, education and file
        // rows all point back at these ids.
        his("hrpi_person", 1001L, "number", "P001", "name", "张三", "gender", "男");
        his("hrpi_employee", 2001L, "person", 1001L, "empnumber", "E001");
        his("hrpi_depemp", 2201L, "person", 1001L, "employee", 2001L, "adminorg", 100L);
        his("hrpi_empentrel", 2301L, "person", 1001L, "employee", 2001L, "laborrelstatus", "1");
        his("hrpi_empposorgrel", 2401L, "person", 1001L, "employee", 2001L, "depemp", 2201L, "adminorg", 100L,
            "position", 20L, "isprimary", "1");
        his("hrpi_personrolerel", 2501L, "person", 1001L, "depemp", 2201L, "role", 10L);
        // Superior 1002 is only referenced by id. helperJobs later filters on this value.
        his("hrpi_empsuprel", 2601L, "person", 1001L, "superior", 1002L, "superiorrole", 10L);
        his("hrpi_pereduexp", 2701L, "person", 1001L, "school", "清华大学", "education", "本科");
        his("hspm_ermanfile", 2801L, "person", 1001L, "employee", 2001L, "depemp", 2201L, "number", "P001",
            "name", "张三", "empentrel", 2301L);
        // Mapping 3001 is referenced by both action 1010 and rule 4001 below. Event, category and
        // action share id 1010 and point upward action to category to event.
        save("hpfs_filemapmanager", "id", 3001L, "number", "hcf_person", "name", "候选人映射",
            "personnelbusinessbill", "hcf_person");
        save("hpfs_chgevent", "id", 1010L, "number", "1010", "name", "入职");
        save("hpfs_chgcategory", "id", 1010L, "number", "1010", "name", "入职", "chgevent", 1010L);
        save("hpfs_chgaction", "id", 1010L, "number", "1010", "name", "入职", "chgcategory", 1010L,
            "isnewchgaction", false, "filemapmanager", 3001L);
        save("hpfs_chgrule", "id", 4001L, "number", "R1010", "name", "入职规则", "chgaction", 1010L, "enable", "1",
            "filemapmanager", 3001L);
        // Each value is a semicolon-joined list of field names stored under one business key per
        // bill entity.
        save("hpfs_devparamconfig", "businesskey", "hcf_person_fields_blacklist", "largebusinessvalue_tag",
            "birthday;gender");
        save("hpfs_devparamconfig", "businesskey", "hcf_personext_fields_blacklist", "largebusinessvalue_tag",
            "hobby");
        // The Map.of literal is copied into a HashMap so the callee receives a mutable map. Map.of
        // itself is immutable and rejects null values. effdt is the epoch date.
        HRPIChargeService.getInstance().setChargePerson(List.of(new HashMap<>(Map.of("operatetype", "0",
            "person", 1001L, "depemp", 2201L, "adminorg", 100L, "changesource", 1040L, "effdt", new Date(0L)))));
        // The blacklist row is built unsaved so its certificate entry row can be added before the
        // single save below.
        DynamicObject blacklisted = row("hpfs_blacklist", "number", "BL001", "name", "李四", "phone", "+86-13800000000",
            "email", "lisi@example.com", "reasondetail", "违纪", "adminororg", 100L, "creator", USER,
            "createtime", new Date(0L));
        blacklisted.getDynamicObjectCollection("entryentity").addNew().set("cardnumber", "110101199003070012");
        new HRBaseServiceHelper("hpfs_blacklist").save(new DynamicObject[] {blacklisted});
    }

    static void mappingJobs() {
        IFileMapManagerService service = IFileMapManagerService.getInstance();
        // Three calls use the three saveFileMapManager overloads: boolean false, boolean true, and
        // the String "extBill". The first two use bill hcf_person and the third uses
        // hcf_pertsprop.
        service.saveFileMapManager(List.of("hcf_person"), List.of(
            new FileMapManagerVO("basic", "hrpi_person", List.of(new FileMapVO("name", "name", "add", true, true),
                new FileMapVO("gender", "gender", "add", true, true))),
            new FileMapManagerVO("edu", "hrpi_pereduexp", List.of(new FileMapVO("school", "school", "add", true, true),
                new FileMapVO("education", "education", "add", true, true)))), false);
        service.saveFileMapManager(List.of("hcf_person"), List.of(
            new FileMapManagerVO("hcf_person", "hrpi_person", List.of(new FileMapVO("name", "name", "add", true, true))),
            new FileMapManagerVO("hcf_pereduexp", "hrpi_pereduexp",
                List.of(new FileMapVO("school", "school", "add", true, true)))), true);
        service.saveFileMapManager(List.of("hcf_pertsprop"), List.of(new FileMapManagerVO("", "hrpi_pertsprop",
            List.of(new FileMapVO("marriage", "marriage", "add", true, true)))), "extBill");
        DynamicObject mapping = new HRBaseServiceHelper("hpfs_filemapmanager").queryOne(3001L);
        // Counts the rows in the two entry collections, entryentity and entryentity_c, of document
        // 3001 after the saves above.
        print("entries of hcf_person's mapping", mapping.getDynamicObjectCollection("entryentity").size() + " plain, "
            + mapping.getDynamicObjectCollection("entryentity_c").size() + " hcf");
        // Prints the numbers of the mapping documents whose number starts with hcf_pertsprop, the
        // bill passed to the third call.
        print("extBill document", Arrays.toString(Arrays.stream(ChgMappingRepository.getInstance()
            .queryOriginalArray("number", new QFilter("number", "like", "hcf_pertsprop%").toArray()))
            .map(dy -> dy.getString("number")).toArray()));

        // Rules come back keyed by Long, and that same map is passed on to look up actions by
        // rule.
        Map<Long, DynamicObject> rules = ChgConfigQueryService.getInstance().getChgRule(List.of(1010L));
        print("rules by action", rules.keySet());
        print("actions by rule", ChgConfigQueryService.getInstance().getChgActionByrule(rules).keySet());

        print("mapping documents", ChgMappingRepository.getInstance()
            .query("number,name", new QFilter("number", "like", "hcf_%").toArray()).length);
        // Indexing [0] assumes document 3001 exists. An empty result throws
        // ArrayIndexOutOfBoundsException.
        print("loaded with entries", ChgMappingRepository.getInstance()
            .loadDynamicObjectArray(new QFilter("id", "=", 3001L).toArray())[0].getDynamicObjectCollection("entryentity").size());
        print("new document", ChgMappingRepository.getInstance().generateEmptyDynamicObject().getDataEntityType().getName());

        // The form's subentryentity model is the sub-entry collection of a new entry row on a
        // fresh empty document. setSubEntryEntity gets the first entry of 3001, which needs at
        // least one entry, and the row count is read back from the view's model.
        DynamicObject viewData = ChgMappingRepository.getInstance().generateEmptyDynamicObject();
        FormView view = new FormView(Map.of("subentryentity",
            viewData.getDynamicObjectCollection("entryentity").addNew().getDynamicObjectCollection("subentryentity")));
        service.setSubEntryEntity(mapping.getDynamicObjectCollection("entryentity").get(0)
            .getDynamicObjectCollection("subentryentity"), view);
        print("rows shown on the form", view.getModel().getEntryEntity("subentryentity").size());

        // Fills the field catalogue for hrpi_employee, then counts the hpfs_personfield rows whose
        // target entity is hrpi_employee.
        new FileMapManagerService().insertOrUpdatePersonfields("hrpi_employee");
        print("catalogue of hrpi_employee", new HRBaseServiceHelper("hpfs_personfield")
            .queryOriginalArray("number", new QFilter("targetentity", "=", "hrpi_employee").toArray()).length + " fields");

        print("main entity of hcf_personext", service.getEntityNameByExtEntityName("hcf_personext").getName());
        print("black-listed fields", service.getAllBlackListFields(
            MetadataServiceHelper.getDataEntityType("hcf_personext"), new PageCache()));
        print("attachment panels of hcf_pereduexp", service.getAllAttachementPanel("hcf_pereduexp").size());
    }

    static void changeJobs() {
        // Only old ids are set, so AbstractParser.setPersonModelVal writes person 1001, employee
        // 2001 and depemp 2201 into parsed records. Event 1010 with old employee 2001 is the pair
        // PerChgUtils.skipCreateNewPerson checks.
        PerChgBizInfo bizInfo = new PerChgBizInfo();
        bizInfo.setBillId(5001L);
        bizInfo.setEventId(5001L);
        bizInfo.setActionId(1010L);
        bizInfo.setChgEventId(1010L);
        bizInfo.setChgRule(new HRBaseServiceHelper("hpfs_chgrule").queryOne(4001L));
        bizInfo.setBsed(new Date());
        bizInfo.setOldPersonId(1001L);
        bizInfo.setOldEmployeeId(2001L);
        bizInfo.setOldDepempId(2201L);
        // Stores current job row 2901, so the job parses below find an existing record for this
        // person.
        his("hrpi_empjobrel", 2901L, "person", 1001L, "job", 10L, "description", "原职位");
        DynamicObject mapping = new HRBaseServiceHelper("hpfs_filemapmanager").queryOne(3001L);
        // This job mapping is never saved. It has one entry targeting hrpi_empjobrel with sub-rows
        // for job and description. Each sub-row's targetfieldnew is an unsaved personfield row
        // carrying only its number.
        DynamicObject jobMapping = row("hpfs_filemapmanager");
        DynamicObject jobEntry = jobMapping.getDynamicObjectCollection("entryentity").addNew();
        jobEntry.set("targetentity", "hrpi_empjobrel");
        for (String field : new String[] {"job", "description"}) {
            DynamicObject fieldRow = jobEntry.getDynamicObjectCollection("subentryentity").addNew();
            fieldRow.set("sourcefieldtag", field);
            fieldRow.set("targetfieldnew", row("hpfs_personfield", "number", field));
            fieldRow.set("writepersoninfo", true);
        }
        // The bill rows are unsaved. The attachment's fbilltype hcf_pereduexp and finterid 6001
        // point at billEdu.
        DynamicObject billPerson = row("hcf_person", "id", 6000L, "name", "张三");
        DynamicObject billEdu = row("hcf_pereduexp", "id", 6001L, "school", "北京大学", "education", "硕士");
        DynamicObject billJob = row("hrpi_empjobrel", "id", 6002L, "job", 10L, "description", "复核后职位不变");
        DynamicObject attachment = row("bos_attachment", "id", 6101L, "fbilltype", "hcf_pereduexp", "finterid", 6001L,
            "fattachmentname", "学位证.pdf");
        // Source data is keyed by entity. The attachment list goes in first, and each parse adds
        // or replaces the stored rows of its own entity.
        Map<String, List<DynamicObject>> source = new HashMap<>();
        source.put("bos_attachment", List.of(attachment));
        // 入职（原雇员重新入职）：新增教育经历与人事档案，原任职失效；职位经历先失效再新增，核心项相同
        Object[][] parses = {{"hrpi_pereduexp", "0", billEdu, mapping}, {"hspm_ermanfile", "0", billPerson, mapping},
            {"hrpi_empposorgrel", "2", billPerson, mapping}, {"hrpi_empjobrel", "2", billJob, null},
            {"hrpi_empjobrel", "0", billJob, jobMapping}};
        // Each row of parses holds the entity, chgMode ("0" new, "2" discard per AbstractParser),
        // the bill row and the mapping. The null mapping makes getFieldEntry return an empty
        // collection.
        List<ParserResult> results = new ArrayList<>();
        for (Object[] parse : parses) {
            String entity = (String) parse[0];
            // A null filter loads every stored row of the entity. For hrpi_empjobrel, which is
            // parsed twice, the second put reloads and replaces the first list.
            source.put(entity, Arrays.asList(new HRBaseServiceHelper(entity).loadDynamicObjectArray(null)));
            // A new parser per row, because init replaces all parser state. Flow type "0" is
            // passed for every row.
            DefaultEntityParser parser = new DefaultEntityParser();
            parser.init(bizInfo, entity, (String) parse[1], "0", List.of((DynamicObject) parse[2]), source.get(entity),
                source, (DynamicObject) parse[3]);
            // parse only builds results: each record becomes a callback that saves it later with
            // effect false. Nothing is written here.
            results.addAll(parser.parse(PerChgBizOperateType.ADD_NEW));
        }
        // Each result's entityName is the type name of its own record, not necessarily the parsed
        // entity.
        print("parsed records", results.size() + " "
            + Arrays.toString(results.stream().map(r -> r.getParserParam().get("entityName")).toArray()));

        // 解析后、保存前：新增与失效的职位经历核心项相同，合并为对原记录的修改
        new HdmAfterDataFormatPluginServiceImpl().performParserResult(results, bizInfo, source, null, null, new HashMap<>());
        print("results after merge", results.size());
        // Runs each result. For these ADD_NEW results, saveResult's callback saves the record as
        // it stands now, including edits made since parse.
        results.forEach(ParserResult::execute);
        print("education rows stored", new HRBaseServiceHelper("hrpi_pereduexp").loadDynamicObjectArray(null).length);
        // Excluding the seeded file 2801 leaves only files written by the results. findFirst
        // yields null if there are none.
        print("new file", Arrays.stream(new HRBaseServiceHelper("hspm_ermanfile").loadDynamicObjectArray(
            new QFilter("id", "!=", 2801L).toArray())).map(dy -> dy.getString("number") + " " + dy.getString("name")
            + " person " + dy.getLong("person.id")).findFirst().orElse(null));
        // Each job row is printed as boid/businessstatus/description, so discarded and new
        // versions of the same business object can be told apart.
        print("job rows stored", Arrays.toString(Arrays.stream(new HRBaseServiceHelper("hrpi_empjobrel")
            .loadDynamicObjectArray(null)).map(dy -> dy.getLong("boid") + "/" + dy.getString("businessstatus") + "/"
            + dy.getString("description")).toArray()));

        // The change result carries true and id 7001. The lines below read what this call stored:
        // person flows, charge records, users, and attachments typed hrpi_pereduexp, while the
        // seeded attachment was typed hcf_pereduexp.
        ChgTypeIndividuation.getInstance().execute(new PerChgBizResult(true, 7001L), bizInfo, PerChgBizOperateType.ADD_NEW,
            new HRBaseServiceHelper("hpfs_chgaction").queryOne(1010L), results);
        print("person flows", new HRBaseServiceHelper("hpfs_personflow").loadDynamicObjectArray(null).length);
        print("charge records", HRPIChargeService.getInstance().getRecords());
        print("users", HRPIPersonService.getInstance().getUsers());
        print("attachments of hrpi_pereduexp", new HRBaseServiceHelper("bos_attachment")
            .queryOriginalArray("id", new QFilter("fbilltype", "=", "hrpi_pereduexp").toArray()).length);
    }

    static void reOnboardJobs() {
        // Change record 8001 on action 1010 names employee 2001 as idafter in its entry. The three
        // calls below ask for re-onboarding data by id, by request map, and as a batch.
        DynamicObject record = row("hpfs_chgrecord", "id", 8001L, "number", "CR001", "chgaction", 1010L,
            "chgcategory", 1010L, "effecttime", new Date());
        DynamicObject entry = record.getDynamicObjectCollection("entryentity").addNew();
        entry.set("chgentity", "hrpi_employee");
        entry.set("idafter", 2001L);
        new HRBaseServiceHelper("hpfs_chgrecord").save(new DynamicObject[] {record});
        ChgDataProviderService service = ChgDataProviderService.getInstance();
        print("candidate data of employee 2001", service.getHCFInfoForReOnboard(2001L));
        Map<String, Object> request = new HashMap<>();
        request.put("employeeId", 2001L);
        request.put("chgActionId", 1010L);
        print("candidate data by request", service.getHCFInfoForReOnboardByRequestMap(request));
        // The batch form takes a default action id plus a list of per-employee maps.
        Map<String, Object> batch = new HashMap<>();
        batch.put("defaultChgActionId", 1010L);
        batch.put("onboardData", List.of(Map.of("employeeId", 2001L)));
        print("candidate data of many", service.listHCFInfoForReOnboard(batch));
    }

    static void licenceJobs() {
        PerChgBizInfo bizInfo = new PerChgBizInfo();
        bizInfo.setChgEventId(1010L);
        bizInfo.setOldPersonId(1001L);
        // Each call that may throw a RuntimeException is wrapped so its message is printed and the
        // remaining calls still run.
        try {
            HRCertServiceHelper.licenseExcute(bizInfo, new ArrayList<>(), new HashMap<>());
        } catch (RuntimeException e) {
            print("licenseExcute", e.getMessage());
        }
        Map<String, Object> params = new HashMap<>();
        params.put("chgeventId", 1010L);
        params.put("newPersonId", 1001L);
        Map<String, Object> res = HRCertServiceHelper.licenseExcuteNew(params);
        // Only the first line of msg is printed, since \R matches any line break. A null msg would
        // throw NullPointerException at split.
        print("licenseExcuteNew", res.get("success") + ", " + ((String) res.get("msg")).split("\\R")[0]);
        HRCertServiceHelper.rollbackLicenseExcute(new HashMap<>(), 1010L);
        print("rollbackLicenseExcute of nothing", "returned");
        // The saved licence detail for person 1001 starts with sign "s0". The rollback below keys
        // it by file id 2801 and passes event 1150.
        DynamicObject detail = save("hpfs_licensedetail", "person", 1001L, "number", "P001", "sign", "s0");
        try {
            HRCertServiceHelper.rollbackLicenseExcute(Map.of(2801L, detail), 1150L);
        } catch (RuntimeException e) {
            print("rollbackLicenseExcute", e.getMessage());
        }
        try {
            HRCertServiceHelper.updateLicenseDetailSign(new DynamicObject[] {detail});
        } catch (RuntimeException e) {
            print("updateLicenseDetailSign", e.getMessage());
        }
        try {
            HRCertValidateServiceHelper.checkPersonLicenses(List.of(1001L));
        } catch (RuntimeException e) {
            print("checkPersonLicenses", e.getMessage());
        }
        print("getValidataMsg", HRCertValidateServiceHelper.getValidataMsg(1001L, "入职"));
        // One view is reused, and shown forms are read by index 0, 1 and 2 after the three calls.
        // This relies on each call adding exactly one shown form, or get throws.
        FormView view = new FormView(new HashMap<>());
        print("licenseValidate", HRCertValidateServiceHelper.licenseValidate(view, 1001L, "入职", null)
            + ", notice: " + view.getShownForms().get(0).getCustomParams().get("message"));
        print("licenseValidate custom", HRCertValidateServiceHelper.licenseValidate(view, 1001L, "入职", "无法入职")
            + ", notice: " + view.getShownForms().get(1).getCustomParams().get("message"));
        HRCertValidateServiceHelper.licenseValidateResultShow(view, "许可不足");
        print("licenseValidateResultShow", view.getShownForms().get(2).getCustomParams().get("message"));
        print("getLicenseShowParameter", HRCertValidateServiceHelper.getLicenseShowParameter(1001L, "入职", null));
        print("checkOcrLicenseGroup", HROcrValidateServiceHelper.checkOcrLicenseGroup());
    }

    static void helperJobs() {
        // get returns null if no hdm_transferinbill key exists, and size would then throw
        // NullPointerException.
        print("history fields of hdm_transferinbill",
            new HRCommonFilterServiceExtendServiceImpl().hisFieldsMap().get("hdm_transferinbill").size());
        print("persons of role 10", HelperRepository.getPersonByRole(List.of(10L)).length);
        print("superiors of person 1001", HelperRepository.getSuperiorByPersonIds(List.of(1001L)).length);
        // The filter superior = 1002 matches the seeded relation 2601.
        print("reports to 1002 by filter", HelperRepository.getEffectSuperiorByCustomerQFilter(
            new QFilter("superior", "=", 1002L)).length);
        // Both this line and the next take [0], so each needs at least one row for person 1001.
        print("superior lines of person 1001",
            HelperRepository.getSuperiorByPersonId("person", 1001L)[0].getLong("superior.id"));
        print("main files", HelperRepository.getMainFile(List.of(1001L))[0].getLong("depemp.id"));
        print("positions", HelperRepository.getBaseDataMap(List.of(20L), "hbpm_position").keySet());
        print("role relations of depemp 2201",
            HelperRepository.getEffectDys(new HRBaseServiceHelper("hrpi_personrolerel"), 2201L).length);

        // Reason 50 is saved, then BL001 is reloaded, linked to it and saved again, so the
        // validator sees a blacklist row with a reason.
        save("hpfs_blacklistreason", "id", 50L, "number", "R01", "name", "违反公司制度");
        DynamicObject blacklisted = new HRBaseServiceHelper("hpfs_blacklist")
            .loadDynamicObjectArray(new QFilter("number", "=", "BL001").toArray())[0];
        blacklisted.set("toreason", 50L);
        new HRBaseServiceHelper("hpfs_blacklist").save(new DynamicObject[] {blacklisted});
        // Rows 2 and 3 share a name and phone, and row 3 has no email. Row 4 reuses the seeded
        // blacklist name and phone digits, with the location code in its own field. Row 5 has a
        // short hyphenated phone.
        List<ImportBillData> rows = new ArrayList<>();
        rows.add(importRow(2, "王五", "13900000000", "wangwu@example.com"));
        rows.add(importRow(3, "王五", "13900000000", null));
        rows.add(importRow(4, "李四", "13800000000", null));
        rows.add(importRow(5, "赵六", "138-0000", null));
        ImportLog log = new ImportLog();
        // The list is a mutable ArrayList and the remaining size is read back from the same list.
        new BlackListImportValidatorHelper().validate(rows, log);
        print("rows left", rows.size());
        log.getRowLogs().forEach(message -> print("log", message));
    }

    /**
     * Builds the JSON a blacklist import row carries under key hpfs_blacklist. excelIndex is
     * stored as $excelIndex and passed twice to ImportBillData. The org is nested as id and name
     * of org 100. A null email is stored as a null value.
     */
    static ImportBillData importRow(int excelIndex, String name, String phone, String email) {
        JSONObject data = new JSONObject();
        data.put("name", name);
        data.put("$excelIndex", excelIndex);
        data.put("locationcode", "+86");
        data.put("phonecode", phone);
        data.put("email", email);
        JSONObject org = new JSONObject();
        org.put("id", 100L);
        org.put("name", "总部");
        data.put("adminororg", org);
        JSONObject bill = new JSONObject();
        bill.put("hpfs_blacklist", data);
        return new ImportBillData(bill, "黑名单", excelIndex, excelIndex);
    }
}
