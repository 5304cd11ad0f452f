/*
 * Stand-in for the host platform: a text property; its empty value is "", never null.
 */
package kd.bos.entity.property;

public class TextProperty extends FieldProperty {
    @Override
    public Object convert(Object value) {
        return value == null ? "" : value.toString();
    }
}
