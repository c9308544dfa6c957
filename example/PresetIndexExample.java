/*
 * Does the report engine's part for both preset-index services: builds the parameter of a small
 * report, calls calculate on a new service and prints each value array with its figure. The
 * stand-ins read example/data (system property stub.data.dir).
 */

import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hrptmc.bizcorehr.business.preindex.service.haos.StaffPresetIndexCommonService;
import kd.hr.hrptmc.bizcorehr.business.preindex.service.hpfs.PersonflowPresetIndexServiceTwo;
import kd.hr.hrptmc.business.preindex.IPresetIndexService;
import kd.hr.hrptmc.business.preindex.model.PresetIndexBusinessServiceParam;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;
import kd.hr.hrptmc.common.model.preindex.DimMapEntryBo;

public class PresetIndexExample {

    public static void main(String[] args) throws ParseException {
        // parseDate throws ParseException for an unparsable string, and main passes it on.
        Date queryDate = HRDateTimeUtils.parseDate("2026-11-15");

        // Staff on hold per admin org at the end of the query date's month.
        PresetIndexBusinessServiceParam staff = new PresetIndexBusinessServiceParam();
        staff.setRowList(Collections.singletonList("rep_org.id"));
        // These arrays line up with the one row field, rep_org.id. Org 103 is asked for as well.
        staff.setValueList(Arrays.asList(new Object[] {101L}, new Object[] {102L}, new Object[] {103L}));
        // Without a querydate filter, the staff test shows calculate returning an empty list.
        staff.setParamList(Collections.singletonList(new QFilter("querydate", "=", queryDate)));
        DimMapEntryBo orgEntry = new DimMapEntryBo();
        // Feeds the report field rep_org.number into the preset parameter adminorgnumber.
        orgEntry.setPreIndexParam("adminorgnumber");
        orgEntry.setDimNumber("rep_org.number");
        DimMapBo dimMapBo = new DimMapBo();
        dimMapBo.setPreIndexNumber("kdhr_staff_presetindex_hold");
        dimMapBo.setDimMapEntryBos(Collections.singletonList(orgEntry));
        staff.setDimMapBo(dimMapBo);
        // Each print call uses a new service instance.
        print("Staff on hold", staff, new StaffPresetIndexCommonService());

        // Employee position-org records per org on the query date.
        PresetIndexBusinessServiceParam personflow = new PresetIndexBusinessServiceParam();
        // The name comes first, so each value array must be {name, id}, the order valueArrays
        // builds.
        personflow.setRowList(Arrays.asList("rep_org.name", "rep_org.id"));
        personflow.setColumnList(Collections.emptyList());
        personflow.setParamList(Collections.singletonList(new QFilter("querydate", "=", queryDate)));
        // With no such mapping, the person-flow test shows every figure coming back null.
        personflow.setDimMap(Collections.singletonMap("rep_org.name", Collections.singletonMap("preindexparam", "adminorg")));
        Map<Long, String> orgNames = new LinkedHashMap<>();
        orgNames.put(100L, "HQ");
        orgNames.put(101L, "Sales");
        orgNames.put(102L, "North Sales");
        orgNames.put(103L, "Support");
        AdminOrgSummaryInfo orgs = new AdminOrgSummaryInfo();
        // AdminOrgFlatMapFunction finds the id column through this field and the name column
        // through the prefix plus ".name".
        orgs.setAdminOrgSelectField("rep_org.id");
        orgs.setAdminOrgFieldPrefix("rep_org");
        // orgs keeps this same LinkedHashMap object, and the insertion order fixes the order of
        // the value arrays.
        orgs.setAdminOrgIdMap(orgNames);
        personflow.setAdminOrgSummaryInfo(orgs);
        personflow.setValueList(valueArrays(orgNames));
        print("Person-flow records", personflow, new PersonflowPresetIndexServiceTwo());

        // The same with sub-orgs included, the chosen orgs now HQ and Sales, Sales lying under HQ.
        Map<Long, String> longNumbers = new LinkedHashMap<>();
        // The levels are joined by '!': 102 sits under 101, which sits under 100.
        longNumbers.put(100L, "HQ");
        longNumbers.put(101L, "HQ!SALES");
        longNumbers.put(102L, "HQ!SALES!NORTH");
        longNumbers.put(103L, "HQ!SUPPORT");
        // retainAll acts on orgNames itself, which orgs also holds, so the chosen orgs shrink to
        // 100 and 101 without another setter call.
        orgNames.keySet().retainAll(Arrays.asList(100L, 101L));
        orgs.setAdminLongNumberMap(longNumbers);
        // With sub-orgs, each record also counts for every chosen org whose long number plus '!'
        // begins its own. A North Sales record therefore counts for both HQ and Sales.
        orgs.setIncludeSubOrg(true);
        // Rebuilt after retainAll, so only {HQ, 100} and {Sales, 101} remain.
        personflow.setValueList(valueArrays(orgNames));
        print("Person-flow records with sub-orgs", personflow, new PersonflowPresetIndexServiceTwo());
    }

    private static List<Object[]> valueArrays(Map<Long, String> orgNames) {
        // Produces {name, id} per chosen org, in the map's iteration order.
        return orgNames.entrySet().stream().map(org -> new Object[] {org.getValue(), org.getKey()}).collect(Collectors.toList());
    }

    private static void print(String title, PresetIndexBusinessServiceParam param, IPresetIndexService service) {
        // print needs one figure per value array. An empty result, as with no query date, makes
        // figures.get throw IndexOutOfBoundsException.
        List<Object> figures = service.calculate(param);
        System.out.println(title + ":");
        for (int index = 0; index < param.getValueList().size(); index++) {
            System.out.println("  " + Arrays.toString(param.getValueList().get(index)) + " -> " + figures.get(index));
        }
    }
}
