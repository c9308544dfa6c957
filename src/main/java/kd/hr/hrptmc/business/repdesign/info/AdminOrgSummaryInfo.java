package kd.hr.hrptmc.business.repdesign.info;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The admin orgs a report is summarised by. adminOrgIdMap maps each chosen org id to its name;
 * adminLongNumberMap maps the id of each chosen org and of each org under them to its long number
 * (the levels joined by '!'). adminOrgSelectField is the report field holding the org id and
 * adminOrgFieldPrefix the report field whose ".name" holds the org name. authorityOrgIds are the
 * orgs the user may see.
 */
public class AdminOrgSummaryInfo {
    private boolean includeSubOrg;
    private Map<Long, String> adminOrgIdMap;
    private Map<Long, String> adminLongNumberMap;
    private String adminOrgSelectField;
    private String adminOrgFieldPrefix;
    private Set<Long> authorityOrgIds;

    /**
     * The ids of the orgs whose records are counted: the chosen orgs and, with sub-orgs included,
     * every org under them.
     */
    public Set<Long> _getQueryOrgIds() {
        Map<Long, String> orgs = includeSubOrg && adminLongNumberMap != null ? adminLongNumberMap : adminOrgIdMap;
        return orgs == null ? new HashSet<>() : new HashSet<>(orgs.keySet());
    }

    public boolean getIncludeSubOrg() {
        return includeSubOrg;
    }

    public void setIncludeSubOrg(boolean includeSubOrg) {
        this.includeSubOrg = includeSubOrg;
    }

    public Map<Long, String> getAdminOrgIdMap() {
        return adminOrgIdMap;
    }

    public void setAdminOrgIdMap(Map<Long, String> adminOrgIdMap) {
        this.adminOrgIdMap = adminOrgIdMap;
    }

    public Map<Long, String> getAdminLongNumberMap() {
        return adminLongNumberMap;
    }

    public void setAdminLongNumberMap(Map<Long, String> adminLongNumberMap) {
        this.adminLongNumberMap = adminLongNumberMap;
    }

    public String getAdminOrgSelectField() {
        return adminOrgSelectField;
    }

    public void setAdminOrgSelectField(String adminOrgSelectField) {
        this.adminOrgSelectField = adminOrgSelectField;
    }

    public String getAdminOrgFieldPrefix() {
        return adminOrgFieldPrefix;
    }

    public void setAdminOrgFieldPrefix(String adminOrgFieldPrefix) {
        this.adminOrgFieldPrefix = adminOrgFieldPrefix;
    }

    public Set<Long> getAuthorityOrgIds() {
        return authorityOrgIds;
    }

    public void setAuthorityOrgIds(Set<Long> authorityOrgIds) {
        this.authorityOrgIds = authorityOrgIds;
    }
}
