/*
 * Stand-in for the host platform: the type of a data object or of an entry row, built from the
 * entity's schema. A field is declared as "kind" or "kind|display name"; a trailing "!" on the kind
 * makes it required. Kinds: text, mltext, int, long, decimal, bool, date, ref:<entity>; an object
 * declares an entry with the fields of its rows. Every type has an "id" (long, or text with "pk").
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.BooleanProperty;
import kd.bos.entity.property.DateProperty;
import kd.bos.entity.property.DecimalProperty;
import kd.bos.entity.property.EntryProperty;
import kd.bos.entity.property.FieldProperty;
import kd.bos.entity.property.IntegerProperty;
import kd.bos.entity.property.LongProperty;
import kd.bos.entity.property.MultiLangTextProperty;
import kd.bos.entity.property.ReferenceProperty;
import kd.bos.entity.property.TextProperty;

public class DynamicObjectType {
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name, String pkKind, JSONObject fields) {
        this.name = name;
        add("id", "text".equals(pkKind) ? new TextProperty() : new LongProperty(), null, false);
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            if (field.getValue() instanceof JSONObject) {
                EntryProperty entry = new EntryProperty();
                entry.setRowType(new DynamicObjectType(field.getKey(), null, (JSONObject) field.getValue()));
                add(field.getKey(), entry, null, false);
                continue;
            }
            String[] spec = field.getValue().toString().split("\\|", 2);
            String kind = spec[0].replace("!", "");
            FieldProperty property;
            if (kind.startsWith("ref:")) {
                ReferenceProperty ref = new ReferenceProperty();
                ref.setRefEntity(kind.substring(4));
                property = ref;
            } else {
                property = newProperty(kind);
            }
            add(field.getKey(), property, spec.length > 1 ? spec[1] : null, spec[0].endsWith("!"));
        }
    }

    private static FieldProperty newProperty(String kind) {
        switch (kind) {
            case "text":
                return new TextProperty();
            case "mltext":
                return new MultiLangTextProperty();
            case "int":
                return new IntegerProperty();
            case "long":
                return new LongProperty();
            case "decimal":
                return new DecimalProperty();
            case "bool":
                return new BooleanProperty();
            case "date":
                return new DateProperty();
            default:
                throw new IllegalArgumentException("unknown property kind " + kind);
        }
    }

    private void add(String propertyName, FieldProperty property, String displayName, boolean required) {
        property.init(propertyName, displayName, required);
        properties.put(propertyName, property);
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }
}
