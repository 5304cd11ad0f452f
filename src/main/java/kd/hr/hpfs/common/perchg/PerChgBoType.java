/*
 * Two plain constants that tag a parse result as new or modified.
 */
package kd.hr.hpfs.common.perchg;

/**
 * 解析结果的数据类型：新增、修改
 */
public enum PerChgBoType {
    NEW, MODIFY
}
