// Stand-in for the host platform's query filter: conditions that all must hold, tested in memory.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        and(property, cp, value);
    }

    public QFilter and(String property, String cp, Object value) {
        conditions.add(new Object[]{property, cp, value});
        return this;
    }

    public QFilter and(QFilter filter) {
        conditions.addAll(filter.conditions);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * True when every filter holds for the row.
     */
    public static boolean matches(QFilter[] filters, DynamicObject row) {
        return Arrays.stream(filters).allMatch(filter -> filter.conditions.stream().allMatch(c -> holds(c, row)));
    }

    /**
     * A path through an entry collection holds when any of its rows holds.
     */
    private static boolean holds(Object[] condition, DynamicObject row) {
        List<Object> values = new ArrayList<>();
        collect(row, ((String) condition[0]).split("\\."), 0, values);
        String cp = ((String) condition[1]).trim().toLowerCase();
        if (values.isEmpty()) {
            values.add(null);
        }
        return values.stream().anyMatch(value -> test(value, cp, plain(condition[2])));
    }

    private static void collect(Object value, String[] path, int index, List<Object> values) {
        if (index == path.length) {
            values.add(plain(value));
        } else if (value instanceof DynamicObject) {
            collect(((DynamicObject) value).get(path[index]), path, index + 1, values);
        } else if (value instanceof Collection) {
            ((Collection<?>) value).forEach(item -> collect(item, path, index, values));
        } else if (value instanceof Number && "id".equals(path[index])) {
            collect(value, path, index + 1, values);
        }
    }

    private static boolean test(Object value, String cp, Object expected) {
        if ("is not null".equals(cp)) {
            return value != null;
        }
        if (value == null || expected == null) {
            return false;
        }
        switch (cp) {
            case "=":
                return same(value, expected);
            case "in":
                Collection<?> set = expected instanceof Collection ? (Collection<?>) expected
                        : expected instanceof Object[] ? Arrays.asList((Object[]) expected) : Collections.singleton(expected);
                return set.stream().anyMatch(item -> same(value, plain(item)));
            case ">":
                return compare(value, expected) > 0;
            case ">=":
                return compare(value, expected) >= 0;
            case "<":
                return compare(value, expected) < 0;
            case "<=":
                return compare(value, expected) <= 0;
            default:
                throw new IllegalArgumentException("unsupported operator " + cp);
        }
    }

    /**
     * An object compares by its id.
     */
    public static Object plain(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        return Objects.equals(a, b);
    }

    /**
     * Numbers by value whatever their class, dates by time, text by order.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return ((Comparable) a).compareTo(b);
    }
}
