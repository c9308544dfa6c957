package kd.hr.hrptmc.common.model.preindex;

/**
 * One mapped dimension: the preset index parameter it feeds and the report field number
 * ("field.property") that supplies it.
 */
public class DimMapEntryBo {
    private String preIndexParam;
    private String dimNumber;

    public String getPreIndexParam() {
        return preIndexParam;
    }

    public void setPreIndexParam(String preIndexParam) {
        this.preIndexParam = preIndexParam;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }
}
