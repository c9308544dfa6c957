/*
 * Runs PersonflowPresetIndexServiceTwo.calculate over seven position-org records written before
 * each test. The tests cover per-org counts under status and date filters, a nested dimension
 * filter, the org and authority scopes, the default date, an empty dimension map and the sub-org
 * roll-up. They also call getQueryDate and AdminOrgFieldReplaceFunction on their own. @BeforeEach
 * fills the per-instance fields orgs, param and dimMap, and each test changes only what it checks.
 * This works because param holds those same objects.
 */
package kd.hr.hrptmc.bizcorehr.business.preindex.service.hpfs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import com.google.common.collect.HashBiMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hrptmc.business.preindex.model.PresetIndexBusinessServiceParam;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

class PersonflowPresetIndexServiceTwoTest {

    @TempDir
    Path dataDir;

    private final AdminOrgSummaryInfo orgs = new AdminOrgSummaryInfo();
    private final PresetIndexBusinessServiceParam param = new PresetIndexBusinessServiceParam();
    /**
     * Held by param through setDimMap, so later put and clear calls change what calculate sees.
     */
    private final Map<String, Map<String, String>> dimMap = new HashMap<>();

    @BeforeEach
    void writeRecordsAndReport() throws Exception {
        // Besides the records in force, Sales has one with businessstatus 0, North has one that
        // starts far in the future, and Support has one that has ended. The expected counts leave
        // these three out.
        Files.write(dataDir.resolve("hrpi_empposorgrel.csv"), Arrays.asList(
                "adminorg.id,adminorg.name,employee.laborreltype,postype,isprimary,businessstatus,iscurrentversion,datastatus,startdate,enddate",
                "100,HQ,1,1010,1,1,1,1,2024-01-01,2999-12-31",
                "101,Sales,1,1010,1,1,1,1,2025-01-01,2999-12-31",
                "101,Sales,2,1010,1,1,1,1,2025-01-01,2999-12-31",
                "101,Sales,1,1010,1,0,1,1,2025-01-01,2999-12-31",
                "102,North,1,1010,1,1,1,1,2025-01-01,2999-12-31",
                "102,North,1,1010,1,1,1,1,2999-01-01,2999-12-31",
                "103,Support,1,1010,1,1,1,1,2024-01-01,2025-12-31"));
        System.setProperty("stub.data.dir", dataDir.toString());
        orgs.setAdminOrgSelectField("rep_org.id");
        orgs.setAdminOrgFieldPrefix("rep_org");
        dimMap.put("rep_org.name", Collections.singletonMap("preindexparam", "adminorg"));
        param.setRowList(Arrays.asList("rep_org.name", "rep_org.id"));
        param.setColumnList(Collections.emptyList());
        param.setDimMap(dimMap);
        param.setAdminOrgSummaryInfo(orgs);
        param.setValueList(Arrays.asList(new Object[] {"HQ", 100L}, new Object[] {"Sales", 101L},
                new Object[] {"North", 102L}, new Object[] {"Support", 103L}));
    }

    @Test
    void countsRecordsPerOrgThatPassTheStatusFiltersOnTheQueryDate() throws ParseException {
        param.setParamList(Collections.singletonList(queryDate()));

        // HQ gets 1, Sales gets 2 without its businessstatus 0 record, and North gets 1 without
        // its future record. Support has nothing in force and gets null, not 0.
        assertEquals(Arrays.asList(1, 2, 1, null), new PersonflowPresetIndexServiceTwo().calculate(param));
    }

    @Test
    void nestedDimensionFilterIsCopiedOntoItsProperty() throws ParseException {
        // Put into the shared dimMap, so rep_labor maps to laborreltype and only the Sales record
        // of type 2 is left.
        dimMap.put("rep_labor", Collections.singletonMap("preindexparam", "laborreltype"));
        param.setParamList(Collections.singletonList(queryDate().and(new QFilter("rep_labor", "=", 2L))));

        assertEquals(Arrays.asList(null, 1, null, null), new PersonflowPresetIndexServiceTwo().calculate(param));
    }

