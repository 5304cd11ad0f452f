/*
 * Writes one hpfs_personflow record per call and saves it at once. It copies the flow time, change
 * action, category and record from the params map into the matching fields.
 */
package kd.hr.hpfs.business.service.personflow;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员流程服务：每次变动一条人员流程（hpfs_personflow）
 */
public class PersonFlowService implements IPersonFlowService {
    @Override
    public void generatePersonFlow(Map<String, Object> params) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hpfs_personflow");
        DynamicObject flow = helper.generateEmptyDynamicObject();
        // Keys are read in camelCase. A missing key leaves that field null instead of failing.
        flow.set("flowtime", params.get("flowTime"));
        flow.set("chgaction", params.get("chgAction"));
        flow.set("chgcategory", params.get("chgCategory"));
        flow.set("chgrecord", params.get("chgRecord"));
        helper.save(new DynamicObject[] {flow});
    }
}
