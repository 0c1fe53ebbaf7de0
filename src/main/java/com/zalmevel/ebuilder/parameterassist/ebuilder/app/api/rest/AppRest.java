/*
 * Computes a business ID string for each app operation from its arguments. Each method follows one
 * of three rules: it returns the ebBusinessId argument unchanged, the text of an app, menu or
 * record ID, or the default business ID from EBBusinessUtil when neither is passed. Overloads that
 * add tenant, user or filter parameters keep the rule of their shorter form unless they take an
 * explicit ebBusinessId. No fields are held, so calls can come in any order.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.app.api.rest;

import com.zalmevel.ebuilder.common.enums.OptType;
import com.zalmevel.ebuilder.common.function.right.DataRightVO;
import com.zalmevel.ebuilder.common.module.app.enums.AppType;
import com.zalmevel.ebuilder.common.module.page.enums.PageType;
import com.zalmevel.ebuilder.common.util.EBBusinessUtil;

import java.util.List;
import java.util.Map;

/**
 * @description: 参数参考
 */
public class AppRest {

  public static String list() {
    return EBBusinessUtil.getDefaultBusinessId();
  }

  public static String listByOrgId(Long orgId) {
    // Any orgId, including null, gives the default business ID.
    return EBBusinessUtil.getDefaultBusinessId();
  }

  public static String listAll() {
    return EBBusinessUtil.getDefaultBusinessId();
  }



  public static String  listAll(String tenantKey) {
    return EBBusinessUtil.getDefaultBusinessId();
  }


  public static String  listAll(String tenantKey,String status) {
    return EBBusinessUtil.getDefaultBusinessId();
  }

  public static String  listAll(String ebBusinessId,String tenantKey,String status,int deleteType,Long orgId) {
    // With an explicit ebBusinessId, tenantKey, status, deleteType and orgId are not consulted; a
    // null ebBusinessId comes back as null, not as the default.
    return ebBusinessId;
  }


  public static String  listAll(String ebBusinessId,String tenantKey,String status,int deleteType,Long orgId,AppType appType) {
    return ebBusinessId;
  }

  public static String listAllIds(Long userId, String tenantKey) {
    return EBBusinessUtil.getDefaultBusinessId();
  }

  public static String listIds(String ebBusinessId ,Long userId, String tenantKey) {
    return ebBusinessId;
  }

  public static String listByIds(List<Long> ids) {
    // Only the first ID is used, so [11, 12] gives "11"; an empty list throws
    // IndexOutOfBoundsException and a null list NullPointerException.
    return String.valueOf(ids.get(0));
  }

  public static String listByIds(List<Long> ids, Long employeeId, String tenantKey) {
    return String.valueOf(ids.get(0));
  }



  public static String listByName(String name) {
    return EBBusinessUtil.getDefaultBusinessId();
  }

  public static String listWithPublish() {
    return EBBusinessUtil.getDefaultBusinessId();
  }

  public static String listWithPublish(String publishStatus) {
    return EBBusinessUtil.getDefaultBusinessId();
  }

  public static String listWithPublish(String ebBusinessId,String publishStatus) {
    return ebBusinessId;
  }

  public static String listByRefThemeId(Long themeId) {
    return EBBusinessUtil.getDefaultBusinessId();
  }

  public static String listByRefThemeId(String ebBusinessId,Long themeId) {
    return ebBusinessId;
  }

  public static String checkRight(Long appId) {
    // String.valueOf picks its Object overload for a Long, so a null appId yields the text "null"
    // rather than an exception.
    return String.valueOf(appId);
  }

  public static String checkRight(Long appId, OptType optType) {
    return String.valueOf(appId);
  }

  public static String checkRight(Long appId, OptType optType, Long employeeId, String tenantKey) {
    return String.valueOf(appId);
  }

  public static String info(Long id) {
    return String.valueOf(id);
  }

  public static String info(Long id, Long employeeId, String tenantKey) {
    return String.valueOf(id);
  }

  public static String getDataById(Long id) {
    return String.valueOf(id);
  }


  public static String syncAppViewRight(Long appId, Map<String, Object> rightMap) {
    return String.valueOf(appId);
  }

  public static String fullSyncAppViewRight(Long appId, Map<String, Object> rightMap) {
    return String.valueOf(appId);
  }

  public static String updateAppLastModifyInfo(Long appId) {
    return String.valueOf(appId);
  }

  public static String updateAppLastModifyInfo(Long appId, Long userId, String tenantKey) {
    return String.valueOf(appId);
  }

  public static String createDefaultMenu(PageType pageType, Long appId, Long pageId, String name) {
    // appId, not pageId or pageType, supplies the result, e.g. appId 5 with pageId 8 gives "5".
    return String.valueOf(appId);
  }

  public static String getMenuById(Long menuId) {
    return String.valueOf(menuId);
  }


  public static String updateAppMenuRights(Map<Long, List<DataRightVO>> map) {
    // The map is not read; the result is the default business ID whatever entries it holds.
    return EBBusinessUtil.getDefaultBusinessId();
  }


  public static String searchAppMenuListChild(Long appId, String tenantKey, String navType, String name) {
    return String.valueOf(appId);
  }


  /**
   * 以目标应用ID作为业务ID
   */
  public static String pageTransferToApp(List<Long> pageIds, Long fromAppId, Long toAppId, Long userId, String tenantKey) {
    // For fromAppId 3 and toAppId 9 the result is "9"; the page list and source app do not change
    // it.
    return String.valueOf(toAppId);
  }

  public static String saveAppStatistics(String ebBusinessId,Map<String, Object> appStatisticsMap) {
    return ebBusinessId;
  }

  public static String createRootMenu(String entityJson, Long appId, String terminalType,String ebBusinessId) {
    // Both appId and ebBusinessId arrive here; the explicit ebBusinessId takes precedence.
    return ebBusinessId;
  }

  public static String getTeamworkStatus(Long appId, String tenantKey) {
    return String.valueOf(appId);
  }

  public static String getDocDirId(Long appId, String tenantKey) {
    return String.valueOf(appId);
  }

  public static String updateAppTag(Long appId, String tag, String tenantKey) {
    return String.valueOf(appId);
  }

  public static String getAppIdsByTag(String tag, String tenantKey) {
    return EBBusinessUtil.getDefaultBusinessId();
  }

  public static String getAppIdsByTag(String tag, String tenantKey, String ebBusinessId) {
    // The two-argument overload falls back to the default; this one returns the caller's
    // ebBusinessId as given.
    return ebBusinessId;
  }

  public static String getOrCreateEcodeId(Long appId, Long employeeId, String tenantKey) {
    // Both ecode methods return the app ID text; employeeId and tenantKey do not change it.
    return String.valueOf(appId);
  }

  public static String getOrCreateEcodeIdAndReturnApp(Long appId, Long employeeId, String tenantKey) {
    return String.valueOf(appId);
  }

  public static String updateEcodeVersion(Long appId, String tenantKey) {
    return String.valueOf(appId);
  }

}
