/*
 * Stand-in for the AlgoX job helper: one in-memory job session, and its output as a DataSet.
 */
package kd.hr.hbp.business.service.complexobj.algox.output;

import kd.bos.algo.DataSet;
import kd.bos.algox.DataSetX;
import kd.bos.algox.JobSession;

public class AlgoxOutputHelper {
    private final JobSession session = new JobSession();

    /**
     * The job key names the job on the AlgoX server; an in-memory job has no use for it.
     */
    public AlgoxOutputHelper(String jobKey) {
    }

    public JobSession getSession() {
        return session;
    }

    public DataSet dataSetOutput(DataSetX dataSetX) {
        return dataSetX.toDataSet();
    }
}
