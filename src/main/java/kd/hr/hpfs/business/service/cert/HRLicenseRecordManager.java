/*
 * Keeps per-person license records. checkPersonLicense asks the license service about capacity for
 * the whole batch, then reports for each person whether a record exists. addLicenseRecord and
 * delLicenseRecord create and remove records, and each new record carries a signature from the
 * license service over the person id and number. isAllowedClassName gates callers by inspecting
 * the current thread's stack.
 */
package kd.hr.hpfs.business.service.cert;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.license.LicenseServiceHelper;
import kd.hr.hpfs.business.domain.repository.hrpi.PersonRepository;
import kd.hr.hpfs.business.domain.repository.license.LicenseRepository;

/**
 * 人员许可记录：记录占用许可的人员，写入须经许可校验
 */
public class HRLicenseRecordManager {
    private static final String LICENSE_GROUP = "hr_hpfs_person";

    /**
     * 调用栈中须有允许写许可记录的类，否则拒绝
     */
    public static void isAllowedClassName(Set<String> allowedClassNames) {
        // Any frame on the stack counts, so an allowed class anywhere up the call chain passes,
        // not only the direct caller.
        boolean allowed = Arrays.stream(Thread.currentThread().getStackTrace())
            .anyMatch(frame -> allowedClassNames.contains(frame.getClassName()));
        if (!allowed) {
            throw new KDBizException("license record refused: caller is not allowed");
        }
    }

    /**
     * 校验人员是否占用产品许可
     *
     * @return 人员id -> status（是否有许可记录）、name、number
     */
    public static Map<Long, Map<String, Object>> checkPersonLicense(List<Long> personIds) {
        // Capacity is checked once, for the batch size, before any person is read. An empty list
        // is checked with zero.
        LicenseServiceHelper.checkPersonLicense(LICENSE_GROUP, personIds.size());
        Map<Long, Map<String, Object>> result = new HashMap<>();
        // People the repository does not return are left out of the result map.
        for (DynamicObject person : PersonRepository.queryByPersonId(personIds)) {
            Map<String, Object> personInfo = new HashMap<>(4);
            personInfo.put("status", getPersonLicense(person.getLong("id")) != null);
            personInfo.put("name", person.getString("name"));
            personInfo.put("number", person.getString("number"));
            result.put(person.getLong("id"), personInfo);
        }
        return result;
    }

    /**
     * @return 人员的许可记录，没有时为null
     */
    public static DynamicObject getPersonLicense(Long personId) {
        DynamicObject[] details = LicenseRepository.queryByPersonId(personId);
        // When a person has several records, only the first is used.
        return details.length == 0 ? null : details[0];
    }

    public static void addLicenseRecord(Long personId, String number) {
        DynamicObject detail = LicenseRepository.generateEmptyDynamicObject();
        detail.set("person", personId);
        detail.set("number", number);
        detail.set("sign", getLicenseSign(personId, number));
        detail.set("createtime", new Date());
        detail.set("modifytime", new Date());
        detail.set("modifier", RequestContext.get().getCurrUserId());
        LicenseRepository.update(new DynamicObject[] {detail});
    }

    public static void delLicenseRecord(Long personId) {
        LicenseRepository.deleteByPersonId(personId);
    }

    /**
     * 许可记录签名，由人员id与编号经许可服务签出
     */
    public static String getLicenseSign(Long personId, String number) {
        // The signed text is the id and the number joined by a vertical bar, e.g. 1001|P001. A
        // null number is written as the text null.
        return LicenseServiceHelper.sign(personId + "|" + number);
    }
}
