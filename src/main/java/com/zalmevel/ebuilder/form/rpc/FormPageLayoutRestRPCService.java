/*
 * Client-side service for free-form page layouts. Every public method obtains the
 * FormPageLayoutRest proxy from EbAbstractRPCService, forwards its arguments and returns the
 * remote WeaResult untouched. Most calls fetch the proxy with the no-argument getRealRpcService.
 * The two transfer methods instead pass the TransferDto's source app id. The class keeps no state
 * of its own, so its calls can be made in any order.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.dto.TransferDto;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.designer.api.rest.FormPageLayoutRest;
import com.zalmevel.ebuilder.form.rpc.base.EbAbstractRPCService;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 获取自由表单layout
 */
@Service
public class FormPageLayoutRestRPCService extends EbAbstractRPCService {

    /**
     * 获取自由表单的layout
     * @param formId 自由表单id
     * @return
     */
    public WeaResult<List<PageLayoutEntity>> getLayoutByPageId(Long formId) {
        // The cast relies on the returned proxy being a FormPageLayoutRest, the type this class
        // reports in getClazz. A mismatch fails here with a ClassCastException.
        FormPageLayoutRest formPageLayoutRest = (FormPageLayoutRest) getRealRpcService();
        return formPageLayoutRest.getLayoutByPageId(formId);
    }
    
    /**
     * 按端类型获取自由表单的layout
     * @param formId 自由表单id
     * @param terminalType 端类型
     * @return
     */
    public WeaResult<PageLayoutEntity> getLayoutByPageId(Long formId,TerminalType terminalType) {
        FormPageLayoutRest formPageLayoutRest = (FormPageLayoutRest) getRealRpcService();
        return formPageLayoutRest.getLayoutByPageId(formId, terminalType);
    }

    /**
     * 获取单个组件
     * @param formId 组件ID
     * @return
     */
    public WeaResult<LayoutComponentEntity> getComponentById(String formId) {
        // Looks a component up by its id alone. The overload below narrows the lookup with a page
        // id as well.
        FormPageLayoutRest formPageLayoutRest = (FormPageLayoutRest) getRealRpcService();
        return formPageLayoutRest.getComponentById(formId);
    }

    /**
     * 获取单个组件
     * @param pageId
     * @param compId
     * @return
     */
    public WeaResult<LayoutComponentEntity> getComponentById(Long pageId, String compId) {
        FormPageLayoutRest formPageLayoutRest = (FormPageLayoutRest) getRealRpcService();
        return formPageLayoutRest.getComponentById(pageId,compId);
    }
    /**
     * 根据页面创建layout
     *
     * @param pageLayoutEntity layout对象
     * @return layout对象
     */
    public WeaResult<PageLayoutEntity> initByPage(PageLayoutEntity pageLayoutEntity) {
        FormPageLayoutRest formPageLayoutRest = (FormPageLayoutRest) getRealRpcService();
        return formPageLayoutRest.initByPage(pageLayoutEntity);
    }

    /**
     * 批量根据页面创建layout
     *
     * @param pageLayoutEntities 对象
     * @return 对象
     */
    public WeaResult<List<PageLayoutEntity>> initByPage(List<PageLayoutEntity> pageLayoutEntities) {
        FormPageLayoutRest formPageLayoutRest = (FormPageLayoutRest) getRealRpcService();
        return formPageLayoutRest.initByPage(pageLayoutEntities);
    }

    /**
     * 更新配置
     *
     * @param pageId          页面id
     * @param layoutComponentId 配置id
     * @param config          内容
     */
    public WeaResult<Boolean> updateConfig(Long pageId, String layoutComponentId, String config) {
        FormPageLayoutRest formPageLayoutRest = (FormPageLayoutRest) getRealRpcService();
        return formPageLayoutRest.updateConfig(pageId, layoutComponentId, config);
    }

