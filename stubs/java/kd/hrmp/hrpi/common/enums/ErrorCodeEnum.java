/*
 * Stand-in for the sibling module hrpi: its error codes.
 */
package kd.hrmp.hrpi.common.enums;

public enum ErrorCodeEnum {
    VALIDATE_FAILED("400");

    private final String code;

    ErrorCodeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
