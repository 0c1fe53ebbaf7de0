/*
 * Returns the app-level Tpa configuration for the current user under two path patterns. When
 * Util.isEmpty finds no stored record, a new default object is returned in its place, so the
 * response data is an object rather than the empty result.
 */
package com.zalmevel.ebuilder.form.apprun.controller.fs;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.apprun.po.EbuilderTpaAppPO;
import com.zalmevel.ebuilder.form.apprun.service.EbuilderTpaAppService;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@WeaPermission(publicPermission = true)
@RequestMapping({"/api/ebuilder/form/appRun/MenuSet", "/api/ebuilder{appId}/form/appRun/MenuSet"})
@RestController
public class EbuilderAppRunMenuSetFSAction {

    @Autowired
    private EbuilderTpaAppService tpaAppService;

    @ApiOperation(value = "获取第三方应用，应用级别的配置", notes = "获取第三方应用，应用级别的配置")
    @GetMapping(value = "/getTapAppConfig")
    public WeaResult getTapAppConfig(Long appId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        EbuilderTpaAppPO ebuilderTpaAppPO = tpaAppService.get(appId, user);
        if (Util.isEmpty(ebuilderTpaAppPO)) {
            ebuilderTpaAppPO = new EbuilderTpaAppPO();
            ebuilderTpaAppPO.setEnableCreateForm(1);
        }
        return WeaResult.success(ebuilderTpaAppPO);
    }

}
