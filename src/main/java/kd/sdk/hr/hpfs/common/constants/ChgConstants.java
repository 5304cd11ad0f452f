package kd.sdk.hr.hpfs.common.constants;

/**
 * 变动常量
 */
public interface ChgConstants {
}
