/*
 * Computes staff headcount figures for a preset report index, returning one number per input value
 * row in the input order. init runs first and stores in instance fields the column positions, the
 * query year and month, the dimension field name and the value key; calculate and every helper
 * read these fields. For each row, calculate takes an admin-org id, a dimension id and a month,
 * and turns the month into that month's last day. It groups the dimension ids by that date and
 * sends one remote staff query per date. It then maps every row back to its count through a string
 * key built from id and date. When init finds the input unusable, calculate returns an empty list
 * instead of one value per row.
 */
package kd.hr.hrptmc.bizcorehr.business.preindex.service.haos;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.preindex.IPresetIndexService;
import kd.hr.hrptmc.business.preindex.model.PresetIndexBusinessServiceParam;
import kd.hr.hrptmc.common.model.preindex.DimMapEntryBo;

public class StaffPresetIndexCommonService implements IPresetIndexService {
    private static final Log LOGGER = LogFactory.getLog(StaffPresetIndexCommonService.class);

    private static final String ROW_FIELD_MONTH = "month!fn_month";
    private static final String PARAM_QUERYDATE = "querydate";
    private static final String PARAM_DIM_ADMINORG_NUMBER = "adminorgnumber";
    private static final String PARAM_DIM_ADMINORG_NAME = "adminorgname";
    /**
     * Maps the preset index number from the dim map to the key read from each service value map; a
     * number missing here leaves preIndexValueKey null.
     */
    private static final Map<String, String> preindexNumberToKeyMap = ImmutableMap.of("kdhr_staff_presetindex_hold", "holdStaff",
	    "kdhr_staff_presetindex_remain", "remainStaffNum",
	    "kdhr_staff_presetindex_entryin", "entryInTransit",
	    "kdhr_staff_presetindex_transferin", "transferInTransit",
	    "kdhr_staff_presetindex_transferout", "transferOutTransit",
	    "kdhr_staff_presetindex_departin", "departInTransit"
    );

    private String queryYear;
    private String queryMonth;
    /**
     * Column positions within each value row, where -1 means not found; keyDimFiled_index takes
     * the admin-org position when no extra dimension is mapped.
     */
    private Integer keyDimFiled_index = -1;
    private Integer monthField_index = -1;
    private Integer keyAdmFiled_index = -1;
    /**
     * Set by init when rows, values, query date or key columns are missing; calculate then returns
     * an empty list.
     */
    private boolean iswrong;
    private String preIndexValueKey;
    /**
     * Only these preset index params count as an extra dimension; if several entries match, the
     * last one decides dimFieldName and keyDimFiled_index.
     */
    private List<String> dimFieldsList =
            Arrays.asList("dutyworkrole",
                    "job",
                    "laborreltype");
    private String dimFieldName;
    /**
     * Collects every admin-org id met in calculate; getDimStaffInfo sends the whole set with each
     * date's dimension ids.
     */
    private Set<Long> adminIdList = new HashSet<>();

    @Override
    public List<Object> calculate(PresetIndexBusinessServiceParam presetIndexBusinessServiceParam) {
        LOGGER.info("staff_preindex_calculate");
        init(presetIndexBusinessServiceParam);
        if (iswrong) {
            return Lists.newArrayList();
        }
        List<Object[]> valueList = presetIndexBusinessServiceParam.getValueList();
        List<Object> resultList = Lists.newArrayListWithExpectedSize(valueList.size());
        Map<Date, Set<Long>> dateToIdsMap = Maps.newHashMapWithExpectedSize(16);
        Map<Integer, String> indexKeyMap = Maps.newHashMapWithExpectedSize(valueList.size());
        //存放查询到的会需要使用的行政组织的id,唯一
        for (int i = 0; i < valueList.size(); i++) {
            Object[] object = valueList.get(i);
            // 取维度信息
            long adminorgId = (long) object[keyAdmFiled_index];
            adminIdList.add(adminorgId);
            long keyDimFiledId = (long) object[keyDimFiled_index];
            String month;
            // Without a month column, every row uses the month of the query date.
            if (monthField_index == -1) {
                month = queryMonth;
            } else {
                month = (String) object[monthField_index];
            }
            Date date = getDate(queryYear, month);
            // 按照月份和维度信息分组
            Set<Long> keyDimFiledIdList = dateToIdsMap.getOrDefault(date, new HashSet<>());
            keyDimFiledIdList.add(keyDimFiledId);
            dateToIdsMap.put(date, keyDimFiledIdList);
            String key;
            // The row key must match the key getPresetIndexValue builds from the ids the service
            // returns. For the admin-org or position query that id is the dimension id alone. For
            // other dimensions a row matches only when the returned id equals adminorgId + "-" +
            // dimension id.
            if (HRStringUtils.isEmpty(dimFieldName) || HRStringUtils.equals(dimFieldName, "dutyworkrole")) {//按行政组织或岗位
                //这里key就两个
                key = getKey(String.valueOf(keyDimFiledId), date);
            } else {
                key = getKey(String.valueOf(adminorgId), String.valueOf(keyDimFiledId), date);
            }
            // Keys are stored by row index so the second loop can emit results in input order.
            indexKeyMap.put(i, key);

        }
        Map<String, Integer> idDateKeyToValueMap = getPresetIndexValue(dateToIdsMap);
        for (int i = 0; i < valueList.size(); i++) {
            String key = indexKeyMap.get(i);
            // Rows with no entry in the service result get 0.
            int value = idDateKeyToValueMap.getOrDefault(key, 0);
            resultList.add(value);
        }
        return resultList;
    }


