/*
 * Fills in a data query before its SQL is built. It takes missing tenant and user values from the
 * current RPC call context and puts field column names onto conditions and query fields that carry
 * only an id. It also turns leaf condition values into statement parameters in tree order, and
 * lists distinct group values from result rows. It builds alias-to-field-id maps for query, group
 * and statistic fields. The query's objects are changed in place, except for the maps and lists
 * the methods return.
 */
package com.zalmevel.ebuilder.datasource.api.util;

import com.zalmevel.ebuilder.datasource.api.entity.LogicField;
import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DynamicParamDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupFieldsDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupStatFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.springframework.stereotype.Component;

/**
 * Prepares a data query before its SQL is built: caller context, field names, aliases, the
 * values bound to the condition placeholders.
 */
@Component
public class QueryDtoUtil {

    /**
     * The dynamic parameters of a query, created when missing, with the tenant and user of the
     * current call where they are not given.
     */
    public DynamicParamDto buildDynamicParamDto(DynamicParamDto dynamicParamDto) {
        // A null argument gets a fresh object, so callers can always use the return value; a
        // non-null argument is changed in place and returned.
        DynamicParamDto dto = dynamicParamDto == null ? new DynamicParamDto() : dynamicParamDto;
        // Only blank values are replaced, so a tenant, user or eteams id the caller already set
        // wins over the one in the call context.
        if (dto.getTenantKey() == null || dto.getTenantKey().isEmpty()) {
            dto.setTenantKey(TenantRpcContext.getTenantKey());
        }
        if (dto.getUserId() == null) {
            dto.setUserId(TenantRpcContext.getEmployeeIdLong());
        }
        if (dto.getEteamsId() == null || dto.getEteamsId().isEmpty()) {
            dto.setEteamsId(TenantRpcContext.getEteamsId());
        }
        return dto;
    }

    /**
     * Completes the dynamic parameters first, then copies their tenant key to the query when the
     * query has none.
     */
    public void buildSystemInfo(QueryDto queryDto) {
        // This must run before the tenant check below, because that check reads the tenant key
        // just filled in from the call context.
        queryDto.setDynamicParams(buildDynamicParamDto(queryDto.getDynamicParams()));
        if (queryDto.getTenantKey() == null || queryDto.getTenantKey().isEmpty()) {
            queryDto.setTenantKey(queryDto.getDynamicParams().getTenantKey());
        }
    }

    /**
     * Gives the conditions and query fields that name a field only by id the field's column name.
     */
    public void rebuildQueryDto(QueryDto queryDto, List<LogicField> fields) {
        // Maps field id to column name; when two fields share an id, the later one in the list
        // wins.
        Map<String, String> names = new HashMap<>();
        if (fields != null) {
            for (LogicField f : fields) {
                // Fields without an id or a column name are skipped, so they can never put a null
                // name onto a condition.
                if (f.getId() != null && f.getField() != null) {
                    names.put(f.getId(), f.getField());
                }
            }
        }
        // With nothing to map, the query is left untouched.
        if (names.isEmpty()) {
            return;
        }
        // The outer and inner condition trees are walked the same way; either may be null.
        nameConditions(queryDto.getConditionTrees(), names);
        nameConditions(queryDto.getInnerConditionTrees(), names);
        if (queryDto.getQueryFields() != null) {
            for (QueryFieldDto f : queryDto.getQueryFields()) {
                // Only empty names are filled, so a name already set is kept even when its id maps
                // to another column.
                if (isEmpty(f.getFieldName()) && names.containsKey(f.getFieldId())) {
                    f.setFieldName(names.get(f.getFieldId()));
                }
            }
        }
    }

    /**
     * Walks the tree depth-first; a group node gets a name the same way a leaf does if its id is
     * known.
     */
    private void nameConditions(ConditionTreeDto tree, Map<String, String> names) {
        if (tree == null) {
            return;
        }
        if (isEmpty(tree.getFieldName()) && names.containsKey(tree.getConditionId())) {
            tree.setFieldName(names.get(tree.getConditionId()));
        }
        if (tree.getConditionList() != null) {
            for (ConditionTreeDto child : tree.getConditionList()) {
                nameConditions(child, names);
            }
        }
    }