    @Test
    void queryOrgScopeAndAuthorityScopeBothApply() throws ParseException {
        // The chosen orgs and the authority orgs overlap only in 102, so North alone gets a
        // figure.
        orgs.setAdminOrgIdMap(Map.of(101L, "Sales", 102L, "North"));
        orgs.setAuthorityOrgIds(new HashSet<>(Arrays.asList(102L, 103L)));
        param.setParamList(Collections.singletonList(queryDate()));

        assertEquals(Arrays.asList(null, null, 1, null), new PersonflowPresetIndexServiceTwo().calculate(param));
    }

    @Test
    void withoutParametersOnlyRecordsInForceTodayCount() {
        param.setParamList(Collections.emptyList());

        // Expects the same counts as the query-date test. This holds only while today lies between
        // those records' start and end dates.
        assertEquals(Arrays.asList(1, 2, 1, null), new PersonflowPresetIndexServiceTwo().calculate(param));
    }

    @Test
    void emptyDimMapLeavesEveryFigureNull() throws ParseException {
        dimMap.clear();
        param.setParamList(Collections.singletonList(queryDate()));

        // With no mapping for rep_org.name, no cell gets a figure.
        assertEquals(Arrays.asList(null, null, null, null), new PersonflowPresetIndexServiceTwo().calculate(param));
    }

    @Test
    void queryDateIsTheDayAtMidnightAndTodayForNull() throws ParseException {
        Date afternoon = HRDateTimeUtils.parseDate("2026-11-15 13:45", "yyyy-MM-dd HH:mm");

        // The time of day is dropped; null yields today at midnight.
        assertEquals(HRDateTimeUtils.parseDate("2026-11-15"), PersonflowPresetIndexServiceTwo.getQueryDate(afternoon));
        assertEquals(HRDateTimeUtils.parseDate(HRDateTimeUtils.format(new Date())), PersonflowPresetIndexServiceTwo.getQueryDate(null));
    }

    @Test
    void subOrgCountsRollUpIntoEveryChosenOrgAboveThem() throws ParseException {
        orgs.setAdminOrgIdMap(Map.of(100L, "HQ", 101L, "Sales"));
        // The long numbers nest 102 under 101 under 100; 103 has none.
        orgs.setAdminLongNumberMap(Map.of(100L, "HQ", 101L, "HQ!SALES", 102L, "HQ!SALES!NORTH"));
        orgs.setIncludeSubOrg(true);
        param.setParamList(Collections.singletonList(queryDate()));
        param.setValueList(Arrays.asList(new Object[] {"HQ", 100L}, new Object[] {"Sales", 101L}));

        // HQ matches HQ, HQ!SALES and HQ!SALES!NORTH, so it gets 1+2+1 = 4. Sales matches itself
        // and North, so it gets 2+1 = 3.
        assertEquals(Arrays.asList(4, 3), new PersonflowPresetIndexServiceTwo().calculate(param));
    }

    @Test
    void fieldReplaceKeepsItsDirectionWhenTheResultMetaIsAskedTwice() {
        Field[] fields = {new Field("adminorg.id"), new Field("count")};
        AdminOrgFieldReplaceFunction function = new AdminOrgFieldReplaceFunction(
                HashBiMap.create(Map.of("rep_org.id", "adminorg.id")), new RowMeta(fields), true);
        // The first result is discarded, so the assertion tests a repeated call, which must still
        // report rep_org.id at index 0.
        function.getResultRowMeta();

        assertEquals(0, function.getResultRowMeta().getFieldIndex("rep_org.id"));
    }

    private static QFilter queryDate() throws ParseException {
        // The query date at midnight, as a single-condition filter on querydate.
        return new QFilter("querydate", "=", HRDateTimeUtils.parseDate("2026-11-15"));
    }
}
