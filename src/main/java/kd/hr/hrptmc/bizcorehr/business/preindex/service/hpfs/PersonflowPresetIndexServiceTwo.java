/*
 * Counts records of hrpi_empposorgrel that pass fixed status filters, one count per report cell of
 * a preset index. calculate turns the row and column dimensions into group-by fields with parallel
 * value positions (parseSelectField), and builds the filter list from fixed conditions, the
 * caller's parameters, a query-date range and organization scopes (parseQFilter, analyzeFilter).
 * It then groups and counts the query result, and when sub-organizations are included it rolls the
 * counts through an AlgoX job. addResultList joins each counted group back to the value arrays by
 * a "_"-joined key. Only the static maps are shared; per-call lists pass between the helpers.
 */
package kd.hr.hrptmc.bizcorehr.business.preindex.service.hpfs;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.input.DataSetInput;
import kd.bos.algox.DataSetX;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.complexobj.algox.output.AlgoxOutputHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.preindex.IPresetIndexService;
import kd.hr.hrptmc.business.preindex.model.PresetIndexBusinessServiceParam;
import kd.hr.hrptmc.business.repcalculate.org.func.AdminOrgFlatMapFunction;
import kd.hr.hrptmc.business.repcalculate.org.func.AdminOrgLongNumberMapFunction;
import kd.hr.hrptmc.business.repcalculate.org.func.AdminOrgReduceFunction;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

public class PersonflowPresetIndexServiceTwo implements IPresetIndexService {
    private static final Log LOGGER = LogFactory.getLog(PersonflowPresetIndexServiceTwo.class);
    private static final String ALGO_KEY = "PersonflowPresetIndexService_calculate";
    /**
     * Shared helper bound to hrpi_empposorgrel; every count in this class comes from one
     * queryDataSet call on it.
     */
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hrpi_empposorgrel");
    // 维度映射
    private static final Map<String, String> LATITUDE_FIELD_MAP = new HashMap<>(16);
    /**
     * Maps a dimension's preindexparam value to the property its filter is copied onto.
     * LATITUDE_FIELD_MAP above knows only adminorg, as a group-by field. analyzeFilter never
     * copies a filter that maps to adminorg.id, because organization scope comes from the summary
     * info instead.
     */
    private static final Map<String, String> FILTER_FIELD_MAP = new HashMap<>(16);

    // 最终求和字段
    private static final String COUNT_FIELD = "countαsum";

    /**
     * Organization id property, used for grouping and for the in-filters. parseSelectField also
     * selects it for a row or column equal to the summary info's select field.
     */
    private static final String ADMINORG_ID = "adminorg.id";

    /**
     * Filter property that analyzeFilter turns into a startdate/enddate range instead of copying
     * it.
     */
    private static final String QUERYDATE = "querydate";

    static {
        LATITUDE_FIELD_MAP.put("adminorg", "adminorg.name");
        FILTER_FIELD_MAP.put("adminorg", "adminorg.id");
        FILTER_FIELD_MAP.put("querydate", "querydate");
        FILTER_FIELD_MAP.put("postype", "postype");
        FILTER_FIELD_MAP.put("laborreltype", "employee.laborreltype");
        FILTER_FIELD_MAP.put("issuborg", "issuborg");
    }