    /**
     * 初始化 输入参数
     *
     * @param presetIndexBusinessServiceParam
     */
    private void init(PresetIndexBusinessServiceParam presetIndexBusinessServiceParam) {
        List<String> rowList = presetIndexBusinessServiceParam.getRowList();
        if (CollectionUtils.isEmpty(rowList)) {
            iswrong = true;
            return;
        }
        List<Object[]> valueList = presetIndexBusinessServiceParam.getValueList();
        if (CollectionUtils.isEmpty(valueList)) {
            iswrong = true;
            return;
        }
        Date queryDate = findQueryDate(presetIndexBusinessServiceParam);
        if (queryDate == null) {
            iswrong = true;
            return;
        }
        findDimKeyIndex(presetIndexBusinessServiceParam);
        if (keyDimFiled_index == -1) {
            iswrong = true;
            return;
        }
        if (keyAdmFiled_index == -1) {
            iswrong = true;
            return;
        }
        queryYear = HRDateTimeUtils.format(queryDate, "yyyy");
        monthField_index = presetIndexBusinessServiceParam.getRowList().indexOf(ROW_FIELD_MONTH);
        if (monthField_index == -1) {
            queryMonth = HRDateTimeUtils.format(queryDate, "MM");
        }
        //预置编号
        String preindexnumber = presetIndexBusinessServiceParam.getDimMapBo().getPreIndexNumber();
        preIndexValueKey = preindexNumberToKeyMap.get(preindexnumber);
    }

