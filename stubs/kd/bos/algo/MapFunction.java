/*
 * Stand-in for the platform's dataset map step: one result row per row, under the result meta.
 */
package kd.bos.algo;

import java.io.Serializable;

public abstract class MapFunction implements Serializable {
    private static final long serialVersionUID = 1L;

    public abstract Object[] map(Row row);

    public abstract RowMeta getResultRowMeta();
}
