/*
 * Stand-in for the host platform: a multi-language text property.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

public class MultiLangTextProperty extends FieldProperty {
    @Override
    public Object convert(Object value) {
        return value == null || value instanceof LocaleString ? value : new LocaleString(value.toString());
    }
}
