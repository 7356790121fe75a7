// Stand-in for the host platform's grouping of a DataSet: one row per group with its sums.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class GroupbyDataSet {

    private final DataSet source;

    private final List<Row> rows;

    private final String[] groupFields;

    /**
     * Summed field → output alias.
     */
    private final Map<String, String> sums = new LinkedHashMap<>();

    GroupbyDataSet(DataSet source, List<Row> rows, String[] groupFields) {
        this.source = source;
        this.rows = rows;
        this.groupFields = groupFields;
    }

    public GroupbyDataSet sum(String field) {
        return sum(field, field);
    }

    public GroupbyDataSet sum(String field, String alias) {
        sums.put(field, alias);
        return this;
    }

    /**
     * Sums are BigDecimal, and a null value counts as 0.
     */
    public DataSet finish() {
        Map<List<Object>, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Row row : rows) {
            List<Object> key = Arrays.stream(groupFields).map(row.values::get).collect(Collectors.toList());
            Map<String, Object> group = groups.computeIfAbsent(key, k -> {
                Map<String, Object> values = new HashMap<>();
                Arrays.stream(groupFields).forEach(field -> values.put(field, row.values.get(field)));
                sums.values().forEach(alias -> values.put(alias, BigDecimal.ZERO));
                return values;
            });
            sums.forEach((field, alias) -> {
                BigDecimal value = row.getBigDecimal(field);
                group.put(alias, ((BigDecimal) group.get(alias)).add(value == null ? BigDecimal.ZERO : value));
            });
        }
        return new DataSet(groups.values().stream().map(Row::new).collect(Collectors.toCollection(ArrayList::new)), source);
    }
}
