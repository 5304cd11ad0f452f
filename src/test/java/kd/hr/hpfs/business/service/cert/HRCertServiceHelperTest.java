/*
 * Checks that HRCertServiceHelper's license operations are refused in this setup with a
 * KDBizException naming the caller check, and that the stored person license is left as it was.
 * licenseExcuteNew reports the refusal in a result map instead of throwing. Rollback returns
 * quietly on a null or empty map and is refused otherwise. Each test resets the store and seeds
 * the example data first.
 */
package kd.hr.hpfs.business.service.cert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import example.Example;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hpfs.TestSupport;
import kd.hr.hpfs.business.perchg.bizentity.PerChgBizInfo;

class HRCertServiceHelperTest {
    /**
     * The substring every refusal message is expected to contain.
     */
    private static final String REFUSED = "caller is not allowed";

    @Test
    void licenseExcuteStopsAtCallerCheck() {
        TestSupport.reset();
        Example.seed();
        PerChgBizInfo bizInfo = new PerChgBizInfo();
        bizInfo.setChgEventId(1010L);
        bizInfo.setNewPersonId(1001L);
        KDBizException e = assertThrows(KDBizException.class,
            () -> HRCertServiceHelper.licenseExcute(bizInfo, new ArrayList<>(), new HashMap<>()));
        assertTrue(e.getMessage().contains(REFUSED));
        // The refused call leaves no license record for person 1001.
        assertEquals(null, HRLicenseRecordManager.getPersonLicense(1001L));
    }

    @Test
    void licenseExcuteNewReportsRefusalWithTrace() {
        TestSupport.reset();
        Example.seed();
        Map<String, Object> params = new HashMap<>();
        params.put("number", "P001");
        params.put("chgeventId", 1010L);
        params.put("newPersonId", 1001L);
        Map<String, Object> res = HRCertServiceHelper.licenseExcuteNew(params);
        assertEquals(false, res.get("success"));
        // The msg text includes the exception's simple class name and a "license record refused: "
        // prefix, so the test checks how the failure is rendered, not just its message.
        assertTrue(((String) res.get("msg")).contains("KDBizException: license record refused: " + REFUSED));
        assertEquals(null, HRLicenseRecordManager.getPersonLicense(1001L));
    }

    @Test
    void rollbackReturnsOnNothingAndOtherwiseStopsAtCallerCheck() {
        TestSupport.reset();
        Example.seed();
        // A null map and an empty map both return without reaching the caller check, even with an
        // event id given.
        HRCertServiceHelper.rollbackLicenseExcute(null, 1150L);
        HRCertServiceHelper.rollbackLicenseExcute(new HashMap<>(), 1150L);
        DynamicObject detail = Example.save("hpfs_licensedetail", "person", 1001L, "number", "P001", "sign", "s0");
        KDBizException e = assertThrows(KDBizException.class,
            () -> HRCertServiceHelper.rollbackLicenseExcute(Map.of(1001L, detail), 1010L));
        assertTrue(e.getMessage().contains(REFUSED));
        // The refused rollback leaves the stored sign at "s0".
        assertEquals("s0", HRLicenseRecordManager.getPersonLicense(1001L).getString("sign"));
    }

    @Test
    void updateLicenseDetailSignStopsAtCallerCheck() {
        TestSupport.reset();
        Example.seed();
        DynamicObject detail = Example.save("hpfs_licensedetail", "person", 1001L, "number", "P001", "sign", "s0");
        // The sign is changed only in memory; after the refused update, the stored record still
        // reads "s0".
        detail.set("sign", "forged");
        KDBizException e = assertThrows(KDBizException.class,
            () -> HRCertServiceHelper.updateLicenseDetailSign(new DynamicObject[] {detail}));
        assertTrue(e.getMessage().contains(REFUSED));
        assertEquals("s0", HRLicenseRecordManager.getPersonLicense(1001L).getString("sign"));
    }
}
