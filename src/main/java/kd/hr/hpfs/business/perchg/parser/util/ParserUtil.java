/*
 * Helpers that fill a new history record from a mapped document row and then set its validity and
 * version fields. generateHisByFieldMapping copies the values, fixDate sets the date window and
 * setInit marks the record as current. fixDate and setInit only touch fields that the record's
 * entity type declares.
 */
package kd.hr.hpfs.business.perchg.parser.util;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hpfs.business.perchg.bizentity.PerChgBizInfo;

/**
 * 解析工具
 */
public class ParserUtil {
    /**
     * 按字段映射把单据行的值写入历史记录（只处理回写人员信息的映射行）
     *
     * @param fieldEntry    字段映射行（hpfs_filemapmanager 的 subentryentity）
     * @param mappingSource 单据行，为空时不写值
     * @param his           历史记录
     * @return his
     */
    public static DynamicObject generateHisByFieldMapping(DynamicObjectCollection fieldEntry, DynamicObject mappingSource,
        DynamicObject his, PerChgBizInfo bizInfo) {
        // When either the row or the mapping is absent, nothing is copied and his comes back
        // unchanged.
        if (mappingSource == null || fieldEntry == null) {
            return his;
        }
        for (DynamicObject fieldRow : fieldEntry) {
            if (fieldRow.getBoolean("writepersoninfo")) {
                // The source tag names the field read from the document row, and
                // targetfieldnew.number names the field written on his. If two rows share a
                // target, the later row wins.
                his.set(fieldRow.getString("targetfieldnew.number"), mappingSource.get(fieldRow.getString("sourcefieldtag")));
            }
        }
        return his;
    }

    /**
     * 当前版本且业务状态生效
     */
    public static boolean filterCurrentAndDataEffectFromOrigin(DynamicObject row) {
        // Both flags are compared as strings, so null or any value other than "1" fails.
        return "1".equals(row.getString("iscurrentversion")) && "1".equals(row.getString("businessstatus"));
    }

    /**
     * 新记录从单据生效日期起生效，到系统最大日期失效
     */
    public static void fixDate(DynamicObject his, Date bsed) {
        DataEntityPropertyCollection properties = his.getDataEntityType().getProperties();
        // Checking the property list first lets this helper serve entity types that declare only
        // some of these date fields.
        for (String field : new String[] {"bsed", "startdate"}) {
            if (properties.containsKey(field)) {
                his.set(field, bsed);
            }
        }
        for (String field : new String[] {"bsled", "enddate", "sysenddate"}) {
            if (properties.containsKey(field)) {
                his.set(field, HRDateTimeUtils.getSysMaxDate());
            }
        }
    }

    /**
     * 新记录为当前版本
     */
    public static void setInit(DynamicObject his) {
        if (his.getDataEntityType().getProperties().containsKey("iscurrentversion")) {
            his.set("iscurrentversion", "1");
        }
    }
}
