/*
 * Stand-in for the host platform: a boolean property.
 */
package kd.bos.entity.property;

public class BooleanProperty extends FieldProperty {
    @Override
    public Object convert(Object value) {
        return value == null || value instanceof Boolean ? value : value instanceof Number ? ((Number) value).intValue() != 0 : "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
    }
}
