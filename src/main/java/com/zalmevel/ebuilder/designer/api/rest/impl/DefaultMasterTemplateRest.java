package com.zalmevel.ebuilder.designer.api.rest.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.MasterComponentEntity;
import com.zalmevel.ebuilder.designer.api.rest.MasterTemplateRest;

import java.util.List;
import java.util.Map;

/**
 * Every method returns a failure result with the message "fail" rather than null, so callers can
 * always read a result code.
 */
public class DefaultMasterTemplateRest implements MasterTemplateRest {

    /**
     * 根据masterId批量查询组件信息
     *
     * @param ebBusinessId 来源业务id
     * @param ids          主模板IDS
     * @param tenantKey    租户key
     * @return List<MasterComponentEntity>
     */
    @Override
    public WeaResult<List<MasterComponentEntity>> listByIds(String ebBusinessId, List<Long> ids, String tenantKey) {
        // Fails even for a null or empty ids list, so no input yields a successful lookup.
        return WeaResult.fail("fail", true);
    }

    /**
     * 根据masterId批量查询组件信息
     *
     * @param ebBusinessId 来源业务id
     * @param ids          主模板IDS
     * @param belongModule 模块信息
     * @param tenantKey    租户key
     * @return List<MasterComponentEntity>
     */
    @Override
    public WeaResult<List<MasterComponentEntity>> listByIds(String ebBusinessId, List<Long> ids, BelongModule belongModule, String tenantKey) {
        return WeaResult.fail("fail", true);
    }

    /**
     * 根据pageId和compId获取主模板组件
     *
     * @param ebBusinessId 来源业务id
     * @param tenantKey    租户key
     * @param pageId       pageId
     * @param compId       compId
     * @return LayoutComponentEntity
     */
    @Override
    public WeaResult<LayoutComponentEntity> getMasterComponentByPageId(String ebBusinessId, Long pageId, String compId, String tenantKey, boolean isNoTenantPage) {
        return WeaResult.fail("fail", true);
    }

    /**
     * 根据componentId获取主模板组件
     *
     * @param ebBusinessId 来源业务id
     * @param compId       componentId
     * @param tenantKey    租户key
     * @return LayoutComponentEntity
     */
    @Override
    public WeaResult<LayoutComponentEntity> getMasterComponentByCompId(String ebBusinessId, String compId, String tenantKey, boolean isNoTenantPage) {
        return WeaResult.fail("fail", true);
    }


    /**
     * 批量更新主模板组件内容,传入一个map 结构必须为
     * map
     * key:masterId
     * value:{
     * key : compId
     * value : List<LayoutComponentEntity> 组件插槽信息
     * }
     *
     * @param ebBusinessId          来源业务id
     * @param masterComponentMap    主模板组件map
     * @param tenantKey             租户key
     * @return WeaResult<Boolean>
     */
    @Override
    public WeaResult<Boolean> updateMasterTemplate(String ebBusinessId, Map<Long, Map<String, List<LayoutComponentEntity>>> masterComponentMap, String tenantKey) {
        // The map is never read; any masterComponentMap, including an empty one, gets the same
        // failure.
        return WeaResult.fail("fail", true);
    }
}
