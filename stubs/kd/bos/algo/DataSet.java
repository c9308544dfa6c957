/*
 * Stand-in for the platform's dataset engine: an in-memory table under a RowMeta, read once row by
 * row, with the map and group-count steps the services use.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

public class DataSet {
    private final RowMeta rowMeta;
    private final List<Object[]> rows;
    private int cursor;

    public DataSet(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public boolean hasNext() {
        return cursor < rows.size();
    }

    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return new Row(rowMeta, rows.get(cursor++));
    }

    public void close() {
        cursor = rows.size();
    }

    /**
     * Takes the result meta from the function once, then maps every row.
     */
    public DataSet map(MapFunction function) {
        RowMeta resultRowMeta = function.getResultRowMeta();
        List<Object[]> result = new ArrayList<>(rows.size());
        for (Object[] values : rows) {
            result.add(function.map(new Row(rowMeta, values)));
        }
        return new DataSet(resultRowMeta, result);
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(fields);
    }

    /**
     * One row per distinct combination of the group fields, in first-seen order, with the
     * aggregates asked for.
     */
    public class GroupbyDataSet {
        private final String[] fields;
        private String countAlias;

        GroupbyDataSet(String[] fields) {
            this.fields = fields;
        }

        public GroupbyDataSet count(String alias) {
            countAlias = alias;
            return this;
        }

        public DataSet finish() {
            Map<List<Object>, Integer> counts = new LinkedHashMap<>();
            for (Object[] values : rows) {
                Row row = new Row(rowMeta, values);
                counts.merge(Arrays.stream(fields).map(row::get).collect(Collectors.toList()), 1, Integer::sum);
            }
            Field[] resultFields = new Field[fields.length + 1];
            for (int index = 0; index < fields.length; index++) {
                resultFields[index] = new Field(fields[index]);
            }
            resultFields[fields.length] = new Field(countAlias);
            List<Object[]> result = new ArrayList<>(counts.size());
            counts.forEach((key, count) -> {
                Object[] values = key.toArray(new Object[fields.length + 1]);
                values[fields.length] = count;
                result.add(values);
            });
            return new DataSet(new RowMeta(resultFields), result);
        }
    }
}
