package kd.hr.hpfs.business.service.ocr;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class HROcrValidateServiceHelperTest {
    @Test
    void ocrLicenceIsRefused() {
        assertFalse(HROcrValidateServiceHelper.checkOcrLicenseGroup());
    }
}
