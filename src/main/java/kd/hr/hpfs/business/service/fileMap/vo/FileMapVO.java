/*
 * Value object for a single field mapping. It holds the source field, the target field, an
 * operation type, and two flags marking whether the mapping takes part in loading person info and
 * in writing it back. All five values are fixed by the constructor.
 */
package kd.hr.hpfs.business.service.fileMap.vo;

/**
 * 字段映射：来源字段到目标字段，operateType 为 del 时删除
 */
public class FileMapVO {
    private String sourceField;
    private String targetField;
    private String operateType;
    private boolean loadpersoninfo;
    private boolean writepersoninfo;

    public FileMapVO(String sourceField, String targetField, String operateType, boolean loadpersoninfo,
        boolean writepersoninfo) {
        this.sourceField = sourceField;
        this.targetField = targetField;
        this.operateType = operateType;
        this.loadpersoninfo = loadpersoninfo;
        this.writepersoninfo = writepersoninfo;
    }

    public String getSourceField() {
        return sourceField;
    }

    public String getTargetField() {
        return targetField;
    }

    public String getOperateType() {
        return operateType;
    }

    public boolean isLoadpersoninfo() {
        return loadpersoninfo;
    }

    public boolean isWritepersoninfo() {
        return writepersoninfo;
    }

    @Override
    public String toString() {
        // All five fields are printed, and null values appear as null.
        return "FileMapVO{sourceField=" + sourceField + ", targetField=" + targetField + ", operateType="
            + operateType + ", loadpersoninfo=" + loadpersoninfo + ", writepersoninfo=" + writepersoninfo + "}";
    }
}
