/*
 * Exposes REST endpoints for managing form permission rules when they are edited as third-party
 * app configuration. Each handler reads the caller from UserContext, hands the work to
 * PermissionService or a related service, and wraps the result in WeaResult.success. The update
 * endpoints also record the permission's opened flag through ThirdPartyAppConfigService. When that
 * flag has changed, they call this class's resetRight(Permission, SimpleEmployee), which is gated
 * by needResetPermission and then either deletes or rebuilds the specific permission rows for that
 * one config. Other endpoints query HR matrix condition and value fields remotely, and gather the
 * base data needed to edit permissions.
 */
package com.zalmevel.ebuilder.form.base.controller.us.permission;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.hrm.dto.matrix.HrmMatrixConditionConfigDto;
import com.zalmevel.common.hrm.dto.matrix.HrmMatrixValueConfigDto;
import com.zalmevel.common.hrm.dto.matrix.param.HrmMatrixConditionConfigListParam;
import com.zalmevel.common.hrm.dto.matrix.param.HrmMatrixValueConfigListParam;
import com.zalmevel.ebuilder.form.base.controller.bs.permission.PermissionController;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.request.permission.PermissionAndSyncList;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.utils.EmployeeUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.common.entity.apprun.enums.MenuType;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.ThirdPartyAppConfigType;
import com.zalmevel.ebuilder.form.common.filter.thirdparty.ThirdPartyAppPermission;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.rpc.HrmMatrixRemoteRPCService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyAppConfigService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.dubbo.rpc.RpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every endpoint is served under both base paths. The second path has an appId segment, but no
 * handler binds it as a parameter.
 */
@ThirdPartyAppPermission(menuType = MenuType.auth)
@RestController("/UsPermissionConfigController")
@RequestMapping({"/api/ebuilder/form/fs/permission","/api/ebuilder{appId}/form/fs/permission"})
@Api(value = "权限后台接口", tags = "权限后台接口", description = "编写者:李明")
public class UsPermissionController {

    @Autowired
    private FieldService fieldService;

    // The qualifier picks the PermissionService bean named PermissionServiceImpl, which every
    // permission endpoint here delegates to.
    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;

    @Autowired
    private ThirdPartyAppConfigService thirdPartyAppConfigService;

    @Qualifier("permissSpecificService")
    @Autowired
    private PermissSpecificService permissSpecificService;

    @Autowired
    private BaseCache baseCache;

    // getRightBase makes its approval check through this reference, while the getRightList handler
    // uses flowForFormRPCService below. Both fields have the same service type.
    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;
    @Autowired
    private HrmMatrixRemoteRPCService hrmMatrixRemoteService;

    // Used only in getRightBase, to supply the user for the approval RPC.
    @Autowired
    private EmployeeUtil employeeUtil;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private ObjDao objDao;
    @Autowired
    private EbuilderFlowForFormRPCService flowForFormRPCService;

    private static final Logger log = LoggerFactory.getLogger(PermissionController.class);

    //添加权限
    @ApiOperation(value = "添加权限", notes = "添加权限")
    @PostMapping("/addRight")
    public WeaResult add(@RequestBody List<Permission> permissions) {
        final SimpleEmployee user = UserContext.getCurrentUser();
        // Each incoming permission is forced to third-party flag 1 and opened 1 before saving, so
        // everything added through this endpoint starts out opened. An empty list is passed on to
        // the service unchanged.
        for (Permission permission : permissions) {
            permission.setThirdPartyFlag(1);
            permission.setOpened(1);
        }
        WeaResult weaResult = WeaResult.success(permissionService.addPermission(user, permissions));
        return weaResult;
    }


    //修改权限
    @ApiOperation(value = "修改权限", notes = "修改权限")
    @PostMapping("/updateRight")
    @ResponseBody
    public WeaResult update(@RequestBody Permission permission) {
        final SimpleEmployee employee = UserContext.getCurrentUser();
        // The response carries the permission returned by the service, not the request body.
        Permission permission1 = permissionService.updatePermissionById(employee, permission);
        // The opened state is saved before isOpenedChange is asked, and both calls use the same id
        // and config type FormPermission.
        thirdPartyAppConfigService.saveOrUpdate(permission.getId(), permission.getOpened(), ThirdPartyAppConfigType.FormPermission, employee);
        //检验是否开关触发权限重构
        boolean openedChange = thirdPartyAppConfigService.isOpenedChange(permission.getId(), employee, ThirdPartyAppConfigType.FormPermission,permission);
        if (openedChange) {
            // Runs only when the opened switch changed, so ordinary edits do not trigger a
            // permission rebuild.
            resetRight(permission, employee);
        }
        return WeaResult.success(permission1);
    }

