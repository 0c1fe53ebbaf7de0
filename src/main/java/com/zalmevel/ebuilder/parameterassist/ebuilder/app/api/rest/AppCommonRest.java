/*
 * Maps app lookup and search inputs to a business ID string.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.app.api.rest;

import com.zalmevel.ebuilder.app.api.rest.vo.AppCommonSearchParams;
import com.zalmevel.ebuilder.common.util.EBBusinessUtil;

import java.util.List;

public class AppCommonRest {

  /**
   * 返回第一个appId，列表为空时返回默认业务ID
   */
  public static String getResourcesByAppIds(List<Long> appIds) {
    // A null list is treated like an empty one and yields the default; otherwise only the first
    // element counts, e.g. [42, 7] gives "42".
    return (appIds != null && appIds.size() != 0)? String.valueOf(appIds.get(0)) : EBBusinessUtil.getDefaultBusinessId();
  }

  public static String searchByName(AppCommonSearchParams params) {
    return params.getEbBusinessId();
  }
}