    /**
     * Only the first two characters of month are used, so a month column value must start with a
     * two-digit month. Month 02 of a non-leap year gives day 28 as the date. A parse failure
     * returns null.
     */
    private Date getDate(String year, String month) {
        String monthValue = month.substring(0, 2);
        //取当月最后一天
        String date = year + "-" + monthValue + "-" + HRDateTimeUtils.daysOfMonth(Integer.parseInt(year), Integer.parseInt(monthValue));
        try {
            return HRDateTimeUtils.parseDate(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Each entry is queried once and then removed through the iterator, so the inner loop empties
     * the map and the outer loop ends after one pass; the caller's map is left empty.
     */
    private Map<String, Integer> getPresetIndexValue(Map<Date, Set<Long>> dateToIdsMap) {
        Map<String, Integer> idDateKeyToValueMap = Maps.newHashMap();
        while (dateToIdsMap.size() > 0) {
            Iterator<Map.Entry<Date, Set<Long>>> iterator = dateToIdsMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Date, Set<Long>> next = iterator.next();
                Date date = next.getKey();
                Set<Long> ids = next.getValue();
                Map<String, Map<String, Object>> occupyResultMap = getPresetIndexValueFromService(date, ids);
                iterator.remove();
                //idkey就是行政组织时，return idkey=adminorg，其余的是adminorgkey+-+idkey+时间
                occupyResultMap.forEach((id, valueMap) -> {
                    // The cast expects Integer values in the service result; a missing key counts
                    // as 0.
                    int value = (int) valueMap.getOrDefault(preIndexValueKey, 0);
                    //在职人员，增加在途人员
                    if (HRStringUtils.equals(preIndexValueKey, "holdStaff")) {
                        // 计算在职人数时，需要把在途在岗和在途停岗人数也算上
                        int inTranHoldStaff = (int) valueMap.getOrDefault("inTranHoldStaff", 0);
                        int inTranReleaseStaff = (int) valueMap.getOrDefault("inTranReleaseStaff", 0);
                        // For holdStaff, counts of 10, 2 and 1 give 13.
                        value = value + inTranHoldStaff + inTranReleaseStaff;
                    }
                    //这里或者两个key
                    String key = getKey(id, date);
                    idDateKeyToValueMap.put(key, value);
                });
            }
        }
        return idDateKeyToValueMap;
    }

    /**
     * Chooses the remote query from dimFieldName: none means admin org, dutyworkrole means
     * position, and any other listed field goes to the generic dimension query.
     */
    private Map<String, Map<String, Object>> getPresetIndexValueFromService(Date date, Set<Long> ids) {
        if (HRStringUtils.isEmpty(dimFieldName)) {//行政组织
            return getAdminOrgStaffInfo(date, ids);
        } else {
            if (HRStringUtils.equals(dimFieldName, "dutyworkrole")) {//岗位
                return getPositionStaffInfo(date, ids);
            }
            return getDimStaffInfo(date, ids);
        }
    }

    private Map<String, Map<String, Object>> getAdminOrgStaffInfo(Date date, Set<Long> ids) {
        // The result maps an id string to a value map; a null response or null data becomes an
        // empty map, so every row in that group gets 0.
        StaffResponse<Map<String, Map<String, Object>>> result = (StaffResponse) HRMServiceHelper.invokeBizService("hrmp", "haos", "IHAOSStaffService", "queryUseStaffInfo", new Object[]{date, new ArrayList<>(ids)});
        if (result != null && result.getData() != null) {
            return result.getData();
        } else {
            return Maps.newHashMap();
        }
    }

    private Map<String, Map<String, Object>> getPositionStaffInfo(Date date, Set<Long> ids) {
        StaffResponse<Map<String, Map<String, Object>>> result = (StaffResponse) HRMServiceHelper.invokeBizService("hrmp", "haos", "IHAOSStaffService", "queryPositionStaffInfo", new Object[]{date, new ArrayList<>(ids)});
        if (result != null && result.getData() != null) {
            return result.getData();
        } else {
            return Maps.newHashMap();
        }
    }

    private Map<String, Map<String, Object>> getDimStaffInfo(Date date, Set<Long> ids) {
        // Besides the date's dimension ids, this query receives the dimension field name and every
        // admin-org id gathered across all rows, not only those of this date.
        StaffResponse<Map<String, Map<String, Object>>> result = (StaffResponse) HRMServiceHelper.invokeBizService("hrmp", "haos", "IHAOSStaffService", "queryDimStaffInfo", new Object[]{date, dimFieldName, new ArrayList<>(adminIdList), new ArrayList<>(ids)});
        if (result != null && result.getData() != null) {
            return result.getData();
        } else {
            return Maps.newHashMap();
        }
    }


    /**
     * Both key builders format the date the same way, so row keys and result keys built for the
     * same date are equal.
     */
    private String getKey(String id, Date date) {
        return id + "-" + HRDateTimeUtils.format(date);
    }

    private String getKey(String adminorgId, String id, Date date) {
        return adminorgId + "-" + id + "-" + HRDateTimeUtils.format(date);
    }

    /**
     * Looks for querydate among the top-level filters and one level of their nests, and returns
     * the first match cast to Date. It returns null when none matches, and init then marks the
     * input unusable.
     */
    private Date findQueryDate(PresetIndexBusinessServiceParam presetIndexBusinessServiceParam) {
        List<QFilter> paramList = presetIndexBusinessServiceParam.getParamList();
        for (QFilter qFilter : paramList) {
            if (HRStringUtils.equals(PARAM_QUERYDATE, qFilter.getProperty())) {
                return (Date) qFilter.getValue();
            }
            List<QFilter.QFilterNest> nestList = qFilter.getNests(false);
            if (nestList == null) {
                continue;
            }
            for (QFilter.QFilterNest nest : nestList) {
                QFilter qFilterNest = nest.getFilter();
                if (HRStringUtils.equals(PARAM_QUERYDATE, qFilterNest.getProperty())) {
                    return (Date) qFilterNest.getValue();
                }
            }
        }
        return null;
    }

    /**
     * For each dim map entry the row column is the first dot-separated part of dimNumber plus
     * ".id", so "a.b" gives "a.id". That column's position in rowList becomes the dimension or
     * admin-org index.
     */
    private void findDimKeyIndex(PresetIndexBusinessServiceParam presetIndexBusinessServiceParam) {
        List<DimMapEntryBo> dimMapEntryBosList = presetIndexBusinessServiceParam.getDimMapBo().getDimMapEntryBos();
        if (CollectionUtils.isEmpty(dimMapEntryBosList)) {
            return;
        }
        List<String> rowList = presetIndexBusinessServiceParam.getRowList();
        for (DimMapEntryBo entryBo : dimMapEntryBosList) {
            String preindexparam = entryBo.getPreIndexParam();
            String dimNumber = entryBo.getDimNumber();
            String[] keySplit = dimNumber.split("\\.");
            String trueDimkey = keySplit[0] + ".id";
            if (dimFieldsList.contains(preindexparam)) {
                dimFieldName = preindexparam;
                keyDimFiled_index = rowList.indexOf(trueDimkey);
            }
            if (HRStringUtils.equals(preindexparam, PARAM_DIM_ADMINORG_NUMBER) ||
                    HRStringUtils.equals(preindexparam, PARAM_DIM_ADMINORG_NAME)) {
                keyAdmFiled_index = rowList.indexOf(trueDimkey);
            }
        }
        // Without a listed extra dimension, the admin-org column also serves as the dimension id,
        // and dimFieldName stays empty.
        if (keyDimFiled_index == -1) {
            keyDimFiled_index = keyAdmFiled_index;
        }

    }

}
