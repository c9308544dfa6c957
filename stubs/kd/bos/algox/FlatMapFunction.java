/*
 * Stand-in for the AlgoX engine's flatMap step: any number of result rows per row.
 */
package kd.bos.algox;

import java.io.Serializable;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public abstract class FlatMapFunction implements Serializable {
    private static final long serialVersionUID = 1L;

    public abstract void flatMap(Row row, Collector collector);

    public abstract RowMeta getResultRowMeta();
}
