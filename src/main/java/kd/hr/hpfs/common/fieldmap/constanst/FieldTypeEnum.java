/*
 * Maps the implementation class name of an entity field property, or of the attachment panel
 * control, to a field type with a localized display name. Lookup matches the exact class name
 * string, so a subclass or any unlisted class gives null. The display text is held as a
 * MultiLangEnumBridge and resolved only when loadKDString is called on it.
 */
package kd.hr.hpfs.common.fieldmap.constanst;

import java.util.Arrays;

/**
 * 字段类型：按字段属性的实现类区分
 */
public enum FieldTypeEnum {
    TEXT("kd.bos.entity.property.TextProperty", new MultiLangEnumBridge("文本", "FieldTypeEnum_0", "hr-hpfs-common")),
    MULTILANGTEXT("kd.bos.entity.property.MultiLangTextProperty",
        new MultiLangEnumBridge("多语言文本", "FieldTypeEnum_1", "hr-hpfs-common")),
    INTEGER("kd.bos.entity.property.IntegerProperty", new MultiLangEnumBridge("整数", "FieldTypeEnum_2", "hr-hpfs-common")),
    LONG("kd.bos.entity.property.LongProperty", new MultiLangEnumBridge("长整数", "FieldTypeEnum_3", "hr-hpfs-common")),
    DECIMAL("kd.bos.entity.property.DecimalProperty", new MultiLangEnumBridge("小数", "FieldTypeEnum_4", "hr-hpfs-common")),
    BOOLEAN("kd.bos.entity.property.BooleanProperty", new MultiLangEnumBridge("布尔", "FieldTypeEnum_5", "hr-hpfs-common")),
    DATE("kd.bos.entity.property.DateProperty", new MultiLangEnumBridge("日期", "FieldTypeEnum_6", "hr-hpfs-common")),
    REFERENCE("kd.bos.entity.property.ReferenceProperty",
        new MultiLangEnumBridge("基础资料", "FieldTypeEnum_7", "hr-hpfs-common")),
    ATTACHMENTPANEL("kd.bos.metadata.form.control.AttachmentPanelAp",
        new MultiLangEnumBridge("附件面板", "FieldTypeEnum_8", "hr-hpfs-common"));

    private final String className;
    private final MultiLangEnumBridge multiLangEnumBridge;

    FieldTypeEnum(String className, MultiLangEnumBridge multiLangEnumBridge) {
        this.className = className;
        this.multiLangEnumBridge = multiLangEnumBridge;
    }

    /**
     * @return 该实现类的字段类型，未知的类返回null
     */
    public static FieldTypeEnum getFieldTypeByClassName(String className) {
        // Exact string comparison: kd.bos.entity.property.LongProperty gives LONG. A null
        // className gives null, because equals is called on each constant's name.
        return Arrays.stream(values()).filter(type -> type.className.equals(className)).findFirst().orElse(null);
    }

    public MultiLangEnumBridge getMultiLangEnumBridge() {
        return multiLangEnumBridge;
    }
}
