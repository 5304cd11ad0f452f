/*
 * Stand-in for the import framework: when a validator runs relative to the framework's own checks.
 */
package kd.hr.impt.common.enu;

public enum ValidatorOrderEnum {
    BEFORE, AFTER
}
