/*
 * Stand-in for the AlgoX engine's group reduce step: the rows of one group in, result rows out.
 */
package kd.bos.algox;

import java.io.Serializable;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public abstract class GroupReduceFunction implements Serializable {
    private static final long serialVersionUID = 1L;

    public abstract void reduce(Iterable<Row> rows, Collector collector);

    public abstract RowMeta getResultRowMeta();
}
