/*
 * Resolves tenant-level calls to the default business ID from EBBusinessUtil; neither tenantKey
 * nor tenantName affects the result.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.app.api.rest;

import com.zalmevel.ebuilder.common.util.EBBusinessUtil;

public class TenantRest {



  public static String queryRight(String tenantKey) {
    return EBBusinessUtil.getDefaultBusinessId();
  }


  public static String  openTrial(String tenantKey,String tenantName) {
    return EBBusinessUtil.getDefaultBusinessId();
  }

  public static String checkLimit(String tenantKey) {
    return EBBusinessUtil.getDefaultBusinessId();
  }
}
