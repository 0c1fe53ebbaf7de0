/*
 * Exposes HTTP endpoints under /api/bs/ebuilder/form/obj for reading, creating, updating, copying,
 * ordering and deleting forms, and for form settings such as data titles, permissions and table
 * indexes. Most handlers take the caller from UserContext, hand the work to ObjService, and wrap
 * the result in WeaResult.success. Some requests go elsewhere: PhysicalTableService for
 * physical-table forms, an RPC service built per application, or the index utilities. The
 * controller keeps no state of its own beyond its injected beans, except that the create path of
 * saveOrUpdate reads per-thread timing data from EbFormThreadCostTimeThreadLocal.
 */
package com.zalmevel.ebuilder.form.base.controller.bs.obj;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.dto.list.EditableListSimpleDto;
import com.zalmevel.ebuilder.form.base.ebform.blc.tableindex.EbFormTableIndexManager;
import com.zalmevel.ebuilder.form.base.ebform.blc.thread.costtime.EbFormThreadCostTimeThreadLocal;
import com.zalmevel.ebuilder.form.base.entity.obj.ObjMultilingual;
import com.zalmevel.ebuilder.form.base.entity.obj.ObjUnionTitleMultilingual;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.service.physicaltable.PhysicalTableService;
import com.zalmevel.ebuilder.form.base.utils.obj.ObjSystemFieldInitUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.obj.RemoteEBObjService;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.publishkit.api.util.PublishKitRuntimeUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * These class-level annotations apply to every handler below: the permission setting covers the
 * whole controller, and each handler path is joined to the base path.
 */
@WeaPermission(publicPermission = true)
@RequestMapping("/api/bs/ebuilder/form/obj")
@RestController
@Api(
        value = "表单后台接口",
        tags = "表单后台接口",
        description = "编写者:张三"
)
public class ObjController
{
    @Autowired
    private ObjService objService;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private PhysicalTableService physicalTableService;

    /**
     * This RPC proxy is resolved by the group name "ebuilderform". openExtendPermission declares a
     * local variable with the same name, which hides this field inside that method.
     */
    @RpcReference(group = "ebuilderform")
    private RemoteEBObjService remoteEBObjService;

    @Autowired
    private PublishKitRuntimeUtil publishKitRuntimeUtil;

    @Autowired
    private ObjSystemFieldInitUtil objSystemFieldInitUtil;

    @Autowired
    private EbFormTableIndexManager ebFormTableIndexManager;

    private static final Logger log = LoggerFactory.getLogger(ObjController.class);

    /**
     * 获取表单信息
     */
    @ApiOperation(value = "获取表单信息", notes = "获取表单信息")
    @GetMapping("/getInfoById/{id}")
    public WeaResult get(@PathVariable Long id)
    {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The id comes from the path, and the service result is returned inside a success wrapper
        // without changes.
        ObjMultilingual obj = objService.getUnionInfo(user, id);
        return WeaResult.success(obj);
    }

    /**
     * 更新表单信息
     */
    @ApiOperation(value = "更新表单信息", notes = "更新表单信息")
    @PostMapping("/saveOrUpdate")
    public WeaResult saveOrUpdate(@RequestBody ObjMultilingual objMultilingual)
    {
        SimpleEmployee user = UserContext.getCurrentUser();
        // An empty id selects the create branch and any non-empty id selects an update. For
        // example, a body with id "" goes to add, while id "123" goes to update.
        if (StringUtils.isEmpty(objMultilingual.getId())) {
            // Timing is measured only on the create branch. The update branch never fills in
            // cost-time data.
            Long start = System.currentTimeMillis();
            objService.add(user, objMultilingual, TPSearchDto.systemConfig);
            Long end = System.currentTimeMillis();
            // Timing is attached only when the thread-local holds a value for this thread. That
            // map is set on the request body, and allControllerTotal adds the controller's own
            // elapsed time, so a start of 1000 and an end of 1250 store "250 ms".
            if (EbFormThreadCostTimeThreadLocal.get() != null) {
                objMultilingual.setCostTime(EbFormThreadCostTimeThreadLocal.get());
                objMultilingual.getCostTime().put("allControllerTotal", end - start + " ms");
            }
        } else {
            objService.update(user, objMultilingual, TPSearchDto.systemConfig);
        }

        // The request body object itself is returned, so any fields set on it by the service, or
        // the cost-time map, reach the caller.
        return WeaResult.success(objMultilingual);
    }

