// Stand-in for the host platform's data row: an entity type and a map of field values.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObject extends DataEntityBase {

    private final IDataEntityType dataEntityType;

    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(IDataEntityType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    public IDataEntityType getDataEntityType() {
        return dataEntityType;
    }

    @Override
    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(String field) {
        return values.get(field);
    }

    public DynamicObject set(String field, Object value) {
        values.put(field, value);
        return this;
    }

    /**
     * The value at a field or a dotted path; "x.id" reads the id of the object in x, or x itself
     * where x holds a reference by id.
     */
    private Object getByPath(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        Object head = values.get(path.substring(0, dot));
        String rest = path.substring(dot + 1);
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).getByPath(rest);
        }
        return head instanceof Number && "id".equals(rest) ? head : null;
    }

    /**
     * The platform's bigint columns default to 0, so an unset field reads 0.
     */
    public long getLong(String path) {
        Object value = getByPath(path);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? 0L : ((Number) value).longValue();
    }

    public String getString(String path) {
        Object value = getByPath(path);
        return value == null ? null : value.toString();
    }

    public Date getDate(String path) {
        return (Date) getByPath(path);
    }

    public DynamicObject getDynamicObject(String path) {
        return (DynamicObject) getByPath(path);
    }

    /**
     * An unset entry field gives a new empty collection, kept in this object.
     */
    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        Object value = getByPath(path);
        if (value == null && path.indexOf('.') < 0) {
            value = new DynamicObjectCollection(() -> path);
            values.put(path, value);
        }
        return (DynamicObjectCollection) value;
    }

    /**
     * A copy of this row whose entry rows and nested objects are copies too.
     */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(dataEntityType);
        values.forEach((field, value) -> copy.values.put(field, copyValue(value)));
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (value instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) value).copy();
        }
        return value instanceof Date ? new Date(((Date) value).getTime()) : value;
    }
}
