/*
 * Change modes with their string codes: ADD is 0, MODIFY 1 and INVALID 2.
 */
package kd.sdk.hr.hpfs.business.perchg.executor.enums;

/**
 * 变动模式：新增、修改、失效
 */
public enum ChgModeEnum {
    ADD("0"), MODIFY("1"), INVALID("2");

    private final String chgMode;

    ChgModeEnum(String chgMode) {
        this.chgMode = chgMode;
    }

    public String getChgMode() {
        return chgMode;
    }
}
