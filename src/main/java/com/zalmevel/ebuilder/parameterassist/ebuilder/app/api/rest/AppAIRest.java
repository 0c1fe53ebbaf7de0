/*
 * Resolves the business ID for an app-creation request.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.app.api.rest;

import com.zalmevel.ebuilder.common.module.app.dto.AppDto;
import com.zalmevel.ebuilder.common.util.EBBusinessUtil;

/**
 * @description: 参数参考
 */
public class AppAIRest {


  public static String createApp(AppDto appDto) {
    // The DTO's own ebBusinessId wins; the default applies only when that field is null.
    return appDto.getEbBusinessId() != null ? appDto.getEbBusinessId() : EBBusinessUtil.getDefaultBusinessId();
  }


}
