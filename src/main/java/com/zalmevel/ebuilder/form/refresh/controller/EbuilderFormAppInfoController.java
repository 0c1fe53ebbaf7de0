/*
 * Exposes two GET endpoints: one fills in URL app ids for the current user's tenant, the other
 * reads a JSON file below the root path and passes it, with the current user, to the checking
 * utility; both wrap their outcome in a success result.
 */
package com.zalmevel.ebuilder.form.refresh.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.base.utils.GCONST;
import com.zalmevel.ebuilder.form.refresh.CheckAppInfoDTO;
import com.zalmevel.ebuilder.form.refresh.EbuilderFormAppInfoService;
import com.zalmevel.ebuilder.form.refresh.EbuilderFormAppInfoUtil;
import com.zalmevel.framework.util.JsonUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>Description:应用信息，控制器</p>
 *
 */
@WeaPermission(publicPermission = true)
@RequestMapping("/api/bs/ebuilder/form/appinfo")
@RestController
public class EbuilderFormAppInfoController {

    @Autowired
    private EbuilderFormAppInfoService ebuilderFormAppInfoService;

    @Autowired
    private EbuilderFormAppInfoUtil ebuilderFormAppInfoUtil;

    @ApiOperation(value = "补全UrlAppId", notes = "补全UrlAppId")
    @GetMapping("/addUrlAppId")
    public WeaResult addUrlAppId() {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The tenant key limits the update to the caller's tenant, and the service's return value
        // becomes the response data.
        return WeaResult.success(ebuilderFormAppInfoService.addUrlAppId(user.getTenantKey()));
    }

    @ApiOperation(value = "检查独立部署应用数据是否正常", notes = "补全UrlAppId")
    @GetMapping("/checkAppInfo")
    public WeaResult addUrlAppId(String path) throws IOException {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The request path is resolved against the root path and normalized, so segments such as
        // .. are collapsed before the check below.
        File file = Paths.get(GCONST.getRootPath()).resolve(path).normalize().toFile();
        // The file is read only if it exists and still lies under the root path, so a path like
        // ../x takes the else branch.
        if (file.exists() && file.toPath().startsWith(GCONST.getRootPath())) {
            String json = FileUtils.readFileToString(file);
            CheckAppInfoDTO checkAppInfoDTO = JsonUtil.parseObject(json, CheckAppInfoDTO.class);
            return WeaResult.success(ebuilderFormAppInfoUtil.checkAppInfo(checkAppInfoDTO, user));
        } else {
            // A missing or out-of-root file still returns a success result, carrying this message
            // instead of check data.
            return WeaResult.success("file not exist: " + path);
        }
    }

}
