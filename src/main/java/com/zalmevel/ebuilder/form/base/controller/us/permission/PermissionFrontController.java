/*
 * Exposes a front-end read of a form's base permissions. The class-level public permission
 * annotation applies to every endpoint. Each call is forwarded to the injected back-end
 * PermissionController, and its WeaResult is returned unchanged.
 */
package com.zalmevel.ebuilder.form.base.controller.us.permission;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.base.controller.bs.permission.PermissionController;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 表单权限接口（前台用）
 */
@WeaPermission(publicPermission = true)
@RestController
@RequestMapping({"/api/ebuilder/form/permission", "/api/ebuilder{appId}/form/permission"})
public class PermissionFrontController {

    // Another controller bean is injected and used as a plain delegate, so this endpoint follows
    // the back-end getRightBase logic.
    @Autowired
    private PermissionController permissionController;

    /**
     * 获取权限
     *
     * @param belongId 权限所属对象id
     */
    @GetMapping(value = "/getRightBase")
    public WeaResult getRightBase(@RequestParam Long belongId) {
        // belongId is a required request parameter, so Spring rejects a request that omits it
        // before this delegate call runs.
        return permissionController.getRightBase(belongId);
    }
}
