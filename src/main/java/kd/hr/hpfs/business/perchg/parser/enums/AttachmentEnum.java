/*
 * Pairs each history entity that has attachments with its document-side entity, and looks up
 * either name from the other. Both lookups go through of, which matches a name on either side, so
 * an unknown name gives null.
 */
package kd.hr.hpfs.business.perchg.parser.enums;

import java.util.Arrays;

/**
 * 带附件的历史实体与其单据侧（hcf）实体的对应
 */
public enum AttachmentEnum {
    PEREDUEXP("hrpi_pereduexp", "hcf_pereduexp"),
    PEREDUEXPCERT("hrpi_pereduexpcert", "hcf_pereduexpcert");

    private final String hrpiEntity;
    private final String hcfEntity;

    AttachmentEnum(String hrpiEntity, String hcfEntity) {
        this.hrpiEntity = hrpiEntity;
        this.hcfEntity = hcfEntity;
    }

    /**
     * Scans the two constants in order and returns the first whose hrpi or hcf name equals
     * entityName, otherwise null.
     */
    private static AttachmentEnum of(String entityName) {
        return Arrays.stream(values())
            .filter(item -> item.hrpiEntity.equals(entityName) || item.hcfEntity.equals(entityName)).findFirst()
            .orElse(null);
    }

    /**
     * @return 实体（hrpi或其hcf实体）对应的hrpi实体，无附件时为null
     */
    public static String getHrpiByBusiness(String entityName) {
        AttachmentEnum item = of(entityName);
        return item == null ? null : item.hrpiEntity;
    }

    /**
     * @return hrpi实体对应的hcf实体，无附件时为null
     */
    public static String getHcfByHrpi(String entityName) {
        AttachmentEnum item = of(entityName);
        return item == null ? null : item.hcfEntity;
    }
}