    @Override
    public List<Object> calculate(PresetIndexBusinessServiceParam params) {

        long startTime = System.currentTimeMillis();

        LOGGER.info("[repcalculate-ALGOX] PersonflowPersetIndexService calculate params.getRowList():{}", params.getRowList());
        LOGGER.info("[repcalculate-ALGOX] PersonflowPersetIndexService calculate params.getColumnList():{}", params.getColumnList());
        LOGGER.info("[repcalculate-ALGOX] PersonflowPersetIndexService calculate params.getDimMap():{}", params.getDimMap());
        LOGGER.info("[repcalculate-ALGOX] PersonflowPersetIndexService calculate params.getValueList():{}",
                params.getValueList() != null ? params.getValueList().size() : 0);
        LOGGER.info("[repcalculate-ALGOX] PersonflowPersetIndexService calculate params.getParamList():{}", params.getParamList());

        Map<String, Map<String, String>> dimMap = params.getDimMap();
        List<Object[]> valueList = params.getValueList();
        AdminOrgSummaryInfo adminOrgSummaryInfo = params.getAdminOrgSummaryInfo();
        // 结果集
        ArrayList<Object> resultList = new ArrayList<>(Arrays.asList(new Integer[valueList.size()]));

        // resultList already holds one null per value array. With no dimension map nothing can be
        // matched, so every position stays null.
        if (CollectionUtils.isEmpty(dimMap)) {
            return resultList;
        }

        List<Integer> indexList = new ArrayList<>();
        List<String> selectFieldList = new ArrayList<>();
        // The two lists come out parallel: entry k of indexList is the value-array position that
        // holds the value of selectFieldList entry k.
        parseSelectField(params, indexList, selectFieldList);

        List<QFilter> qFilterList = new ArrayList<>();
        parseQFilter(params, qFilterList);

        // If no dimension resolved to a field, no query runs and every result remains null.
        if (selectFieldList.size() > 0) {
            String selectProperties = String.join(",", selectFieldList);
            DataSet dataSet = SERVICE_HELPER.queryDataSet(ALGO_KEY, selectProperties, qFilterList.toArray(new QFilter[0]));
            // Grouping by exactly the selected fields gives one row per distinct field
            // combination, with its record count in COUNT_FIELD; addResultList matches on these
            // same fields.
            dataSet = dataSet.groupBy(selectFieldList.toArray(new String[0])).count(COUNT_FIELD).finish();

            // 是否需要行政组织 归并
            if (checkNeedOrgGroup(adminOrgSummaryInfo)) {
                // Runs only when the summary info includes sub-organizations; the rolled-up
                // dataset replaces the grouped one.
                dataSet = adminOrgReduceGroup(adminOrgSummaryInfo, dataSet);
            }

            // Consumes and closes dataSet, so it must be the last use of it.
            addResultList(valueList, resultList, indexList, selectFieldList, dataSet);
        }

        LOGGER.info("[repcalculate-ALGOX] PersonflowPersetIndexService doHandler end resultList.size():{},costTime:{}", resultList.size(),
                System.currentTimeMillis() - startTime);

        return resultList;
    }

    /**
     * 检查是否需要行政组织 归并
     *
     * @param adminOrgSummaryInfo
     */
    private boolean checkNeedOrgGroup(AdminOrgSummaryInfo adminOrgSummaryInfo) {
        return adminOrgSummaryInfo != null && adminOrgSummaryInfo.getIncludeSubOrg();
    }

