/*
 * Stand-in for the platform's remote service call: only the staff service IHAOSStaffService of
 * app haos is served, by its replacement HAOSStaffService; any other service throws.
 */
package kd.hr.hbp.business.servicehelper;

public class HRMServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        if ("haos".equals(appId) && "IHAOSStaffService".equals(serviceName)) {
            return HAOSStaffService.invoke(methodName, args);
        }
        throw new UnsupportedOperationException("no stand-in for " + cloudId + "/" + appId + "/" + serviceName);
    }
}