    /**
     * 更新表单标题
     */
    @ApiOperation(value = "更新表单标题", notes = "更新表单标题")
    @PostMapping("/saveOrUpdateTitle")
    public WeaResult updateUnionTitle(@RequestBody ObjUnionTitleMultilingual objUnionTitleMultilingual)
    {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The submitted title object is echoed back after the service call rather than reloaded.
        objService.updateUnionTitle(user, objUnionTitleMultilingual);
        return WeaResult.success(objUnionTitleMultilingual);
    }

    /**
     * 删除表单信息
     */
    @ApiOperation(value = "删除表单信息", notes = "删除表单信息")
    @GetMapping("/delete/{id}")
    public WeaResult delete(@PathVariable Long id)
    {
        SimpleEmployee user = UserContext.getCurrentUser();
        objService.delete(user, id, TPSearchDto.systemConfig);
        // The reply text is a localized label fetched by numeric id, with the Chinese text passed
        // as the second argument.
        return WeaResult.success(SystemEnv.getHtmlLabelName(190316L, "成功"));
    }

    /**
     * 复制表单
     */
    @ApiOperation(value = "复制表单", notes = "复制表单")
    @PostMapping("/copyForm")
    public WeaResult copyForm(Long objId, String name, String tableName, String showName)
    {
        SimpleEmployee user = UserContext.getCurrentUser();
        // No parameter has an annotation, so all four are bound from request parameters by name.
        // The service receives them in a different order: objId, tableName, name, showName.
        return WeaResult.success(objService.copyForm(objId, tableName, name, showName, user, TPSearchDto.systemConfig));
    }

    /**
     * 获取应用表单
     */
    @ApiOperation(value = "获取应用表单", notes = "获取应用表单")
    @GetMapping("/getList/{appId}")
    public WeaResult getPrivateObjs(@PathVariable Long appId, String groupId)
    {
        User user = UserContext.getCurrentUser();
        // groupId is an optional query parameter, and null is passed for the service's third
        // argument.
        return WeaResult.success(objService.getPrivateObjs(user, appId, null, groupId, TPSearchDto.systemConfig));
    }

    /**
     * 表单排序
     */
    @ApiOperation(value = "表单拖动排序", notes = "表单拖动排序")
    @PostMapping("/orderForms")
    public WeaResult orderForms(@RequestBody List<String> formIds)
    {
        // An empty id list skips the service call but still reports success.
        if (formIds.size() > 0) {
            objService.orderForms(formIds);
        }
        return WeaResult.success(SystemEnv.getHtmlLabelName(190316L, "成功"));
    }

    /**
     * 审批流引用时按keywords和appId获取表单
     */
    @PostMapping("/getFormForApproval")
    @ResponseBody
    public WeaResult getFormForApproval(@RequestBody JSONObject json)
    {
        User user = UserContext.getCurrentUser();
        // Both values are read as strings from the JSON body. fastjson's getString gives null for
        // a missing key, and that null is passed straight to the service.
        return WeaResult.success(objService.getFormForApproval(user, json.getString("keywords"), json.getString("appId"), TPSearchDto.systemConfig));
    }

    @ApiOperation(value = "数据标题字段设置", notes = "数据标题字段设置")
    @PostMapping(value = {"/saveDataName"})
    public WeaResult saveDataName(Long objId, String dnEnable, String dnTemplate, int dnEdit)
    {
        User user = UserContext.getCurrentUser();
        objService.saveDataName(objId, dnEnable, dnTemplate, user, dnEdit);
        return WeaResult.success(true);
    }

    @ApiOperation(value = "重构数据标题字段", notes = "重构数据标题字段")
    @GetMapping(value = {"/refactorDataName"})
    public WeaResult refactorDataName(Long objId)
    {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Forms backed by a physical table are rebuilt through PhysicalTableService and all others
        // through ObjService. Either result is wrapped the same way.
        if (physicalTableUtil.checkIsPhysicalTableByObjId(objId)) {
            return WeaResult.success(physicalTableService.refactorDataName(objId, user));
        } else {
            return WeaResult.success(objService.refactorDataName(objId, user));
        }
    }

    @ApiOperation(value = "获取重构数据标题字段的进度", notes = "获取重构数据标题字段的进度")
    @GetMapping(value = {"/getRefactorDataNameProgress"})
    public WeaResult getRefactorDataNameProgress(String progressTag)
    {
        // No user is read here; progress is looked up by the tag alone.
        return WeaResult.success(objService.getRefactorDataNameProgress(progressTag));
    }

    @ApiOperation(value = "根据应用id获取表单信息", notes = "根据应用id获取表单信息")
    @GetMapping("/getObjsByappIds")
    public WeaResult getObjsByappIds(String appIds)
    {
        SimpleEmployee user = UserContext.getCurrentUser();
        // appIds is passed to the service as one raw string, and any splitting is left to the
        // service.
        return WeaResult.success(objService.getObjsByappIds(appIds, user, TPSearchDto.systemConfig));
    }