    /**
     * 行政组织 归并
     *
     * @param adminOrgSummaryInfo
     * @param dataSet
     */
    private DataSet adminOrgReduceGroup(AdminOrgSummaryInfo adminOrgSummaryInfo, DataSet dataSet) {
        String algoXJobKey = "PersonflowPersetIndexService";
        LOGGER.info("[repcalculate-ALGOX] PersonflowPersetIndexService adminOrgReduceGroup algoXJobKey:{}", algoXJobKey);
        // Unless both the id map and the long-number map are present, the grouped dataset is
        // returned unchanged.
        if (adminOrgSummaryInfo.getAdminOrgIdMap() != null && adminOrgSummaryInfo.getAdminLongNumberMap() != null) {

            long startTime = System.currentTimeMillis();

            AlgoxOutputHelper outputHelper = new AlgoxOutputHelper(algoXJobKey);

            // 字段替换
            BiMap<String, String> fieldConvertMap = HashBiMap.create();
            // The same BiMap is applied with true before the AlgoX stage and with false after it.
            // The field names therefore match what the org functions expect and are restored for
            // addResultList.
            fieldConvertMap.put(adminOrgSummaryInfo.getAdminOrgSelectField(), ADMINORG_ID);
            fieldConvertMap.put(adminOrgSummaryInfo.getAdminOrgFieldPrefix() + ".name", "adminorg.name");
            dataSet = dataSet.map(new AdminOrgFieldReplaceFunction(fieldConvertMap, dataSet.getRowMeta(), true));

            DataSetX dataSetX = outputHelper.getSession().fromInput(new DataSetInput(dataSet));

            // 添加组织长编码字段
            DataSetX addLongStructNumberDataSetX = dataSetX.map(new AdminOrgLongNumberMapFunction(adminOrgSummaryInfo, dataSetX.getRowMeta()));

            // 拆行
            RowMeta newRowMeta = addLongStructNumberDataSetX.getRowMeta();
            // The flatMap may emit several rows per input row. The rows are grouped by
            // ROW_FIELD_ADMIN_ORG_LONG_NUMBER, reduced to one row per long number, and ordered by
            // it.
            DataSetX newResultDataSetX = addLongStructNumberDataSetX.flatMap(new AdminOrgFlatMapFunction(adminOrgSummaryInfo, newRowMeta))
                    .groupBy(new String[] {"ROW_FIELD_ADMIN_ORG_LONG_NUMBER"})
                    .reduceGroup(new AdminOrgReduceFunction(newRowMeta, Collections.emptySet())).orderBy(new String[]
                    {"ROW_FIELD_ADMIN_ORG_LONG_NUMBER"});
            // The AlgoX result is written back into an ordinary DataSet, so the rest of calculate
            // handles both paths alike.
            dataSet = outputHelper.dataSetOutput(newResultDataSetX);
            dataSet = dataSet.map(new AdminOrgFieldReplaceFunction(fieldConvertMap, dataSet.getRowMeta(), false));

            LOGGER.info("[repcalculate-ALGOX] PersonflowPersetIndexService adminOrgReduceGroup costTime:{}", (System.currentTimeMillis() - startTime));
        }
        return dataSet;
    }

    /**
     * 解析需要查询的字段
     */
    private void parseSelectField(PresetIndexBusinessServiceParam params, List<Integer> indexList, List<String> selectFieldList) {

        List<String> rowList = params.getRowList();
        List<String> columnList = params.getColumnList();
        Map<String, Map<String, String>> dimMap = params.getDimMap();
        AdminOrgSummaryInfo adminOrgSummaryInfo = params.getAdminOrgSummaryInfo();
        int currIndex = 0;
        // Row dimensions fill positions 0 to rowList.size()-1 of each value array and column
        // dimensions follow, which is why column indexes add currIndex.
        if (!CollectionUtils.isEmpty(rowList)) {
            for (int i = 0; i < rowList.size(); i++) {
                String row = rowList.get(i);
                Map<String, String> dimRelationMap = dimMap.get(row);
                if (!CollectionUtils.isEmpty(dimRelationMap)) {
                    // Only dimensions whose preindexparam is in LATITUDE_FIELD_MAP are selected;
                    // the others are ignored and never take part in matching.
                    String latitudeField = LATITUDE_FIELD_MAP.get(dimRelationMap.get("preindexparam"));
                    if (HRStringUtils.isNotEmpty(latitudeField)) {
                        selectFieldList.add(latitudeField);
                        indexList.add(i);
                    }
                }
            }
            // 行政组织字段
            if (adminOrgSummaryInfo != null) {
                // A row equal to the select field is appended after all latitude fields.
                // selectFieldList may therefore not follow position order, but indexList keeps
                // each field paired with its own position.
                String adminOrgSelectField = adminOrgSummaryInfo.getAdminOrgSelectField();
                for (int i = 0; i < rowList.size(); i++) {
                    String row = rowList.get(i);
                    if (HRStringUtils.equals(adminOrgSelectField, row)) {
                        selectFieldList.add(ADMINORG_ID);
                        indexList.add(i);
                    }
                }
            }
            currIndex = rowList.size();
        }
        if (!CollectionUtils.isEmpty(columnList)) {
            for (int i = 0; i < columnList.size(); i++) {
                String column = columnList.get(i);
                Map<String, String> dimRelationMap = dimMap.get(column);
                if (!CollectionUtils.isEmpty(dimRelationMap)) {
                    String latitudeField = LATITUDE_FIELD_MAP.get(dimRelationMap.get("preindexparam"));
                    if (HRStringUtils.isNotEmpty(latitudeField)) {
                        selectFieldList.add(latitudeField);
                        // Example: rows [r0, r1] and columns [c0], with c0 mapping to adminorg.
                        // currIndex is 2, so adminorg.name is paired with position 2 of each value
                        // array.
                        indexList.add(currIndex + i);
                    }
                }
            }
            // 行政组织字段
            if (adminOrgSummaryInfo != null) {
                String adminOrgSelectField = adminOrgSummaryInfo.getAdminOrgSelectField();
                for (int i = 0; i < columnList.size(); i++) {
                    String column = columnList.get(i);
                    if (HRStringUtils.equals(adminOrgSelectField, column)) {
                        selectFieldList.add(ADMINORG_ID);
                        indexList.add(currIndex + i);
                    }
                }
            }
        }
    }

