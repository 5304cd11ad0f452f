/*
 * Stand-in for the host platform: the type of an entity (a main data object), read from its
 * schema file, with its form id, inherit path and the attachment panels of its form.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProperty;

public class MainEntityType extends DynamicObjectType {
    private final JSONObject schema;

    public MainEntityType(String name, JSONObject schema) {
        super(name, schema.getString("pk"), schema.getJSONObject("fields"));
        this.schema = schema;
    }

    /** A mutable copy of the entity's fields, without the primary key and the entries. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>(getProperties());
        fields.remove("id");
        fields.values().removeIf(property -> property instanceof EntryProperty);
        return fields;
    }

    public String getInheritPath() {
        return schema.getString("inheritPath") == null ? "" : schema.getString("inheritPath");
    }

    public String getFormId() {
        return schema.getString("formId") == null ? getName() : schema.getString("formId");
    }

    public String getDisplayName() {
        return schema.getString("displayName");
    }

    /** Attachment panel key to panel name, in form order. */
    public Map<String, String> getAttachmentPanels() {
        JSONObject panels = schema.getJSONObject("panels");
        Map<String, String> result = new LinkedHashMap<>();
        if (panels != null) {
            panels.forEach((key, name) -> result.put(key, String.valueOf(name)));
        }
        return result;
    }
}
