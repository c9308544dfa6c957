/*
 * Stand-in for the staff service's response: the data it answers with.
 */
package kd.hr.hbp.common.model.org.staff;

public class StaffResponse<T> {
    private final T data;

    public StaffResponse(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
