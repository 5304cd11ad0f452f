/*
 * Stand-in for the sibling module hrpi: builds the result map of a service call.
 */
package kd.hrmp.hrpi.business.helper;

import java.util.HashMap;
import java.util.Map;

public class ResultBuilder {
    private final Map<String, Object> result = new HashMap<>();

    public static ResultBuilder success(Object data) {
        ResultBuilder builder = new ResultBuilder();
        builder.result.put("success", true);
        builder.result.put("data", data);
        return builder;
    }

    public static ResultBuilder failed(String code, String message) {
        ResultBuilder builder = new ResultBuilder();
        builder.result.put("success", false);
        builder.result.put("code", code);
        builder.result.put("message", message);
        return builder;
    }

    public Map<String, Object> get() {
        return result;
    }
}
