/*
 * Contract for page layouts and the data saved with them. It covers reads by page, pages, ids and
 * terminal type, thumbnails, creation with components, bulk layout updates, and source code
 * storage in e-code projects. It also covers delete flags, initialisation from a page, data
 * checks, existence checks and copying to another page. Many operations come as overload chains
 * whose shorter forms omit tenant, user, no-tenant or custom-component arguments. The DTO forms
 * take PageLayoutUpdateDto, PageLayoutCopyDto or UpdateSourceCodeDto, which carry the full set
 * plus switches such as asynchronous publishing and ignoring the e-code check.
 */
package com.zalmevel.ebuilder.designer.sdk.service;

import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.common.module.designer.vo.ThumbnailVO;
import com.zalmevel.ebuilder.common.module.page.entity.PageEntity;
import com.zalmevel.ebuilder.designer.sdk.dto.PageLayoutCopyDto;
import com.zalmevel.ebuilder.designer.sdk.dto.PageLayoutUpdateDto;
import com.zalmevel.ebuilder.designer.sdk.dto.UpdateSourceCodeDto;
import java.util.List;
import java.util.Map;

public interface PageLayoutService {

    List<PageLayoutEntity> listLayoutByPageId(Long pageId);

    /**
     * The result groups layouts under Long keys, one entry list per key, for the requested page
     * ids.
     */
    Map<Long, List<PageLayoutEntity>> listLayoutByPageIds(List<Long> pageIds, String tenantKey, Long userId);

    List<PageLayoutEntity> listLayoutByPageId(Long pageId, String tenantKey, Long userId);

    List<PageLayoutEntity> listLayoutByPageId(Long pageId, String tenantKey, Long userId, boolean isNoTenantPage, boolean returnCusComp);

    List<PageLayoutEntity> listByIds(List<Long> ids);

    List<ThumbnailVO> listThumbnailByPageId(List<Long> pageIds);

    List<ThumbnailVO> listThumbnailByPageId(List<Long> pageIds, boolean fullPath);

    Long getPageIdByLayoutId(Long layoutId);

    PageLayoutEntity getLayoutByPageId(Long pageId, TerminalType terminalType);

    /**
     * Returns the thumbnail as a Long, while getThumbnailStringByLayoutId returns it as a String,
     * the type the DAO stores as a file id.
     */
    Long getThumbnailByLayoutId(Long layoutId);

    String getThumbnailStringByLayoutId(Long layoutId);

    PageLayoutEntity getLayoutByPageId(Long pageId, TerminalType terminalType, boolean isNoTenantPage);

    PageLayoutEntity getLayoutByPageId(Long pageId, TerminalType terminalType, Long userId, String tenantKey);

    PageLayoutEntity getLayoutByPageId(Long pageId, TerminalType terminalType, boolean isNoTenantPage, Long userId, String tenantKey);

    PageLayoutEntity getLayoutByPageId(Long pageId, TerminalType terminalType, boolean isNoTenantPage, Long userId, String tenantKey, boolean returnCusComp);

    PageLayoutEntity create(PageLayoutEntity pageLayout);

    void createWithComps(PageLayoutEntity pageLayout);

    void createWithComps(PageLayoutEntity pageLayout, boolean asyncPublishFlag);

    void createByPortal(PageLayoutEntity pageLayout);

    void createWithComps(List<PageLayoutEntity> pageLayouts);

    void createWithComps(List<PageLayoutEntity> pageLayouts, boolean asyncPublishFlag);

    /**
     * The DTO form is the create path that can also carry revert, copy, oldPageId,
     * ignoreECodeCheck and afterMethodRpcInvoker.
     */
    void createWithComps(PageLayoutUpdateDto pageLayoutUpdateDto);

    void updateLayouts(Long pageId, List<PageLayoutEntity> pageLayouts);

    void updateLayouts(Long pageId, List<PageLayoutEntity> pageLayouts, String tenantKey, Long userId);

    void updateLayouts(Long pageId, List<PageLayoutEntity> pageLayouts, boolean revert);

    void updateLayouts(Long pageId, List<PageLayoutEntity> pageLayouts, boolean revert, String currentTenantKey, Long userId, boolean isCopy, Long oldPageId);

    /**
     * Only this DTO form exposes returnRpcInvocation and asyncPublishFlag together with the copy
     * and revert switches of the positional overloads.
     */
    void updateLayouts(PageLayoutUpdateDto updateLayoutDto);

    void saveThumbnail(Long layoutId, String fileId);

    void saveSourceCode(Long pageId, String sourceCode, TerminalType terminalType, Long userId, String tenantKey);

    void saveSourceCode(Long pageId, List<PageLayoutEntity> pageLayouts, Long userId, String tenantKey, boolean isCopy, Long oldPageId);

    void saveSourceCode(PageLayoutUpdateDto updateLayoutDto);

    void createOrUpdateEcode(UpdateSourceCodeDto updateSourceCodeDto);

    /**
     * componentIdMaps maps String component ids to String component ids, and processId is a plain
     * switch passed with the target layoutId.
     */
    void handleComponentIds(LayoutComponentEntity comp, Map<String, String> componentIdMaps, Long layoutId, boolean processId);

    void changeDeleteTypeByPageId(Long pageId, int deleteType);

    void changeDeleteTypeByPageId(Long pageId, int deleteType, String tenantKey);

    void init(PageEntity pageEntity);

    void init(PageEntity pageEntity, BelongModule moduleType);

    boolean checkData(Long pageId, List<PageLayoutEntity> pageLayouts, String tenantKey);

    boolean isExistPageLayout(Long pageId);

    boolean isExistPageLayout(Long pageId, String tenantKey);

    /**
     * Each copy overload returns a boolean. Only the PageLayoutCopyDto form carries noTenantPage,
     * targetBelongModule, needUpdateSceneCompId and ignoreECodeCheck.
     */
    boolean copy(Long pageId, Long targetId, Long userId, String tenantKey);

    boolean copy(Long pageId, Long targetId, Long userId, String tenantKey, Map<String, Object> params);

    boolean copy(PageLayoutCopyDto copyDto);

    /**
     * Takes and returns the layout config as text, so callers pass and receive serialised config
     * strings rather than parsed maps.
     */
    String updateSceneCompIdInLayoutConfig(String config);

    Long getOldPageId(String eCode);
}

