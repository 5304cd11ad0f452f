/*
 * Checks whether a person holds a valid license and turns a failure into a message or a notice
 * dialog. getValidataMsg is the core check: it returns null when the person passes and localized
 * text otherwise. licenseValidate shows that text in the given view. getLicenseShowParameter
 * returns the same dialog parameters as JSON.
 */
package kd.hr.hpfs.business.service.cert;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertNoticeTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;

public final class HRCertValidateServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(HRCertValidateServiceHelper.class);

    private HRCertValidateServiceHelper() {}

    /**
     * Passes the call straight to HRLicenseRecordManager with no class-name check.
     */
    public static Map<Long, Map<String, Object>> checkPersonLicenses(List<Long> personIds) {
        return HRLicenseRecordManager.checkPersonLicense(personIds);
    }

    /**
     * Null means the person passed. An empty result gives "no licensed person". An entry with
     * status false gives the named failure text. A missing entry, or one with status true, gives
     * null. Any exception gives a generic failure message instead of propagating.
     */
    public static String getValidataMsg(Long personId, String bussinessMsg) {
        String message = null;
        try {
            Map<Long, Map<String, Object>> license =
                HRLicenseRecordManager.checkPersonLicense(Collections.singletonList(personId));
            if (license.isEmpty()) {
                message = ResManager.loadKDString("未检查到许可人员。", "HRCertValidataServiceHelper_0", "hr-hpfs-business");
            } else {
                final Map<String, Object> personInfo = license.get(personId);
                // A null status throws on unboxing, and the catch turns that into the generic
                // message.
                if (personInfo != null && !personInfo.isEmpty() && !(Boolean)personInfo.get("status")) {
                    String name = (String)personInfo.get("name");
                    String number = (String)personInfo.get("number");
                    // Placeholders 1, 2 and 3 take name, number and bussinessMsg, formatted with
                    // Locale.ROOT so the output does not depend on the server's default locale.
                    message =
                        String.format(Locale.ROOT, ResManager.loadKDString(
                            "%1$s（%2$s）许可校验异常，无法发起%3$s，请联系系统管理员确认许可信息。",
                            "HRCertValidataServiceHelper_1", "hr-hpfs-business"), name, number, bussinessMsg);
                }
            }
        } catch (Exception ex) {
            message = ResManager.loadKDString("校验许可异常", "HRCertValidataServiceHelper_2", "hr-hpfs-business");
        }
        LOGGER.info(String.format("getValidataMsg msg:%s, personId:%s", message, personId));
        return message;
    }

    /**
     * 返回对象使用视图的showForm显示提示信息
     * 
     * @param view
     *            当前的视图对象
     * @param personId
     *            人员id
     * @param businessType
     *            业务文案
     * @param customErrorMsg
     *            自定义错误文案，传入空则使用默认文案
     * @return 是否校验成功
     */
    public static boolean licenseValidate(IFormView view, long personId, String businessType, String customErrorMsg) {
        String validMsg = HRCertValidateServiceHelper.getValidataMsg(personId, businessType);
        // An empty message counts as a pass, and no dialog is shown.
        if (HRStringUtils.isEmpty(validMsg)) {
            return true;
        }
        // A non-empty custom message replaces the computed text, which hides the person's name and
        // number.
        String showErrorMsg = HRStringUtils.isEmpty(customErrorMsg) ? validMsg : customErrorMsg;
        view.showForm(
            HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.ENCODE.getName(), null, showErrorMsg));
        return false;
    }

    /**
     * 显示校验提示弹窗
     * 
     * @param view
     *            当前的视图对象
     * @param errorMsg
     *            提示信息
     */
    public static void licenseValidateResultShow(IFormView view, String errorMsg) {
        // Uses the same ENCODE notice type as licenseValidate, so callers that already hold a
        // message get the same dialog.
        view.showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.ENCODE.getName(), null, errorMsg));
    }

    /**
     * 返回提示弹窗参数
     *
     * @param personId
     *            人员id
     * @param businessType
     *            当前请求的操作
     * @param customErrorMsg
     *            操作失败的提醒
     * @return 提示弹窗参数的JSON串，校验通过时返回null
     */
    public static String getLicenseShowParameter(long personId, String businessType, String customErrorMsg) {
        String validMsg = getValidataMsg(personId, businessType);
        if (HRStringUtils.isEmpty(validMsg)) {
            return null;
        }
        String showErrorMsg = HRStringUtils.isEmpty(customErrorMsg) ? validMsg : customErrorMsg;
        // The parameters are returned as JSON so the caller can show the dialog itself.
        return FormShowParameter
            .toJsonString(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.ENCODE.getName(), null,
                showErrorMsg));
    }
}
