/*
 * Serializable outcome of a person change. Success and the record id are fixed at construction,
 * while the error message can be set later and is null until then.
 */
package kd.sdk.hr.hpfs.business.perchg.bizentity;

import java.io.Serializable;

/**
 * 异动处理结果
 */
public class PerChgBizResult implements Serializable {
    private static final long serialVersionUID = -1593946410186725531L;
    private final boolean success;
    private final Long recordId;
    private String errMsg;

    public PerChgBizResult(boolean success, Long recordId) {
        this.success = success;
        this.recordId = recordId;
    }

    public boolean getSuccess() {
        return success;
    }

    public Long getRecordId() {
        return recordId;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
