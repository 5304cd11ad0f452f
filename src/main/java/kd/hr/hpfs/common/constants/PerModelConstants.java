package kd.hr.hpfs.common.constants;

/**
 * 人员模型常量
 */
public interface PerModelConstants {
}
