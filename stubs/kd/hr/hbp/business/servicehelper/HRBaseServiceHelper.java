/*
 * Stand-in for the platform's entity query helper: reads the entity's records from <entity>.csv
 * in the stand-ins' data folder (see StubData), keeps those that every filter and its nests
 * match, and returns the selected properties as a DataSet.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DataSet queryDataSet(String algoKey, String selectProperties, QFilter[] filters) {
        String[] properties = selectProperties.split(",");
        Field[] fields = new Field[properties.length];
        for (int index = 0; index < properties.length; index++) {
            fields[index] = new Field(properties[index].trim());
        }
        List<Object[]> rows = new ArrayList<>();
        for (Map<String, Object> record : StubData.read(entityName + ".csv")) {
            if (matchesAll(record, filters)) {
                Object[] values = new Object[fields.length];
                for (int index = 0; index < fields.length; index++) {
                    values[index] = record.get(fields[index].getAlias());
                }
                rows.add(values);
            }
        }
        return new DataSet(new RowMeta(fields), rows);
    }

    private static boolean matchesAll(Map<String, Object> record, QFilter[] filters) {
        for (QFilter filter : filters) {
            if (!matches(record, filter)) {
                return false;
            }
        }
        return true;
    }

    private static boolean matches(Map<String, Object> record, QFilter filter) {
        Object value = record.get(filter.getProperty());
        if (value == null) {
            return false;
        }
        boolean match = switch (filter.getCP()) {
            case "=" -> compare(value, filter.getValue()) == 0;
            case "<=" -> compare(value, filter.getValue()) <= 0;
            case ">=" -> compare(value, filter.getValue()) >= 0;
            case "in" -> ((Collection<?>) filter.getValue()).stream().anyMatch(item -> compare(value, item) == 0);
            default -> throw new UnsupportedOperationException("operator " + filter.getCP());
        };
        return match && filter.getNests(false).stream().allMatch(nest -> matches(record, nest.getFilter()));
    }

    /**
     * Dates and numbers compare by value; anything else, such as a status "1" against the number
     * read from the file, by its text.
     */
    private static int compare(Object value, Object filterValue) {
        if (value instanceof Date && filterValue instanceof Date) {
            return ((Date) value).compareTo((Date) filterValue);
        }
        if (value instanceof Number && filterValue instanceof Number) {
            return Long.compare(((Number) value).longValue(), ((Number) filterValue).longValue());
        }
        return String.valueOf(value).compareTo(String.valueOf(filterValue));
    }
}
