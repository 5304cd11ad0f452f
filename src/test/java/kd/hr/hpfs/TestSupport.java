package kd.hr.hpfs;

import kd.bos.orm.DataStore;
import kd.hrmp.hrcs.business.service.HRCSBizDataPermissionService;
import kd.hrmp.hrpi.business.service.HRPIChargeService;
import kd.hrmp.hrpi.business.service.HRPIPersonService;

/**
 * Starts each test on an empty store and empty stand-in services.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static void reset() {
        DataStore.clear();
        HRPIChargeService.getInstance().clear();
        HRPIPersonService.getInstance().clear();
        HRCSBizDataPermissionService.getInstance().clear();
    }
}
