/*
 * Stand-in for the platform's string helpers: null counts as empty, and equals is null-safe.
 */
package kd.hr.hbp.common.util;

import java.util.Objects;

public class HRStringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean equals(String left, String right) {
        return Objects.equals(left, right);
    }
}
