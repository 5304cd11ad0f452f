/*
 * Stand-in for the host platform: a integer property.
 */
package kd.bos.entity.property;

public class IntegerProperty extends FieldProperty {
    @Override
    public Object convert(Object value) {
        return value == null ? null : value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : text(value) == null ? null : Integer.valueOf(text(value));
    }
}
