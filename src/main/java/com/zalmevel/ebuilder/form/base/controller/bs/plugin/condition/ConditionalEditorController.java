/*
 * Exposes the fixed query condition editor as REST endpoints under two path prefixes. Each handler
 * takes the current user from UserContext, hands it and the request data to the injected
 * ConditionEditorService, and wraps the result in WeaResult.success. The controller holds no state
 * of its own, so the endpoints can be called in any order.
 */
package com.zalmevel.ebuilder.form.base.controller.bs.plugin.condition;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.request.condition.ConditionEditorDelBsRequest;
import com.zalmevel.ebuilder.form.base.service.plugin.condition.ConditionEditorService;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditorBsRequest;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 固定查询条件控制器
 */
@WeaPermission(publicPermission = true)
@RequestMapping({"/api/bs/ebuilder/form/plugin/conditionEditor", "/api/ebuilder/form/plugin/conditionEditor/us/"})
@RestController("ConditionalEditorController")
@Api(value = "固定查询条件",tags = "固定查询条件", description = "编写者:示例作者")
public class ConditionalEditorController {
    private static final Logger log = LoggerFactory.getLogger(ConditionalEditorController.class);
    // Spring injects this service, and every endpoint in the class delegates to it.
    @Autowired
    private ConditionEditorService conditionEditorService;


    /**
     * 根据id查询条件
     */
    @ApiOperation(value = "根据id查詢条件",notes = "根据id查詢条件")
    @ApiImplicitParams(
            @ApiImplicitParam(name = "id", value = "id", dataType="Long", required = true)
    )
    @GetMapping("/getById")
    public WeaResult getById(@RequestParam Long id,String type){
        // type has no annotation, so Spring binds it as an optional query parameter, and it is
        // null when the client omits it.
        SimpleEmployee user = UserContext.getCurrentUser();

        return WeaResult.success(conditionEditorService.getById(id,type,user));
    }

    /**
     * 根据表单iD获取表单所有字段
     */
    @ApiOperation(value = "",notes = "根据表单iD获取表单所有字段")
    @ApiImplicitParams(
            @ApiImplicitParam(name = "objId", value = "objId", dataType="Long", required = true)
    )
    @GetMapping("/getTargetFields")
    public WeaResult getTargetFields(@RequestParam Long objId, boolean isVirtualForm){
        // isVirtualForm is a primitive boolean that is not marked required, so a request without
        // it binds to false and takes the regular form path below.
        SimpleEmployee user = UserContext.getCurrentUser();
        // Virtual forms read their fields through a separate service method, while every other
        // form id falls through to getTargetFields.
        if(isVirtualForm) {
            return WeaResult.success(conditionEditorService.getVirtualFormTargetFields(objId,user));
        }
        return WeaResult.success(conditionEditorService.getTargetFields(objId,user));
    }


    /**
     * 新增或保存条件
     */
    @ApiOperation(value = "新增或保存条件", notes = "新增或保存条件")
    @PostMapping("/saveOrUpdate")
    public WeaResult saveOrUpdate(@RequestBody ConditionEditorBsRequest conditionEditorBsRequest){
        // The JSON body is handed to the service whole, together with the user, and the service's
        // return value becomes the response payload.
        SimpleEmployee user = UserContext.getCurrentUser();

        return WeaResult.success(conditionEditorService.saveOrUpdate(conditionEditorBsRequest,user));
    }

    /**
     * 根据条件id删除条件
     */
    @ApiOperation(value = "根据条件id删除条件",notes = "根据条件id删除条件")
    @PostMapping("/delete")
    public WeaResult delete(@RequestBody ConditionEditorDelBsRequest conditionEditorDelBsRequest){
        SimpleEmployee user = UserContext.getCurrentUser();
        // The service's outcome is not returned, so a delete that does not throw always answers
        // with the localized success label, which falls back to the given text when no translation
        // exists.
        conditionEditorService.delete(conditionEditorDelBsRequest,user);
        return WeaResult.success(SystemEnv.getHtmlLabelName(190316L,"成功"));
    }
}
