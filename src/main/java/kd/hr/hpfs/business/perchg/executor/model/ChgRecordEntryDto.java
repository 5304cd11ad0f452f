/*
 * Serializable record of one history row written by a change. The two factories fill ids before
 * and after, source id, mode and flow type, and set the version id after equal to the id after.
 * Only the mode has a setter afterwards. AbstractParser.scheduleResult reads getIdAfter from these
 * entries to find the rows a change registered.
 */
package kd.hr.hpfs.business.perchg.executor.model;

import java.io.Serializable;

/**
 * 变动记录分录：一条变动生成或改动的一条历史记录
 */
public class ChgRecordEntryDto implements Serializable {
    private static final long serialVersionUID = 4196585125063465071L;
    /**
     * idBefore, vidBefore and sourceId are set only by formatRecord and stay null for
     * formatNewRecord.
     */
    private Long idBefore;
    private Long vidBefore;
    private Long sourceId;
    private Long idAfter;
    private Long vidAfter;
    private String chgMode;
    private String flowType;

    /**
     * 新增记录：变动模式"0"，变动后id与版本id都是新记录的id
     */
    public static ChgRecordEntryDto formatNewRecord(Long newId, String flowType) {
        // Fields not assigned here stay null: no id, version or source before the change.
        ChgRecordEntryDto record = new ChgRecordEntryDto();
        record.chgMode = "0";
        record.idAfter = newId;
        record.vidAfter = newId;
        record.flowType = flowType;
        return record;
    }

    /**
     * 由原记录生成新版本：记录原id、原版本id、来源id，变动后id与版本id都是新版本的id
     */
    public static ChgRecordEntryDto formatRecord(Long idBefore, Long vidBefore, Long sourceId, Long idNew,
        String chgMode, String flowType) {
        // For example, formatRecord(2901L, 2901L, 6002L, 9001L, "1", "0") gives idBefore 2901,
        // sourceId 6002, and idAfter = vidAfter = 9001.
        ChgRecordEntryDto record = new ChgRecordEntryDto();
        record.idBefore = idBefore;
        record.vidBefore = vidBefore;
        record.sourceId = sourceId;
        record.idAfter = idNew;
        record.vidAfter = idNew;
        record.chgMode = chgMode;
        record.flowType = flowType;
        return record;
    }

    public String getChgMode() {
        return chgMode;
    }

    public void setChgMode(String chgMode) {
        this.chgMode = chgMode;
    }

    public Long getIdAfter() {
        return idAfter;
    }

    public Long getVidAfter() {
        return vidAfter;
    }
}
