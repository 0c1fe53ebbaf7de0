/*
 * Provides REST endpoints for form objects under two path prefixes. getInfo and
 * checkEnableObjClassification both load an Obj by id within the current tenant and reduce it to a
 * small map of flags, returning a default map when no object is found. The tag endpoints pass the
 * logged-in user's tenant key to ObjService. The company/security-level and table-type checks hand
 * the whole current user to the service. Every handler shown wraps its value in WeaResult.success.
 */
package com.zalmevel.ebuilder.form.base.controller.us.obj;

import com.google.common.collect.Maps;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping({"/api/ebuilder/form/obj","/api/ebuilder{appId}/form/obj"})
public class ObjUSController {

    @Autowired
    private ObjService objService;

    /**
     * 根据ID获取表单
     */
    @ApiOperation(value = "获取表单", notes = "获取表单")
    @GetMapping(value = "/getInfo/{id}")
    public WeaResult getInfo(@PathVariable Long id) {
        Map<String, Object> objMap = Maps.newHashMapWithExpectedSize(1);
        Obj obj = objService.selectByPrimaryKey(id, UserUtils.getCurrentTenantKey());
        // A missing object returns only {isPhysical: false} without a formId key, so callers
        // should check for formId to tell a missing form apart from a non-physical one.
        if (Util.isEmpty(obj)) {
            objMap.put("isPhysical", false);
            return WeaResult.success(objMap);
        }

        // Only the exact value "physical" counts. Calling equals on the literal means a null table
        // type gives false instead of throwing.
        boolean physical = "physical".equals(obj.getTableType());
        objMap.put("isPhysical", physical);
        objMap.put("formId",obj.getFormId());
        return WeaResult.success(objMap);
    }

    @ApiOperation(value = "更新表单标签", notes = "更新表单标签")
    @PostMapping(value = "/updateObjTag")
    public WeaResult updateObjTag(Long objId, String tag) {
        // The tenant comes from the user object here, whereas getInfo uses
        // UserUtils.getCurrentTenantKey(). Both are current-tenant lookups.
        User currentUser = UserContext.getCurrentUser();

        return WeaResult.success(objService.updateObjTag(objId, tag, currentUser.getTenantKey()));
    }

    @ApiOperation(value = "根据标签查询表单", notes = "根据标签查询表单")
    @GetMapping(value = "/getObjsByTag")
    public WeaResult getObjsByTag(Long appId, String tag) {
        User currentUser = UserContext.getCurrentUser();

        return WeaResult.success(objService.getObjsByTag(appId, tag, currentUser.getTenantKey()));
    }

    /**
     * 获取当前用户的分部及安全级别信息
     */
    @GetMapping(value = "/companyAndSeclevel")
    public WeaResult getCompanyAndSeclevel() {
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(objService.companySeclevelEntity(user));
    }

    /**
     * 计算是否展示物理表
     */
    @GetMapping(value = "/checkShowTableType")
    public WeaResult checkShowTableType() {
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(objService.checkShowTableType(user));
    }

    @GetMapping(value = "/checkEnableObjClassification")
    public WeaResult checkEnableObjClassification(Long objId) {
        Map<String, Object> objMap = new HashMap<>();
        // The false default is set first, so a missing object and any classification other than 1
        // both return enableClassification false.
        objMap.put("enableClassification", false);
        Obj obj = objService.selectByPrimaryKey(objId, UserUtils.getCurrentTenantKey());
        if (Util.isEmpty(obj)) {
            return WeaResult.success(objMap);
        }

        Integer enableClassification= obj.getClassification();
        // The Integer is converted through its string form with 0 as the fallback, so a null
        // classification gives false and only a value that converts to 1 (for example "1" to 1)
        // sets the flag to true.
        enableClassification = Util.getIntValue(Util.null2String(enableClassification), 0);
        if (enableClassification == 1) {
            objMap.put("enableClassification", true);
        }
        return WeaResult.success(objMap);
    }
}
