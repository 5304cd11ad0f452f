/*
 * Stand-in for the HR base platform: calls a service of another HR app, in this process.
 */
package kd.hr.hbp.business.servicehelper;

import kd.bos.servicehelper.DispatchServiceHelper;

public class HRMServiceHelper {
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        return DispatchServiceHelper.invoke(appId, serviceName, methodName, params);
    }
}
