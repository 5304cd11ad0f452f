/*
 * Keeps a default text with its resource id and system type, and resolves the localized string
 * through ResManager on every loadKDString call. Nothing is cached here.
 */
package kd.hr.hpfs.common.fieldmap.constanst;

import kd.bos.dataentity.resource.ResManager;

/**
 * 多语言枚举文本
 */
public class MultiLangEnumBridge {
    private final String description;
    private final String resourceId;
    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceId, String systemType) {
        this.description = description;
        this.resourceId = resourceId;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceId, systemType);
    }
}
