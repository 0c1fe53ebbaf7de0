/*
 * Contract for the property rows of layout components. It covers reads by component ids, one
 * property's values collected per layout, selecting props for a set of layout components, generic
 * or typed inserts and updates, and deletion by component ids.
 */
package com.zalmevel.ebuilder.designer.sdk.service;

import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentPropEntity;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface LayoutComponentPropService {

    List<LayoutComponentPropEntity> listByCompIds(List<String> compIds, String tenantKey);

    /**
     * The result maps each layout id to the set of values found for propKey, so repeated values
     * within one layout appear once.
     */
    Map<Long, Set<String>> listValueByLayoutIdsAndKey(List<Long> layoutIds, String propKey, String tenantKey);

    Set<LayoutComponentPropEntity> getExecLogicFlowComponentPropList(List<LayoutComponentEntity> layoutComponents, Long employeeId, String tenantKey);

    <T> void insert(List<T> list, Long employeeId, String tenantKey);

    <T> void update(List<T> list, Long employeeId, String tenantKey);

    void deleteByCompIds(List<String> compIds, String tenantKey);

    void insert(List<LayoutComponentPropEntity> props);
}

