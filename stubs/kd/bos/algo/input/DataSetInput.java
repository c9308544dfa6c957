/*
 * Stand-in for the platform's dataset input of an AlgoX job: the DataSet the job reads.
 */
package kd.bos.algo.input;

import kd.bos.algo.DataSet;

public class DataSetInput {
    private final DataSet dataSet;

    public DataSetInput(DataSet dataSet) {
        this.dataSet = dataSet;
    }

    public DataSet getDataSet() {
        return dataSet;
    }
}
