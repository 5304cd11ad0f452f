/*
 * Mutable holder for a hire: the new and the previous person id, and the current and the previous
 * sync type. All four fields start as null and are changed only through the setters.
 */
package kd.hr.hpfs.common.model;

/**
 * 入职人员信息
 */
public class EmployeeModel {
    private Long newPersonId;
    private Long oldPersonId;
    /**
     * Sync types are plain strings and are not checked here.
     */
    private String syncType;
    private String oldSyncType;

    public Long getNewPersonId() {
        return newPersonId;
    }

    public void setNewPersonId(Long newPersonId) {
        this.newPersonId = newPersonId;
    }

    public Long getOldPersonId() {
        return oldPersonId;
    }

    public void setOldPersonId(Long oldPersonId) {
        this.oldPersonId = oldPersonId;
    }

    public String getSyncType() {
        return syncType;
    }

    public void setSyncType(String syncType) {
        this.syncType = syncType;
    }

    public String getOldSyncType() {
        return oldSyncType;
    }

    public void setOldSyncType(String oldSyncType) {
        this.oldSyncType = oldSyncType;
    }
}