    //删除权限
    @ApiOperation(value = "删除权限", notes = "删除权限")
    @PostMapping("/deleteRight")
    @ResponseBody
    public WeaResult delete(@RequestBody JSONObject json) {
        final SimpleEmployee user = UserContext.getCurrentUser();
        String rightIds = json.getString("rightIds");
        // rightIds must be present and comma separated. For example, "12,34" becomes ["12","34"].
        // Parts are not trimmed, so "12, 34" yields " 34".
        List<String> ids = Arrays.asList(rightIds.split(","));
        permissionService.deletePermissionByIds(user, ids);
        // Success is reported with the constant "1" after the delete call returns.
        return WeaResult.success("1");
    }

    //查询权限列表
    @ApiOperation(value = "获取应用权限列表", notes = "获取应用权限列表")
    @GetMapping("/getRightList")
    public WeaResult query(@RequestParam Long belongId,
                           @RequestParam String type,
                           @RequestParam Long objId,
                           @RequestParam(required = false) Long workflowId) {
        final SimpleEmployee user = UserContext.getCurrentUser();
        Map<String, Object> data = new HashMap<>();
        // TPSearchDto.thirdPartyConfig selects the third-party configuration view of the
        // permission list.
        Map<String, Object> permissions = permissionService.getPermissionByBelongId(user, belongId, type, objId, workflowId, TPSearchDto.thirdPartyConfig);
        data.put("rightList", permissions);
        // The workflow id-to-name map is added only when no workflowId was given, so the client
        // can offer a choice of workflow.
        if (Util.isEmpty(workflowId)) {
            data.put("workflowList", flowForFormRPCService.getWorkflowIdToNameMap(objId,user));
        }
        return WeaResult.success(data);
    }

    //重构日志列表
    @ApiOperation(value = "获取重构日志列表", notes = "获取重构日志列表")
    @PostMapping("/getResetLogList")
    public WeaResult query(@RequestBody JSONObject json) {
        final SimpleEmployee user = UserContext.getCurrentUser();
        Map<String, Object> resetLogList = permissionService.getResetLogByBelongId(user, json, TPSearchDto.thirdPartyConfig);
        return WeaResult.success(resetLogList);
    }

    //获取权限基本信息
    @ApiOperation(value = "获取字段,布局,组织维度等信息", notes = "获取字段,布局,组织维度等信息")
    @GetMapping("/getRightBase")
    public WeaResult getRightBase(@RequestParam Long belongId) {
        final SimpleEmployee user = UserContext.getCurrentUser();
        Map<String, Object> data = new HashMap<>();
        Map<String, Object> orgFields = permissionService.getOrgFields(user, belongId);
        Map<String, Object> layoutInfo = permissionService.getLayoutInfo(user, belongId);
        List<Object> orgVirtual = permissionService.getOrgVirtual(user, belongId);
        // The value defaults to false and stays false if the RPC throws RpcException or returns a
        // null map. If the map lacks the key, the value becomes null and is returned that way.
        Boolean relateApproval = false;
        try {
            log.info("getRightBase==gotocheckAllRelateApproval==belongId:" + belongId + "<<<TenantKey" + user.getTenantKey());
            // The RPC user comes from EmployeeUtil rather than the UserContext user used for the
            // other three lookups.
            Map<String, Boolean> validApprovalMap = ebuilderFlowForFormService.checkAllRelateApproval(employeeUtil.getCurrentUser(), belongId);
            if (Objects.nonNull(validApprovalMap)) {
                relateApproval = validApprovalMap.get("relateApproval");
            } else {
                log.info("getRightBase==belongId:" + belongId + "<<<validApprovalMap isEmpty");
            }
        } catch (RpcException e) {
            log.error("getRightBase==belongId:" + belongId + "<<<" + ExceptionUtils.getStackTrace(e), e);
        }
        data.put("orgFields", orgFields);
        data.put("layoutInfo", layoutInfo);
        data.put("orgVirtualInfo", orgVirtual);
        data.put("relateApproval", relateApproval);
        return WeaResult.success(data);
    }


    //权限重构
    @ApiOperation(value = "权限重构", notes = "权限重构")
    @PostMapping("/resetRight")
    @ResponseBody
    public WeaResult resetRight(@RequestBody JSONObject json) {
        final SimpleEmployee user = UserContext.getCurrentUser();
        // Missing or non-numeric objId and permissionConfigId fall back to 0 through
        // Util.getLongValue. rebulidFlag is passed through unchanged.
        Long objId = Util.getLongValue(json.getString("objId"), 0L);
        String type = json.getString("type");
        Long permissionConfigId = Util.getLongValue(json.getString("permissionConfigId"), 0L);
        String rebulidFlag = json.getString("rebulidFlag");
        // The fifth argument is true here. The single-config rebuild in resetRight(Permission,
        // SimpleEmployee) passes false.
        Map<String, Object> result = permissionService.resetRight(objId, permissionConfigId, type, rebulidFlag, true, user);
        return WeaResult.success(result);
    }

