/*
 * Bundles a list of PerChgBizInfo items with a user id and four string settings (appId,
 * personQueue, integParm, resultCallBackQueue) into one serializable unit. It only stores values.
 * Several setters are marked SdkDeprecated while their getters are not.
 */
package kd.hr.hpfs.business.perchg.bizentity;

import java.io.Serializable;
import java.util.List;

import kd.sdk.annotation.SdkDeprecated;

/**
 * @Description 异动多线程参数实体
 *
 */
@SdkDeprecated
@Deprecated
public class PerChgParam implements Serializable{
    /**
     * Changing this value makes instances serialized under the old value unreadable.
     */
    private static final long serialVersionUID = -3121296139257161208L;
    /**
     * The setter stores the caller's list reference, so later changes to that list show through
     * here; serializing this object also serializes every PerChgBizInfo in it.
     */
    private List<PerChgBizInfo> bizInfoList;
    private Long userId;
    private String appId;
    private String personQueue;
    private String integParm;
    private String resultCallBackQueue;

    public String getIntegParm() {
        return integParm;
    }

    public void setIntegParm(String integParm) {
        this.integParm = integParm;
    }

    public List<PerChgBizInfo> getBizInfoList() {
        return bizInfoList;
    }

    @SdkDeprecated
    public void setBizInfoList(List<PerChgBizInfo> bizInfoList) {
        this.bizInfoList = bizInfoList;
    }

    public Long getUserId() {
        return userId;
    }

    @SdkDeprecated
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getPersonQueue() {
        return personQueue;
    }

    public void setPersonQueue(String personQueue) {
        this.personQueue = personQueue;
    }

	public String getAppId() {
		return appId;
	}

    @SdkDeprecated
    public void setAppId(String appId) {
		this.appId = appId;
	}

    public String getResultCallBackQueue() {
        return resultCallBackQueue;
    }

    @SdkDeprecated
    public void setResultCallBackQueue(String resultCallBackQueue) {
        this.resultCallBackQueue = resultCallBackQueue;
    }
}
