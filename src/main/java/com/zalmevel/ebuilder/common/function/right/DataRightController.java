/*
 * Exposes REST endpoints to save and list data rights for a table addressed by module, submodule
 * and table path segments. The class is marked publicPermission, and each method enforces its own
 * ebuilder-admin check before delegating to DataRightService. Results are wrapped in
 * WeaResult.success.
 */
package com.zalmevel.ebuilder.common.function.right;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.exception.AccessDeniedException;
import com.zalmevel.ebuilder.common.function.right.enums.DataRightType;
import com.zalmevel.teams.security.context.UserContext;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/bs/{module}/{submodule}/{table}/permission/")
@Api(tags = "ebuilder-数据权限接口")
@ApiOperation("ebuilder-数据权限接口")
@WeaPermission(publicPermission = true)
public class DataRightController {

    @Autowired
    private DataRightService dataRightService;

    @PostMapping("/save")
    @ApiOperation(value = "保存权限")
    public WeaResult save(@PathVariable String module, @PathVariable String submodule, @PathVariable String table,
                          @RequestBody DataRightRequest dataRightRequest) {
        // Non-admins are rejected before the service runs, with a localized label whose fallback
        // text is the given Chinese message.
        if (!UserContext.isEbuilderAdmin()) {
            throw new AccessDeniedException(SystemEnv.getHtmlLabelName(59219L, "没有管理员权限"));
        }
        // The path segments and the request body go straight to the four-argument save.
        return WeaResult.success(dataRightService.save(module, submodule, table, dataRightRequest));
    }

    @GetMapping("/list/{sourceId}")
    @ApiOperation(value = "权限列表")
    public WeaResult list(@PathVariable String module, @PathVariable String submodule, @PathVariable String table,
                          @PathVariable Long sourceId, @RequestParam DataRightType rightType) {
        if (!UserContext.isEbuilderAdmin()) {
            throw new AccessDeniedException(SystemEnv.getHtmlLabelName(59219L, "没有管理员权限"));
        }
        return WeaResult.success(dataRightService.list(module, submodule, table, sourceId, rightType));
    }

}
