// Stand-in for the HRM server's virtual organisations (not in this repository): virtual dimensions, employees' places
// and superior links in them, over the tables hrm_virtual and hrm_employee_virtual.
package com.zalmevel.common.hrm.service.impl;

import com.zalmevel.common.hrm.domain.virtual.HrmEmpVirtualLink;
import com.zalmevel.common.hrm.domain.virtual.HrmEmpVirtualLinkCondition;
import com.zalmevel.common.hrm.domain.virtual.HrmEmpVirtualLinkType;
import com.zalmevel.common.hrm.domain.virtual.HrmEmployeeVirtualCondition;
import com.zalmevel.common.hrm.entity.employee.HrmEmployeeVirtual;
import com.zalmevel.common.hrm.service.virtual.HrmCommonCompanyVirtualPlusService;
import com.zalmevel.common.hrm.service.virtual.HrmCommonEmployeeVirtualPlusService;
import com.zalmevel.common.hrm.service.virtual.HrmEmpVirtualLinkService;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@Service
public class HrmVirtualOrgServiceImpl implements HrmCommonCompanyVirtualPlusService, HrmCommonEmployeeVirtualPlusService,
        HrmEmpVirtualLinkService {

    private static final String EV_COLUMNS = "id, tenant_key, virtualid, employeeid, orgid, superior";
    private final NamedParameterJdbcTemplate jdbc;

    public HrmVirtualOrgServiceImpl(NamedParameterJdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    /** All virtual dimensions of the tenant (id, name), the default one ("own organisation") included. */
    @Override
    public List<Map<String, String>> loadVirtualList(String tenantKey) {
        return virtuals(tenantKey, true);
    }

    /** The virtual dimensions of the tenant; with isVirtual only the real virtual ones, without the default one. */
    @Override
    public List<Map<String, String>> viewVirtualList(String tenantKey, boolean isVirtual) {
        return virtuals(tenantKey, !isVirtual);
    }

    private List<Map<String, String>> virtuals(String tenantKey, boolean withDefault) {
        String sql = "select id, name from hrm_virtual where tenant_key = :tenantKey"
                + (withDefault ? "" : " and is_default = 0") + " order by show_order, id";
        return jdbc.query(sql, new MapSqlParameterSource("tenantKey", tenantKey), (rs, i) -> {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("id", String.valueOf(rs.getLong("id")));
            m.put("name", rs.getString("name"));
            return m;
        });
    }

    @Override
    public HrmEmployeeVirtual getByCache(Long virtualId, Long employeeId, String tenantKey) {
        List<HrmEmployeeVirtual> list = jdbc.query("select " + EV_COLUMNS + " from hrm_employee_virtual "
                        + "where virtualid = :virtualId and employeeid = :employeeId and tenant_key = :tenantKey",
                new MapSqlParameterSource("virtualId", virtualId).addValue("employeeId", employeeId).addValue("tenantKey", tenantKey),
                new BeanPropertyRowMapper<>(HrmEmployeeVirtual.class));
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<HrmEmployeeVirtual> queryByCondition(HrmEmployeeVirtualCondition condition) {
        StringBuilder where = new StringBuilder("tenant_key = :tenantKey");
        MapSqlParameterSource params = new MapSqlParameterSource("tenantKey", condition.getTenantKey());
        if (condition.getVirtualIdList() != null && !condition.getVirtualIdList().isEmpty()) {
            where.append(" and virtualid in (:virtualIds)");
            params.addValue("virtualIds", condition.getVirtualIdList());
        }
        if (condition.getEmployeeIdList() != null && !condition.getEmployeeIdList().isEmpty()) {
            where.append(" and employeeid in (:employeeIds)");
            params.addValue("employeeIds", condition.getEmployeeIdList());
        }
        return jdbc.query("select " + EV_COLUMNS + " from hrm_employee_virtual where " + where + " order by id", params,
                new BeanPropertyRowMapper<>(HrmEmployeeVirtual.class));
    }

    @Override
    public List<HrmEmployeeVirtual> listByCondition(HrmEmployeeVirtualCondition condition) {
        return queryByCondition(condition);
    }

    /**
     * Superior links of the given employees in the given virtual dimensions: their direct superiors or all superiors
     * up the chain, or their direct or all subordinates down the chain.
     */
    @Override
    public List<HrmEmpVirtualLink> queryLinkByCondition(HrmEmpVirtualLinkCondition condition, String tenantKey) {
        List<HrmEmpVirtualLink> result = new ArrayList<>();
        if (condition == null || condition.getIds() == null || condition.getIds().isEmpty()) {
            return result;
        }
        String key = tenantKey != null ? tenantKey : condition.getTenantKey();
        HrmEmpVirtualLinkType type = condition.getLinkType() == null ? HrmEmpVirtualLinkType.direct_superior : condition.getLinkType();
        boolean up = type == HrmEmpVirtualLinkType.direct_superior || type == HrmEmpVirtualLinkType.all_super;
        boolean all = type == HrmEmpVirtualLinkType.all_super || type == HrmEmpVirtualLinkType.all_subordinates;
        Set<Long> seen = new HashSet<>(condition.getIds());
        Collection<Long> level = condition.getIds();
        while (!level.isEmpty()) {
            List<HrmEmpVirtualLink> links = links(level, up, condition.getVirtualIds(), key);
            result.addAll(links);
            if (!all) {
                break;
            }
            level = links.stream().map(l -> up ? l.getPid() : l.getCid()).filter(seen::add).collect(Collectors.toList());
        }
        return result;
    }

    private List<HrmEmpVirtualLink> links(Collection<Long> ids, boolean up, List<Long> virtualIds, String tenantKey) {
        MapSqlParameterSource params = new MapSqlParameterSource("ids", ids).addValue("tenantKey", tenantKey);
        String where = (up ? "employeeid in (:ids) and superior is not null" : "superior in (:ids)") + " and tenant_key = :tenantKey";
        if (virtualIds != null && !virtualIds.isEmpty()) {
            where += " and virtualid in (:virtualIds)";
            params.addValue("virtualIds", virtualIds);
        }
        return jdbc.query("select virtualid, superior, employeeid from hrm_employee_virtual where " + where + " order by id", params,
                (rs, i) -> new HrmEmpVirtualLink(rs.getLong("virtualid"), rs.getLong("superior"), rs.getLong("employeeid")));
    }

    /** The employees at the other end of the links: the superiors when looking up, the subordinates when looking down. */
    @Override
    public List<Long> queryIdsByCondition(HrmEmpVirtualLinkCondition condition, String tenantKey) {
        boolean up = condition != null && (condition.getLinkType() == null || condition.getLinkType() == HrmEmpVirtualLinkType.direct_superior
                || condition.getLinkType() == HrmEmpVirtualLinkType.all_super);
        return queryLinkByCondition(condition, tenantKey).stream().map(l -> up ? l.getPid() : l.getCid()).distinct()
                .collect(Collectors.toList());
    }
}