    @GetMapping(value = {"/getObjDataCount/{appId}"})
    public WeaResult getObjDataCount(@PathVariable Long appId, @RequestParam(required = false) String refresh)
    {
        SimpleEmployee user = UserContext.getCurrentUser();
        // refresh is optional, and its value goes to the service unchanged.
        return WeaResult.success(objService.getHadDataObjs(appId, user, refresh));
    }

    @GetMapping("/companyAndSeclevel")
    public WeaResult getCompanyAndSeclevel()
    {
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(objService.companySeclevelEntity(user));
    }

    @GetMapping("/checkShowTableType")
    public WeaResult checkShowTableType()
    {
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(objService.checkShowTableType(user));
    }

    @GetMapping("/getObjIdByFormId")
    public WeaResult<String> getObjIdByFormId(Long formId)
    {
        // The lookup is scoped by the current user's tenant key, and the Long result is turned
        // into a string for the typed response.
        Long objId = objService.getObjId(UserContext.getCurrentUser().getTenantKey(), formId);
        return WeaResult.success(StringUtils.toString(objId));
    }

    /**
     * 获取应用表单
     */
    @ApiOperation(value = "获取应用表单", notes = "获取应用表单")
    @GetMapping("/getListByAppId")
    public WeaResult<List<Obj>> getPrivateObjs(@RequestParam("appId") Long appId,
                                               @RequestParam(value = "hasVform", required = false) Boolean hasVform,
                                               @RequestParam(value = "keyword", required = false) String keyword)
    {
        // This overload shares its method name with the handler for /getList/{appId}. Spring tells
        // them apart only by their mappings. Here appId is required, while hasVform and keyword
        // may be null.
        return WeaResult.success(objService.getListByAppId(UserContext.getCurrentUser(), appId, hasVform, keyword));
    }

    @GetMapping("/getAuthorizationFields/{objId}")
    public WeaResult getAuthorizationFields(@PathVariable Long objId)
    {
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(objService.getAuthorizationFields(objId, user));
    }

    @GetMapping("/getObjAndEsb/{appId}")
    public WeaResult getObjAndEsb(@PathVariable Long appId)
    {
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(objService.getObjAndEsbByAppId(appId, user));
    }

    /**
     * 开启扩展权限
     */
    @GetMapping("/openExtendPermission")
    public WeaResult openExtendPermission(Long objId)
    {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The form is loaded first because its appId chooses which application the RPC service is
        // built for.
        Obj obj = objService.getObjByid(objId, user);
        // The RPC proxy is built at request time for the "ebuilderform" group and the form's
        // application id. null2String turns the appId into the string this call needs.
        RemoteEBObjService remoteEBObjService = publishKitRuntimeUtil.buildRpcService(RemoteEBObjService.class,
                "ebuilderform", com.zalmevel.ebuilder.form.common.utils.Util.null2String(obj.getAppId()));
        // The update is sent with the form id, the same group name and the caller's tenant key.
        return WeaResult.success(remoteEBObjService.updateObjPermissionExtendGroup(objId, "ebuilderform", user.getTenantKey()));
    }

    /**
     * 给uf表增加tddi复合索引
     */
    @GetMapping("/addTDDIIndexToUfTable")
    public WeaResult addTDDIIndexToUfTable(Long objId)
    {
        SimpleEmployee user = UserContext.getCurrentUser();
        Obj obj = objService.getObjByid(objId, user);
        // An unknown form id reports success with false, and no index is created.
        if (obj == null) {
            return WeaResult.success(false);
        }
        // The index name comes from the form id plus the "tddi" suffix through the index manager.
        // It spans tenant_key, data_status, delete_type and is_flow, in that order, on the form's
        // own table.
        objSystemFieldInitUtil.addCompositeIndexToUfTable(obj.getTableName(),
                ebFormTableIndexManager.indexName(com.zalmevel.ebuilder.form.common.utils.Util.null2String(obj.getId()), "tddi"),
                "tenant_key, data_status, delete_type, is_flow");
        // true only means the call returned without an exception. It does not report whether the
        // index already existed.
        return WeaResult.success(true);
    }

    @GetMapping("/getEditableListByObj/{objId}")
    public WeaResult<List<EditableListSimpleDto>> getEditableListByObj(@PathVariable Long objId){
        // Unlike the other handlers, this one takes the current employee from UserUtils instead of
        // UserContext.
        List<EditableListSimpleDto> result=objService.getEditableListByObj(objId, UserUtils.getCurrentEmp());
        return WeaResult.success(result);
    }
}
