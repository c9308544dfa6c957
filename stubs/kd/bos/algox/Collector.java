/*
 * Stand-in for the AlgoX engine's collector: takes the rows a flatMap or reduce step emits.
 */
package kd.bos.algox;

public interface Collector {

    void collect(Object[] values);
}
