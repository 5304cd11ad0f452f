/*
 * Checks that the OCR licence group check of the validate helper answers false in this test setup.
 */
package kd.hr.hpfs.business.service.ocr;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import kd.hr.hpfs.TestSupport;

class HROcrValidateServiceHelperTest {
    @Test
    void ocrLicenceIsRefused() {
        TestSupport.reset();
        assertFalse(HROcrValidateServiceHelper.checkOcrLicenseGroup());
    }
}
