// Stand-in for the platform's data-permission library: the shares of records, kept in the table permission_share
// (schema.sql). A target id equal to the employee, or an empty target (everyone), grants the share.
package com.zalmevel.common.mybatis.permission.service;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.*;

@Service
public class PermissionShareService {

    private static final String[] COLUMNS = {"id", "tenant_key", "creator", "create_time", "update_time", "table_name",
            "permission_id", "permission_config_id", "permission_type", "module_id", "source_id", "source_type",
            "source_max_sec_level", "source_create_time", "target_type", "target_id", "target_min_sec_level",
            "target_max_sec_level", "target_role_level", "target_station_bs_id", "target_station_level",
            "target_sub_bordinate_include", "target_sup_bordinate_include", "share_key", "extra"};
    private static final BeanPropertyRowMapper<PermissionShareBean> MAPPER = new BeanPropertyRowMapper<>(PermissionShareBean.class);

    private final JdbcTemplate jdbcTemplate;
    private final NamedParameterJdbcTemplate named;

    public PermissionShareService(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
        this.named = new NamedParameterJdbcTemplate(jdbcTemplate);
    }

    private static String camel(String column) {
        StringBuilder sb = new StringBuilder();
        for (String part : column.split("_")) {
            sb.append(sb.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        return sb.toString();
    }

    public boolean add(PermissionShareBean bean) {
        if (bean.getId() == null) {
            bean.setId(IdGenerator.generate());
        }
        if (bean.getTenantKey() == null) {
            bean.setTenantKey(TenantContext.getCurrentTenantKey());
        }
        Date now = new Date();
        if (bean.getCreateTime() == null) {
            bean.setCreateTime(now);
        }
        bean.setUpdateTime(now);
        StringJoiner values = new StringJoiner(", ");
        Arrays.stream(COLUMNS).forEach(c -> values.add(":" + camel(c)));
        named.update("insert into permission_share (" + String.join(", ", COLUMNS) + ") values (" + values + ")",
                new BeanPropertySqlParameterSource(bean));
        return true;
    }

    public boolean add(List<PermissionShareBean> beans) {
        beans.forEach(this::add);
        return true;
    }

    public boolean update(PermissionShareBean bean) {
        if (bean.getId() == null) {
            return false;
        }
        bean.setUpdateTime(new Date());
        StringJoiner sets = new StringJoiner(", ");
        Arrays.stream(COLUMNS).filter(c -> !c.equals("id") && !c.equals("tenant_key") && !c.equals("creator")
                && !c.equals("create_time")).forEach(c -> sets.add(c + " = :" + camel(c)));
        return named.update("update permission_share set " + sets + " where id = :id", new BeanPropertySqlParameterSource(bean)) > 0;
    }

    public boolean delete(PermissionShareBean bean) {
        return bean.getId() != null && jdbcTemplate.update("delete from permission_share where id = ?", bean.getId()) > 0;
    }

    public boolean delete(Collection<Long> ids, String tableName, String permissionId) {
        if (ids.isEmpty()) {
            return false;
        }
        MapSqlParameterSource params = new MapSqlParameterSource("ids", ids).addValue("tableName", tableName)
                .addValue("permissionId", permissionId);
        return named.update("delete from permission_share where id in (:ids) and table_name <=> :tableName"
                + " and permission_id <=> :permissionId", params) > 0;
    }

    /** The shares like the example: each of its non-null table, permission, source, target fields must match. */
    public List<PermissionShareBean> findPermission(PermissionShareBean example) {
        Map<String, Object> where = new LinkedHashMap<>();
        where.put("table_name", example.getTableName());
        where.put("permission_id", example.getPermissionId());
        where.put("permission_type", example.getPermissionType());
        where.put("source_id", example.getSourceId());
        where.put("target_type", example.getTargetType());
        where.put("target_id", example.getTargetId());
        where.put("tenant_key", example.getTenantKey());
        return query(where, null);
    }

    private List<PermissionShareBean> query(Map<String, Object> where, Collection<Long> sourceIds) {
        StringBuilder sql = new StringBuilder("select * from permission_share where 1 = 1");
        MapSqlParameterSource params = new MapSqlParameterSource();
        where.forEach((column, value) -> {
            if (value != null) {
                sql.append(" and ").append(column).append(" = :").append(column);
                params.addValue(column, value);
            }
        });
        if (sourceIds != null) {
            if (sourceIds.isEmpty()) {
                return new ArrayList<>();
            }
            sql.append(" and source_id in (:sourceIds)");
            params.addValue("sourceIds", sourceIds);
        }
        return named.query(sql.append(" order by create_time, id").toString(), params, MAPPER);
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
        Map<String, Object> where = new LinkedHashMap<>();
        where.put("tenant_key", tenantKey);
        where.put("table_name", tableName);
        where.put("permission_id", permissionId);
        return query(where, sourceIds);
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
        Map<String, Object> where = new LinkedHashMap<>();
        where.put("permission_id", permissionId);
        where.put("table_name", tableName);
        where.put("permission_type", permissionType == null ? null : Integer.valueOf(permissionType));
        query(where, result.keySet()).stream()
                .filter(s -> Objects.equals(permissionId, s.getPermissionId()))
                .filter(s -> s.getTenantKey() == null || tenant.equals(s.getTenantKey()))
                .filter(s -> s.getTargetId() == null || s.getTargetId() == 0L || s.getTargetId().equals(employee))
                .forEach(s -> result.put(s.getSourceId(), true));
        return result;
    }

    /**
     * The shares of a record that give the permission types to an employee (or to everyone). permissionTypes is
     * a comma-separated list of types, matched with the operator ("in", or "not in"); a null employee / tenant
     * means the one the RPC context targets, else the current user / tenant. The extension SQL and form (object)
     * id that the platform joins for dynamic rights are not used here: the share rows alone decide.
     */
    private List<PermissionShareBean> grantingShares(String permissionId, long sourceId, String tableName, String permissionTypes,
                                                     String operator, Long employeeId, String tenantKey) {
        Long employee = employeeId != null ? employeeId : TenantRpcContext.getEmployeeIdLong();
        if (employee == null) {
            employee = UserContext.getUserId();
        }
        String tenant = tenantKey != null ? tenantKey : TenantContext.getCurrentTenantKey();
        Set<Integer> types = new HashSet<>();
        if (permissionTypes != null) {
            for (String type : permissionTypes.split(",")) {
                if (!type.trim().isEmpty()) {
                    types.add(Integer.valueOf(type.trim()));
                }
            }
        }
        boolean negate = operator != null && operator.trim().toLowerCase().startsWith("not");
        Map<String, Object> where = new LinkedHashMap<>();
        where.put("permission_id", permissionId);
        where.put("table_name", tableName);
        Long target = employee;
        return query(where, Collections.singletonList(sourceId)).stream()
                .filter(s -> s.getTenantKey() == null || tenant == null || tenant.equals(s.getTenantKey()))
                .filter(s -> types.isEmpty() || types.contains(s.getPermissionType()) != negate)
                .filter(s -> s.getTargetId() == null || s.getTargetId() == 0L || s.getTargetId().equals(target))
                .collect(java.util.stream.Collectors.toList());
    }

    public boolean hasPermission(String permissionId, long sourceId, String tableName, String permissionTypes, String operator,
                                 Long employeeId, String tenantKey) {
        return !grantingShares(permissionId, sourceId, tableName, permissionTypes, operator, employeeId, tenantKey).isEmpty();
    }

    /** hasPermission for the records of a form (object); see grantingShares. */
    public boolean hasPermissionForMode(String permissionId, long sourceId, String tableName, String permissionTypes, String operator,
                                        Long employeeId, String tenantKey, Long objId, String extendSql) {
        return hasPermission(permissionId, sourceId, tableName, permissionTypes, operator, employeeId, tenantKey);
    }

    /** hasPermissionForMode for a part-time identity: the shares to that identity (extraEmployeeId). */
    public boolean extraHasPermissionForMode(String permissionId, long sourceId, String tableName, String permissionTypes, String operator,
                                             Long employeeId, String tenantKey, Long extraEmployeeId, Long objId, String extendSql) {
        return hasPermission(permissionId, sourceId, tableName, permissionTypes, operator,
                extraEmployeeId != null ? extraEmployeeId : employeeId, tenantKey);
    }

    /** The shares of the current user (or the RPC target) that give the types; see grantingShares. */
    public List<PermissionShareBean> hasPermissions(String permissionId, long sourceId, String tableName, String permissionTypes, String operator) {
        return grantingShares(permissionId, sourceId, tableName, permissionTypes, operator, null, null);
    }

    /** hasPermissions for the records of a form; subSourceId -1: the record itself. */
    public List<PermissionShareBean> hasPermissionsForMode(String permissionId, long sourceId, long subSourceId, String tableName,
                                                           String permissionTypes, String operator, Long employeeId, String tenantKey,
                                                           Long objId, String extendSql) {
        return grantingShares(permissionId, sourceId, tableName, permissionTypes, operator, employeeId, tenantKey);
    }

    /** hasPermissionsForMode for a part-time identity (extraEmployeeId). */
    public List<PermissionShareBean> extraHasPermissionForMode(String permissionId, long sourceId, long subSourceId, String tableName,
                                                               String permissionTypes, String operator, Long employeeId, String tenantKey,
                                                               Long extraEmployeeId, Long objId, String extendSql) {
        return grantingShares(permissionId, sourceId, tableName, permissionTypes, operator,
                extraEmployeeId != null ? extraEmployeeId : employeeId, tenantKey);
    }

    /** Deletes the shares like the example (see findPermission); an example without any field deletes nothing. */
    public boolean deleteNew(PermissionShareBean example) {
        List<Long> ids = new ArrayList<>();
        if (example.getId() != null) {
            ids.add(example.getId());
        } else if (example.getTableName() != null || example.getPermissionId() != null || example.getSourceId() != null
                || example.getTargetId() != null) {
            findPermission(example).forEach(s -> ids.add(s.getId()));
        }
        if (ids.isEmpty()) {
            return false;
        }
        return named.update("delete from permission_share where id in (:ids)", new MapSqlParameterSource("ids", ids)) > 0;
    }

    /** The same as createPermissionIndexByJdbc. */
    public void createPermissionIndex(String sql) {
        createPermissionIndexByJdbc(sql);
    }

    /** Runs the caller's CREATE INDEX statement; an index that a start before made already stands. */
    public void createPermissionIndexByJdbc(String sql) {
        jdbcTemplate.execute(sql.replaceFirst("(?i)^create index ", "create index if not exists "));
    }
}
