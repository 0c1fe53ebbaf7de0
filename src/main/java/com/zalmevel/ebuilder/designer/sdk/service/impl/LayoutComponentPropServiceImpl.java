/*
 * Maintains a flat property index for layout components, with rows holding a component id, prop
 * key and prop value. Each LayoutComponentIndexHandler bean found through EbuilderSpringUtils
 * extracts these rows from component objects of any type. This service inserts, diffs or queries
 * the rows. update compares freshly extracted props with the stored ones by a concatenated key: it
 * keeps matches, passes them to deleteNoExistRecord so the others are removed, and inserts the new
 * ones through the batched insert.
 */
package com.zalmevel.ebuilder.designer.sdk.service.impl;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentPropEntity;
import com.zalmevel.ebuilder.common.module.designer.enums.ActionType;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.ebuilder.common.util.DatabaseUtil;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.ei.index.LayoutComponentIndexHandler;
import com.zalmevel.ebuilder.designer.sdk.dao.LayoutComponentPropDao;
import com.zalmevel.ebuilder.designer.sdk.service.LayoutComponentPropService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LayoutComponentPropServiceImpl implements LayoutComponentPropService {

    @Autowired
    private LayoutComponentPropDao layoutComponentPropDao;

    @Override
    public List<LayoutComponentPropEntity> listByCompIds(List<String> compIds, String tenantKey) {
        return layoutComponentPropDao.listByCompIds(compIds, tenantKey);
    }

    @Override
    public Map<Long, Set<String>> listValueByLayoutIdsAndKey(List<Long> layoutIds, String propKey, String tenantKey) {
        List<Map<String, Object>> mapList = layoutComponentPropDao.listValueByLayoutIdsAndKey(layoutIds, propKey, tenantKey);
        Map<Long, Set<String>> layoutValueMap = new HashMap<>();
        if (Util.isNotEmpty(mapList)) {
            Map<Long, List<Map<String, Object>>> layoutIdValueMap = mapList.stream().collect(Collectors.groupingBy(m -> Util.getLongValue(m.get("layout_id"))));
            for (Map.Entry<Long, List<Map<String, Object>>> entry : layoutIdValueMap.entrySet()) {
                Set<String> propValueList = entry.getValue().stream().map(m -> Util.null2String(m.get("prop_value"))).collect(Collectors.toSet());
                layoutValueMap.put(entry.getKey(), propValueList);
            }
        }
        return layoutValueMap;
    }

    @Override
    public Set<LayoutComponentPropEntity> getExecLogicFlowComponentPropList(List<LayoutComponentEntity> layoutComponents, Long employeeId, String tenantKey) {
        if (Util.isEmpty(layoutComponents)) return null;
        Set<LayoutComponentPropEntity> result = new HashSet<>();
        for (LayoutComponentIndexHandler propRunner : EbuilderSpringUtils.getBeanProvider(LayoutComponentIndexHandler.class)) {
            for (LayoutComponentPropEntity prop : propRunner.getProps(layoutComponents, employeeId, tenantKey, null)) {
                if (ActionType.ExecLogicFlow.name().equals(prop.getPropKey())) {
                    result.add(prop);
                }
            }
        }
        return result;
    }

    @Override
    public <T> void insert(List<T> list, Long employeeId, String tenantKey) {
        if (Util.isEmpty(list)) return;
        List<LayoutComponentPropEntity> layoutComponentPropList = new ArrayList<>();
        for (LayoutComponentIndexHandler propRunner : EbuilderSpringUtils.getBeanProvider(LayoutComponentIndexHandler.class)) {
            List<LayoutComponentPropEntity> propList = propRunner.getProps(list, employeeId, tenantKey, null);
            if (Util.isEmpty(propList)) continue;
            layoutComponentPropList.addAll(propList);
        }
        insert(layoutComponentPropList);
    }


    @Override
    public <T> void update(List<T> list, Long employeeId, String tenantKey) {
        if (Util.isEmpty(list)) return;
        List<LayoutComponentPropEntity> addList = new ArrayList<>();
        List<Long> existIds = new ArrayList<>();
        List<LayoutComponentPropEntity> oriProps = new ArrayList<>();
        // BaseEntity is checked first, then LayoutComponentEntity. Any other type yields "", which
        // still goes to the DAO delete call below.
        List<String> compIds = list.stream().map(t -> {
            if (t instanceof BaseEntity) {
                return Util.null2String(((BaseEntity) t).getId());
            } else if (t instanceof LayoutComponentEntity) {
                return ((LayoutComponentEntity) t).getId();
            } else {
                return "";
            }
        }).collect(Collectors.toList());
        // Stored props are loaded with 200 component ids per query.
        List<List<String>> compIdsSubList = Util.subListByLength(compIds, 200);
        compIdsSubList.forEach(compIdList -> {
            oriProps.addAll(layoutComponentPropDao.listByCompIds(compIdList, tenantKey));
        });
        // The key is compId, propKey and propValue concatenated, for example "c1" +
        // "ExecLogicFlow" + "42" gives "c1ExecLogicFlow42". When keys repeat, the first id is
        // kept.
        Map<String, Long> groupMap = oriProps.stream().collect(Collectors.toMap(
                entity -> entity.getCompId() + entity.getPropKey() + entity.getPropValue(),
                BaseEntity::getId,
                (e1, e2) -> e1
        ));
        for (LayoutComponentIndexHandler propRunner : EbuilderSpringUtils.getBeanProvider(LayoutComponentIndexHandler.class)) {
            List<LayoutComponentPropEntity> propList = propRunner.getProps(list, employeeId, tenantKey, null);
            if (Util.isEmpty(propList)) continue;
            for (LayoutComponentPropEntity prop : propList) {
                String joinKey = prop.getCompId() + prop.getPropKey() + prop.getPropValue();
                // A matching stored prop is kept by its id. An unmatched prop is queued as a new
                // row.
                if (groupMap.containsKey(joinKey)) {
                    existIds.add(groupMap.get(joinKey));
                } else {
                    addList.add(prop);
                }
            }
        }
        // The ids of kept props are passed to deleteNoExistRecord together with all component ids.
        // This runs before the insert, and the freshly inserted rows are not among existIds.
        if (compIds.size() > 0) {
            layoutComponentPropDao.deleteNoExistRecord(compIds, existIds, tenantKey, DateUtil.getTimestamp());
        }
        if (addList.size() > 0) insert(addList);
    }

    @Override
    public void deleteByCompIds(List<String> compIds, String tenantKey) {
        layoutComponentPropDao.deleteByCompIds(compIds, tenantKey, DateUtil.getTimestamp());
    }

    @Override
    public void insert(List<LayoutComponentPropEntity> props) {
        if (props.size() == 0) return;
        DatabaseUtil.autoPartitionExec(props, 15, items -> layoutComponentPropDao.batchInsert(items));
    }
}
