/*
 * Checks through a remote business service call whether the image recognition licence is enabled,
 * and logs the answer.
 */
package kd.hr.hpfs.business.service.ocr;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

/**
 * ai证件识别校验
 */
@Deprecated
public final class HROcrValidateServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(HROcrValidateServiceHelper.class);

    /**
     * 图片识别专有功能权限
     */
    private static final String PRI_GROUP = "PROCVPR";

    /**
     * 图片识别公测功能权限
     */
    private static final String PUB_GROUP = "PROCVPRN";

    private HROcrValidateServiceHelper() {}

    /**
     * 校验证件识别功能权限
     * @return 是否开启功能
     */
    @SdkDeprecated
    public static boolean checkOcrLicenseGroup() {
        // The Object result is cast to boolean and unboxed, so a null reply throws
        // NullPointerException and a non-Boolean reply throws ClassCastException instead of
        // returning false.
        boolean checkResult = (boolean) DispatchServiceHelper.invokeBizService("ai", "cvp", "OcrService",
                "checkCVPLicense", new Object[0]);
        LOGGER.info("checkOcrLicenseGroup checkCVPLicense {}", checkResult);
        return checkResult;
    }
}
