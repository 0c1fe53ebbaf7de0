/*
 * Implements PortalPageLayoutRest, the portal page-layout service that covers layout setup,
 * deletion and restore, views, import and export, locking and tenant moves. It holds no fields, so
 * no state carries between calls, and every method returns null except the portalView overload
 * that takes a PortalViewQueryDto.
 */
package com.zalmevel.ebuilder.designer.api.rest.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.designer.api.rest.PortalPageLayoutRest;
import com.zalmevel.ebuilder.designer.api.rest.dto.PortalViewQueryDto;

import java.util.List;
import java.util.Map;

public class DefaultPortalPageLayoutRest implements PortalPageLayoutRest {

  /**
   * Both initByPage overloads return null, whether the page is given by id, terminal and employee
   * or as a PageLayoutEntity.
   */
  @Override
  public WeaResult<Boolean> initByPage(Long pageId, TerminalType terminalType, Long employeeId,
      String tenantKey) {
    return null;
  }

  @Override
  public WeaResult<Boolean> initByPage(PageLayoutEntity pageLayoutEntity) {
    return null;
  }

  @Override
  public WeaResult<Boolean> batchInitByPage(List<PageLayoutEntity> list) {
    return null;
  }

  @Override
  public WeaResult<Boolean> deleteByPageId(Long[] pageIds) {
    return null;
  }

  /**
   * deleteByPageId, with or without user and tenant, returns null for any array of page ids,
   * including an empty one, and so do removeByPageId and restoreByPageId.
   */
  @Override
  public WeaResult<Boolean> deleteByPageId(Long[] pageIds, Long userId, String tenantKey) {
    return null;
  }

  @Override
  public WeaResult<Boolean> removeByPageId(Long[] pageIds, String tenantKey) {
    return null;
  }

  @Override
  public WeaResult<Boolean> restoreByPageId(Long[] pageIds, String tenantKey) {
    return null;
  }

  @Override
  public WeaResult<PageLayoutEntity> listLayoutByPageId(Long pageId) {
    return null;
  }

  @Override
  public WeaResult<Boolean> copyByPage(Map<String, String> idMaps) {
    return null;
  }

  @Override
  public WeaResult<PageLayoutEntity> listLayoutByPageId(Long pageId, boolean isNoTenantPage) {
    return null;
  }

  @Override
  public WeaResult<LayoutComponentEntity> getComponentById(String compId, String tenantKey) {
    return null;
  }

  @Override
  public WeaResult<Map<String, Object>> portalView(Long pageId, String versionId, String languageId,
      boolean isNoTenantPage) {
    return null;
  }

  @Override
  public WeaResult<Map<String, Object>> portalView(Long pageId, String versionId, String languageId,
      boolean isNoTenantPage, Long refSysTheme) {
    return null;
  }

  /**
   * Only this overload wraps its answer: callers get WeaResult.success with null data, so
   * getData() yields null, while the other two portalView overloads return no WeaResult at all.
   */
  @Override
  public WeaResult<Map<String, Object>> portalView(PortalViewQueryDto queryDto) {
    return WeaResult.success(null);
  }

  /**
   * ExportByPortal and ImportByPortal return null whatever page ids, data, page-id map or file-id
   * map they are given.
   */
  @Override
  public WeaResult<Map<String, Object>> ExportByPortal(List<Long> pageIds) {
    return null;
  }

  @Override
  public WeaResult<Boolean> ImportByPortal(Map<String, Object> datas, Map<Long, Long> pageIdMap,
      Map<String, String> fileIdMap) {
    return null;
  }

  @Override
  public WeaResult<Boolean> lockOrUnlockPage(boolean isLock, Long pageId, String tenantKey) {
    return null;
  }

  @Override
  public WeaResult<Map<Long, Boolean>> getLockStatusByPageIds(List<Long> pageIds,
      String tenantKey) {
    return null;
  }

  @Override
  public WeaResult<Boolean> updateTenantKeyByPageIds(List<Long> pageIds, String newTenantKey, String idsOldTenantKey) {
    return null;
  }
}
