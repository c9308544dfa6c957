package kd.hr.hrptmc.business.preindex.model;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;

/**
 * What the report engine hands a preset-index service: the report's row and column fields, one
 * value array per report cell (row values first, then column values), the filter parameters, the
 * dimension map (report field to {"preindexparam": ...}) with its entries, and the admin-org
 * summary info.
 */
public class PresetIndexBusinessServiceParam {
    private List<String> rowList;
    private List<String> columnList;
    private List<Object[]> valueList;
    private List<QFilter> paramList;
    private Map<String, Map<String, String>> dimMap;
    private DimMapBo dimMapBo;
    private AdminOrgSummaryInfo adminOrgSummaryInfo;

    public List<String> getRowList() {
        return rowList;
    }

    public void setRowList(List<String> rowList) {
        this.rowList = rowList;
    }

    public List<String> getColumnList() {
        return columnList;
    }

    public void setColumnList(List<String> columnList) {
        this.columnList = columnList;
    }

    public List<Object[]> getValueList() {
        return valueList;
    }

    public void setValueList(List<Object[]> valueList) {
        this.valueList = valueList;
    }

    public List<QFilter> getParamList() {
        return paramList;
    }

    public void setParamList(List<QFilter> paramList) {
        this.paramList = paramList;
    }

    public Map<String, Map<String, String>> getDimMap() {
        return dimMap;
    }

    public void setDimMap(Map<String, Map<String, String>> dimMap) {
        this.dimMap = dimMap;
    }

    public DimMapBo getDimMapBo() {
        return dimMapBo;
    }

    public void setDimMapBo(DimMapBo dimMapBo) {
        this.dimMapBo = dimMapBo;
    }

    public AdminOrgSummaryInfo getAdminOrgSummaryInfo() {
        return adminOrgSummaryInfo;
    }

    public void setAdminOrgSummaryInfo(AdminOrgSummaryInfo adminOrgSummaryInfo) {
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
    }
}
