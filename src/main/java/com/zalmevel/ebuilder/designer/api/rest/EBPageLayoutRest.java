/*
 * Declares page layout operations for the designer, mostly addressed by page id and a tenant key,
 * and every result comes wrapped in WeaResult. The overloads of getLayoutByPageId and initByPage
 * take either more arguments or a different input type.
 */
package com.zalmevel.ebuilder.designer.api.rest;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.common.module.designer.vo.ThumbnailVO;
import com.zalmevel.ebuilder.common.module.page.entity.PageEntity;
import com.zalmevel.ebuilder.designer.api.rest.dto.ComponentDto;

import java.util.List;
import java.util.Map;

public interface EBPageLayoutRest {

    /**
     * Takes the terminal type as a raw string value, where getLayoutByPageId takes the
     * TerminalType enum.
     */
    WeaResult<List<PageLayoutEntity>> listLayoutByPageId(Long pageId, String terminalTypeValue, String tenantKey);

    /**
     * Batch form over a list of page ids, with one tenant key shared by all of them.
     */
    WeaResult<List<PageLayoutEntity>> listLayoutWithListCompsByPageIds(List<Long> pageIds, String tenantKey);

    WeaResult<PageLayoutEntity> getLayoutByPageId(Long pageId, TerminalType terminalType, String tenantKey, String opType);

    WeaResult<PageLayoutEntity> getLayoutByPageId(Long pageId, TerminalType terminalType, String tenantKey, String opType, Integer version);

    /**
     * Widest getLayoutByPageId overload: adds a version number and an app id to the page,
     * terminal, tenant and opType arguments.
     */
    WeaResult<PageLayoutEntity> getLayoutByPageId(Long pageId, TerminalType terminalType, String tenantKey, String opType, Integer version, Long appid);

    WeaResult<Boolean> initByPage(PageEntity page, String tenantKey);

    WeaResult<Boolean> initByPage(PageLayoutEntity pageLayoutEntity);

    WeaResult<Boolean> initByPage(PageLayoutEntity pageLayoutEntity, boolean copyPage);

    /**
     * Source and target each carry their own tenant key, so a copy can span two tenants.
     */
    WeaResult<Boolean> copyByPage(Long sourcePageId, Long targetPageId, Long targetAppId, String sourceTenantKey, String targetTenantKey);

    WeaResult<Boolean> deleteByPageId(Long pageId, String tenantKey, String tableGroupId);

    WeaResult<LayoutComponentEntity> getComponentById(String id, String tenantKey);

    WeaResult<List<ComponentDto>> listCompsByPageId(Long pageId, Long layoutId, String tenantKey);

    WeaResult<List<ThumbnailVO>> listThumbnailByPageId(List<Long> pageIds);

    /**
     * 获取启用代码片段的页面版本
     */
    WeaResult<List<Map<String, Object>>> listEnableCodePageVersion(List<Long> pageIds);
}