    /**
     * 获取矩阵条件字段列表
     *
     * @param matrixId
     * @return
     */
    @ApiOperation(value = "获取矩阵条件字段列表", notes = "获取矩阵条件字段列表")
    @GetMapping("/getMatrixConditionConfigList")
    public WeaResult<?> getMatrixConditionConfigList(@RequestParam Long matrixId, @RequestParam String name) {
        SimpleEmployee user = UserContext.getCurrentUser();
        HrmMatrixConditionConfigListParam param = new HrmMatrixConditionConfigListParam();
        param.setName(name);
        List<HrmMatrixConditionConfigDto> conditionConfigList = hrmMatrixRemoteService.getMatrixConditionConfigList(user.getTenantKey(), matrixId, param);
        // Only these six condition types are returned. A config of any other type, such as a date
        // field, is dropped after the remote call.
        List<String> types = Arrays.asList("resource", "department", "subcompany", "position", "customer", "project");
        conditionConfigList = conditionConfigList.stream().filter(config -> types.contains(config.getType())).collect(Collectors.toList());
        return WeaResult.success(conditionConfigList);
    }


    /**
     * 获取矩阵值字段列表
     *
     * @param matrixId
     * @return
     */
    @ApiOperation(value = "获取矩阵值字段列表", notes = "获取矩阵值字段列表")
    @GetMapping("/getMatrixValueConfigList")
    public WeaResult<?> getMatrixValueConfigList(@RequestParam Long matrixId, @RequestParam String name) {
        SimpleEmployee user = UserContext.getCurrentUser();
        HrmMatrixValueConfigListParam param = new HrmMatrixValueConfigListParam();
        param.setName(name);
        // Unlike the condition list, the value list request also passes the caller's employee id.
        List<HrmMatrixValueConfigDto> valueConfigList = hrmMatrixRemoteService.getMatrixValueConfigList(user.getTenantKey(), user.getEmployeeId(), matrixId, param);
        return WeaResult.success(valueConfigList);
    }

    // Does nothing unless needResetPermission is true. If opened is exactly 0, the specific
    // permission rows for this config id are deleted. If opened is null or any other value, they
    // are resynchronized with type "single". Either way, the rebuild status for this config is
    // then updated. For example, opened=0 deletes the rows, while opened=null fails the isNotEmpty
    // check and rebuilds them.
    public void resetRight(Permission permission, SimpleEmployee user) {
        if (needResetPermission(permission)) {
            if (Util.isNotEmpty(permission.getOpened()) && permission.getOpened() == 0) {
                permissSpecificService.deletePermissionByConfigId(permission.getBelongId(), permission.getId(), user.getTenantKey());
            } else {
                //同步单条专用权限
                Long objId = permission.getBelongId();
                // The belong id is passed both as the object id and as the string rebuild flag.
                // For example, belongId 1001 is passed as 1001 and "1001".
                permissionService.resetRight(objId, permission.getId(), "single", String.valueOf(objId), false, user);
            }
            permissionService.updateRebuildStatus("single", permission.getId(), user.getTenantKey());
        }
    }

    //是否需要重构权限
    public boolean needResetPermission(Permission permission) {
        boolean belongUniversalType = permissionService.isBelongUniversalType(permission);
        List<CodeType> codeTypes = Arrays.asList(CodeType.obj_data_admin, CodeType.obj, CodeType.obj_data, CodeType.obj_data_creator);
        boolean contains = codeTypes.contains(permission.getCodeType());
        boolean notCreator = !Util.equals(permission.getRightType(), "0");
        boolean judge1 = belongUniversalType && contains;
        boolean judge2 = Util.isNotEmpty(permission.getConditionSql()) || Util.isNotEmpty(permission.getConditionData());
        return notCreator && (judge1 || judge2);
    }

    @PostMapping("/updateAndSyncPermission")
    @ResponseBody
    public WeaResult updateRightV2(@RequestBody PermissionAndSyncList permissionAndSyncList) {
        final SimpleEmployee employee = UserContext.getCurrentUser();

        boolean sourceChanged = permissionAndSyncList.isSourceChanged();

        Permission permission = permissionAndSyncList.getPermission();

        PermissionAndSyncList result = permissionService.updateAndSyncPermission(permissionAndSyncList, employee);

        if (sourceChanged) {
            thirdPartyAppConfigService.saveOrUpdate(permission.getId(), permission.getOpened(), ThirdPartyAppConfigType.FormPermission, employee);
            //检验是否开关触发权限重构
            boolean openedChange = thirdPartyAppConfigService.isOpenedChange(permission.getId(), employee, ThirdPartyAppConfigType.FormPermission,permission);
            if (openedChange) {
                resetRight(permission, employee);
            }
        }

        return WeaResult.success(result);
    }

    @GetMapping("/getPermissionAndSyncList")
    public WeaResult getPermissionAndSyncList(Long id) {
        final SimpleEmployee employee = UserContext.getCurrentUser();
        return WeaResult.success(permissionService.getPermissionAndSyncList(id, employee));
    }

    @GetMapping("/getOrgFieldsForSync")
    public WeaResult getOrgFieldsForSync(@RequestParam(required = true) Long objId) {
        final SimpleEmployee employee = UserContext.getCurrentUser();
        return WeaResult.success(permissionService.getOrgFieldForSync(objId, employee));
    }

}
