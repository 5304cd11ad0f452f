/*
 * Stand-in for the host platform: a date property.
 */
package kd.bos.entity.property;

public class DateProperty extends FieldProperty {
    @Override
    public Object convert(Object value) {
        return value;
    }
}
