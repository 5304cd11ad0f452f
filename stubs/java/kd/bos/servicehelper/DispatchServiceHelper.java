/*
 * Stand-in for the host platform's service dispatch: calls a method by name on a service object
 * registered in this process for (app, service). The sibling modules' services this module calls
 * are registered here.
 */
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.ai.cvp.OcrService;
import kd.bos.exception.KDBizException;
import kd.hrmp.hrcs.business.service.HRCSBizDataPermissionService;
import kd.hrmp.hrpi.business.service.HRPIChargeService;
import kd.hrmp.hrpi.business.service.HRPIPersonService;

public class DispatchServiceHelper {
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        register("hrpi", "IHRPIChargeService", HRPIChargeService.getInstance());
        register("hrpi", "IHRPIPersonService", HRPIPersonService.getInstance());
        register("hrcs", "IHRCSBizDataPermissionService", HRCSBizDataPermissionService.getInstance());
        register("cvp", "OcrService", new OcrService());
    }

    public static void register(String appId, String serviceName, Object service) {
        SERVICES.put(appId + "/" + serviceName, service);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
        Object... params) {
        // cloudId takes no part in the lookup in this stub, which finds the service by appId and
        // serviceName alone, unlike the platform's dispatch, which routes the call by cloud and
        // app.
        return invoke(appId, serviceName, methodName, params);
    }

    public static Object invoke(String appId, String serviceName, String methodName, Object[] params) {
        Object service = SERVICES.get(appId + "/" + serviceName);
        if (service == null) {
            throw new KDBizException("no service " + appId + "/" + serviceName);
        }
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                try {
                    return method.invoke(service, params);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                        : new KDBizException(String.valueOf(e.getCause()));
                } catch (IllegalAccessException e) {
                    throw new KDBizException(e.getMessage());
                }
            }
        }
        throw new KDBizException("no method " + methodName + " on " + appId + "/" + serviceName);
    }
}
