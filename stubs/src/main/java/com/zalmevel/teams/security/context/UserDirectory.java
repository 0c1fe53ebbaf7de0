// Stand-in for the platform's HRM server (teams user directory): employees, departments, sub-companies and roles
// of each tenant, read from the tables hrm_employee, hrm_department (org_type 'department' / 'subcompany'), hrm_role,
// hrm_role_member (schema.sql; the same tables as the common.hrm stand-in). Active rows: employee status 'normal',
// department status 1. Id lists are answered as comma-joined text, as UserContext's callers use them.
package com.zalmevel.teams.security.context;

import com.zalmevel.teams.api.user.SimpleUser;
import com.zalmevel.teams.domain.department.SimpleDepartment;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@Component
public class UserDirectory {

    private static final String DEPARTMENT = "department";
    private static final String SUBCOMPANY = "subcompany";

    private static volatile UserDirectory instance;

    private static final String EMPLOYEE_ACTIVE = "(status IS NULL OR status = 'normal')";

    private final JdbcTemplate jdbc;

    public UserDirectory(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
        instance = this;
    }

    public static UserDirectory get() {
        if (instance == null) {
            throw new IllegalStateException("the user directory needs the running application (no UserDirectory bean)");
        }
        return instance;
    }

    public static boolean available() {
        return instance != null;
    }

    public SimpleEmployee findEmployee(Long employeeId, String tenantKey) {
        List<Map<String, Object>> rows = jdbc.queryForList(
                "SELECT e.*, d.name AS department_name, d.subcompany_id AS department_subcompany_id, p.name AS position_name FROM hrm_employee e"
                        + " LEFT JOIN hrm_department d ON d.id = e.department_id LEFT JOIN hrm_position p ON p.id = e.position_id"
                        + " WHERE e.id = ? AND (? IS NULL OR e.tenant_key = ?)", employeeId, tenantKey, tenantKey);
        if (rows.isEmpty()) {
            return null;
        }
        Map<String, Object> row = rows.get(0);
        SimpleEmployee e = new SimpleEmployee();
        e.setId(employeeId);
        e.setEmployeeId(employeeId);
        e.setTenantKey((String) row.get("tenant_key"));
        e.setUserId(toLong(row.get("user_id")));
        e.setName((String) row.get("username"));
        e.setUsername((String) row.get("username"));
        e.setAccount((String) row.get("account"));
        e.setMobile((String) row.get("mobile"));
        e.setEmail((String) row.get("email"));
        e.setJobNum((String) row.get("job_num"));
        e.setSecLevel(row.get("sec_level") == null ? 0 : ((Number) row.get("sec_level")).intValue());
        e.setLang(row.get("lang") == null ? "zh_CN" : (String) row.get("lang"));
        e.setSubCompanyId(toLong(row.get("subcompany_id")));
        e.setPositionId(toLong(row.get("position_id")));
        e.setPositionName((String) row.get("position_name"));
        e.setSuperiorId(toLong(row.get("superior_id")));
        Long departmentId = toLong(row.get("department_id"));
        if (departmentId != null) {
            SimpleDepartment department = new SimpleDepartment();
            department.setId(departmentId);
            department.setName((String) row.get("department_name"));
            department.setSubCompanyId(toLong(row.get("department_subcompany_id")));
            e.setDepartment(department);
        }
        return e;
    }

    public SimpleUser findAccount(Long userId) {
        List<Map<String, Object>> rows = jdbc.queryForList(
                "SELECT account, mobile, email FROM hrm_employee WHERE user_id = ? ORDER BY id", userId);
        SimpleUser user = new SimpleUser();
        user.setId(userId);
        if (!rows.isEmpty()) {
            user.setAccount((String) rows.get(0).get("account"));
            user.setMobile((String) rows.get(0).get("mobile"));
            user.setEmail((String) rows.get(0).get("email"));
        }
        return user;
    }

    /** Direct subordinates of the employee. */
    public List<Long> subordinates(Long employeeId) {
        return ids("SELECT id FROM hrm_employee WHERE superior_id = ? AND " + EMPLOYEE_ACTIVE, employeeId);
    }

    /** Subordinates of all levels. */
    public List<Long> allSubordinates(Long employeeId) {
        return descendants(Collections.singletonList(employeeId), "hrm_employee", "superior_id", EMPLOYEE_ACTIVE, false);
    }

    public List<Long> childDepartments(Long departmentId, boolean withSelf, boolean withDisabled) {
        return descendants(Collections.singletonList(departmentId), "hrm_department", "parent_id", orgFilter(DEPARTMENT, withDisabled), withSelf);
    }

    public List<Long> childSubCompanies(Long subCompanyId, boolean withSelf, boolean withDisabled) {
        return descendants(Collections.singletonList(subCompanyId), "hrm_department", "parent_id", orgFilter(SUBCOMPANY, withDisabled), withSelf);
    }

    /** The chain of parents, nearest first. */
    public List<Long> parentDepartments(Long departmentId, boolean withSelf, boolean withDisabled) {
        return ancestors(departmentId, orgFilter("p.", DEPARTMENT, withDisabled), withSelf);
    }

