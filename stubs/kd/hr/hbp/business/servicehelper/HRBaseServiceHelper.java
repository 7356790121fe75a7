// Stand-in for the HR base data helper, holding the in-memory store of every entity's rows.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    /**
     * Entity name → rows by id, in insertion order.
     */
    private static final Map<String, Map<Long, DynamicObject>> STORE = new HashMap<>();

    private static final AtomicLong ID_SEQUENCE = new AtomicLong();

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    private Map<Long, DynamicObject> table() {
        return STORE.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(() -> entityName);
    }

    /**
     * Stores copies of the rows, giving an id to each row whose id is 0, and returns the rows.
     */
    public DynamicObject[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            if (row.getLong("id") == 0) {
                row.set("id", ID_SEQUENCE.incrementAndGet());
            }
            table().put(row.getLong("id"), row.copy());
        }
        return rows;
    }

    public void delete(Object[] ids) {
        Arrays.stream(ids).forEach(id -> table().remove(((Number) id).longValue()));
    }

    /**
     * Copies of the matching rows, whole.
     */
    private List<DynamicObject> find(QFilter[] filters) {
        return table().values().stream().filter(row -> QFilter.matches(filters, row))
                .map(DynamicObject::copy).collect(Collectors.toList());
    }

    /**
     * The matching rows holding id and the selected fields only.
     */
    public DynamicObject[] query(String select, QFilter[] filters) {
        String[] fields = select.split(",");
        return find(filters).stream().map(row -> {
            DynamicObject selected = generateEmptyDynamicObject().set("id", row.getPkValue());
            Arrays.stream(fields).forEach(field -> selected.set(field.trim(), row.get(field.trim())));
            return selected;
        }).toArray(DynamicObject[]::new);
    }

    public DynamicObject[] queryOriginalArray(String select, QFilter[] filters) {
        return query(select, filters);
    }

    public DynamicObject queryOne(QFilter[] filters) {
        List<DynamicObject> rows = find(filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return find(filters).toArray(new DynamicObject[0]);
    }

    public DataSet queryDataSet(String algoKey, String select, QFilter[] filters) {
        return queryDataSet(algoKey, select, filters, null, 0);
    }

    /**
     * A field holding an object reads as its id; top above 0 keeps the first top rows.
     */
    public DataSet queryDataSet(String algoKey, String select, QFilter[] filters, String orderBy, int top) {
        List<Row> rows = new ArrayList<>();
        for (DynamicObject row : find(filters)) {
            if (top > 0 && rows.size() == top) {
                break;
            }
            Map<String, Object> values = new LinkedHashMap<>();
            Arrays.stream(select.split(",")).forEach(field -> values.put(field.trim(), QFilter.plain(row.get(field.trim()))));
            rows.add(new Row(values));
        }
        return new DataSet(rows);
    }
}
