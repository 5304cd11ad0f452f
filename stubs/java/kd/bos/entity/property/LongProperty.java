/*
 * Stand-in for the host platform: a long integer property.
 */
package kd.bos.entity.property;

public class LongProperty extends FieldProperty {
    @Override
    public Object convert(Object value) {
        return value == null ? null : value instanceof Number ? Long.valueOf(((Number) value).longValue()) : text(value) == null ? null : Long.valueOf(text(value));
    }
}
