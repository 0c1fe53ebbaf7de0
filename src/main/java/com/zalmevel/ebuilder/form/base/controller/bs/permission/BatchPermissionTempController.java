/*
 * Serves batch data-permission authorization templates over HTTP: one GET reads a template by id,
 * one POST saves or updates one from a JSON body, and one GET deletes one by id. Each handler
 * takes the current user from UserContext, passes it with the input to BatchPermissionTempService,
 * and wraps whatever the service returns in WeaResult.success. The controller holds no state
 * beyond the injected service.
 */
package com.zalmevel.ebuilder.form.base.controller.bs.permission;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.base.request.permission.BatchPermissionTempRequest;
import com.zalmevel.ebuilder.form.base.service.permission.config.BatchPermissionTempService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据权限批量授权
 */
@WeaPermission(publicPermission = true)
@RestController
@RequestMapping({"/api/bs/ebuilder/form/permission/batch"})
public class BatchPermissionTempController {
    @Autowired
    private BatchPermissionTempService batchPermissionTempService;

    /**
     * 根据模板id查询其模板数据
     */
    @GetMapping("/getAuthorizationTemp")
    public WeaResult getAuthorizationTemp(Long id) {
        // The user is read anew on every call, so each service call works with whoever made this
        // request.
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(batchPermissionTempService.getAuthorizationTemp(id, user));
    }

    /**
     * 保存或更新方法
     *
     * @param request 模板数据
     */
    @PostMapping("/batchAuthorization")
    public WeaResult batchAuthorization(@RequestBody BatchPermissionTempRequest request) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Whatever the service returns for the save is passed back unchanged as the response
        // payload.
        return WeaResult.success(batchPermissionTempService.batchAuthorization(request, user));
    }

    /***
     * 根据模板id删除模板内容
     * @param id  模板id
     */
    @GetMapping("/deleteTempById")
    public WeaResult deleteTempById(Long id) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Deletion is mapped to GET, so the id arrives as a query parameter in the same way as the
        // read endpoint.
        return WeaResult.success(batchPermissionTempService.deleteTempById(id, user));
    }
}
