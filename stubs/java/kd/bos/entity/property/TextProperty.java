/*
 * Stand-in for the host platform: a text property.
 */
package kd.bos.entity.property;

public class TextProperty extends FieldProperty {
    @Override
    public Object convert(Object value) {
        return value == null ? null : value.toString();
    }
}