    /**
     * 解析过滤条件
     */
    private void parseQFilter(PresetIndexBusinessServiceParam params, List<QFilter> qFilterList) {
        List<QFilter> paramList = params.getParamList();
        Map<String, Map<String, String>> dimMap = params.getDimMap();
        AdminOrgSummaryInfo adminOrgSummaryInfo = params.getAdminOrgSummaryInfo();
        // Four fixed conditions, each equal to "1", are added on every call, whatever the
        // parameters.
        qFilterList.add(new QFilter("isprimary", "=", "1"));
        qFilterList.add(new QFilter("businessstatus", "=", "1"));
        qFilterList.add(new QFilter("iscurrentversion", "=", "1"));
        qFilterList.add(new QFilter("datastatus", "=", "1"));
        if (!CollectionUtils.isEmpty(paramList)) {
            for (QFilter qFilter : paramList) {
                analyzeFilter(qFilterList, dimMap, qFilter);
                // Nested filters are mapped one by one through analyzeFilter and added to the same
                // flat list as top-level ones.
                List<QFilter.QFilterNest> nestList = qFilter.getNests(false);
                for (QFilter.QFilterNest nest : nestList) {
                    analyzeFilter(qFilterList, dimMap, nest.getFilter());
                }
            }
        } else {
            // With no parameters at all, only records effective today are counted. When parameters
            // exist but hold no querydate, no date range is added.
            Date currDate = HRDateTimeUtils.getNowDate();
            qFilterList.add(new QFilter("startdate", "<=", currDate));
            qFilterList.add(new QFilter("enddate", ">=", currDate));
        }

        // The scope from _getQueryOrgIds applies only when the org id map is non-empty. Caller
        // filters mapped to adminorg.id are never copied, so this replaces them.
        if (adminOrgSummaryInfo != null && !CollectionUtils.isEmpty(adminOrgSummaryInfo.getAdminOrgIdMap())
                && !CollectionUtils.isEmpty(adminOrgSummaryInfo._getQueryOrgIds())) {
            qFilterList.add(new QFilter(ADMINORG_ID, "in", adminOrgSummaryInfo._getQueryOrgIds()));
        }

        // The authority scope is a separate in-filter on the same property, added alongside the
        // query scope rather than merged with it.
        Set<Long> authorityOrgIds = getAuthorityOrgIds(adminOrgSummaryInfo);
        if (!CollectionUtils.isEmpty(authorityOrgIds)) {
            qFilterList.add(new QFilter(ADMINORG_ID, "in", authorityOrgIds));
        }

        LOGGER.info("[repcalculate-ALGOX] PersonflowPersetIndexService parseQFilter:{}", qFilterList);

    }

