/*
 * Five plain constants naming the parse operations for a person change.
 */
package kd.hr.hpfs.common.perchg;

/**
 * 异动操作类型：每种对应解析器的一种解析
 */
public enum PerChgBizOperateType {
    ADD_NEW, ADD_NEW_AND_EFFECT, EFFECT, DISCARD_SCHEDULE, UPDATE_SCHEDULE
}
