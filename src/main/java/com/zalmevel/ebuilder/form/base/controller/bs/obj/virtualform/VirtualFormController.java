/*
 * Serves virtual-form save, fetch, delete and listing calls; each handler resolves the current
 * employee and delegates to VirtualFormService. saveOrUpdate picks update or add from the
 * submitted virtualform id. The add branch runs with TPSearchDto.systemConfig and rebuilds the
 * response as JSON with ID-like fields as strings. The other handlers fetch by id, delete, list
 * app forms with the system config, and list fields for an ObjFieldRequest, returning service
 * results inside WeaResult.success.
 */
package com.zalmevel.ebuilder.form.base.controller.bs.obj.virtualform;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.entity.obj.VirtualFormVo;
import com.zalmevel.ebuilder.form.base.request.obj.ObjFieldRequest;
import com.zalmevel.ebuilder.form.base.service.obj.virtualform.VirtualFormService;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 对外Controller
 *
 */
@WeaPermission(publicPermission = true)
@RequestMapping("/api/bs/ebuilder/form/virtual")
@RestController
@Api(value = "虚拟表相关接口",tags = {"虚拟表相关接口"},description = "编写者：李四")
public class VirtualFormController {

    private final static Logger log = LoggerFactory.getLogger(VirtualFormController.class);

    @Autowired
    protected VirtualFormService virtualFormService;
    /**
     * 更新虚拟表单信息
     *
     * @param virtualFormVo  VirtualFormVo
     * @return
     */
    @ApiOperation(value = "更新虚拟表单信息", notes = "更新虚拟表单信息")
    @PostMapping(value = "/saveOrUpdate")
    public WeaResult saveOrUpdate(@RequestBody VirtualFormVo virtualFormVo) {
        // 获取当前登录人的相关信息，用于saveOrUpdate信息的获取
        SimpleEmployee user = UserContext.getCurrentUser();
        // A record counts as existing only when its id is non-empty and its Long value is above
        // zero; an id of "0", a negative id or an empty id takes the add branch.
        if(!StringUtils.isEmpty(virtualFormVo.getVirtualform().getId()) && Long.valueOf(virtualFormVo.getVirtualform().getId()) > 0l){
            virtualFormService.update(virtualFormVo, user);
            // The update branch returns the virtualform object from the request body as is, with
            // no string conversion of its IDs.
            return WeaResult.success(virtualFormVo.getVirtualform());
        }else{
            // add returns the default list id that is later added to the response. Serialization
            // happens after add returns, so the JSON reflects the virtualform object's state at
            // that point.
            Long defaultListId = virtualFormService.add(virtualFormVo, user,TPSearchDto.systemConfig);
            // Round-trips the entity through fastjson into a JSONObject so that individual keys
            // can be overwritten before returning.
            JSONObject resultJson = JSONObject.parseObject(JSONObject.toJSONString(virtualFormVo.getVirtualform()));
            // creator, id, extendObjid, objid1 and objid2 are each replaced by their
            // StringUtils.toString form, and defaultListId is added the same way, so these keys go
            // out as strings.
            resultJson.put("creator", StringUtils.toString(resultJson.get("creator")));
            resultJson.put("id", StringUtils.toString(resultJson.get("id")));
            resultJson.put("extendObjid", StringUtils.toString(resultJson.get("extendObjid")));
            resultJson.put("objid1", StringUtils.toString(resultJson.get("objid1")));
            resultJson.put("objid2", StringUtils.toString(resultJson.get("objid2")));
            resultJson.put("defaultListId", StringUtils.toString(defaultListId));
            return WeaResult.success(resultJson);
        }
    }
    /**
     * 获取虚拟表单信息
     *
     * @param id  虚拟表单id
     * @return
     */
    @ApiOperation(value = "获取虚拟表单信息",notes = "获取虚拟表单信息")
    @GetMapping(value = "/getById")
    public WeaResult getById(Long id) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The employee is passed alongside the id so the service can apply its own per-user
        // handling.
        return WeaResult.success(virtualFormService.getById(user, id));
    }
    /**
     * 删除虚拟表单
     *
     * @param id 虚拟表单id
     * @return
     */
    @ApiOperation(value = "删除虚拟表单信息", notes = "删除虚拟表单信息")
    @PostMapping(value = "/delete")
    public WeaResult delete(Long id) {
        // This handler resolves the employee through UserUtils.getCurrentEmp rather than
        // UserContext.getCurrentUser, the source the other handlers here use.
        SimpleEmployee user = UserUtils.getCurrentEmp();
        virtualFormService.delete(id, user);
        // On success the body is the text of label 190385 with its fallback "删除完成", followed by a
        // full-width exclamation mark; failures surface only as exceptions from the service.
        return WeaResult.success(SystemEnv.getHtmlLabelName(190385,"删除完成")+"！");
    }
    /**
     * 获取应用表单
     *
     * @return
     */
    @ApiOperation(value = "获取应用表单", notes = "获取应用表单")
    @GetMapping(value = "/getAppForms")
    public WeaResult getAppForms() {
        SimpleEmployee user = UserContext.getCurrentUser();
        // App forms are always listed with TPSearchDto.systemConfig.
        return WeaResult.success(virtualFormService.getAppForms(user, TPSearchDto.systemConfig));
    }

    /**
     * 获取虚拟表单字段
     *
     * @param objFieldRequest
     * @return
     */
    @ApiOperation(value = "获取虚拟表单字段", notes = "获取虚拟表单字段")
    @PostMapping(value = "/getVirtualFieldsByObjId")
    public WeaResult getVirtualFieldsByObjId(@RequestBody ObjFieldRequest objFieldRequest) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Field lookup uses the request body as is, together with the current employee.
        return WeaResult.success(virtualFormService.getObjFields(objFieldRequest, user));
    }
}
