package kd.sdk.hr.common.constants;

/**
 * 档案字段映射常量
 */
public interface FileMapManagerConstants {
}
