package kd.hr.hrptmc.common.model.preindex;

import java.util.List;

/**
 * The dimension map of a preset index: its number and one entry per mapped report dimension.
 */
public class DimMapBo {
    private String preIndexNumber;
    private List<DimMapEntryBo> dimMapEntryBos;

    public String getPreIndexNumber() {
        return preIndexNumber;
    }

    public void setPreIndexNumber(String preIndexNumber) {
        this.preIndexNumber = preIndexNumber;
    }

    public List<DimMapEntryBo> getDimMapEntryBos() {
        return dimMapEntryBos;
    }

    public void setDimMapEntryBos(List<DimMapEntryBo> dimMapEntryBos) {
        this.dimMapEntryBos = dimMapEntryBos;
    }
}
