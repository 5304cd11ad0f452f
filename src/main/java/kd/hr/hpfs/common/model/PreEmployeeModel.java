/*
 * Mutable holder for the previous person id of a pre-hire, null until set.
 */
package kd.hr.hpfs.common.model;

/**
 * 预入职人员信息
 */
public class PreEmployeeModel {
    private Long oldPersonId;

    public Long getOldPersonId() {
        return oldPersonId;
    }

    public void setOldPersonId(Long oldPersonId) {
        this.oldPersonId = oldPersonId;
    }
}
