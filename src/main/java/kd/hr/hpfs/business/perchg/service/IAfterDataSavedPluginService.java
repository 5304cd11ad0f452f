/*
 * Declares a single callback that receives the person-change save result, business info, operation
 * type, change action, parser results and extension parameters; the interface is marked
 * SdkDeprecated.
 */
package kd.hr.hpfs.business.perchg.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hpfs.business.perchg.parser.ParserResult;
import kd.hr.hpfs.common.perchg.PerChgBizOperateType;
import kd.sdk.annotation.SdkDeprecated;
import kd.hr.hpfs.business.perchg.bizentity.PerChgBizInfo;
import kd.sdk.hr.hpfs.business.perchg.bizentity.PerChgBizResult;

/**
 * 人员异动数据保存后的插件服务接口
 */
@SdkDeprecated
public interface IAfterDataSavedPluginService {
    /**
     * Implementations may only return normally, since the method returns void and declares no
     * checked exceptions.
     */
    void afterDataSaved(PerChgBizResult perChgBizResult, PerChgBizInfo bizInfo, PerChgBizOperateType operateName, DynamicObject chgActionInfo, List<ParserResult> parserResults, Map<String, String> extParams);
}
