// Stand-in for the host platform's DataSet row: named column values.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

public class Row {

    final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * A null value reads 0.
     */
    public Long getLong(String field) {
        Object value = values.get(field);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public String getString(String field) {
        Object value = values.get(field);
        return value == null ? null : value.toString();
    }

    public Date getDate(String field) {
        return (Date) values.get(field);
    }

    public BigDecimal getBigDecimal(String field) {
        Object value = values.get(field);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public Double getDouble(String field) {
        Object value = values.get(field);
        return value == null ? null : ((Number) value).doubleValue();
    }
}
