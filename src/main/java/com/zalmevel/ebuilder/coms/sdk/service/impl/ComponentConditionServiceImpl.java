/*
 * Reads one condition row with JdbcTemplate and converts it to the entity through a JSON round
 * trip. The static instance lets code without injection reach the bean. It is set in
 * @PostConstruct, so getInstance returns null until the bean has been initialised.
 */
package com.zalmevel.ebuilder.coms.sdk.service.impl;

import com.alibaba.fastjson.JSON;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentConditionEntity;
import com.zalmevel.ebuilder.coms.sdk.service.ComponentConditionService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import javax.annotation.PostConstruct;
import java.util.List;
import java.util.Map;

/** Component conditions over ebdd_component_condition; also reachable statically (getInstance). */
@Service
public class ComponentConditionServiceImpl implements ComponentConditionService {

    private static ComponentConditionServiceImpl instance;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @PostConstruct
    void register() {
        // The static field holds this bean, whose JdbcTemplate has been injected, for static
        // callers.
        instance = this;
    }

    /** The service bean (null before the application context has started). */
    public static ComponentConditionService getInstance() {
        return instance;
    }

    @Override
    public ComponentConditionEntity get(Long id) {
        if (id == null) {
            return null;
        }
        // The column aliases are camelCase so the map-to-JSON-to-entity conversion can fill the
        // properties. Rows whose delete_type is not 0 are not found.
        List<Map<String, Object>> rows = jdbcTemplate.queryForList(
                "select id, comp_id as compId, condition_value as conditionValue, tenant_key as tenantKey"
                        + " from ebdd_component_condition where id = ? and delete_type = 0", id);
        // Only the first row is used; no rows gives null.
        return rows.isEmpty() ? null : JSON.parseObject(JSON.toJSONString(rows.get(0)), ComponentConditionEntity.class);
    }
}
