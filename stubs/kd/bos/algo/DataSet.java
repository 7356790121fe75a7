// Stand-in for the host platform's DataSet: rows read forward once, grouped or joined in memory.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DataSet implements AutoCloseable, Iterable<Row> {

    /**
     * DataSets opened and not yet closed, as the host tracks them to report leaks.
     */
    private static final Set<DataSet> OPEN = ConcurrentHashMap.newKeySet();

    private final List<Row> rows;

    /**
     * The DataSets this one was grouped or joined from; closing this one closes them.
     */
    private final List<DataSet> sources;

    private int position;

    public DataSet(List<Row> rows, DataSet... sources) {
        this.rows = rows;
        this.sources = Arrays.asList(sources);
        OPEN.add(this);
    }

    public static int openCount() {
        return OPEN.size();
    }

    public boolean hasNext() {
        return position < rows.size();
    }

    public Row next() {
        return rows.get(position++);
    }

    /**
     * The rows not yet read; reading them moves this DataSet on.
     */
    List<Row> rest() {
        List<Row> rest = new ArrayList<>(rows.subList(position, rows.size()));
        position = rows.size();
        return rest;
    }

    /**
     * An independent DataSet over the rows not yet read; this one is left where it is.
     */
    public DataSet copy() {
        return new DataSet(new ArrayList<>(rows.subList(position, rows.size())));
    }

    public boolean isEmpty() {
        return !hasNext();
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, rest(), fields);
    }

    public JoinDataSet join(DataSet right) {
        return new JoinDataSet(this, right, rest(), right.rest());
    }

    @Override
    public Iterator<Row> iterator() {
        return new Iterator<Row>() {
            @Override
            public boolean hasNext() {
                return DataSet.this.hasNext();
            }

            @Override
            public Row next() {
                return DataSet.this.next();
            }
        };
    }

    @Override
    public void close() {
        OPEN.remove(this);
        sources.forEach(DataSet::close);
    }
}
