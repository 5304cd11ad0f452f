/*
 * Stand-in for the sibling module hrpi's person service: keeps the platform users of persons in
 * memory, keyed by person id.
 */
package kd.hrmp.hrpi.business.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HRPIPersonService {
    private static final HRPIPersonService INSTANCE = new HRPIPersonService();
    private final Map<Long, Map<String, Object>> users = new HashMap<>();

    public static HRPIPersonService getInstance() {
        return INSTANCE;
    }

    /** Applies each entry to the user of its person: enabled, disabled or updated by its synctype. */
    public synchronized Map<String, Object> syncPersonToSysUer(List<Map<String, Object>> entries) {
        Map<String, Object> result = new HashMap<>();
        for (Map<String, Object> entry : entries) {
            if (entry.get("personid") == null) {
                result.put("success", false);
                result.put("message", "personid is required: " + entry);
                return result;
            }
        }
        for (Map<String, Object> entry : entries) {
            Map<String, Object> user = users.computeIfAbsent((Long) entry.get("personid"), id -> new HashMap<>());
            String syncType = String.valueOf(entry.get("synctype"));
            user.put("number", entry.get("number"));
            user.put("name", entry.get("name"));
            user.put("synctype", syncType);
            if ("join".equals(syncType) || "useraddnew".equals(syncType)) {
                user.put("enable", true);
            } else if ("quit".equals(syncType) || "userdisable".equals(syncType) || "disableupdate".equals(syncType)) {
                user.put("enable", false);
            }
        }
        result.put("success", true);
        return result;
    }

    /** A copy of the users, by person id. */
    public synchronized Map<Long, Map<String, Object>> getUsers() {
        Map<Long, Map<String, Object>> copy = new HashMap<>();
        users.forEach((id, user) -> copy.put(id, new HashMap<>(user)));
        return copy;
    }

    public synchronized void clear() {
        users.clear();
    }
}
