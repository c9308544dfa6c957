/*
 * Appends the long number of each row's org as a new last column. The lookup uses the org id found
 * in the summary info's select field. AdminOrgFlatMapFunction later finds this column through
 * LONG_NUMBER_FIELD and matches it against the chosen orgs.
 */
package kd.hr.hrptmc.business.repcalculate.org.func;

import java.util.Arrays;

import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

/**
 * Adds the column ROW_FIELD_ADMIN_ORG_LONG_NUMBER: the long number of the row's org, the org
 * whose id stands in the column named by the summary info's select field.
 */
public class AdminOrgLongNumberMapFunction extends MapFunction {

    private static final long serialVersionUID = -3128504772461957302L;
    public static final String LONG_NUMBER_FIELD = "ROW_FIELD_ADMIN_ORG_LONG_NUMBER";
    private final AdminOrgSummaryInfo adminOrgSummaryInfo;
    private final RowMeta rowMeta;

    public AdminOrgLongNumberMapFunction(AdminOrgSummaryInfo adminOrgSummaryInfo, RowMeta rowMeta) {
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
        this.rowMeta = rowMeta;
    }

    @Override
    public Object[] map(Row row) {
        int fieldCount = rowMeta.getFieldCount();
        Object[] result = new Object[fieldCount + 1];
        for (int index = 0; index < fieldCount; index++) {
            result[index] = row.get(index);
        }
        // The map is keyed by Long, so the row's id must be a Long to match. An id missing from
        // the map, or a null map entry, leaves null, and AdminOrgFlatMapFunction then drops that
        // row.
        result[fieldCount] = adminOrgSummaryInfo.getAdminLongNumberMap().get(row.get(adminOrgSummaryInfo.getAdminOrgSelectField()));
        return result;
    }

    @Override
    public RowMeta getResultRowMeta() {
        // The new field goes last so that its position equals fieldCount, the slot map writes to.
        Field[] fields = Arrays.copyOf(rowMeta.getFields(), rowMeta.getFieldCount() + 1);
        fields[fields.length - 1] = new Field(LONG_NUMBER_FIELD);
        return new RowMeta(fields);
    }
}
