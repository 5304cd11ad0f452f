/*
 * Adds, removes and re-signs per-person license records as person-change events run or are rolled
 * back. The event id decides the action: ids in LICENSE_IN add a record and ids in LICENSE_OUT
 * delete one. Event 1150 is in both sets, so a single event can license the new person and release
 * the old one. Every public write method first passes ALLOWEDCLASSNAMESET to
 * HRLicenseRecordManager.isAllowedClassName and then calls that manager's add, delete or sign
 * methods. The person number stored with each record comes from a person query, the parser results
 * or the hspm_ermanfile rows.
 */
package kd.hr.hpfs.business.service.cert;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hpfs.business.domain.repository.RepositoryUtils;
import kd.hr.hpfs.business.domain.repository.hrpi.PersonRepository;
import kd.hr.hpfs.business.domain.repository.license.LicenseRepository;
import kd.hr.hpfs.business.perchg.executor.util.PerChgUtils;
import kd.hr.hpfs.business.perchg.parser.ParserResult;
import kd.hr.hpfs.business.perchg.bizentity.PerChgBizInfo;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

public final class HRCertServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(HRCertServiceHelper.class);
    public static final Set<Long> LICENSE_IN = Sets.newHashSet(1010L, 1060L, 1150L);
    public static final Set<Long> LICENSE_OUT = Sets.newHashSet(1070L, 1080L, 1150L);
    /**
     * The fixed set of class names passed to HRLicenseRecordManager.isAllowedClassName before any
     * license record is written.
     */
    private static final Set<String> ALLOWEDCLASSNAMESET = Sets.newHashSet(
        "kd.hr.hpfs.business.perchg.executor.ExecutorService", "kd.hr.hpfs.mservice.HPFSLicenseService",
        "kd.hr.hpfs.mservice.HPFSRollbackService");

    private HRCertServiceHelper() {
    }

    /**
     * Runs the add branch and then the delete branch, so for event 1150 with a newly created
     * person, a record is added for getNewPersonId() and then getOldPersonId()'s record is
     * deleted.
     */
    public static void licenseExcute(PerChgBizInfo bizInfo, List<ParserResult> parserResults,
        Map<String, List<DynamicObject>> sourceData) {
        LOGGER.info(" cert license {}", bizInfo);
        HRLicenseRecordManager.isAllowedClassName(ALLOWEDCLASSNAMESET);

        if (LICENSE_IN.contains(bizInfo.getChgEventId())) {
            // 需要考虑，不生成新自然人的流程
            final Long personId;
            // When the change reuses the old person, a record is added only if that person has
            // none yet, so a repeated event does not duplicate it.
            if (PerChgUtils.skipCreateNewPerson(bizInfo)) {
                // 不生成新的人员时，判断原人员是否已有许可记录，没有则新增，否则不处理
                DynamicObject personLicense = HRLicenseRecordManager.getPersonLicense(bizInfo.getOldPersonId());
                // 0 stands for "already licensed" and makes the positive-id check below skip the
                // add.
                personId = Objects.isNull(personLicense) ? bizInfo.getOldPersonId() : 0;
            } else {
                personId = bizInfo.getNewPersonId();
            }
            if (Objects.nonNull(personId) && personId > 0) {
                // A reused person's number is read from the person repository; otherwise it is
                // taken from the hrpi_person snapshot in the parser results.
                final DynamicObject personDy = PerChgUtils.skipCreateNewPerson(bizInfo)
                    ? getPersonDyByPersonId(bizInfo.getOldPersonId())
                    : getPersonDyFromParseResult(parserResults);
                String number = personDy == null ? "" : personDy.getString("number");
                // A person without a number gets no record.
                if (!HRStringUtils.isEmpty(number) && personId > 0L) {
                    HRLicenseRecordManager.addLicenseRecord(personId, number);
                }
            }
        }
        if (LICENSE_OUT.contains(bizInfo.getChgEventId())) {
            // 沿用原自然人时，不需要执行核减
            if (bizInfo.getChgEventId() == 1150 && PerChgUtils.skipCreateNewPerson(bizInfo)) {
                LOGGER.info("skip license out");
                return;
            }
            final Long personId = bizInfo.getOldPersonId();
            if (personId > 0L) {
                HRLicenseRecordManager.delLicenseRecord(personId);
            }
        }
    }

    /**
     * Map-driven form of licenseExcute that reports its outcome instead of throwing. The result
     * starts as success true with an empty msg. Any exception, including a ClassCastException when
     * an id is not a Long, sets success false and puts the stack trace in msg.
     */
    public static Map<String, Object> licenseExcuteNew(Map<String, Object> params) {
        LOGGER.info("==licenseExcuteNew.params:{}===", params);
        Map<String, Object> res = new HashMap<>(4);
        res.put("success", true);
        res.put("msg", "");
        try {
            LOGGER.info(" cert license {}", params);
            HRLicenseRecordManager.isAllowedClassName(ALLOWEDCLASSNAMESET);
            String number = (String)params.get("number");
            Long chgeventId = (Long)params.get("chgeventId");
            Long oldEmpId = (Long)params.get("oldEmpId");
            Long oldPersonId = (Long)params.get("oldPersonId");
            Long newPersonId = (Long)params.get("newPersonId");

            if (LICENSE_IN.contains(chgeventId)) {
                // 需要考虑，不生成新自然人的流程
                final Long personId;
                if (PerChgUtils.skipCreateNewPerson(chgeventId, oldEmpId)) {
                    // 不生成新的人员时，判断原人员是否已有许可记录，没有则新增，否则不处理
                    DynamicObject personLicense = HRLicenseRecordManager.getPersonLicense(oldPersonId);
                    personId = Objects.isNull(personLicense) ? newPersonId : 0;
                } else {
                    personId = newPersonId;
                }
                if (Objects.nonNull(personId) && personId > 0) {
                    final DynamicObject personDy =
                        PerChgUtils.skipCreateNewPerson(chgeventId, oldEmpId) ? getPersonDyByPersonId(oldPersonId) : null;
                    String number2 = personDy == null ? "" : personDy.getString("number");
                    if (!HRStringUtils.isEmpty(number) && personId > 0L) {
                        HRLicenseRecordManager.addLicenseRecord(personId, number);
                    }
                }
            }
            if (LICENSE_OUT.contains(chgeventId)) {
                // 沿用原自然人时，不需要执行核减
                if (chgeventId == 1150 && PerChgUtils.skipCreateNewPerson(chgeventId, oldEmpId)) {
                    LOGGER.info("skip license out");
                    // The early return still hands back the success result.
                    return res;
                }
                // Only a positive old person id has a record deleted.
                if (oldPersonId > 0L) {
                    HRLicenseRecordManager.delLicenseRecord(oldPersonId);
                }
            }
        } catch (Exception exp) {
            LOGGER.error("==licenseExcute exp==", exp);
            res.put("success", false);
            res.put("msg", ExceptionUtils.getStackTrace(exp));
        }

        return res;
    }

    /**
     * Returns the first row for the id, or null when the query gives none.
     */
    private static DynamicObject getPersonDyByPersonId(Long personId) {
        DynamicObject[] personArr =
            PersonRepository.queryByPersonId(Collections.singletonList(personId));
        return (Objects.isNull(personArr) || personArr.length == 0) ? null : personArr[0];
    }

    /**
     * Returns the hisDy snapshot of any hrpi_person parser row, or null when no such row exists.
     */
    private static DynamicObject getPersonDyFromParseResult(List<ParserResult> parserResults) {
        return parserResults.stream()
            .filter(row -> HRStringUtils.equals((String)row.getParserParam().get("entityName"), "hrpi_person"))
            .map(row -> (DynamicObject)row.getParserParam().get("hisDy")).findAny().orElse(null);
    }

    /**
     * Undoes licenseExcute. For LICENSE_IN events every key's record is deleted. For LICENSE_OUT
     * events the map's keys are used as hspm_ermanfile ids, and a record is re-added for each
     * file's person.id and number. Event 1150 does both.
     */
    public static void rollbackLicenseExcute(Map<Long, DynamicObject> personMap, long eventId) {
        // A null or empty map returns before the class-name check.
        if (CollectionUtils.isEmpty(personMap)) {
            return;
        }
        LOGGER.info("== rollbackLicenseExcute personMap：{} eventId：{}", personMap, eventId);
        HRLicenseRecordManager.isAllowedClassName(ALLOWEDCLASSNAMESET);
        if (LICENSE_IN.contains(eventId)) {
            personMap.forEach((personId, dy) -> HRLicenseRecordManager.delLicenseRecord(personId));
        }
        if (LICENSE_OUT.contains(eventId)) {
            DynamicObject[] ermanFiles =
                RepositoryUtils.queryByIds("hspm_ermanfile", "id, number, person.id", personMap.keySet());
            for (DynamicObject dy : ermanFiles) {
                String number = dy.getString("number");
                long personId = dy.getLong("person.id");
                if (!HRStringUtils.isEmpty(number) && personId > 0) {
                    HRLicenseRecordManager.addLicenseRecord(personId, number);
                }
            }
        }
    }

    public static void updateLicenseDetailSign(DynamicObject[] details) {
        HRLicenseRecordManager.isAllowedClassName(ALLOWEDCLASSNAMESET);

        // Duplicate person ids collapse here, so each person is queried once.
        Set<Long> personIds = Sets.newHashSetWithExpectedSize(details.length);

        for (int i = 0; i < details.length; i++) {
            DynamicObject item = details[i];
            personIds.add((Long)item.get("person"));
        }

        DynamicObject[] persons = PersonRepository.queryByPersonId(personIds);

        Map<Long, String> map =
            Arrays.stream(persons).collect(Collectors.toMap(person -> (Long)person.get("id"), person -> person.getString("number"), (v1, v2) -> v1));

        for (int k = 0; k < details.length; k++) {
            DynamicObject tmpPerson = details[k];
            Long personId = (Long)tmpPerson.get("person");
            String number = map.get(personId);
            // Details whose person has no number keep their old sign and are still passed to the
            // update below.
            if (StringUtils.isBlank(number)) {
                // 找不到人员编号时跳过
                continue;
            }
            // The sign is derived from the person id and number, so it has to be refreshed
            // whenever either of them changes.
            tmpPerson.set("sign", HRLicenseRecordManager.getLicenseSign(personId, number));
            tmpPerson.set("modifytime", new Date());
            tmpPerson.set("modifier", RequestContext.get().getCurrUserId());
        }
        // All details are written back in one call, including any that were skipped.
        LicenseRepository.update(details);
    }

}
