/*
 * Derives a business ID string from menu and navigation call arguments, returning either the
 * passed ebBusinessId or the app ID as text.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.app.api.rest;

import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;

import java.util.Map;

/**
 * @description: 参数辅助
 */
public class AppMenuRest {

  public static String delMenuWithChild(Long menuId, String tenantKey,String ebBusinessId) {
    return ebBusinessId;
  }

  /**
   * @param appId 可为空，为空时返回空串
   */
  public static String createCusApp(Long appId, String tenantKey) {
    // A null appId gives "" rather than the text "null", e.g. 15 gives "15".
    return appId == null ? "" : String.valueOf(appId);
  }


  public static String listCombinations(Long appId, TerminalType terminalType) {
    // Unlike the other app-ID methods here, a null appId makes toString throw NullPointerException
    // instead of returning an empty string.
    return appId.toString();
  }

  public static String  getAppNavigation(Long appId, TerminalType terminalType,String tenantKey) {
    return appId == null ? "" : String.valueOf(appId);
  }

  public static String getAppNavigation(Long appId, TerminalType terminalType, String tenantKey, Map<String, String> requestParams) {
    return appId == null ? "" : String.valueOf(appId);
  }
}
