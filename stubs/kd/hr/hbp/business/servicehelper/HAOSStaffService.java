/*
 * Replacement for the remote staff service IHAOSStaffService of app haos, which can't be had: it
 * computes its answers from the staff records of haos_staff.csv in the stand-ins' data folder
 * (see StubData). A record holds adminorg, position, job and laborreltype ids, startdate and
 * enddate, and the figures below. For the given date each query sums, as Integer, the figures of
 * the records in force on that day per requested key; a requested id with no record in force is
 * left out.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.hr.hbp.common.model.org.staff.StaffResponse;

final class HAOSStaffService {
    private static final String[] FIGURES = {"holdStaff", "remainStaffNum", "entryInTransit", "transferInTransit",
            "transferOutTransit", "departInTransit", "inTranHoldStaff", "inTranReleaseStaff"};

    private HAOSStaffService() {
    }

    /**
     * queryUseStaffInfo(date, adminOrgIds) is keyed by admin org id, queryPositionStaffInfo(date,
     * positionIds) by position id, and queryDimStaffInfo(date, dimFieldName, adminOrgIds, dimIds)
     * by "adminOrgId-dimId", dimFieldName naming the record's column.
     */
    static StaffResponse<Map<String, Map<String, Object>>> invoke(String methodName, Object[] args) {
        Date date = (Date) args[0];
        switch (methodName) {
            case "queryUseStaffInfo":
                return sum(date, record -> idIn(record, "adminorg", args[1]));
            case "queryPositionStaffInfo":
                return sum(date, record -> idIn(record, "position", args[1]));
            case "queryDimStaffInfo":
                String dimFieldName = (String) args[1];
                return sum(date, record -> {
                    String adminOrgId = idIn(record, "adminorg", args[2]);
                    String dimId = idIn(record, dimFieldName, args[3]);
                    return adminOrgId == null || dimId == null ? null : adminOrgId + "-" + dimId;
                });
            default:
                throw new UnsupportedOperationException("IHAOSStaffService has no method " + methodName);
        }
    }

    private static String idIn(Map<String, Object> record, String column, Object ids) {
        Object id = record.get(column);
        return ((List<?>) ids).contains(id) ? String.valueOf(id) : null;
    }

    private static StaffResponse<Map<String, Map<String, Object>>> sum(Date date, Function<Map<String, Object>, String> keyOf) {
        Map<String, Map<String, Object>> data = new HashMap<>();
        for (Map<String, Object> record : StubData.read("haos_staff.csv")) {
            String key = keyOf.apply(record);
            if (key == null || ((Date) record.get("startdate")).after(date) || ((Date) record.get("enddate")).before(date)) {
                continue;
            }
            Map<String, Object> figures = data.computeIfAbsent(key, k -> new HashMap<>());
            for (String figure : FIGURES) {
                figures.merge(figure, ((Long) record.get(figure)).intValue(), (total, value) -> (Integer) total + (Integer) value);
            }
        }
        return new StaffResponse<>(data);
    }
}
