/*
 * Stand-in for the host platform: base of the property kinds a schema declares. Each kind converts
 * the values it is given to the one type it stores.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public abstract class FieldProperty implements IDataEntityProperty {
    private String name;
    private LocaleString displayName;
    private boolean required;

    public void init(String name, String displayName, boolean required) {
        this.name = name;
        this.displayName = displayName == null ? null : new LocaleString(displayName);
        this.required = required;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public boolean isRequired() {
        return required;
    }

    /** The value as this kind stores it; null stays null. */
    public abstract Object convert(Object value);

    public boolean isEmptyValue(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    protected static String text(Object value) {
        String s = value.toString().trim();
        return s.isEmpty() ? null : s;
    }
}