    /**
     * The values of the leaf conditions, in tree order, as parameters of the statement.
     */
    public List<SqlParamEntity> rebuildConditionTreeDto(ConditionTreeDto tree) {
        // Example: a group node whose two leaves hold 5 and "abc" yields [5, "abc"], so the list
        // order matches the leaves' order in the tree.
        List<SqlParamEntity> params = new ArrayList<>();
        collectParams(tree, params);
        return params;
    }

    private void collectParams(ConditionTreeDto tree, List<SqlParamEntity> params) {
        if (tree == null) {
            return;
        }
        // A node with children counts only through them, and its own value is ignored; only a
        // childless node adds its value.
        if (tree.getConditionList() != null && !tree.getConditionList().isEmpty()) {
            for (ConditionTreeDto child : tree.getConditionList()) {
                collectParams(child, params);
            }
        } else if (tree.getConditionValue() != null) {
            SqlParamEntity p = new SqlParamEntity();
            p.setObjValue(tree.getConditionValue());
            // The same value is stored both as the object and as the value of the parameter.
            p.setValue(tree.getConditionValue());
            params.add(p);
        }
    }

    /**
     * The group values of each group field in the order of the rows (field id to values).
     */
    public Map<String, List<String>> buildDateMap(List<GroupFieldsDto> groupFields, List<Map<String, Object>> rows) {
        // A LinkedHashMap keeps the group fields in the order they were given.
        Map<String, List<String>> result = new LinkedHashMap<>();
        // Null group fields or rows give an empty map, not null.
        if (groupFields == null || rows == null) {
            return result;
        }
        for (GroupFieldsDto g : groupFields) {
            // Rows are keyed by the alias when there is one, else by the field id; the result,
            // however, is keyed by field id.
            String key = isEmpty(g.getFieldAlias()) ? g.getFieldId() : g.getFieldAlias();
            // The LinkedHashSet drops repeats while keeping first-seen order: for alias a1 and
            // rows a1=x, a1=y, a1=x, a1=null, field f1 gets [x, y].
            Set<String> values = new LinkedHashSet<>();
            for (Map<String, Object> row : rows) {
                Object v = row.get(key);
                if (v != null) {
                    values.add(String.valueOf(v));
                }
            }
            // Each group field gets an entry, with an empty list when no row has a value for it.
            result.put(g.getFieldId(), new ArrayList<>(values));
        }
        return result;
    }

    /**
     * Alias to field id of the fields the query names with an alias.
     */
    public Map<String, Object> getFieldAndAlias(QueryDto queryDto, List<LogicField> fields) {
        Map<String, Object> map = new HashMap<>();
        if (queryDto.getQueryFields() != null) {
            for (QueryFieldDto f : queryDto.getQueryFields()) {
                // Query fields without an alias are left out.
                if (!isEmpty(f.getFieldAlisa())) {
                    map.put(f.getFieldAlisa(), f.getFieldId());
                }
            }
        }
        // Group aliases are put after query field aliases, so a group field wins when the two
        // share an alias.
        if (queryDto.getGroupFields() != null) {
            for (GroupFieldsDto f : queryDto.getGroupFields()) {
                if (!isEmpty(f.getFieldAlias())) {
                    map.put(f.getFieldAlias(), f.getFieldId());
                }
            }
        }
        return map;
    }

    /**
     * Alias to field id of the statistics of the query.
     */
    public Map<String, Object> collectStataFieldAlias(QueryDto queryDto) {
        // Statistic fields without an alias are left out; a repeated alias keeps the field id of
        // its last occurrence.
        Map<String, Object> map = new HashMap<>();
        if (queryDto.getGroupStatFields() != null) {
            for (GroupStatFieldDto f : queryDto.getGroupStatFields()) {
                if (!isEmpty(f.getFieldAlias())) {
                    map.put(f.getFieldAlias(), f.getFieldId());
                }
            }
        }
        return map;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
