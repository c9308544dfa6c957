/*
 * Stand-in for an AlgoX job session: turns a DataSet input into a DataSetX of its rows.
 */
package kd.bos.algox;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.input.DataSetInput;

public class JobSession {

    public DataSetX fromInput(DataSetInput input) {
        DataSet dataSet = input.getDataSet();
        int fieldCount = dataSet.getRowMeta().getFieldCount();
        List<Object[]> rows = new ArrayList<>();
        while (dataSet.hasNext()) {
            Row row = dataSet.next();
            Object[] values = new Object[fieldCount];
            for (int index = 0; index < fieldCount; index++) {
                values[index] = row.get(index);
            }
            rows.add(values);
        }
        dataSet.close();
        return new DataSetX(dataSet.getRowMeta(), rows);
    }
}
