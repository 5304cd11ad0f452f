package kd.hr.hpfs.business.service.personflow;

import java.util.Map;

/**
 * 人员流程服务
 *
 * 默认实现PersonFlowService
 */
public interface IPersonFlowService {

    static IPersonFlowService getInstance() {
        return new PersonFlowService();
    }

    /**
     * 生成人员流程数据
     *
     * @param params flowTime, chgAction, chgCategory, chgRecord
     */
    void generatePersonFlow(Map<String, Object> params);
}
