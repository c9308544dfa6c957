/*
 * Stand-in for the platform's dataset row: values read by position or by field alias.
 */
package kd.bos.algo;

public class Row {
    private final RowMeta rowMeta;
    private final Object[] values;

    public Row(RowMeta rowMeta, Object[] values) {
        this.rowMeta = rowMeta;
        this.values = values;
    }

    public Object get(int index) {
        return values[index];
    }

    public Object get(String field) {
        int index = rowMeta.getFieldIndex(field);
        if (index < 0) {
            throw new IllegalArgumentException("no field " + field);
        }
        return values[index];
    }

    public String getString(String field) {
        Object value = get(field);
        return value == null ? null : String.valueOf(value);
    }
}
