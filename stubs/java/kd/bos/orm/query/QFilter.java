/*
 * Stand-in for the host platform: a query condition "property operator value" (operators =, !=,
 * in, like with %), or-ed with further conditions. The property may be a dotted path
 * through references ("person.id") or into an entry ("entryentity.idafter" holds when some row
 * matches). References, numbers, booleans and texts compare by their key or text form.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProperty;
import kd.bos.entity.property.ReferenceProperty;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ors = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter or(String property, String cp, Object value) {
        ors.add(new QFilter(property, cp, value));
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Whether the row matches this condition or one of the or-ed ones. */
    public boolean test(DynamicObject row) {
        if (values(row, property).stream().anyMatch(this::matches)) {
            return true;
        }
        return ors.stream().anyMatch(filter -> filter.test(row));
    }

    private static List<Object> values(DynamicObject row, String path) {
        IDataEntityProperty declared = row.getDataEntityType().getProperties().get(path);
        if (declared instanceof ReferenceProperty) {
            return Collections.singletonList(row.get(path + "_id"));
        }
        int dot = path.indexOf('.');
        if (declared == null && dot > 0) {
            String head = path.substring(0, dot);
            String rest = path.substring(dot + 1);
            IDataEntityProperty headProperty = row.getDataEntityType().getProperties().get(head);
            if (headProperty instanceof EntryProperty) {
                List<Object> values = new ArrayList<>();
                ((DynamicObjectCollection) row.get(head)).forEach(entryRow -> values.addAll(values(entryRow, rest)));
                return values;
            }
            if (headProperty instanceof ReferenceProperty && !"id".equals(rest)) {
                DynamicObject referenced = row.getDynamicObject(head);
                return referenced == null ? Collections.singletonList(null) : values(referenced, rest);
            }
        }
        return Collections.singletonList(row.get(path));
    }

    private boolean matches(Object actual) {
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
                return !same(actual, value);
            case "in":
                return items().stream().anyMatch(item -> same(actual, item));
            case "like":
                return actual != null && Pattern.compile(Arrays.stream(String.valueOf(value).split("%", -1))
                    .map(Pattern::quote).collect(Collectors.joining(".*")), Pattern.DOTALL).matcher(text(actual)).matches();
            default:
                // Operators such as >, <= or is null throw here, while the platform's QFilter
                // accepts them.
                throw new UnsupportedOperationException("operator " + cp);
        }
    }

    private Collection<?> items() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
    }

    private static boolean same(Object a, Object b) {
        String left = text(a);
        return left == null ? text(b) == null : left.equals(text(b));
    }

    private static String text(Object value) {
        Object key = ReferenceProperty.pkOf(value);
        if (key instanceof Boolean) {
            return (Boolean) key ? "1" : "0";
        }
        if (key instanceof Number) {
            return new BigDecimal(key.toString()).stripTrailingZeros().toPlainString();
        }
        if (key instanceof Date) {
            return String.valueOf(((Date) key).getTime());
        }
        return key == null ? null : key.toString();
    }
}
