/*
 * Stand-in for the platform's row metadata: the fields of a dataset's rows, in column order.
 */
package kd.bos.algo;

public class RowMeta {
    private final Field[] fields;

    public RowMeta(Field[] fields) {
        this.fields = fields;
    }

    public int getFieldCount() {
        return fields.length;
    }

    public Field[] getFields() {
        return fields;
    }

    /**
     * The position of the field with this alias, or -1.
     */
    public int getFieldIndex(String alias) {
        for (int index = 0; index < fields.length; index++) {
            if (fields[index].getAlias().equals(alias)) {
                return index;
            }
        }
        return -1;
    }
}
