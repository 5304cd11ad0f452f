/*
 * Stand-in for the host platform: a decimal property.
 */
package kd.bos.entity.property;

import java.math.BigDecimal;

public class DecimalProperty extends FieldProperty {
    @Override
    public Object convert(Object value) {
        return value == null ? null : value instanceof BigDecimal ? value : text(value) == null ? null : new BigDecimal(text(value));
    }
}
