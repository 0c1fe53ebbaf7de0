/*
 * Manages the link rows between a layout component and style ids. create builds one row per style
 * id, each with a new IdGenerator id, and createBatch inserts rows that are already built. Both
 * delete methods pass the current timestamp, the component ids and the tenant to the DAO.
 */
package com.zalmevel.ebuilder.designer.sdk.service.impl;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentStyleEntity;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.designer.sdk.dao.LayoutComponentStyleDao;
import com.zalmevel.ebuilder.designer.sdk.service.LayoutComponentStyleService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LayoutComponentStyleServiceImpl implements LayoutComponentStyleService {
    
    @Autowired
    private LayoutComponentStyleDao layoutComponentStyleDao;
    
    @Override
    public void create(String componentId, List<Long> styleIds, String tenantKey) {
        List<LayoutComponentStyleEntity> list = new ArrayList<>();
        for (Long styleId : styleIds) {
            Long id = IdGenerator.generate();
            LayoutComponentStyleEntity layoutComponentStyleEntity = new LayoutComponentStyleEntity(
                    id,
                    componentId,
                    styleId,
                    tenantKey
            );
            list.add(layoutComponentStyleEntity);
        }
        if (list.size() > 0) {
            layoutComponentStyleDao.batchInsert(list);
        }
    }
    
    @Override
    public void deleteByComponentId(String componentId, String tenantKey) {
        layoutComponentStyleDao.deleteByComponentId(componentId, DateUtil.getTimestamp(),tenantKey);
    }

    @Override
    public void createBatch(List<LayoutComponentStyleEntity> list) {
        if (list == null || list.size() == 0)
            return;
        layoutComponentStyleDao.batchInsert(list);
    }

    @Override
    public void deleteByComIds(List<String> componentIds, String tenantKey) {
        layoutComponentStyleDao.deleteByComIds(componentIds, DateUtil.getTimestamp(),tenantKey);
    }
}
