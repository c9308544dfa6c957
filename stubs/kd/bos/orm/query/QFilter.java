/*
 * Stand-in for the platform's query filter: one condition "property cp value", with the filters
 * joined to it by and() as its nests.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;

public class QFilter {
    private String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Joins filter to this one: both must hold.
     */
    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest(filter));
        return this;
    }

    /**
     * The filters joined to this one; with deep, also those joined to them. Never null.
     */
    public List<QFilterNest> getNests(boolean deep) {
        List<QFilterNest> result = new ArrayList<>();
        for (QFilterNest nest : nests) {
            result.add(nest);
            if (deep) {
                result.addAll(nest.getFilter().getNests(true));
            }
        }
        return result;
    }

    /**
     * A copy of this one condition, without the nests.
     */
    public QFilter copy() {
        return new QFilter(property, cp, value);
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        for (QFilterNest nest : nests) {
            text.append(" AND (").append(nest.getFilter()).append(')');
        }
        return text.toString();
    }

    public static class QFilterNest {
        private final QFilter filter;

        QFilterNest(QFilter filter) {
            this.filter = filter;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
