/*
 * Stand-in for the HRM server (employee/department/position directory): HrmCommonEmployeeServiceImpl, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.service.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.common.hrm.domain.organization.HrmCommonOrder;
import com.zalmevel.common.hrm.domain.organization.HrmCommonOrderDescType;
import com.zalmevel.common.hrm.domain.organization.HrmConditionResultType;
import com.zalmevel.common.hrm.domain.organization.HrmEmpRelationCondition;
import com.zalmevel.common.hrm.domain.organization.HrmOrgEmpCondition;
import com.zalmevel.common.hrm.domain.organization.style.HrmEmpRelationType;
import com.zalmevel.common.hrm.dto.department.HrmOrganizationExtendDto;
import com.zalmevel.common.hrm.dto.result.extra.QueryExtraBaseInfoResult;
import com.zalmevel.common.hrm.entity.HrmAvatarInfos;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.entity.employee.HrmEmpLink;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.common.hrm.service.HrmCommonEmployeePlusService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.service.HrmCommonLeftTreeService;
import com.zalmevel.common.hrm.service.external.HrmCommonExternalEmployeeService;
import com.zalmevel.common.hrm.service.extra.HrmCommonExtraOrganizationService;
import com.zalmevel.teams.api.user.UserStatus;
import com.zalmevel.teams.domain.department.SimpleDepartment;
import com.zalmevel.teams.domain.user.EmployeeType;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Employee directory over the tables hrm_employee (disabled 0: normal, else unavailable), hrm_department,
 * hrm_employee_position and hrm_follow.
 */
