/*
 * Stand-in for the HRM server (employee/department/position directory): HrmCommonEmployeeServiceImpl, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.service.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.common.hrm.domain.organization.HrmOrgEmpCondition;
import com.zalmevel.common.hrm.dto.result.extra.QueryExtraBaseInfoResult;
import com.zalmevel.common.hrm.entity.HrmAvatarInfos;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.common.hrm.service.HrmCommonEmployeePlusService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.service.HrmCommonLeftTreeService;
import com.zalmevel.common.hrm.service.external.HrmCommonExternalEmployeeService;
import com.zalmevel.common.hrm.service.extra.HrmCommonExtraOrganizationService;
import com.zalmevel.teams.api.user.UserStatus;
import com.zalmevel.teams.domain.department.SimpleDepartment;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.Collections;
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
            + "position_id, superior_id, grade, sec_level, mobile, email, case when disabled = 0 then 'normal' else 'unavailable' end as status";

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
        s.setSecLevel(e.getSecLevel());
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
        StringBuilder where = new StringBuilder("tenant_key = :tenantKey");
        MapSqlParameterSource p = new MapSqlParameterSource("tenantKey", condition.getTenantKey());
        if (condition.getIds() != null) {
            if (condition.getIds().isEmpty()) {
                return new Page<>(Math.max(pageNo, 1), pageSize);
            }
            where.append(" and id in (:ids)");
            p.addValue("ids", condition.getIds());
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
        return page(where.toString(), p, pageNo, pageSize);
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
        return jdbc.query("select employee_id, department_id, position_id from hrm_employee_position where employee_id = :id and tenant_key = :tenantKey",
                new MapSqlParameterSource("id", employeeId).addValue("tenantKey", tenantKey),
                BeanPropertyRowMapper.newInstance(QueryExtraBaseInfoResult.class));
    }
}
