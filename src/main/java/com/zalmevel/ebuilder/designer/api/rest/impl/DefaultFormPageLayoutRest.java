/*
 * Default form page layout contract. Every lookup, init, update, copy and delete method returns
 * null. The two transferFormToOtherApp overloads are the only ones that return a real WeaResult, a
 * failure built from WeaResultCodeEnum.ERROR. A caller therefore sees null for ordinary operations
 * and an explicit failure for transfers, and must handle both shapes.
 */
package com.zalmevel.ebuilder.designer.api.rest.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.base.enumeration.result.WeaResultCodeEnum;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.dto.TransferDto;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.designer.api.rest.FormPageLayoutRest;
import com.zalmevel.ebuilder.designer.api.rest.dto.InitByPageDto;
import com.zalmevel.ebuilder.designer.api.rest.dto.UpdateConfigDto;

import java.util.List;

public class DefaultFormPageLayoutRest implements FormPageLayoutRest {

    /**
     * This single-argument lookup returns null for any pageId, and the userId and tenantKey
     * overload below behaves the same way.
     */
    @Override
    public WeaResult<List<PageLayoutEntity>> getLayoutByPageId(Long pageId) {
        return null;
    }

    @Override
    public WeaResult<List<PageLayoutEntity>> getLayoutByPageId(Long pageId, Long userId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<PageLayoutEntity> getLayoutByPageId(Long pageId, TerminalType terminalType) {
        return null;
    }

    /**
     * All three getComponentById forms return null, so a missing component and this default look
     * identical to the caller.
     */
    @Override
    public WeaResult<LayoutComponentEntity> getComponentById(String compId) {
        return null;
    }

    @Override
    public WeaResult<LayoutComponentEntity> getComponentById(Long pageId, String compId) {
        return null;
    }

    @Override
    public WeaResult<LayoutComponentEntity> getComponentById(Long pageId, String compId, Long employeeId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<PageLayoutEntity> initByPage(PageLayoutEntity pageLayout) {
        return null;
    }

    @Override
    public WeaResult<List<PageLayoutEntity>> initByPage(List<PageLayoutEntity> pageLayouts) {
        return null;
    }

    /**
     * The DTO-based initByPage does not unpack InitByPageDto, and null comes back whatever it
     * contains.
     */
    @Override
    public WeaResult<List<PageLayoutEntity>> initByPage(InitByPageDto initByPageDto) {
        return null;
    }

    @Override
    public WeaResult<Boolean> updateConfig(Long pageId, String compId, String config) {
        return null;
    }

    @Override
    public WeaResult<Boolean> updateLayouts(Long pageId, List<PageLayoutEntity> pageLayouts, Long userId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<Boolean> updateConfig(Long pageId, String compId, String config, Long userId, String tenantKey) {
        return null;
    }

    /**
     * Each updateConfig form, including this DTO one, returns null, so no config string is written
     * for any compId.
     */
    @Override
    public WeaResult<Boolean> updateConfig(UpdateConfigDto updateConfigDto) {
        return null;
    }



    @Override
    public WeaResult<Boolean> updateAppDataTableConfig(UpdateConfigDto updateConfigDto) {
        return null;
    }


    /**
     * Neither updateConfigByKey overload reads key or value, and the variant with employeeId and
     * tenantKey also returns null.
     */
    @Override
    public WeaResult<Boolean> updateConfigByKey(Long pageId, String compId, String key, String value) {
        return null;
    }

    @Override
    public WeaResult<Boolean> updateConfigByKey(Long pageId, String compId, String key, String value, Long employeeId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<Boolean> copyByPage(Long pageId, Long targetId) {
        return null;
    }

    /**
     * Deletion returns null, so callers cannot tell whether the layouts for pageId were removed.
     */
    @Override
    public WeaResult<Boolean> deleteByPageId(Long pageId) {
        return null;
    }

    /**
     * Returns a failed WeaResult with the ERROR code rather than null, so callers checking the
     * failure state get a definite negative answer.
     */
    @Override
    public WeaResult<Boolean> transferFormToOtherApp(TransferDto formTransferDto) {
        return WeaResult.fail(WeaResultCodeEnum.ERROR, true);
    }


    /**
     * Returns the same failure as the single-argument transfer, and ebBusinessId is not read.
     */
    @Override
    public WeaResult<Boolean> transferFormToOtherApp(TransferDto formTransferDto, String ebBusinessId) {
        return WeaResult.fail(WeaResultCodeEnum.ERROR, true);
    }
}
