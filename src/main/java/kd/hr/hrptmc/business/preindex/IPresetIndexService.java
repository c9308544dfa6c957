package kd.hr.hrptmc.business.preindex;

import java.util.List;

import kd.hr.hrptmc.business.preindex.model.PresetIndexBusinessServiceParam;

/**
 * A preset-index service of the report engine: calculate returns one figure per value array of the
 * parameter, in the same order.
 */
public interface IPresetIndexService {

    List<Object> calculate(PresetIndexBusinessServiceParam presetIndexBusinessServiceParam);
}
