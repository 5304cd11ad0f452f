/*
 * Holds one mapping group: the source entry it reads, the target entity it writes and its field
 * mappings. The list is stored as passed in, so later changes to it show through the getter.
 */
package kd.hr.hpfs.business.service.fileMap.vo;

import java.util.List;

/**
 * 档案字段映射：一个来源分组到一个目标实体的字段映射
 */
public class FileMapManagerVO {
    private String sourceEntryNumber;
    private String targetEntity;
    private List<FileMapVO> fileMapVOList;

    public FileMapManagerVO(String sourceEntryNumber, String targetEntity, List<FileMapVO> fileMapVOList) {
        this.sourceEntryNumber = sourceEntryNumber;
        this.targetEntity = targetEntity;
        this.fileMapVOList = fileMapVOList;
    }

    public String getSourceEntryNumber() {
        return sourceEntryNumber;
    }

    public String getTargetEntity() {
        return targetEntity;
    }

    public List<FileMapVO> getFileMapVOList() {
        return fileMapVOList;
    }
}
