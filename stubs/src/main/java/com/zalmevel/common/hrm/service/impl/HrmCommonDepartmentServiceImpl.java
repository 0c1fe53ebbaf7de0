/*
 * Stand-in for the HRM server (employee/department/position directory): HrmCommonDepartmentServiceImpl, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.service.impl;

import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.domain.organization.HrmConditionResultType;
import com.zalmevel.common.hrm.domain.organization.HrmOrgCondition;
import com.zalmevel.common.hrm.domain.orgrelation.HrmOrgRelationCodition;
import com.zalmevel.common.hrm.domain.orgrelation.HrmOrgRelationQueryType;
import com.zalmevel.common.hrm.entity.HrmChannel;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentPlusService;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonGroupService;
import com.zalmevel.teams.domain.department.SimpleDepartment;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.function.Function;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Department and subcompany trees over the tables hrm_department and hrm_subcompany (parent_id the next level
 * up, disabled 0 when in use), and groups over hrm_channel / hrm_channel_member.
 */
@Service
public class HrmCommonDepartmentServiceImpl implements HrmCommonDepartmentService, HrmCommonDepartmentPlusService, HrmCommonGroupService {

    public static final String DEPARTMENT = "hrm_department";
    public static final String SUBCOMPANY = "hrm_subcompany";

    private final NamedParameterJdbcTemplate jdbc;