    private void analyzeFilter(List<QFilter> qFilterList, Map<String, Map<String, String>> dimMap, QFilter qFilter) {
        String property = qFilter.getProperty();
        Object value = qFilter.getValue();
        // A querydate filter is not copied. Its value becomes a day, and a record counts if its
        // startdate is on or before that day and its enddate is on or after it.
        if (HRStringUtils.equals(QUERYDATE, property)) {
            // 查询日期转换
            Date date = getQueryDate((Date)value);
            qFilterList.add(new QFilter("startdate", "<=", date));
            qFilterList.add(new QFilter("enddate", ">=", date));
        } else {
            Map<String, String> dimRelationMap = dimMap.get(property);
            if (!CollectionUtils.isEmpty(dimRelationMap)) {
                // The filter's property is looked up in dimMap as a dimension key, then mapped via
                // its preindexparam. Unknown dimensions or unmapped params add nothing.
                String filterField = FILTER_FIELD_MAP.get(dimRelationMap.get("preindexparam"));
                if (HRStringUtils.isNotEmpty(filterField) && !ADMINORG_ID.equals(filterField)) {
                    // filter 属性和 查询时需要的属性不一样，需要复制一个filter
                    QFilter copyFilter = qFilter.copy();
                    // The renamed copy is what the query uses, so the caller's filter keeps its
                    // own property.
                    copyFilter.__setProperty(filterField);
                    qFilterList.add(copyFilter);
                }
            }
        }
    }

    /**
     * A null date means now. The result is always a Date from parsing with yyyy-MM-dd, so it
     * carries no time finer than the day.
     */
    public static Date getQueryDate(Date queryDate) {
        if (queryDate == null) {
            queryDate = new Date();
        }
        try {
            // A format the pattern cannot read becomes a KDBizException wrapping the
            // ParseException.
            queryDate = HRDateTimeUtils.parseDate(HRDateTimeUtils.format(queryDate), "yyyy-MM-dd");
        } catch (ParseException e) {
            throw new KDBizException(e, new ErrorCode("", "PersonflowPresetIndexService queryDate format error."));
        }
        return queryDate;
    }

    /**
     * 获取授权范围的行政组织id
     */
    private Set<Long> getAuthorityOrgIds(AdminOrgSummaryInfo adminOrgSummaryInfo) {
        // Returns the summary info's own set when it is non-empty. Otherwise it returns a new
        // empty set, which makes parseQFilter skip the authority filter.
        if (adminOrgSummaryInfo != null && !CollectionUtils.isEmpty(adminOrgSummaryInfo.getAuthorityOrgIds())) {
            return adminOrgSummaryInfo.getAuthorityOrgIds();
        }
        return new HashSet<>();
    }

    /**
     * 处理查询结果集
     */
    private void addResultList(List<Object[]> valueList, ArrayList<Object> resultList, List<Integer> indexList, List<String> selectFieldList, DataSet dataSet) {

        // 拼接值的结果集
        Map<String, List<Integer>> valueListMap = new HashMap<>(valueList.size());
        // Builds a key per value array from the paired positions. Example: indexList [0,2] and
        // values ["Sales","x","100"] give "Sales_100". Arrays with equal keys share one entry that
        // lists all their positions.
        for (int i = 0; i < valueList.size(); i++) {
            Object[] valueArr = valueList.get(i);
            String compareValue = indexList.stream().map(index -> String.valueOf(valueArr[index])).collect(Collectors.joining("_"));
            List<Integer> valueIndexList = valueListMap.getOrDefault(compareValue, new ArrayList<>());
            valueIndexList.add(i);
            valueListMap.put(compareValue, valueIndexList);
        }

        LOGGER.info("[repcalculate-ALGOX] PersonflowPersetIndexService addResultList valueListMap.keySet():{}", valueListMap.keySet());
        try {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Object count = row.get(COUNT_FIELD);
                // The row key joins the fields in selectFieldList order, which matches the
                // position order in indexList, so a group whose fields read Sales and 100 also
                // yields "Sales_100".
                String latitudeFieldValue = selectFieldList.stream().map(row::getString).collect(Collectors.joining("_"));
                List<Integer> valueIndexList = valueListMap.get(latitudeFieldValue);
                // Groups with no matching value array are skipped, and positions whose key never
                // appears stay null.
                if (!CollectionUtils.isEmpty(valueIndexList)) {
                    for (Integer index : valueIndexList) {
                        resultList.set(index, count);
                    }
                }
            }
        } finally {
            // Closing in finally releases the dataset even when matching throws.
            dataSet.close();
        }
    }
}
