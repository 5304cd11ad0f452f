/*
 * Static checks for person changes. One decides from the event id and old employee id whether the
 * existing person is kept instead of creating one. The other reads whether the useoldbosuser
 * development parameter is "true".
 */
package kd.hr.hpfs.business.perchg.executor.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hpfs.business.perchg.bizentity.PerChgBizInfo;
import kd.hr.hpfs.business.service.cert.HRCertServiceHelper;
import kd.sdk.hr.hpfs.business.config.repository.DevParamConfigRepository;

/**
 * 人员异动工具
 */
public class PerChgUtils {
    /**
     * 入职类事件且有原雇员时沿用原自然人，不生成新人员
     */
    public static boolean skipCreateNewPerson(PerChgBizInfo bizInfo) {
        // Delegates with the change's event id and old employee id.
        return skipCreateNewPerson(bizInfo.getChgEventId(), bizInfo.getOldEmployeeId());
    }

    public static boolean skipCreateNewPerson(Long chgEventId, Long oldEmployeeId) {
        // False for a null, zero or negative old employee id. For example, event 1010 with old
        // employee 2001 is true only if HRCertServiceHelper.LICENSE_IN contains 1010.
        return HRCertServiceHelper.LICENSE_IN.contains(chgEventId) && oldEmployeeId != null && oldEmployeeId > 0L;
    }

    /**
     * 开发参数 useoldbosuser 为 true 时直接启用员工原bos用户
     */
    public static boolean useOldBosUser() {
        // Selects only businessvalue from the rows with business key useoldbosuser.
        DynamicObject[] params = DevParamConfigRepository.listDevParamConfig("businessvalue",
            new QFilter("businesskey", "=", "useoldbosuser"));
        // Only the first row counts. No row gives false, and the comparison ignores case, so
        // "TRUE" also enables it.
        return params.length > 0 && "true".equalsIgnoreCase(params[0].getString("businessvalue"));
    }
}
