package com.zalmevel.ebuilder.designer.api.rest;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.MasterComponentEntity;

import java.util.List;
import java.util.Map;

/**
 * Master templates are shared layouts; their components are looked up within the pages that use
 * them.
 */
public interface MasterTemplateRest {

    /**
     * 根据母板页面id获取母板数据
     * @param tenantKey 租户key
     * @param ids 母板页面id列表
     * @param userId 用户id
     * @return 母板数据
     */
    WeaResult<List<MasterComponentEntity>> listByIds(String tenantKey, List<Long> ids, String userId);

    /**
     * 根据母板页面id获取母板数据
     * @param tenantKey 租户key
     * @param ids 母板页面id列表
     * @param belongModule 所属模块
     * @param userId 用户id
     * @return 母板数据
     */
    WeaResult<List<MasterComponentEntity>> listByIds(String tenantKey, List<Long> ids, BelongModule belongModule, String userId);

    /**
     * 通过id查找母板组件在对应页面样式数据
     * @param id 母板id
     * @param pageId 页面id
     * @param version 版本
     * @return 母板组件
     */
    WeaResult<LayoutComponentEntity> getMasterComponentByPageId(String id, Long pageId, String version, String templateId, boolean containEx);

    /**
     * containEx decides whether extended component data is included in the result.
     */
    WeaResult<LayoutComponentEntity> getMasterComponentByCompId(String id, String compId, String version, boolean containEx);

    /**
     * content is keyed first by page id, then by a string key, mapping each to that page's
     * component list.
     */
    WeaResult<Boolean> updateMasterTemplate(String masterId, Map<Long, Map<String, List<LayoutComponentEntity>>> content, String tenantKey);
}
