/*
 * Stand-in for the AlgoX engine's distributed dataset: the same steps run over in-memory rows.
 */
package kd.bos.algox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

/**
 * Runs each step at once over the in-memory list of row arrays and returns a new DataSetX, under
 * the function's result meta for map, flatMap and reduceGroup; orderBy and toDataSet copy the list
 * first. groupBy only keeps the field names, and reduceGroup buckets the enclosing instance's rows
 * by those fields' values, in first-seen order, before calling the function once per bucket.
 */
public class DataSetX {
    private final RowMeta rowMeta;
    private final List<Object[]> rows;

    public DataSetX(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public DataSetX map(MapFunction function) {
        RowMeta resultRowMeta = function.getResultRowMeta();
        List<Object[]> result = new ArrayList<>(rows.size());
        for (Object[] values : rows) {
            result.add(function.map(new Row(rowMeta, values)));
        }
        return new DataSetX(resultRowMeta, result);
    }

    public DataSetX flatMap(FlatMapFunction function) {
        RowMeta resultRowMeta = function.getResultRowMeta();
        List<Object[]> result = new ArrayList<>();
        for (Object[] values : rows) {
            function.flatMap(new Row(rowMeta, values), result::add);
        }
        return new DataSetX(resultRowMeta, result);
    }

    public GroupedDataSetX groupBy(String[] fields) {
        return new GroupedDataSetX(fields);
    }

    /**
     * Sorts by the fields in turn, each ascending with nulls first.
     */
    @SuppressWarnings("unchecked")
    public DataSetX orderBy(String[] fields) {
        int[] indexes = Arrays.stream(fields).mapToInt(rowMeta::getFieldIndex).toArray();
        Comparator<Comparable<Object>> valueOrder = Comparator.nullsFirst(Comparator.naturalOrder());
        List<Object[]> result = new ArrayList<>(rows);
        result.sort((left, right) -> {
            for (int index : indexes) {
                int order = valueOrder.compare((Comparable<Object>) left[index], (Comparable<Object>) right[index]);
                if (order != 0) {
                    return order;
                }
            }
            return 0;
        });
        return new DataSetX(rowMeta, result);
    }

    /**
     * Hands the rows over as an ordinary DataSet, for the job's output.
     */
    public DataSet toDataSet() {
        return new DataSet(rowMeta, new ArrayList<>(rows));
    }

    public class GroupedDataSetX {
        private final String[] fields;

        GroupedDataSetX(String[] fields) {
            this.fields = fields;
        }

        /**
         * Calls the function once per distinct combination of the group fields, in first-seen order.
         */
        public DataSetX reduceGroup(GroupReduceFunction function) {
            Map<List<Object>, List<Row>> groups = new LinkedHashMap<>();
            for (Object[] values : rows) {
                Row row = new Row(rowMeta, values);
                groups.computeIfAbsent(Arrays.stream(fields).map(row::get).collect(Collectors.toList()), key -> new ArrayList<>()).add(row);
            }
            List<Object[]> result = new ArrayList<>();
            for (List<Row> group : groups.values()) {
                function.reduce(group, result::add);
            }
            return new DataSetX(function.getResultRowMeta(), result);
        }
    }
}
