/*
 * Forwards designer-component queries to the ComponentRest remote interface, which it obtains
 * through the inherited getRealRpcService rather than an injected field. getClazz and
 * getDefaultGroup tell the base class which interface type and group to use, here an empty group.
 * One call resolves without a key, and the other uses the app id as its key.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentConditionEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.coms.api.rest.ComponentRest;
import com.zalmevel.ebuilder.form.rpc.base.EbAbstractRPCService;

import java.util.List;

import org.apache.commons.lang.NotImplementedException;
import org.springframework.stereotype.Service;

/**
 * @Description: 组件RPC接口
 */
@Service
public class ComponentRestRPCService extends EbAbstractRPCService {

    /**
     * Reports ComponentRest as the interface type, with the same unchecked cast used by the other
     * subclasses of EbAbstractRPCService.
     */
    @Override
    protected <T> Class<T> getClazz() {
        return (Class<T>) ComponentRest.class;
    }

    @Override
    protected String getDefaultGroup() {
        return "";
    }

    /**
     * 根据布局ID列表获取布局实体
     *
     * @deprecated use {@link #listByIds(String, List, String)}
     */
    @Deprecated
    public WeaResult<List<PageLayoutEntity>> listByIds(String ebBusinessId, List<Long> layoutIds) {
        throw new NotImplementedException();
    }

    /**
     * 根据布局ID列表获取布局实体
     *
     * @param layoutIds 布局ID列表
     * @return 对应页面布局实体
     */
    public WeaResult<List<PageLayoutEntity>> listByIds(String ebBusinessId, List<Long> layoutIds, String tenantKey) {
        throw new NotImplementedException();
    }

    /**
     * 根据ID获取组件条件
     *
     * @param id 组件id
     * @return
     */
    public WeaResult<ComponentConditionEntity> getComponentCondition(Long id) {
        // Resolved without a key; the component id is only passed to the remote call.
        ComponentRest componentRest = (ComponentRest) getRealRpcService();
        return componentRest.getComponentCondition(id);
    }

    /**
     * 获取列表数据数量
     *
     * @param pageId     页面ID
     * @param compId     列表组件id
     * @param employeeId 用户ID
     * @return
     */
    public WeaResult<Integer> getListCount(Long pageId, String compId, Long employeeId, String tenantKey) {
        throw new NotImplementedException();
    }

    /**
     * 根据页面ID和组件ID获取组件实体
     *
     * @param appId
     * @param pageId
     * @param compId
     * @param employeeId
     * @param tenantKey
     * @return
     */
    public WeaResult<LayoutComponentEntity> getComponentEntity(Long appId, Long pageId, String compId, Long employeeId, String tenantKey) {
        // appId is used only to resolve the target and is not forwarded; the remote call receives
        // pageId, compId, employeeId and tenantKey.
        ComponentRest componentRest = (ComponentRest) getRealRpcService(appId);
        return componentRest.getComponentEntity(pageId, compId, employeeId, tenantKey);
    }

}
