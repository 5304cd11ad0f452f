/*
 * Stand-in for the HR base platform: builds the licence notice form.
 */
package kd.hr.hbp.bussiness.cert;

import kd.bos.form.FormShowParameter;

public class HRCertCommonHelper {
    public static FormShowParameter getFormShowParameter(String noticeType, Object extend, String message) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hbp_certnotice");
        parameter.getCustomParams().put("noticeType", noticeType);
        parameter.getCustomParams().put("message", message);
        return parameter;
    }
}
