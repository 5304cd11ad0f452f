/*
 * Hook called with the parsed results of a person change before they are saved, along with the
 * business info, source rows keyed by string, the change action, the rule and a parameter map.
 */
package kd.hr.hpfs.business.perchg.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hpfs.business.perchg.bizentity.PerChgBizInfo;
import kd.hr.hpfs.business.perchg.parser.ParserResult;

/**
 * 人员异动数据解析后、保存前的插件服务接口
 */
public interface IAfterDataFormatPluginService {
    void performParserResult(List<ParserResult> parserResults, PerChgBizInfo bizInfo,
        Map<String, List<DynamicObject>> sourceData, DynamicObject chgActionInfo, DynamicObject chgRuleInfo,
        Map<String, String> paramMap);
}