    public List<Long> parentSubCompanies(Long subCompanyId, boolean withSelf, boolean withDisabled) {
        return ancestors(subCompanyId, orgFilter("p.", SUBCOMPANY, withDisabled), withSelf);
    }

    public List<Long> employeesOfDepartments(Collection<Long> departmentIds, boolean withChildren) {
        Set<Long> departments = new LinkedHashSet<>(departmentIds);
        if (withChildren) {
            departments.addAll(descendants(new ArrayList<>(departmentIds), "hrm_department", "parent_id",
                    orgFilter(DEPARTMENT, false), false));
        }
        return in("SELECT id FROM hrm_employee WHERE " + EMPLOYEE_ACTIVE + " AND department_id IN", departments);
    }

    public List<Long> employeesOfSubCompany(Long subCompanyId, boolean withChildren) {
        Set<Long> companies = new LinkedHashSet<>(Collections.singletonList(subCompanyId));
        if (withChildren) {
            companies.addAll(childSubCompanies(subCompanyId, false, false));
        }
        return in("SELECT id FROM hrm_employee WHERE " + EMPLOYEE_ACTIVE + " AND subcompany_id IN", companies);
    }

    public List<Long> employeesOfPosition(Long positionId, String tenantKey) {
        return ids("SELECT id FROM hrm_employee WHERE " + EMPLOYEE_ACTIVE + " AND position_id = ? AND tenant_key = ?",
                positionId, tenantKey);
    }

    public List<Map<String, Object>> roles(Long employeeId, String tenantKey) {
        return jdbc.queryForList("SELECT r.id, r.name FROM hrm_role r JOIN hrm_role_member m ON m.role_id = r.id"
                + " WHERE m.employee_id = ? AND m.tenant_key = ? ORDER BY r.id", employeeId, tenantKey);
    }

    public List<Map<String, Object>> role(Long roleId, String tenantKey) {
        return jdbc.queryForList("SELECT id, name FROM hrm_role WHERE id = ? AND tenant_key = ?", roleId, tenantKey);
    }

    /** The other employees of the same account. */
    public List<Long> extraEmployees(Long employeeId, String tenantKey) {
        return ids("SELECT o.id FROM hrm_employee o JOIN hrm_employee e ON e.user_id = o.user_id"
                + " WHERE e.id = ? AND o.id <> e.id AND o.tenant_key = ?", employeeId, tenantKey);
    }

    public SimpleDepartment subCompany(Long subCompanyId) {
        List<Map<String, Object>> rows = jdbc.queryForList("SELECT id, name FROM hrm_department WHERE id = ? AND org_type = 'subcompany'", subCompanyId);
        if (rows.isEmpty()) {
            return null;
        }
        SimpleDepartment company = new SimpleDepartment();
        company.setId(subCompanyId);
        company.setName((String) rows.get(0).get("name"));
        return company;
    }

    static String join(Collection<Long> ids) {
        return ids.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    private List<Long> ids(String sql, Object... args) {
        return jdbc.queryForList(sql, Long.class, args);
    }

    private List<Long> in(String sqlBeforeIn, Collection<Long> ids) {
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        String marks = ids.stream().map(i -> "?").collect(Collectors.joining(","));
        return jdbc.queryForList(sqlBeforeIn + " (" + marks + ")", Long.class, ids.toArray());
    }

    /** The row condition of hrm_department for the org type (and active rows unless withDisabled). */
    private static String orgFilter(String orgType, boolean withDisabled) {
        return orgFilter("", orgType, withDisabled);
    }

    private static String orgFilter(String alias, String orgType, boolean withDisabled) {
        return alias + "org_type = '" + orgType + "'"
                + (withDisabled ? "" : " AND (" + alias + "status IS NULL OR " + alias + "status = 1)");
    }

    private List<Long> descendants(List<Long> roots, String table, String parentColumn, String rowFilter, boolean withRoots) {
        Set<Long> found = new LinkedHashSet<>();
        if (withRoots) {
            found.addAll(roots);
        }
        List<Long> level = new ArrayList<>(roots);
        while (!level.isEmpty()) {
            List<Long> next = in("SELECT id FROM " + table + " WHERE " + rowFilter + " AND " + parentColumn + " IN", level);
            next.removeIf(id -> !found.add(id) || roots.contains(id));
            level = next;
        }
        return new ArrayList<>(found);
    }

    /** rowFilter: the condition on the parent row p */
    private List<Long> ancestors(Long id, String rowFilter, boolean withSelf) {
        List<Long> chain = new ArrayList<>();
        if (withSelf && id != null) {
            chain.add(id);
        }
        Long current = id;
        while (current != null) {
            List<Long> parents = ids("SELECT p.id FROM hrm_department c JOIN hrm_department p ON p.id = c.parent_id"
                    + " WHERE c.id = ? AND " + rowFilter, current);
            current = parents.isEmpty() ? null : parents.get(0);
            if (current != null) {
                if (chain.contains(current)) {
                    break;
                }
                chain.add(current);
            }
        }
        return chain;
    }

    private static Long toLong(Object value) {
        return value == null ? null : ((Number) value).longValue();
    }
}