    /**
     * 更新配置
     *
     * @param pageId          页面id
     * @param layoutComponentId 配置id
     * @param key             key
     * @param value           属性
     */
    public WeaResult<Boolean> updateConfigByKey(Long pageId, String layoutComponentId, String key, String value) {
        FormPageLayoutRest formPageLayoutRest = (FormPageLayoutRest) getRealRpcService();
        return formPageLayoutRest.updateConfigByKey(pageId, layoutComponentId, key, value);
    }

    public WeaResult<Boolean> updateConfigByKey(Long pageId, String layoutComponentId, String key, String value, Long employeeId, String tenantKey) {
        FormPageLayoutRest formPageLayoutRest = (FormPageLayoutRest) getRealRpcService();
        return formPageLayoutRest.updateConfigByKey(pageId, layoutComponentId, key, value);
    }

    /**
     * 复制
     *
     * @param sourcePageId 源自由表单id
     * @param targetPageId 目标自由表单id
     * @return 是否复制成功
     */
    public WeaResult<Boolean> copyByPage(Long sourcePageId, Long targetPageId) {
        FormPageLayoutRest formPageLayoutRest = (FormPageLayoutRest) getRealRpcService();
        return formPageLayoutRest.copyByPage(sourcePageId, targetPageId);
    }

    /**
     * 根据pageId删除数据
     *
     * @param pageId 自由表单id
     * @return 是否删除
     */
    public WeaResult<Boolean> deleteByPageId(Long pageId) {
        FormPageLayoutRest formPageLayoutRest = (FormPageLayoutRest) getRealRpcService();
        return formPageLayoutRest.deleteByPageId(pageId);
    }

    /**
     * 关联表单迁移
     *
     * @param formTransferDto 中转对象
     * @return 迁移结果(成功或失败）
     */
    public WeaResult<Boolean> transferFormToOtherApp(TransferDto formTransferDto) {
        // Resolves the proxy by the transfer's source app id instead of the default lookup, so
        // formTransferDto must be non-null before any remote call is made.
        FormPageLayoutRest layoutRest = (FormPageLayoutRest) getRealRpcService(formTransferDto.getSourceAppId());
        return layoutRest.transferFormToOtherApp(formTransferDto);
    }

    /**
     * 关联表单迁移
     * @param formTransferDto 中转对象
     * @param three
     * @return 迁移结果
     */
    public WeaResult<Boolean> transferFormToOtherApp(TransferDto formTransferDto, String three) {
            // Uses the same source-app lookup as the one-argument transfer. The extra string three
            // is handed to the remote overload as it is.
            FormPageLayoutRest layoutRest = (FormPageLayoutRest)getRealRpcService(formTransferDto.getSourceAppId());
        return layoutRest.transferFormToOtherApp(formTransferDto,three);
    }

    /**
     * 子表单批量更新内容
     * @param formLayoutMain
     * @param formLayoutSubForms
     * @param userId
     * @param tenantKey
     * @return
     */
    public WeaResult<Boolean> updateLayouts(Long formLayoutMain, List<PageLayoutEntity> formLayoutSubForms, Long userId, String tenantKey) {
        // Sends the main layout id and all sub-form layouts in a single remote call, along with
        // the user and tenant.
        FormPageLayoutRest formPageLayoutRest = (FormPageLayoutRest) getRealRpcService();
        return formPageLayoutRest.updateLayouts(formLayoutMain, formLayoutSubForms, userId, tenantKey);
    }

    @Override
    protected String getDefaultGroup() {
        // Supplies the default group to the base class. It is empty here, while
        // IEdcReportRpcService names its group.
        return "";
    }

    @Override
    protected <T> Class<T> getClazz() {
        // Reports FormPageLayoutRest as the proxied interface. The unchecked cast fits it to the
        // generic signature, so T must be treated as FormPageLayoutRest.
        return (Class<T>) FormPageLayoutRest.class;
    }
}