    public HrmCommonDepartmentServiceImpl(NamedParameterJdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    private List<HrmDepartment> query(String table, String where, MapSqlParameterSource params) {
        String subcompany = DEPARTMENT.equals(table) ? "sub_company_id" : "id";
        String more = DEPARTMENT.equals(table) ? ", code, description, show_order as disporder, org_type as type" : "";
        return jdbc.query("select id, tenant_key, name, parent_id, " + subcompany + " as subcompany_id, case when disabled = 0 then 1 else 0 end as status" + more + " from "
                + table + " where " + where + " order by id", params, BeanPropertyRowMapper.newInstance(HrmDepartment.class));
    }

    /** Ids of the orgs of a table (DEPARTMENT or SUBCOMPANY) one level below the given ones. */
    public List<Long> childIds(String tenantKey, String table, List<Long> parentIds) {
        if (parentIds.isEmpty()) {
            return Collections.emptyList();
        }
        return jdbc.queryForList("select id from " + table + " where parent_id in (:ids) and tenant_key = :tenantKey order by id",
                new MapSqlParameterSource("ids", parentIds).addValue("tenantKey", tenantKey), Long.class);
    }

    /** Ids of the orgs of a table (DEPARTMENT or SUBCOMPANY) below the given one: every level when all, else one. */
    public List<Long> descendantIds(String tenantKey, String table, Long id, boolean all) {
        Set<Long> result = new LinkedHashSet<>();
        List<Long> level = Collections.singletonList(id);
        while (!level.isEmpty()) {
            level = childIds(tenantKey, table, level).stream().filter(x -> !x.equals(id) && result.add(x)).collect(Collectors.toList());
            if (!all) {
                break;
            }
        }
        return new ArrayList<>(result);
    }

    /** Ids of the orgs of a table (DEPARTMENT or SUBCOMPANY) above the given one: every level when all, else the parent only. */
    public List<Long> ancestorIds(String tenantKey, String table, Long id, boolean all) {
        Set<Long> result = new LinkedHashSet<>();
        Long current = id;
        while (current != null) {
            List<Long> parent = jdbc.queryForList("select parent_id from " + table + " where id = :id and tenant_key = :tenantKey",
                    new MapSqlParameterSource("id", current).addValue("tenantKey", tenantKey), Long.class);
            current = parent.isEmpty() ? null : parent.get(0);
            if (current == null || current.equals(id) || !result.add(current) || !all) {
                break;
            }
        }
        return new ArrayList<>(result);
    }

    private List<HrmDepartment> byIds(String table, List<Long> ids, String tenantKey) {
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        return query(table, "id in (:ids) and tenant_key = :tenantKey", new MapSqlParameterSource("ids", ids).addValue("tenantKey", tenantKey));
    }

    @Override
    public List<Long> getAllChild(String tenantKey, Long departmentId) {
        return descendantIds(tenantKey, DEPARTMENT, departmentId, true);
    }

    @Override
    public List<Long> getAllParent(String tenantKey, Long departmentId) {
        return ancestorIds(tenantKey, DEPARTMENT, departmentId, true);
    }

    @Override
    public List<SimpleDepartment> getChildDepartment(String tenantKey, Long departmentId, boolean all) {
        return byIds(DEPARTMENT, descendantIds(tenantKey, DEPARTMENT, departmentId, all), tenantKey).stream()
                .map(d -> {
                    SimpleDepartment s = new SimpleDepartment();
                    s.setId(d.getId());
                    s.setName(d.getName());
                    return s;
                }).collect(Collectors.toList());
    }

    @Override
    public List<HrmDepartment> queryOrgsByCondidtion(HrmOrgCondition condition, String resultType) {
        StringBuilder where = new StringBuilder("tenant_key = :tenantKey");
        MapSqlParameterSource p = new MapSqlParameterSource("tenantKey", condition.getTenantKey());
        if (condition.getIds() != null) {
            if (condition.getIds().isEmpty()) {
                return new ArrayList<>();
            }
            where.append(" and id in (:ids)");
            p.addValue("ids", condition.getIds());
        }
        if (!condition.isContainDisableOrg()) {
            where.append(" and disabled = 0");
        }
        if (condition.getVirtualIdList() != null && !condition.getVirtualIdList().isEmpty()) {
            where.append(" and id in (select orgid from hrm_employee_virtual where virtualid in (:virtualIds) and tenant_key = :tenantKey)");
            p.addValue("virtualIds", condition.getVirtualIdList());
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
        List<HrmDepartment> list = query(DEPARTMENT, where.toString(), p);
        if (HrmConditionResultType.ID.name().equals(resultType)) {
            return list.stream().map(d -> {
                HrmDepartment idOnly = new HrmDepartment();
                idOnly.setId(d.getId());
                return idOnly;
            }).collect(Collectors.toList());
        }
        return list;
    }

    @Override
    public List<HrmDepartment> findChildsBySubcompanyId(Long subcompanyId, boolean all, String tenantKey) {
        return byIds(SUBCOMPANY, descendantIds(tenantKey, SUBCOMPANY, subcompanyId, all), tenantKey);
    }

    @Override
    public List<HrmDepartment> findSupersBySubcompanyId(Long subcompanyId, String tenantKey) {
        return byIds(SUBCOMPANY, ancestorIds(tenantKey, SUBCOMPANY, subcompanyId, true), tenantKey);
    }

    /** The orgs (hrm_department rows, departments and subcompanies) of the ids, in the order of the ids. */
    private List<HrmDepartmentComInfo> comInfos(List<Long> ids, String tenantKey, boolean containDisabled) {
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        Map<Long, HrmDepartmentComInfo> byId = jdbc.query("select * from " + DEPARTMENT + " where id in (:ids)"
                                + (tenantKey == null ? "" : " and tenant_key = :tenantKey") + (containDisabled ? "" : " and disabled = 0"),
                        new MapSqlParameterSource("ids", ids).addValue("tenantKey", tenantKey), BeanPropertyRowMapper.newInstance(HrmDepartmentComInfo.class))
                .stream().collect(Collectors.toMap(HrmDepartmentComInfo::getId, Function.identity(), (a, b) -> a));
        return ids.stream().distinct().map(byId::get).filter(x -> x != null).collect(Collectors.toList());
    }

    /** The org and every org above it, from it upwards. */
    private List<Long> selfAndAbove(String tenantKey, Long id) {
        List<Long> ids = new ArrayList<>(Collections.singletonList(id));
        ids.addAll(ancestorIds(tenantKey, DEPARTMENT, id, true));
        return ids;
    }

    @Override
    public List<HrmDepartmentComInfo> findOrderedSuperDepartmentsBydeptId(Long departmentId, String tenantKey) {
        if (departmentId == null) {
            return new ArrayList<>();
        }
        return comInfos(selfAndAbove(tenantKey, departmentId), tenantKey, true).stream()
                .filter(o -> !"subcompany".equalsIgnoreCase(o.getType())).collect(Collectors.toList());
    }

    @Override
    public List<HrmDepartmentComInfo> findOrderedSuperSubcompanysBySubcompanyId(Long subcompanyId, String tenantKey) {
        if (subcompanyId == null) {
            return new ArrayList<>();
        }
        return comInfos(selfAndAbove(tenantKey, subcompanyId), tenantKey, true).stream()
                .filter(o -> "subcompany".equalsIgnoreCase(o.getType())).collect(Collectors.toList());
    }

    @Override
    public HrmDepartment findTopByVirtualId(Long virtualId, String tenantKey) {
        List<HrmDepartment> tops = query(DEPARTMENT, "(parent_id is null or parent_id = 0) and tenant_key = :tenantKey and disabled = 0",
                new MapSqlParameterSource("tenantKey", tenantKey));
        return tops.stream().min((a, b) -> Integer.compare(a.getDisporder() == null ? 0 : a.getDisporder(), b.getDisporder() == null ? 0 : b.getDisporder()))
                .orElse(null);
    }

    @Override
    public List<HrmDepartmentComInfo> findOrgRelationByCondtion(HrmOrgRelationCodition condition) {
        if (condition.getIds() == null || condition.getIds().isEmpty()) {
            return new ArrayList<>();
        }
        String tenantKey = condition.getTenantKey();
        boolean containDisabled = !Boolean.FALSE.equals(condition.getConstainDisableOrg());
        HrmOrgRelationQueryType type = condition.getQueryType();
        if (type == null) {
            return comInfos(condition.getIds(), tenantKey, containDisabled);
        }
        Set<Long> ids = new LinkedHashSet<>();
        for (Long id : condition.getIds()) {
            if (type.isChild()) {
                ids.addAll(descendantIds(tenantKey, DEPARTMENT, id, type.isAll()));
            } else {
                ids.add(id);
                ids.addAll(ancestorIds(tenantKey, DEPARTMENT, id, type.isAll()));
            }
        }
        String wanted = type.name().endsWith("_org") ? null : type.isSubcompany() ? "subcompany" : "department";
        return comInfos(new ArrayList<>(ids), tenantKey, containDisabled).stream()
                .filter(o -> wanted == null || wanted.equalsIgnoreCase(o.getType() == null ? "department" : o.getType()))
                .collect(Collectors.toList());
    }

    @Override
    public Boolean ifExistsInGroup(Long employeeId, Long groupId, String tenantKey) {
        Integer n = jdbc.queryForObject("select count(*) from hrm_channel_member where channel_id = :groupId and employee_id = :id and tenant_key = :tenantKey",
                new MapSqlParameterSource("groupId", groupId).addValue("id", employeeId).addValue("tenantKey", tenantKey), Integer.class);
        return n != null && n > 0;
    }

    @Override
    public List<HrmChannel> getChannelByEmployeeId(Long employeeId, String tenantKey) {
        return jdbc.query("select c.id, c.tenant_key, c.name from hrm_channel c join hrm_channel_member m on m.channel_id = c.id "
                        + "where m.employee_id = :id and c.tenant_key = :tenantKey order by c.id",
                new MapSqlParameterSource("id", employeeId).addValue("tenantKey", tenantKey),
                BeanPropertyRowMapper.newInstance(HrmChannel.class));
    }
}
