/*
 * Stand-in for the host platform: entity types, each read on first use from the schema file
 * schema/<entity>.json on the class path.
 */
package kd.bos.entity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.exception.KDBizException;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static final Map<String, DynamicObjectType> PLAIN_TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityNumber) {
        MainEntityType type = find(entityNumber);
        if (type == null) {
            throw new KDBizException("no metadata for entity " + entityNumber);
        }
        return type;
    }

    /** The entity's type, or null when no schema describes it. */
    public static MainEntityType find(String entityNumber) {
        if (entityNumber == null) {
            return null;
        }
        MainEntityType type = TYPES.get(entityNumber);
        if (type != null) {
            return type;
        }
        try (InputStream in = EntityMetadataCache.class.getClassLoader()
            .getResourceAsStream("schema/" + entityNumber + ".json")) {
            if (in == null) {
                return null;
            }
            JSONObject schema = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return TYPES.computeIfAbsent(entityNumber, name -> new MainEntityType(name, schema));
        } catch (IOException e) {
            throw new KDBizException("unreadable metadata of entity " + entityNumber);
        }
    }

    /** The type of a referenced entity: its schema, or id, number and name when it has none. */
    public static DynamicObjectType getReferencedType(String entityNumber) {
        MainEntityType type = find(entityNumber);
        return type != null ? type : PLAIN_TYPES.computeIfAbsent(entityNumber, name -> new DynamicObjectType(name, null,
            JSON.parseObject("{\"number\":\"text\",\"name\":\"mltext\"}")));
    }

    /** The numbers of all entities that have a schema. */
    public static TreeSet<String> getEntityNumbers() {
        TreeSet<String> numbers = new TreeSet<>();
        try {
            Enumeration<URL> dirs = EntityMetadataCache.class.getClassLoader().getResources("schema");
            while (dirs.hasMoreElements()) {
                URL dir = dirs.nextElement();
                String[] files = "file".equals(dir.getProtocol()) ? new File(dir.toURI()).list() : null;
                for (String file : files == null ? new String[0] : files) {
                    if (file.endsWith(".json")) {
                        numbers.add(file.substring(0, file.length() - ".json".length()));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new KDBizException("unreadable metadata folder: " + e.getMessage());
        }
        return numbers;
    }
}
