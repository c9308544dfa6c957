/*
 * Dataset map step that passes each row through unchanged and renames only columns in the result
 * metadata, using a bidirectional alias map whose direction dbToSelect chooses.
 */
package kd.hr.hrptmc.bizcorehr.business.preindex.service.hpfs;

import com.google.common.collect.BiMap;

import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.hr.hbp.common.util.HRStringUtils;

class AdminOrgFieldReplaceFunction extends MapFunction {

    private static final long serialVersionUID = 6237014658329698515L;
    private BiMap<String, String> fieldMap;
    private final boolean dbToSelect;
    private final RowMeta rowMeta;

    public AdminOrgFieldReplaceFunction(BiMap<String, String> fieldMap, RowMeta rowMeta, boolean dbToSelect) {
        this.fieldMap = fieldMap;
        this.rowMeta = rowMeta;
        this.dbToSelect = dbToSelect;
    }

    /**
     * Copies values by position, so column order and count follow rowMeta.
     */
    @Override
    public Object[] map(Row row) {
        int fieldCount = rowMeta.getFieldCount();
        Object[] result = new Object[fieldCount];
        for (int index = 0; index < fieldCount; index ++) {
            result[index] = row.get(index);
        }
        return result;
    }

    @Override
    public RowMeta getResultRowMeta() {
        Field[] fields = rowMeta.getFields();
        BiMap<String, String> aliasMap = dbToSelect ? fieldMap.inverse() : fieldMap;
        for (Field field : fields) {
            String alias = field.getAlias();
            String newAlias = aliasMap.get(alias);
            // Fields without a mapping keep their alias; mapped fields get alias and name changed
            // on the Field objects taken from rowMeta.
            if (HRStringUtils.isNotEmpty(newAlias)){
                field.setAlias(newAlias);
                field.setName(newAlias);
            }
        }
        return new RowMeta(fields);
    }
}
