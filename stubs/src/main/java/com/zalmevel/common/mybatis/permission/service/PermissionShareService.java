// Stand-in for the platform's data-permission library: the shares of records, kept in memory by this program.
// A target id equal to the employee, or an empty target (everyone), grants the share. Lookups answer copies.
package com.zalmevel.common.mybatis.permission.service;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;
import org.springframework.beans.BeanUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

@Service
public class PermissionShareService {

    private final Map<Long, PermissionShareBean> shares = new ConcurrentHashMap<>();
    private final JdbcTemplate jdbcTemplate;

    public PermissionShareService(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public boolean add(PermissionShareBean bean) {
        if (bean.getId() == null) {
            bean.setId(IdGenerator.generate());
        }
        Date now = new Date();
        if (bean.getCreateTime() == null) {
            bean.setCreateTime(now);
        }
        bean.setUpdateTime(now);
        shares.put(bean.getId(), bean);
        return true;
    }

    public boolean add(List<PermissionShareBean> beans) {
        beans.forEach(this::add);
        return true;
    }

    public boolean update(PermissionShareBean bean) {
        if (bean.getId() == null || !shares.containsKey(bean.getId())) {
            return false;
        }
        bean.setUpdateTime(new Date());
        shares.put(bean.getId(), bean);
        return true;
    }

    public boolean delete(PermissionShareBean bean) {
        return bean.getId() != null && shares.remove(bean.getId()) != null;
    }

    public boolean delete(Collection<Long> ids, String tableName, String permissionId) {
        boolean removed = false;
        for (Long id : ids) {
            PermissionShareBean bean = shares.get(id);
            if (bean != null && Objects.equals(bean.getTableName(), tableName) && Objects.equals(bean.getPermissionId(), permissionId)) {
                removed |= shares.remove(id) != null;
            }
        }
        return removed;
    }

    /** The shares like the example: each of its non-null table, permission, source, target fields must match. */
    public List<PermissionShareBean> findPermission(PermissionShareBean example) {
        return shares.values().stream()
                .filter(s -> example.getTableName() == null || example.getTableName().equals(s.getTableName()))
                .filter(s -> example.getPermissionId() == null || example.getPermissionId().equals(s.getPermissionId()))
                .filter(s -> example.getPermissionType() == null || example.getPermissionType().equals(s.getPermissionType()))
                .filter(s -> example.getSourceId() == null || example.getSourceId().equals(s.getSourceId()))
                .filter(s -> example.getTargetType() == null || example.getTargetType().equals(s.getTargetType()))
                .filter(s -> example.getTargetId() == null || example.getTargetId().equals(s.getTargetId()))
                .filter(s -> example.getTenantKey() == null || example.getTenantKey().equals(s.getTenantKey()))
                .map(PermissionShareService::copy)
                .collect(Collectors.toList());
    }

    public List<PermissionShareBean> getPermissionsBysourceId(String permissionId, Long sourceId, String tableName,
                                                              String permissionType, String tenantKey) {
        PermissionShareBean example = new PermissionShareBean();
        example.setPermissionId(permissionId);
        example.setSourceId(sourceId);
        example.setTableName(tableName);
        example.setPermissionType(permissionType == null || permissionType.isEmpty() ? null : Integer.valueOf(permissionType));
        example.setTenantKey(tenantKey);
        return findPermission(example);
    }

    public List<PermissionShareBean> getBySourceIds(List<Long> sourceIds, String tenantKey, String tableName, String permissionId) {
        Set<Long> ids = new HashSet<>(sourceIds);
        return shares.values().stream()
                .filter(s -> ids.contains(s.getSourceId()))
                .filter(s -> tenantKey == null || tenantKey.equals(s.getTenantKey()))
                .filter(s -> tableName == null || tableName.equals(s.getTableName()))
                .filter(s -> permissionId == null || permissionId.equals(s.getPermissionId()))
                .map(PermissionShareService::copy)
                .collect(Collectors.toList());
    }

    public Boolean hasPermission(String permissionId, Long sourceId, String tableName, String permissionType,
                                 Map<String, Object> extra, Long employeeId, String tenantKey) {
        return hasPermission(permissionId, Collections.singletonList(sourceId), tableName, permissionType, extra,
                employeeId, tenantKey).get(sourceId);
    }

    /** Per source id; a null employee / tenant means the current user / tenant. */
    public Map<Long, Boolean> hasPermission(String permissionId, List<Long> sourceIds, String tableName, String permissionType,
                                            Map<String, Object> extra, Long employeeId, String tenantKey) {
        Long employee = employeeId != null ? employeeId : UserContext.getUserId();
        String tenant = tenantKey != null ? tenantKey : TenantContext.getCurrentTenantKey();
        Map<Long, Boolean> result = new LinkedHashMap<>();
        sourceIds.forEach(id -> result.put(id, false));
        shares.values().stream()
                .filter(s -> result.containsKey(s.getSourceId()))
                .filter(s -> Objects.equals(permissionId, s.getPermissionId()))
                .filter(s -> tableName == null || tableName.equals(s.getTableName()))
                .filter(s -> permissionType == null || permissionType.equals(String.valueOf(s.getPermissionType())))
                .filter(s -> s.getTenantKey() == null || tenant.equals(s.getTenantKey()))
                .filter(s -> s.getTargetId() == null || s.getTargetId() == 0L || s.getTargetId().equals(employee))
                .forEach(s -> result.put(s.getSourceId(), true));
        return result;
    }

    private static PermissionShareBean copy(PermissionShareBean bean) {
        PermissionShareBean copy = new PermissionShareBean();
        BeanUtils.copyProperties(bean, copy);
        return copy;
    }

    /** Runs the caller's CREATE INDEX statement. */
    public void createPermissionIndexByJdbc(String sql) {
        jdbcTemplate.execute(sql);
    }
}
