/*
 * Checks that license validation fails for person 1001 and how that failure is shown.
 * checkPersonLicenses throws, getValidataMsg returns the default failure text, and licenseValidate
 * returns false and shows a notice form. The notice carries the custom message when one is given
 * and the default otherwise. licenseValidateResultShow shows a form with the given message, and
 * getLicenseShowParameter returns the same notice as JSON.
 */
package kd.hr.hpfs.business.service.cert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import example.Example;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormView;
import kd.hr.hpfs.TestSupport;

class HRCertValidateServiceHelperTest {
    /**
     * The default failure text, expected whenever no custom message is passed.
     */
    private static final String FAILED = "校验许可异常";

    @Test
    void personLicenceIsRefused() {
        TestSupport.reset();
        Example.seed();
        // a stored licence record does not stand in for the product licence
        Example.save("hpfs_licensedetail", "person", 1001L, "number", "P001", "sign", "s0");
        assertThrows(KDBizException.class, () -> HRCertValidateServiceHelper.checkPersonLicenses(List.of(1001L)));
        assertEquals(FAILED, HRCertValidateServiceHelper.getValidataMsg(1001L, "入职"));
    }

    @Test
    void licenseValidateShowsNoticeWithDefaultOrCustomMessage() {
        TestSupport.reset();
        Example.seed();
        FormView view = new FormView(new HashMap<>());
        assertFalse(HRCertValidateServiceHelper.licenseValidate(view, 1001L, "入职", null));
        assertFalse(HRCertValidateServiceHelper.licenseValidate(view, 1001L, "入职", "无法入职"));
        HRCertValidateServiceHelper.licenseValidateResultShow(view, "许可不足");
        // Forms are kept in call order: indexes 0 and 1 come from the two licenseValidate calls
        // and index 2 from licenseValidateResultShow.
        assertEquals(3, view.getShownForms().size());
        assertEquals(FAILED, view.getShownForms().get(0).getCustomParams().get("message"));
        assertEquals("无法入职", view.getShownForms().get(1).getCustomParams().get("message"));
        assertEquals("许可不足", view.getShownForms().get(2).getCustomParams().get("message"));
        assertEquals("encode", view.getShownForms().get(0).getCustomParams().get("noticeType"));
    }

    @Test
    void licenseShowParameterIsNoticeJson() {
        TestSupport.reset();
        Example.seed();
        // A null custom message falls back to the default text here as well.
        String json = HRCertValidateServiceHelper.getLicenseShowParameter(1001L, "入职", null);
        assertTrue(json.contains("\"message\":\"" + FAILED + "\""), json);
        assertTrue(json.contains("\"noticeType\":\"encode\""), json);
    }
}
