/*
 * Merges the rows of each group into one row: the first row supplies every column, and each
 * measure column then gets the later rows' values added in. The constructor works out the measure
 * positions once from the aliases and rejects any aggregation other than sum. The group's first
 * row and its order come from the caller's grouping.
 */
package kd.hr.hrptmc.business.repcalculate.org.func;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.GroupReduceFunction;

/**
 * Reduces each group to one row: the measure columns, named "fieldαaggregation", are aggregated
 * over the group's rows, and every other column keeps the value of the group's first row. The
 * columns in excludeFields are left out of the aggregation.
 */
public class AdminOrgReduceFunction extends GroupReduceFunction {

    private static final long serialVersionUID = -6842153090472818827L;
    private static final char AGGREGATION_SEPARATOR = 'α';
    private final RowMeta rowMeta;
    private final int[] sumFieldIndexes;

    public AdminOrgReduceFunction(RowMeta rowMeta, Set<String> excludeFields) {
        this.rowMeta = rowMeta;
        // Computed once, so an unsupported aggregation fails when the function is built, before
        // any group is reduced.
        this.sumFieldIndexes = sumFieldIndexes(rowMeta, excludeFields);
    }

    /**
     * The positions of the measure columns; "sum" is the one aggregation there is.
     */
    private static int[] sumFieldIndexes(RowMeta rowMeta, Set<String> excludeFields) {
        List<Integer> indexes = new ArrayList<>();
        Field[] fields = rowMeta.getFields();
        for (int index = 0; index < fields.length; index++) {
            String alias = fields[index].getAlias();
            // For example, the alias "countαsum" has its separator at index 5, so the aggregation
            // read after it is "sum".
            int separator = alias.indexOf(AGGREGATION_SEPARATOR);
            if (separator < 0 || excludeFields.contains(alias)) {
                continue;
            }
            String aggregation = alias.substring(separator + 1);
            if (!"sum".equals(aggregation)) {
                throw new UnsupportedOperationException("aggregation " + aggregation + " of " + alias);
            }
            indexes.add(index);
        }
        return indexes.stream().mapToInt(Integer::intValue).toArray();
    }

    @Override
    public void reduce(Iterable<Row> rows, Collector collector) {
        // Stays null until the first row, so that a group with no rows emits nothing.
        Object[] result = null;
        for (Row row : rows) {
            if (result == null) {
                result = new Object[rowMeta.getFieldCount()];
                for (int index = 0; index < result.length; index++) {
                    result[index] = row.get(index);
                }
            } else {
                // With sums of 1, 2 and 3 over three rows, the result starts at 1, then becomes 3,
                // then 6.
                for (int index : sumFieldIndexes) {
                    result[index] = sum(result[index], row.get(index));
                }
            }
        }
        if (result != null) {
            collector.collect(result);
        }
    }

    private static Object sum(Object total, Object value) {
        // Two Integers add as int and wrap on overflow. Any other mix, such as Integer plus Long,
        // widens to long. Each measure must be a non-null Number, or the cast or unboxing fails.
        if (total instanceof Integer && value instanceof Integer) {
            return (Integer) total + (Integer) value;
        }
        return ((Number) total).longValue() + ((Number) value).longValue();
    }

    @Override
    public RowMeta getResultRowMeta() {
        return rowMeta;
    }
}