@Service
public class HrmCommonEmployeeServiceImpl implements HrmCommonEmployeeService, HrmCommonEmployeePlusService,
        HrmCommonLeftTreeService, HrmCommonExternalEmployeeService, HrmCommonExtraOrganizationService {

    private static final String COLUMNS = "id, user_id, tenant_key, name as username, department_id, sub_company_id as subcompany_id, "
            + "position_id, superior_id, grade, sec_level, mobile, email, case when disabled = 0 then 'normal' else 'unavailable' end as status, "
            + "job_num, pinyin, sex, telephone, avatar_url as avatar";

    /** Sort keys of a condition's order list and the columns they sort by. */
    private static final Map<String, String> ORDER_COLUMNS = new HashMap<>();

    static {
        ORDER_COLUMNS.put("pinyin", "pinyin");
        ORDER_COLUMNS.put("name", "name");
        ORDER_COLUMNS.put("username", "name");
        ORDER_COLUMNS.put("id", "id");
        ORDER_COLUMNS.put("dsporder", "id");
    }

    private final NamedParameterJdbcTemplate jdbc;

    public HrmCommonEmployeeServiceImpl(NamedParameterJdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    private List<HrmEmployee> query(String where, MapSqlParameterSource params) {
        return jdbc.query("select " + COLUMNS + " from hrm_employee where " + where + " order by id", params,
                BeanPropertyRowMapper.newInstance(HrmEmployee.class));
    }

    private HrmEmployee one(Long employeeId, String tenantKey) {
        if (employeeId == null) {
            return null;
        }
        MapSqlParameterSource p = new MapSqlParameterSource("id", employeeId).addValue("tenantKey", tenantKey);
        List<HrmEmployee> list = query("id = :id" + (tenantKey == null ? "" : " and tenant_key = :tenantKey"), p);
        return list.isEmpty() ? null : list.get(0);
    }

    private SimpleEmployee toSimple(HrmEmployee e) {
        SimpleEmployee s = new SimpleEmployee();
        s.setId(e.getId());
        s.setEmployeeId(e.getId());
        s.setUserId(e.getUserId());
        s.setTenantKey(e.getTenantKey());
        s.setName(e.getUsername());
        s.setUsername(e.getUsername());
        s.setSubCompanyId(e.getSubcompanyId());
        s.setPositionId(e.getPositionId());
        s.setSuperiorId(e.getSuperiorId());
        s.setMobile(e.getMobile());
        s.setEmail(e.getEmail());
        s.setSecLevel(e.getSecLevel() == null ? 0 : e.getSecLevel());
        s.setJobNum(e.getJobNum());
        s.setPinyin(e.getPinyin());
        s.setType(isExternal(e.getId(), e.getTenantKey()) ? EmployeeType.external : EmployeeType.inner);
        if (e.getDepartmentId() != null) {
            List<String> names = jdbc.queryForList("select name from hrm_department where id = :id",
                    new MapSqlParameterSource("id", e.getDepartmentId()), String.class);
            SimpleDepartment department = new SimpleDepartment();
            department.setId(e.getDepartmentId());
            department.setName(names.isEmpty() ? null : names.get(0));
            s.setDepartment(department);
        }
        s.setAvatar(getAvatarById(e.getId(), e.getTenantKey()));
        return s;
    }

    @Override
    public SimpleEmployee getById(Long employeeId) {
        HrmEmployee e = one(employeeId, null);
        return e == null ? null : toSimple(e);
    }

    @Override
    public SimpleEmployee getEmployeeById(Long employeeId, String tenantKey) {
        HrmEmployee e = one(employeeId, tenantKey);
        return e == null ? null : toSimple(e);
    }

    @Override
    public List<SimpleEmployee> queryByIds(List<Long> employeeIds, String tenantKey) {
        if (employeeIds == null || employeeIds.isEmpty()) {
            return new ArrayList<>();
        }
        return query("id in (:ids) and tenant_key = :tenantKey",
                new MapSqlParameterSource("ids", employeeIds).addValue("tenantKey", tenantKey))
                .stream().map(this::toSimple).collect(Collectors.toList());
    }

    @Override
    public Long getDepartment(String tenantKey, Long employeeId) {
        HrmEmployee e = one(employeeId, tenantKey);
        return e == null ? null : e.getDepartmentId();
    }

    @Override
    public Long getPosition(String tenantKey, Long employeeId) {
        HrmEmployee e = one(employeeId, tenantKey);
        return e == null ? null : e.getPositionId();
    }

    @Override
    public List<Long> getConcurrentPosition(String tenantKey, Long employeeId) {
        return jdbc.queryForList("select position_id from hrm_employee_position where employee_id = :id and tenant_key = :tenantKey",
                new MapSqlParameterSource("id", employeeId).addValue("tenantKey", tenantKey), Long.class);
    }

    @Override
    public Long getManager(String tenantKey, Long employeeId) {
        HrmEmployee e = one(employeeId, tenantKey);
        return e == null ? null : e.getSuperiorId();
    }

    @Override
    public List<Long> getAllManager(String tenantKey, Long employeeId) {
        Set<Long> result = new LinkedHashSet<>();
        Long current = getManager(tenantKey, employeeId);
        while (current != null && !current.equals(employeeId) && result.add(current)) {
            current = getManager(tenantKey, current);
        }
        return new ArrayList<>(result);
    }

    private List<Long> directUnderlings(String tenantKey, List<Long> employeeIds) {
        if (employeeIds.isEmpty()) {
            return Collections.emptyList();
        }
        return jdbc.queryForList("select id from hrm_employee where superior_id in (:ids) and tenant_key = :tenantKey and disabled = 0 order by id",
                new MapSqlParameterSource("ids", employeeIds).addValue("tenantKey", tenantKey), Long.class);
    }

    /** Every employee below the given one, level by level. */
    @Override
    public List<Long> getUnderling(String tenantKey, Long employeeId) {
        Set<Long> result = new LinkedHashSet<>();
        List<Long> level = Collections.singletonList(employeeId);
        while (!level.isEmpty()) {
            level = directUnderlings(tenantKey, level).stream()
                    .filter(id -> !id.equals(employeeId) && result.add(id)).collect(Collectors.toList());
        }
        return new ArrayList<>(result);
    }

    @Override
    public List<Long> queryUnderlingIds(String tenantKey, Long employeeId, boolean all) {
        return all ? getUnderling(tenantKey, employeeId) : directUnderlings(tenantKey, Collections.singletonList(employeeId));
    }

    @Override
    public List<Long> getEmployeeIdsByTenantDepts(List<Long> departmentIds, String tenantKey) {
        if (departmentIds == null || departmentIds.isEmpty()) {
            return new ArrayList<>();
        }
        return jdbc.queryForList("select id from hrm_employee where department_id in (:ids) and tenant_key = :tenantKey and disabled = 0 order by id",
                new MapSqlParameterSource("ids", departmentIds).addValue("tenantKey", tenantKey), Long.class);
    }

    @Override
    public List<Long> findListBySubcompanyId(List<Long> subcompanyIds, String tenantKey) {
        if (subcompanyIds == null || subcompanyIds.isEmpty()) {
            return new ArrayList<>();
        }
        return jdbc.queryForList("select id from hrm_employee where sub_company_id in (:ids) and tenant_key = :tenantKey and disabled = 0 order by id",
                new MapSqlParameterSource("ids", subcompanyIds).addValue("tenantKey", tenantKey), Long.class);
    }

    @Override
    public Long getSubcompanyIdByEmployeeId(Long employeeId, String tenantKey) {
        HrmEmployee e = one(employeeId, tenantKey);
        return e == null ? null : e.getSubcompanyId();
    }

    private Page<HrmEmployee> page(String where, MapSqlParameterSource params, long pageNo, long pageSize) {
        long current = Math.max(pageNo, 1);
        long size = pageSize <= 0 ? 10 : pageSize;
        Page<HrmEmployee> page = new Page<>(current, size);
        Long total = jdbc.queryForObject("select count(*) from hrm_employee where " + where, params, Long.class);
        page.setTotal(total == null ? 0 : total);
        params.addValue("offset", (current - 1) * size).addValue("size", size);
        page.setRecords(jdbc.query("select " + COLUMNS + " from hrm_employee where " + where + " order by id limit :offset, :size",
                params, BeanPropertyRowMapper.newInstance(HrmEmployee.class)));
        return page;
    }

    @Override
    public Page<HrmEmployee> pageEmpsByCondtion(HrmOrgEmpCondition condition, long pageNo, long pageSize) {
        MapSqlParameterSource p = new MapSqlParameterSource("tenantKey", condition.getTenantKey());
        String where = where(condition, p);
        if (where == null) {
            return new Page<>(Math.max(pageNo, 1), pageSize);
        }
        return page(where, p, pageNo, pageSize);
    }

    /** The where clause of an employee condition, null when it can match nobody. */
    private String where(HrmOrgEmpCondition condition, MapSqlParameterSource p) {
        StringBuilder where = new StringBuilder("tenant_key = :tenantKey");
        if (condition.getIds() != null) {
            if (condition.getIds().isEmpty()) {
                return null;
            }
            where.append(" and id in (:ids)");
            p.addValue("ids", condition.getIds());
        }
        if (condition.getDepartmentIds() != null) {
            Set<Long> departments = new LinkedHashSet<>(condition.getDepartmentIds());
            if (condition.isContainSubordinates()) {
                for (Long departmentId : condition.getDepartmentIds()) {
                    departments.addAll(orgsBelow(condition.getTenantKey(), departmentId));
                }
            }
            if (departments.isEmpty()) {
                return null;
            }
            where.append(" and department_id in (:departmentIds)");
            p.addValue("departmentIds", new ArrayList<>(departments));
        }
        if (condition.getSubcompanyIds() != null) {
            Set<Long> subcompanies = new LinkedHashSet<>(condition.getSubcompanyIds());
            if (condition.isContainSubordinates()) {
                for (Long subcompanyId : condition.getSubcompanyIds()) {
                    subcompanies.addAll(orgsBelow(condition.getTenantKey(), subcompanyId));
                }
            }
            if (subcompanies.isEmpty()) {
                return null;
            }
            where.append(" and sub_company_id in (:subcompanyIds)");
            p.addValue("subcompanyIds", new ArrayList<>(subcompanies));
        }
        if (condition.getVirtualIds() != null || condition.getVirtualDepartmentIds() != null) {
            where.append(" and id in (select employeeid from hrm_employee_virtual where tenant_key = :tenantKey");
            if (condition.getVirtualIds() != null) {
                if (condition.getVirtualIds().isEmpty()) {
                    return null;
                }
                where.append(" and virtualid in (:virtualIds)");
                p.addValue("virtualIds", condition.getVirtualIds());
            }
            if (condition.getVirtualDepartmentIds() != null) {
                if (condition.getVirtualDepartmentIds().isEmpty()) {
                    return null;
                }
                where.append(" and orgid in (:virtualDepartmentIds)");
                p.addValue("virtualDepartmentIds", condition.getVirtualDepartmentIds());
            }
            where.append(")");
        }
        if (condition.getNameLikeList() != null) {
            int i = 0;
            for (String name : condition.getNameLikeList()) {
                if (name != null && !name.isEmpty()) {
                    where.append(" and name like :name").append(i);
                    p.addValue("name" + i++, "%" + name + "%");
                }
            }
        }
        if (condition.getUserStatusList() != null && !condition.getUserStatusList().isEmpty()) {
            boolean normal = condition.getUserStatusList().contains(UserStatus.normal);
            boolean other = condition.getUserStatusList().stream().anyMatch(s -> s != UserStatus.normal);
            if (normal != other) {
                where.append(normal ? " and disabled = 0" : " and disabled <> 0");
            }
        }
        return where.toString();
    }

    /** Ids of the orgs (hrm_department) below the given one, every level. */
    private List<Long> orgsBelow(String tenantKey, Long orgId) {
        Set<Long> result = new LinkedHashSet<>();
        List<Long> level = Collections.singletonList(orgId);
        while (!level.isEmpty()) {
            level = jdbc.queryForList("select id from hrm_department where parent_id in (:ids) and tenant_key = :tenantKey order by id",
                            new MapSqlParameterSource("ids", level).addValue("tenantKey", tenantKey), Long.class)
                    .stream().filter(id -> !id.equals(orgId) && result.add(id)).collect(Collectors.toList());
        }
        return new ArrayList<>(result);
    }

    private boolean isExternal(Long employeeId, String tenantKey) {
        Integer n = jdbc.queryForObject("select count(*) from hrm_employee where id = :id and external = 1"
                        + (tenantKey == null ? "" : " and tenant_key = :tenantKey"),
                new MapSqlParameterSource("id", employeeId).addValue("tenantKey", tenantKey), Integer.class);
        return n != null && n > 0;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public List queryEmpsByCondidtion(HrmOrgEmpCondition condition, String resultType) {
        MapSqlParameterSource p = new MapSqlParameterSource("tenantKey", condition.getTenantKey());
        String where = where(condition, p);
        if (where == null) {
            return new ArrayList<>();
        }
        StringBuilder order = new StringBuilder();
        if (condition.getOrderList() != null) {
            for (HrmCommonOrder o : condition.getOrderList()) {
                String column = o.getName() == null ? null : ORDER_COLUMNS.get(o.getName().toLowerCase());
                if (column != null) {
                    order.append(order.length() == 0 ? "" : ", ").append(column)
                            .append(o.getDescType() == HrmCommonOrderDescType.desc ? " desc" : " asc");
                }
            }
        }
        order.append(order.length() == 0 ? "id" : ", id");
        String sql = " from hrm_employee where " + where + " order by " + order;
        if (HrmConditionResultType.BEAN.name().equals(resultType)) {
            return jdbc.query("select " + COLUMNS + sql, p, BeanPropertyRowMapper.newInstance(HrmEmployee.class));
        }
        return jdbc.queryForList("select id" + sql, p, Long.class);
    }

    @Override
    public Long getEmployeeIdByUserId(Long userId) {
        List<Long> ids = jdbc.queryForList("select id from hrm_employee where user_id = :userId order by disabled, id",
                new MapSqlParameterSource("userId", userId), Long.class);
        return ids.isEmpty() ? null : ids.get(0);
    }

    @Override
    public List<SimpleEmployee> getEmployeeByIds(List<Long> employeeIds, String tenantKey) {
        return queryByIds(employeeIds, tenantKey);
    }

    @Override
    public Map<Long, SimpleEmployee> getEmployeeMapByIds(List<Long> employeeIds, String tenantKey, boolean containDisabled) {
        Map<Long, SimpleEmployee> result = new LinkedHashMap<>();
        if (employeeIds == null || employeeIds.isEmpty()) {
            return result;
        }
        query("id in (:ids) and tenant_key = :tenantKey" + (containDisabled ? "" : " and disabled = 0"),
                new MapSqlParameterSource("ids", employeeIds).addValue("tenantKey", tenantKey))
                .forEach(e -> result.put(e.getId(), toSimple(e)));
        return result;
    }

    @Override
    public List<Long> getAllUnderling(String tenantKey, Long employeeId) {
        return getUnderling(tenantKey, employeeId);
    }

    @Override
    public HrmEmployee getByCondition(long employeeId, boolean containDisabled, String tenantKey) {
        HrmEmployee e = one(employeeId, tenantKey);
        return e == null || (!containDisabled && !"normal".equals(e.getStatus())) ? null : e;
    }

    @Override
    public List<HrmEmployee> getBelongtoEmployeesByEmpId(Long employeeId, String tenantKey) {
        List<Long> masters = jdbc.queryForList("select master_id from hrm_master_slave where slave_id = :id and tenant_key = :tenantKey",
                new MapSqlParameterSource("id", employeeId).addValue("tenantKey", tenantKey), Long.class);
        Long master = masters.isEmpty() || masters.get(0) == null ? employeeId : masters.get(0);
        return query("tenant_key = :tenantKey and id <> :id and (id = :master or id in "
                        + "(select slave_id from hrm_master_slave where master_id = :master and tenant_key = :tenantKey))",
                new MapSqlParameterSource("id", employeeId).addValue("master", master).addValue("tenantKey", tenantKey));
    }

    private List<Long> activeIdsWhere(String column, long value, String tenantKey) {
        return jdbc.queryForList("select id from hrm_employee where " + column + " = :value and tenant_key = :tenantKey and disabled = 0 order by id",
                new MapSqlParameterSource("value", value).addValue("tenantKey", tenantKey), Long.class);
    }

    @Override
    public List<Long> getEmpByDeptId(String tenantKey, long departmentId) {
        return activeIdsWhere("department_id", departmentId, tenantKey);
    }

    @Override
    public List<Long> getEmpByPosnId(String tenantKey, long positionId) {
        return activeIdsWhere("position_id", positionId, tenantKey);
    }

    @Override
    public List<Long> getEmpByGradeId(String tenantKey, long gradeId) {
        return activeIdsWhere("grade", gradeId, tenantKey);
    }

    @Override
    public List<Long> getUsersByConcurrentPost(long positionId, String tenantKey, boolean containDisabled) {
        return jdbc.queryForList("select distinct p.employee_id from hrm_employee_position p join hrm_employee e on e.id = p.employee_id "
                        + "where p.position_id = :positionId and p.tenant_key = :tenantKey" + (containDisabled ? "" : " and e.disabled = 0")
                        + " order by p.employee_id",
                new MapSqlParameterSource("positionId", positionId).addValue("tenantKey", tenantKey), Long.class);
    }

    @Override
    public List<Long> queryEmpIdsByOtherDept(Long departmentId, String tenantKey) {
        return jdbc.queryForList("select distinct employee_id from hrm_employee_position where department_id = :departmentId "
                        + "and tenant_key = :tenantKey order by employee_id",
                new MapSqlParameterSource("departmentId", departmentId).addValue("tenantKey", tenantKey), Long.class);
    }

    @Override
    public List<HrmEmpLink> queryEmpRelationIdsByCondition(HrmEmpRelationCondition condition) {
        List<HrmEmpLink> links = new ArrayList<>();
        if (condition.getIds() == null) {
            return links;
        }
        String tenantKey = condition.getTenantKey();
        HrmEmpRelationType type = condition.getRelationType() == null ? HrmEmpRelationType.direct_superior : condition.getRelationType();
        for (Long id : condition.getIds()) {
            List<Long> related;
            boolean superiors = type == HrmEmpRelationType.direct_superior || type == HrmEmpRelationType.all_superiors
                    || type == HrmEmpRelationType.all_superior;
            switch (type) {
                case all_subordinates:
                    related = getUnderling(tenantKey, id);
                    break;
                case direct_subordinates:
                    related = directUnderlings(tenantKey, Collections.singletonList(id));
                    break;
                case direct_superior:
                    Long manager = getManager(tenantKey, id);
                    related = manager == null ? Collections.emptyList() : Collections.singletonList(manager);
                    break;
                default:
                    related = getAllManager(tenantKey, id);
            }
            for (Long other : related) {
                if (condition.isNormalEmp() && isExternal(other, tenantKey)) {
                    continue;
                }
                links.add(superiors ? new HrmEmpLink(other, id) : new HrmEmpLink(id, other));
            }
        }
        return links;
    }

    @Override
    public List<SimpleEmployee> queryMyFollow(Long employeeId, boolean containDisabled, String tenantKey) {
        return query("tenant_key = :tenantKey and id in (select employee_id from hrm_follow where follower_id = :id and tenant_key = :tenantKey)"
                        + (containDisabled ? "" : " and disabled = 0"),
                new MapSqlParameterSource("id", employeeId).addValue("tenantKey", tenantKey))
                .stream().map(this::toSimple).collect(Collectors.toList());
    }

    @Override
    public List<Long> findListBySubcompanyId(Long subcompanyId, boolean containSub, String tenantKey) {
        List<Long> subcompanies = new ArrayList<>(Collections.singletonList(subcompanyId));
        if (containSub) {
            subcompanies.addAll(jdbc.queryForList("select id from hrm_department where org_type = 'subcompany' and id in (:ids)",
                    new MapSqlParameterSource("ids", withBelow(tenantKey, subcompanyId)), Long.class));
        }
        return findListBySubcompanyId(subcompanies, tenantKey);
    }

    private List<Long> withBelow(String tenantKey, Long orgId) {
        List<Long> ids = new ArrayList<>(Collections.singletonList(orgId));
        ids.addAll(orgsBelow(tenantKey, orgId));
        return ids;
    }

    private List<HrmDepartment> orgChildren(List<Long> ids, String tenantKey) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return jdbc.query("select id, tenant_key, name, parent_id, sub_company_id as subcompany_id, case when disabled = 0 then 1 else 0 end as status, "
                        + "code, description, show_order as disporder, org_type as type from hrm_department "
                        + "where parent_id in (:ids) and tenant_key = :tenantKey and disabled = 0 order by show_order, id",
                new MapSqlParameterSource("ids", ids).addValue("tenantKey", tenantKey), BeanPropertyRowMapper.newInstance(HrmDepartment.class));
    }

    @Override
    public List<HrmDepartment> queryOrginationChildren(HrmOrganizationExtendDto dto) {
        return orgChildren(dto.getIds(), dto.getTenantKey());
    }

    @Override
    public List<HrmDepartment> queryOrginationChildren(List<Long> ids, String tenantKey) {
        return orgChildren(ids, tenantKey);
    }

    @Override
    public List<SimpleEmployee> queryByTenantKey(String tenantKey) {
        return query("tenant_key = :tenantKey and external = 1", new MapSqlParameterSource("tenantKey", tenantKey))
                .stream().map(this::toSimple).collect(Collectors.toList());
    }

    @Override
    public SimpleEmployee getPartTimeEmployeeInfo(Long extraInfoId) {
        List<QueryExtraBaseInfoResult> posts = jdbc.query("select employee_id, department_id, position_id, id as extra_info_id "
                        + "from hrm_employee_position where id = :id",
                new MapSqlParameterSource("id", extraInfoId), BeanPropertyRowMapper.newInstance(QueryExtraBaseInfoResult.class));
        if (posts.isEmpty()) {
            return null;
        }
        QueryExtraBaseInfoResult post = posts.get(0);
        SimpleEmployee employee = getById(post.getEmployeeId());
        if (employee == null) {
            return null;
        }
        employee.setExtra(true);
        employee.setPositionId(post.getPositionId());
        if (post.getDepartmentId() != null) {
            List<String> names = jdbc.queryForList("select name from hrm_department where id = :id",
                    new MapSqlParameterSource("id", post.getDepartmentId()), String.class);
            SimpleDepartment department = new SimpleDepartment();
            department.setId(post.getDepartmentId());
            department.setName(names.isEmpty() ? null : names.get(0));
            employee.setDepartment(department);
        }
        return employee;
    }

    @Override
    public Map<Long, HrmAvatarInfos> getAvatarByIds(List<Long> employeeIds, String tenantKey) {
        Map<Long, HrmAvatarInfos> result = new LinkedHashMap<>();
        if (employeeIds == null || employeeIds.isEmpty()) {
            return result;
        }
        jdbc.query("select id, name, avatar_id, avatar_url from hrm_employee where id in (:ids) and tenant_key = :tenantKey",
                new MapSqlParameterSource("ids", employeeIds).addValue("tenantKey", tenantKey), rs -> {
                    HrmAvatarInfos a = new HrmAvatarInfos();
                    long avatarId = rs.getLong("avatar_id");
                    a.setId(rs.wasNull() ? null : avatarId);
                    a.setP5(a.getId());
                    a.setDownloadUrl(rs.getString("avatar_url"));
                    a.setName(rs.getString("name"));
                    result.put(rs.getLong("id"), a);
                });
        return result;
    }

    @Override
    public HrmAvatarInfos getAvatarById(Long employeeId, String tenantKey) {
        return getAvatarByIds(Collections.singletonList(employeeId), tenantKey).get(employeeId);
    }

    @Override
    public Page<HrmEmployee> queryMyFans(Long employeeId, String tenantKey, long pageNo, long pageSize) {
        return page("tenant_key = :tenantKey and id in (select follower_id from hrm_follow where employee_id = :id and tenant_key = :tenantKey)",
                new MapSqlParameterSource("id", employeeId).addValue("tenantKey", tenantKey), pageNo, pageSize);
    }

    @Override
    public Page<HrmEmployee> queryUnderlings(Long employeeId, String tenantKey, int type, long pageNo, long pageSize) {
        List<Long> direct = directUnderlings(tenantKey, Collections.singletonList(employeeId));
        List<Long> ids = new ArrayList<>(direct);
        if (type == 2) {
            ids = getUnderling(tenantKey, employeeId);
            ids.removeAll(direct);
        }
        if (ids.isEmpty()) {
            return new Page<>(Math.max(pageNo, 1), pageSize);
        }
        return page("tenant_key = :tenantKey and id in (:ids)",
                new MapSqlParameterSource("ids", ids).addValue("tenantKey", tenantKey), pageNo, pageSize);
    }

    @Override
    public boolean ifExternalEmpInThisTenant(Long employeeId, String tenantKey) {
        Integer n = jdbc.queryForObject("select count(*) from hrm_employee where id = :id and tenant_key = :tenantKey and external = 1",
                new MapSqlParameterSource("id", employeeId).addValue("tenantKey", tenantKey), Integer.class);
        return n != null && n > 0;
    }

    @Override
    public List<QueryExtraBaseInfoResult> getAllExtraOrgInfos(Long employeeId, String tenantKey) {
        return jdbc.query("select employee_id, department_id, position_id, id as extra_info_id from hrm_employee_position where employee_id = :id and tenant_key = :tenantKey",
                new MapSqlParameterSource("id", employeeId).addValue("tenantKey", tenantKey),
                BeanPropertyRowMapper.newInstance(QueryExtraBaseInfoResult.class));
    }
}
