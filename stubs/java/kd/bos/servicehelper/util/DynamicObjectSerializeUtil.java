/*
 * Stand-in for the host platform: serializes data objects to JSON, references as their keys and
 * entries as lists of rows.
 */
package kd.bos.servicehelper.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProperty;
import kd.bos.entity.property.ReferenceProperty;

public class DynamicObjectSerializeUtil {
    public static String serialize(Object[] objects, DynamicObjectType type) {
        List<Object> rows = new ArrayList<>();
        for (Object object : objects) {
            rows.add(toMap((DynamicObject) object));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("type", type.getName());
        result.put("rows", rows);
        return JSON.toJSONString(result);
    }

    private static Map<String, Object> toMap(DynamicObject object) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (IDataEntityProperty property : object.getDataEntityType().getProperties().values()) {
            String name = property.getName();
            if (property instanceof EntryProperty) {
                List<Object> rows = new ArrayList<>();
                ((DynamicObjectCollection) object.get(name)).forEach(row -> rows.add(toMap(row)));
                map.put(name, rows);
            } else {
                Object value = object.get(property instanceof ReferenceProperty ? name + "_id" : name);
                map.put(name, value == null ? null : value instanceof Number || value instanceof Boolean ? value : value.toString());
            }
        }
        return map;
    }
}
