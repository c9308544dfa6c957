/*
 * Runs StaffPresetIndexCommonService.calculate over four staff records, written to a temporary CSV
 * before each test. The tests cover the hold figure per org, the remain figure keyed by position
 * or by job, a month column, and a filter with no query date. Each test builds its parameter
 * through param, which gives a single adminorgnumber entry that a test may replace. Each test then
 * compares the returned list, one figure per value array in order, with the expected one.
 */
package kd.hr.hrptmc.bizcorehr.business.preindex.service.haos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hrptmc.business.preindex.model.PresetIndexBusinessServiceParam;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;
import kd.hr.hrptmc.common.model.preindex.DimMapEntryBo;

class StaffPresetIndexCommonServiceTest {

    @TempDir
    Path dataDir;

    @BeforeEach
    void writeStaffRecords() throws Exception {
        // Org 101 has two records, the second starting within the query month. Org 102 has one
        // open record and one that ended earlier in the year. Org 103 has none.
        Files.write(dataDir.resolve("haos_staff.csv"), Arrays.asList(
                "adminorg,position,job,laborreltype,startdate,enddate,holdStaff,remainStaffNum,entryInTransit,"
                        + "transferInTransit,transferOutTransit,departInTransit,inTranHoldStaff,inTranReleaseStaff",
                "101,2001,3001,1,2026-01-01,2999-12-31,10,5,0,0,0,0,2,1",
                "101,2002,3002,1,2026-11-01,2999-12-31,4,1,0,0,0,0,0,0",
                "102,2003,3001,2,2026-01-01,2999-12-31,7,3,0,0,0,0,0,0",
                "102,2004,3001,2,2025-01-01,2026-06-30,6,2,0,0,0,0,0,0"));
        // Set after the file exists. The property is JVM-wide, so each test points it again at its
        // own temporary directory.
        System.setProperty("stub.data.dir", dataDir.toString());
    }

    @Test
    void holdFigurePerAdminOrgCountsRecordsInForceWithTheirInTransitStaff() throws ParseException {
        PresetIndexBusinessServiceParam param = param("kdhr_staff_presetindex_hold", Collections.singletonList("rep_org.id"),
                new QFilter("querydate", "=", HRDateTimeUtils.parseDate("2026-11-15")),
                new Object[] {101L}, new Object[] {102L}, new Object[] {103L});

        // The expected figures fit a sum of holdStaff, inTranHoldStaff and inTranReleaseStaff over
        // the records in force. Org 101 gives 10+2+1 plus 4, which is 17. Org 102 gives only 7,
        // since its other record has ended. Org 103 has no record and gets 0.
        assertEquals(Arrays.asList(17, 7, 0), new StaffPresetIndexCommonService().calculate(param));
    }

    @Test
    void positionFiguresAreKeyedByPositionAndOtherDimensionsByOrgAndDimension() throws ParseException {
        QFilter queryDate = new QFilter("querydate", "=", HRDateTimeUtils.parseDate("2026-11-15"));
        PresetIndexBusinessServiceParam byPosition = param("kdhr_staff_presetindex_remain", Arrays.asList("rep_org.id", "rep_pos.id"),
                queryDate, new Object[] {101L, 2001L}, new Object[] {101L, 2002L}, new Object[] {102L, 2004L});
        // Two entries, so a cell is keyed by org and position together.
        byPosition.getDimMapBo().setDimMapEntryBos(Arrays.asList(entry("adminorgnumber", "rep_org.number"), entry("dutyworkrole", "rep_pos.number")));
        PresetIndexBusinessServiceParam byJob = param("kdhr_staff_presetindex_remain", Arrays.asList("rep_org.id", "rep_job.id"),
                queryDate, new Object[] {101L, 3001L}, new Object[] {102L, 3001L}, new Object[] {101L, 3002L});
        byJob.getDimMapBo().setDimMapEntryBos(Arrays.asList(entry("adminorgname", "rep_org.name"), entry("job", "rep_job.number")));

        // Each cell reads remainStaffNum of its own record: 5 and 1 for org 101. Position 2004
        // gets 0 because its record has ended.
        assertEquals(Arrays.asList(5, 1, 0), new StaffPresetIndexCommonService().calculate(byPosition));
        // Cell 101/3001 gives 5, and 102/3001 gives 3 from its open record only. Cell 101/3002
        // gives 1.
        assertEquals(Arrays.asList(5, 3, 1), new StaffPresetIndexCommonService().calculate(byJob));
    }

    @Test
    void monthColumnAsksForTheLastDayOfEachMonthWithTheNestedQueryDate() throws ParseException {
        // The query date sits inside an and-ed filter together with an org filter, so it has to be
        // found nested.
        QFilter params = new QFilter("rep_org.id", "in", Collections.singletonList(101L))
                .and(new QFilter("querydate", "=", HRDateTimeUtils.parseDate("2026-11-15")));
        PresetIndexBusinessServiceParam param = param("kdhr_staff_presetindex_hold", Arrays.asList("rep_org.id", "month!fn_month"),
                params, new Object[] {101L, "10"}, new Object[] {101L, "11"});

        // October's month end comes before 101's second record starts, leaving 10+2+1 = 13.
        // November adds that record's 4, giving 17.
        assertEquals(Arrays.asList(13, 17), new StaffPresetIndexCommonService().calculate(param));
    }

    @Test
    void withoutQueryDateTheInputIsUnusableAndNoFigureIsGiven() {
        PresetIndexBusinessServiceParam param = param("kdhr_staff_presetindex_hold", Collections.singletonList("rep_org.id"),
                new QFilter("rep_org.id", "in", Collections.singletonList(101L)), new Object[] {101L});

        // With no querydate filter the result is an empty list, not a list of zeros.
        assertEquals(Collections.emptyList(), new StaffPresetIndexCommonService().calculate(param));
    }

    private static PresetIndexBusinessServiceParam param(String preIndexNumber, List<String> rows, QFilter filter, Object[]... values) {
        DimMapBo dimMapBo = new DimMapBo();
        dimMapBo.setPreIndexNumber(preIndexNumber);
        // This is the default mapping; tests that need other dimensions replace the whole entry
        // list.
        dimMapBo.setDimMapEntryBos(Collections.singletonList(entry("adminorgnumber", "rep_org.number")));
        PresetIndexBusinessServiceParam param = new PresetIndexBusinessServiceParam();
        param.setRowList(rows);
        param.setValueList(Arrays.asList(values));
        param.setParamList(Collections.singletonList(filter));
        param.setDimMapBo(dimMapBo);
        return param;
    }

    private static DimMapEntryBo entry(String preIndexParam, String dimNumber) {
        DimMapEntryBo entry = new DimMapEntryBo();
        entry.setPreIndexParam(preIndexParam);
        entry.setDimNumber(dimNumber);
        return entry;
    }
}
