package kd.hr.hrptmc.business.repcalculate.org.func;

import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.FlatMapFunction;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

/**
 * Splits each row into one row per chosen org that is the row's org or lies above it, carrying
 * that chosen org's id, name (where the row has a name column) and long number. A row of an org
 * under two chosen orgs, one inside the other, so counts for both.
 */
public class AdminOrgFlatMapFunction extends FlatMapFunction {

    private static final long serialVersionUID = 4410935218812376530L;
    private final AdminOrgSummaryInfo adminOrgSummaryInfo;
    private final RowMeta rowMeta;
    private final int idIndex;
    private final int nameIndex;
    private final int longNumberIndex;

    public AdminOrgFlatMapFunction(AdminOrgSummaryInfo adminOrgSummaryInfo, RowMeta rowMeta) {
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
        this.rowMeta = rowMeta;
        this.idIndex = rowMeta.getFieldIndex(adminOrgSummaryInfo.getAdminOrgSelectField());
        this.nameIndex = rowMeta.getFieldIndex(adminOrgSummaryInfo.getAdminOrgFieldPrefix() + ".name");
        this.longNumberIndex = rowMeta.getFieldIndex(AdminOrgLongNumberMapFunction.LONG_NUMBER_FIELD);
    }

    @Override
    public void flatMap(Row row, Collector collector) {
        Object longNumber = row.get(longNumberIndex);
        if (longNumber == null) {
            return;
        }
        for (Map.Entry<Long, String> chosenOrg : adminOrgSummaryInfo.getAdminOrgIdMap().entrySet()) {
            String chosenLongNumber = adminOrgSummaryInfo.getAdminLongNumberMap().get(chosenOrg.getKey());
            if (!(longNumber + "!").startsWith(chosenLongNumber + "!")) {
                continue;
            }
            Object[] result = new Object[rowMeta.getFieldCount()];
            for (int index = 0; index < result.length; index++) {
                result[index] = row.get(index);
            }
            result[idIndex] = chosenOrg.getKey();
            if (nameIndex >= 0) {
                result[nameIndex] = chosenOrg.getValue();
            }
            result[longNumberIndex] = chosenLongNumber;
            collector.collect(result);
        }
    }

    @Override
    public RowMeta getResultRowMeta() {
        return rowMeta;
    }
}
