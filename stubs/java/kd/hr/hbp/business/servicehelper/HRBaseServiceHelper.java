/*
 * Stand-in for the HR base platform: reads and writes the rows of one entity in the store.
 * Filters are and-ed; a select list of names ("a, b.id") keeps just those values, null or ""
 * keeps whole rows.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    private MainEntityType type() {
        return EntityMetadataCache.getDataEntityType(entityName);
    }

    private Stream<DynamicObject> rows(QFilter[] filters) {
        type();
        List<QFilter> conditions = filters == null ? List.of()
            : Arrays.stream(filters).filter(Objects::nonNull).collect(Collectors.toList());
        return DataStore.rows(entityName).stream().filter(row -> conditions.stream().allMatch(f -> f.test(row)));
    }

    private DynamicObject select(DynamicObject row, String selectFields) {
        if (selectFields == null || selectFields.trim().isEmpty()) {
            return row;
        }
        DynamicObject projected = new DynamicObject(row.getDataEntityType());
        for (String field : selectFields.split(",")) {
            String name = field.trim();
            int dot = name.indexOf('.');
            String head = dot > 0 ? name.substring(0, dot) : name;
            projected.set(head, row.get(head));
        }
        return projected;
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return queryOriginalArray(selectFields, filters);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return rows(filters).map(row -> select(row, selectFields)).toArray(DynamicObject[]::new);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return rows(filters).toArray(DynamicObject[]::new);
    }

    public DynamicObject queryOne(Object pk) {
        return DataStore.find(type().getName(), pk);
    }

    /** The first matching row in the order "field asc|desc", or null. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public DynamicObject queryOne(String selectFields, QFilter[] filters, String orderBy) {
        Stream<DynamicObject> rows = rows(filters);
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            String[] order = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> comparator = Comparator.comparing(row -> (Comparable) row.get(order[0]),
                Comparator.nullsFirst(Comparator.naturalOrder()));
            rows = rows.sorted(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? comparator.reversed() : comparator);
        }
        return rows.findFirst().map(row -> select(row, selectFields)).orElse(null);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(type());
    }

    public void save(DynamicObject[] data) {
        Arrays.stream(data).forEach(DataStore::save);
    }

    public void deleteByFilter(QFilter[] filters) {
        rows(filters).forEach(row -> DataStore.delete(entityName, row.get("id")));
    }
}
