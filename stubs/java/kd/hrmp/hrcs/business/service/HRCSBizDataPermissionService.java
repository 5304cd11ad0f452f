/*
 * Stand-in for the sibling module hrcs's data permission service: the admin orgs each user may
 * use, from a table the host fills.
 */
package kd.hrmp.hrcs.business.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.model.AuthorizedOrgResult;

public class HRCSBizDataPermissionService {
    private static final HRCSBizDataPermissionService INSTANCE = new HRCSBizDataPermissionService();
    private final Map<Long, AuthorizedOrgResult> permissions = new HashMap<>();

    public static HRCSBizDataPermissionService getInstance() {
        return INSTANCE;
    }

    /** Gives the user all orgs (orgIds null) or just the listed ones. */
    public synchronized void grant(long userId, List<Long> orgIds) {
        permissions.put(userId, new AuthorizedOrgResult(orgIds == null, orgIds == null ? new ArrayList<>() : orgIds));
    }

    public synchronized AuthorizedOrgResult getUserAdminOrgsF7(Long userId, String appId, String entityNumber,
        String permItemId, String orgField, Map<String, Object> params) {
        return permissions.getOrDefault(userId, new AuthorizedOrgResult(false, new ArrayList<>()));
    }

    public synchronized void clear() {
        permissions.clear();
    }
}
