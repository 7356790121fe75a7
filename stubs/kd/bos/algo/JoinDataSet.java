// Stand-in for the host platform's DataSet join: an inner join on one field of each side.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class JoinDataSet {

    private final DataSet[] sources;

    private final List<Row> left;

    private final List<Row> right;

    private String leftField;

    private String rightField;

    private String[] fields;

    JoinDataSet(DataSet leftSource, DataSet rightSource, List<Row> left, List<Row> right) {
        this.sources = new DataSet[]{leftSource, rightSource};
        this.left = left;
        this.right = right;
    }

    public JoinDataSet on(String leftField, String rightField) {
        this.leftField = leftField;
        this.rightField = rightField;
        return this;
    }

    public JoinDataSet select(String[] fields) {
        this.fields = fields;
        return this;
    }

    /**
     * Each selected field comes from whichever side has it.
     */
    public DataSet finish() {
        List<Row> rows = new ArrayList<>();
        for (Row l : left) {
            for (Row r : right) {
                if (l.values.get(leftField) != null && Objects.equals(l.values.get(leftField), r.values.get(rightField))) {
                    Map<String, Object> values = new HashMap<>();
                    for (String field : fields) {
                        values.put(field, (l.values.containsKey(field) ? l : r).values.get(field));
                    }
                    rows.add(new Row(values));
                }
            }
        }
        return new DataSet(rows, sources);
    }
}
