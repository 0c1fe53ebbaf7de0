/*
 * Default page layout contract in which every method, including each overload, returns null
 * without touching its arguments. No overload delegates to another, so extra parameters such as
 * languageId or refSysTheme change nothing in the outcome. Callers must treat null as the only
 * possible answer, which differs from a failed WeaResult.
 */
package com.zalmevel.ebuilder.designer.api.rest.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.common.module.designer.vo.ThumbnailVO;
import com.zalmevel.ebuilder.common.module.page.entity.PageEntity;
import com.zalmevel.ebuilder.designer.api.rest.EBPageLayoutRest;
import com.zalmevel.ebuilder.designer.api.rest.dto.ComponentDto;

import java.util.List;
import java.util.Map;

public class DefaultEBPageLayoutRest implements EBPageLayoutRest {

    /**
     * The belongModule argument is not consulted, and the result is null for any page, tenant or
     * module.
     */
    @Override
    public WeaResult<List<PageLayoutEntity>> listLayoutByPageId(Long pageId, String tenentKey, String belongModule) {
        return null;
    }

    @Override
    public WeaResult<List<PageLayoutEntity>> listLayoutWithListCompsByPageIds(List<Long> pageIds, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<PageLayoutEntity> getLayoutByPageId(Long pageId, TerminalType terminalType, String tenentKey, String belongModule) {
        return null;
    }

    @Override
    public WeaResult<PageLayoutEntity> getLayoutByPageId(Long pageId, TerminalType terminalType, String tenentKey, String belongModule, Integer languageId) {
        return null;
    }

    /**
     * This is the widest getLayoutByPageId overload, and like the two shorter ones it returns
     * null, so a refSysTheme value has no effect.
     */
    @Override
    public WeaResult<PageLayoutEntity> getLayoutByPageId(Long pageId, TerminalType terminalType, String tenentKey, String belongModule, Integer languageId, Long refSysTheme) {
        return null;
    }

    @Override
    public WeaResult<Boolean> initByPage(PageEntity pageEntity, String belongModule) {
        return null;
    }

    /**
     * Each initByPage form returns null, so no layout is created, and the processId flag in the
     * next overload is never read.
     */
    @Override
    public WeaResult<Boolean> initByPage(PageLayoutEntity pageLayoutEntity) {
        return null;
    }

    @Override
    public WeaResult<Boolean> initByPage(PageLayoutEntity pageLayoutEntity, boolean processId) {
        return null;
    }

    /**
     * Copying reports null rather than true or false, so a caller cannot learn whether the target
     * page received anything.
     */
    @Override
    public WeaResult<Boolean> copyByPage(Long pageId, Long targetId, Long employeeId, String tenentKey, String belongModule) {
        return null;
    }

    @Override
    public WeaResult<Boolean> deleteByPageId(Long pageId, String tenentKey, String belongModule) {
        return null;
    }

    @Override
    public WeaResult<LayoutComponentEntity> getComponentById(String compId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<List<ComponentDto>> listCompsByPageId(Long pageId, Long employeeId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<List<ThumbnailVO>> listThumbnailByPageId(List<Long> pageIds) {
        return null;
    }

    /**
     * Returns null, not an empty list, even when pageIds is empty.
     */
    @Override
    public WeaResult<List<Map<String, Object>>> listEnableCodePageVersion(List<Long> pageIds) {
        return null;
    }
}
