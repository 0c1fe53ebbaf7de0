package com.zalmevel.ebuilder.form.base.controller.bs.permission;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.hrm.dto.matrix.HrmMatrixConditionConfigDto;
import com.zalmevel.common.hrm.dto.matrix.HrmMatrixValueConfigDto;
import com.zalmevel.common.hrm.dto.matrix.param.HrmMatrixConditionConfigListParam;
import com.zalmevel.common.hrm.dto.matrix.param.HrmMatrixValueConfigListParam;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.threadPool.ThreadPoolUtil;
import com.zalmevel.common.threadPool.constant.RunModeConstant;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.contants.PermissionScope;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.permission.ResetLogDao;
import com.zalmevel.ebuilder.form.base.dto.permission.MatrixConditionFieldDto;
import com.zalmevel.ebuilder.form.base.nList.util.NListUtil;
import com.zalmevel.ebuilder.form.base.request.permission.PermissionAndSyncList;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.base.service.impExp.ImpExpService;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionMergeService;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionServiceImpl;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.service.permission.config.RightSqlTempService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.thread.permission.PhysicalTableResetAllPermissionThread;
import com.zalmevel.ebuilder.form.base.thread.permission.ResetAllPermissionThread;
import com.zalmevel.ebuilder.form.base.utils.EmployeeUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionCommonUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.govern.ComsDubboService;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.rpc.HrmMatrixRemoteRPCService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyAppConfigService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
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
 * @Description: 模块名 EB表单设计rest接口层。
 **/
@WeaPermission(publicPermission = true)
@RestController("/PermissionConfigController")
@RequestMapping("/api/bs/ebuilder/form/permission")
@Api(value = "权限后台接口", tags = "权限后台接口", description = "编写者:张三")
public class PermissionController {

    @Autowired
    private FieldService fieldService;

    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;

    @Qualifier(value = "permissSpecificService") // 指定需要注入的实现类
    @Autowired
    private PermissSpecificService permissSpecificService;

    @Autowired
    private ThirdPartyAppConfigService thirdPartyAppConfigService;

    @Autowired
    private BaseCache baseCache;

    @Autowired
    private  EbuilderFlowForFormRPCService  ebuilderFlowForFormService;

    @Autowired
    private HrmMatrixRemoteRPCService hrmMatrixRemoteService;

    @Autowired
    private EmployeeUtil employeeUtil;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private ObjDao objDao;

    @RpcReference(group = "govern") // 指定服务引用需要使用的group
    private ComsDubboService comsDubboService;

    @Autowired
    private RightUtil rightUtil;

    @Autowired
    private PermissionCommonUtil permissionCommonUtil;

    @Autowired
    private EbuilderFlowForFormRPCService flowForFormRPCService;

    @Autowired
    private ImpExpService impExpService;

    @Autowired
    private PermissionMergeService permissionMergeService;
    @Autowired
    private EbCache ebCache;

    @Autowired
    private RightSqlTempService rightSqlTempService;

    @Autowired
    private NListUtil nListUtil;

    private final static Logger log = LoggerFactory.getLogger(PermissionController.class);

    @Autowired
    private ResetLogDao resetLogDao;

    /**
     * 请求说明：添加权限配置<br>
     * <p>
     * request参数说明:<br>
     * Permission 对象参数说明：<br>
     *      name: 应用名称<br>
     *      objId: EB表单id<br>
     *      status: 权限配置状态<br>
     *      priority:优先级<br>
     *      globalFlowCondition: 全局流程条件<br>
     *      globalTableCondition: 全局表单条件<br>
     *      configs: 权限配置 Permissionconfig对象集合<br>
     *           name: 行名称<br>
     *           linkOperator: 行关系 0:与关系，1：或关系<br>
     *           rowOrder: 排序字段<br>
     *           type：权限类型<br>
     *           targetInfo: 目标对象<br>
     *                targetTypeId: 目标对象id<br>
     *                targetTypeIdType: 目标对象类型(0：为人员 1：岗位 2：部门 3：分部 4：所属上司0：主要岗位1：第一岗位2：第二岗位3：第三岗位4：直接下属5：间接下属 5：所属上司 6：矩阵值 7：电子表单人员、部门、岗位、分部、电子表单、角色 8: 本人 9：自定义角色 10:集团管控维度)<br>
     *                targetIdType：目标对象类型<br>
     *                targetName:目标对象显示名称<br>
     *                investigateType：调查类型<br>
     *                targetFlag:显示类型 0：任意人 1 除外人<br>
     *           rowCondition: 行条件<br>
     *           triggers: 规则， 为{}<br>
     *                trueCondition：表单条件<br>
     *                trueOperator：与/或<br>
     *                conditionMode: 0:全部满足，1 任一满足<br>
     *                effective： 生效字段<br>
     *                effectiveValue: 生效字段值<br>
     *                effectiveType: 生效字段名称<br>
     *                trueTrigger: 满足规则<br>
     *                trueTriggerOperator: 生效类型<br>
     *                trueTriggerValue： 生效字段值<br>
     *                triggers: 目前没用<br>
     *                activate: 目前没用<br>
     *                activateValue: 目前没用<br>
     *                ountryActivate: 目前没用<br>
     *           operationSwich: 操作开关<br>
     *                createModel: 新建<br>
     *                edit: 编辑<br>
     *                look: 查看<br>
     *                delete: 删除<br>
     *                exportExcel: 导出Excel<br>
     *                sendEmail: 发送邮件<br>
     *                mutualTarget:共享目标对象<br>
     *                sort: 修改行排序权限<br>
     *
     * response返回参数说明:<br>
     *      status: 成功或失败标识 true false<br>
     *      data: 添加之后的配置id<br>
     *      msg： exception或其他信息<br>
     *
     * 关联功能：无<br>
     * @param permissions
     * @param request
     * @return
     */
    @ApiOperation(value = "添加权限", notes = "添加权限")
    @PostMapping(value = "/addRight")
    public WeaResult add(@RequestBody List<Permission> permissions , HttpServletRequest request) {

        Long objId = Util.getLongValue(Util.null2String(request.getParameter("objId")));

        SimpleEmployee user = UserContext.getCurrentUser();
        for (Permission permission : permissions) {
            permission.setThirdPartyFlag(0);
        }

        // 清空File去的配置缓存
        nListUtil.flushGeneralConfigCacheForObj(objId,user);
        return WeaResult.success(permissionService.addPermission(user, permissions));
    }

    /**
     * 请求说明：编辑权限配置<br>
     * <p>
     * request参数说明:<br>
     * Permission 对象参数说明：<br>
     *      name: 应用名称<br>
     *      objId: EB表单id<br>
     *      status: 权限配置状态<br>
     *      priority:优先级<br>
     *      globalFlowCondition: 全局流程条件<br>
     *      globalTableCondition: 全局表单条件<br>
     *      configs: 行权限 Permissionconfig对象集合<br>
     *           name: 行名称<br>
     *           linkOperator: 行关系 0:与关系，1：或关系<br>
     *           rowOrder: 排序字段<br>
     *           type：权限类型<br>
     *           targetInfo: 目标对象<br>
     *                targetTypeId: 目标对象id<br>
     *                targetTypeIdType: 目标对象类型(0：为人员 1：岗位 2：部门 3：分部 4：所属上司0：主要岗位1：第一岗位2：第二岗位3：第三岗位4：直接下属5：间接下属 5：所属上司 6：矩阵值 7：电子表单人员、部门、岗位、分部、电子表单、角色 8: 本人 9：自定义角色 10:集团管控维度)<br>
     *                targetIdType：目标对象类型<br>
     *                targetName:目标对象显示名称<br>
     *                investigateType：调查类型<br>
     *                targetFlag:显示类型 0：任意人 1 除外人<br>
     *           rowCondition: 行条件<br>
     *           triggers: 规则， 为{}<br>
     *                trueCondition：表单条件<br>
     *                trueOperator：与/或<br>
     *                conditionMode: 0:全部满足，1 任一满足<br>
     *                effective： 生效字段<br>
     *                effectiveValue: 生效字段值<br>
     *                effectiveType: 生效字段名称<br>
     *                trueTrigger: 满足规则<br>
     *                trueTriggerOperator: 生效类型<br>
     *                trueTriggerValue： 生效字段值<br>
     *                triggers: 目前没用<br>
     *                activate: 目前没用<br>
     *                activateValue: 目前没用<br>
     *                ountryActivate: 目前没用<br>
     *           operationSwich: 操作开关<br>
     *                createModel: 新建<br>
     *                edit: 编辑<br>
     *                look: 查看<br>
     *                delete: 删除<br>
     *                exportExcel: 导出Excel<br>
     *                sendEmail: 发送邮件<br>
     *                mutualTarget:共享目标对象<br>
     *                sort: 修改行排序权限<br>
     *
     * response返回参数说明:<br>
     *      status: 成功或失败标识 true false<br>
     *      data: 修改之后的权限配置<br>
     *      msg： exception或其他信息<br>
     *
     * 关联功能：无<br>
     * @param permission
     * @return
     */
    @ApiOperation(value = "修改权限", notes = "修改权限")
    @PostMapping(value = "/updateRight")
    @ResponseBody
    public WeaResult update(@RequestBody Permission permission) {

        SimpleEmployee employee = UserContext.getCurrentUser();
        Permission permissionNew = permissionService.updatePermissionById(employee, permission);
        return WeaResult.success(permissionNew);
    }

    /**
     * 请求说明：删除权限配置<br>
     * <p>
     * request参数说明:<br>
     * JSONObject 对象参数说明：<br>
     *      rightIds: 权限id 多个用,隔开<br>
     *
     * response返回参数说明:<br>
     *      status: 成功或失败标识 true false<br>
     *      data: 固定为"1"<br>
     *      msg： exception或其他信息<br>
     * 关联功能：无<br>
     * @param json
     * @return
     */
    @ApiOperation(value = "删除权限", notes = "删除权限")
    @PostMapping(value = "/deleteRight")
    @ResponseBody
    public WeaResult delete(@RequestBody JSONObject json , HttpServletRequest request) {

        Long objId = Util.getLongValue(Util.null2String(request.getParameter("objId")));
        SimpleEmployee user = UserContext.getCurrentUser();
        String rightIds = json.getString("rightIds");
        List<String> ids = Arrays.asList(rightIds.split(","));
        permissionService.deletePermissionByIds(user, ids);
        // 清空File去的配置缓存
        nListUtil.flushGeneralConfigCacheForObj(objId,user);
        return WeaResult.success("1");
    }

    /**
     * 请求说明：获取权限配置列表<br>
     * <p>
     * request参数说明:<br>
     *      objId: EB表单id<br>
     *      belongId: 权限归属id 当type 为tree 传0 型态为tree,workflow,pc,mobile<br>
     *      type: 型态只能为tree,workflow,pc,mobile<br>
     *      workflowId: 流程id,当type 为workflow 必传<br>
     *
     * response返回参数说明:<br>
     *      status: 成功或失败标识 true false<br>
     *      data: Permission&String,Object 对象<br>
     *           rightList:Permission 对象集合<br>
     *                name: 应用名称<br>
     *                objId: EB表单id<br>
     *                status: 权限配置状态<br>
     *                priority:优先级<br>
     *                globalFlowCondition: 全局流程条件<br>
     *                globalTableCondition: 全局表单条件<br>
     *                configs: 权限配置 Permissionconfig对象集合<br>
     *                     name: 行名称<br>
     *                     linkOperator: 行关系 0:与关系，1：或关系<br>
     *                     rowOrder: 排序字段<br>
     *                     type：权限类型<br>
     *                     targetInfo: 目标对象<br>
     *                          targetTypeId: 目标对象id<br>
     *                          targetTypeIdType: 目标对象类型(0：为人员 1：岗位 2：部门 3：分部 4：所属上司0：主要岗位1：第一岗位2：第二岗位3：第三岗位4：直接下属5：间接下属 5：所属上司 6：矩阵值 7：电子表单人员、部门、岗位、分部、电子表单、角色 8: 本人 9：自定义角色 10:集团管控维度)<br>
     *                          targetIdType：目标对象类型<br>
     *                          targetName:目标对象显示名称<br>
     *                          investigateType：调查类型<br>
     *                          targetFlag:显示类型 0：任意人 1 除外人<br>
     *                     rowCondition: 行条件<br>
     *                     triggers: 规则， 为{}<br>
     *                          trueCondition：表单条件<br>
     *                          trueOperator：与/或<br>
     *                          conditionMode: 0:全部满足，1 任一满足<br>
     *                          effective： 生效字段<br>
     *                          effectiveValue: 生效字段值<br>
     *                          effectiveType: 生效字段名称<br>
     *                          trueTrigger: 满足规则<br>
     *                          trueTriggerOperator: 生效类型<br>
     *                          trueTriggerValue： 生效字段值<br>
     *                          triggers: 目前没用<br>
     *                          activate: 目前没用<br>
     *                          activateValue: 目前没用<br>
     *                          ountryActivate: 目前没用<br>
     *                     operationSwich: 操作开关<br>
     *                          createModel: 新建<br>
     *                          edit: 编辑<br>
     *                          look: 查看<br>
     *                          delete: 删除<br>
     *                          exportExcel: 导出Excel<br>
     *                          sendEmail: 发送邮件<br>
     *                          mutualTarget:共享目标对象<br>
     *                          sort: 修改行排序权限<br>
     *           workflowList: 流程关系（未传workflowId时返回）<br>
     *                key: 流程id
     *                value: 流程名称
     *
     *      msg： exception或其他信息<br>
     * 关联功能：无<br>
     * @param belongId
     * @param type
     * @param objId
     * @param workflowId
     * @return
     */
    @ApiOperation(value = "获取应用权限列表", notes = "获取应用权限列表")
    @GetMapping(value = "/getRightList")
    public WeaResult query(@RequestParam Long belongId, @RequestParam String type, @RequestParam Long objId, @RequestParam(required = false) Long workflowId) {
        SimpleEmployee user = UserContext.getCurrentUser();

        Map<String, Object> data = new HashMap<>();

        Map<String, Object> permissions = permissionService.getPermissionByBelongId(user, belongId, type, objId, workflowId, TPSearchDto.systemConfig);
        data.put("rightList", permissions);
        if (Util.isEmpty(workflowId)) {
            data.put("workflowList", flowForFormRPCService.getWorkflowIdToNameMap(objId, user));
        }
        return WeaResult.success(data);
    }

    /**
     * 请求说明：获取重构日志列表<br>
     * <p>
     * request参数说明:<br>
     * JSONObject 对象参数说明：<br>
     *      objId:ebId<br>
     *      createrId: 创建人id<br>
     *      createTimeBegin：创建开始时间<br>
     *      createTimeEnd: 创建结束时间<br>
     *      pageIndex: 第几页<br>
     *      pageSize: 页大小<br>
     *
     * response返回参数说明:<br>
     *      status: 成功或失败标识 true false<br>
     *      data: Map<String,Object> 对象 <br>
     *           total：总条数 <br>
     *           logList: List<Map<String,Object> 对象 <br>
     *                      id:重构日志id<br>
     *                      objId:ebId<br>
     *                      isFlow:是否流程<br>
     *                      startTime:重构开始时间<br>
     *                      endTime:重构结束时间<br>
     *                      total:待重构总数<br>
     *                      resetNum:已重结构数<br>
     *                      status:重构状态<br>
     *           msg： exception或其他信息<br>
     *
     * 关联功能：无<br>
     * @param json
     * @return
     */
    @ApiOperation(value = "获取重构日志列表", notes = "获取重构日志列表")
    @PostMapping (value = "/getResetLogList")
    public WeaResult query(@RequestBody JSONObject json) {
        SimpleEmployee  user = UserContext.getCurrentUser();

        Map<String, Object> resetLogList = permissionService.getResetLogByBelongId(user, json, TPSearchDto.systemConfig);
        return WeaResult.success(resetLogList);
    }

    /**
     * 请求说明：获取行权限字段列表，页面布局，组织维度等<br>
     * <p>
     * request参数说明:<br>
     *      belongId:ebId<br>
     *
     * response返回参数说明:<br>
     *      status: 成功或失败标识 true false<br>
     *      data: Map<String,Object> <br>
     *           orgFields：<br>
     *                手动建模:List<Field> ,流程建模: List<WorkflowField> field属性<br>
     *                    attributeCountry[]：""<br>
     *                    attributeCountryId[]: null<br>
     *                    attributeCountryName[]: null<br>
     *                    attributeObjField[]: null<br>
     *                    attributeProvince[]: null<br>
     *                    attributeProvinceId[]: null<br>
     *                    attributeProvinceName[]: null<br>
     *                    attributeRegion[]: null<br>
     *                    creator: ""<br>
     *                    creatorId: 1<br>
     *                    id: 6611988694603264U<br>
     *                    displayName: ""<br>
     *                    domainKey: ""<br>
     *                    fieldName: "user_18C23C69630-readonly"<br>
     *                    fieldDbType: ""<br>
     *                    fieldType: "ModelingBaseField"<br>
     *                    formId: 0<br>
     *                    fieldLabel: "ledger_id"<br>
     *                    fieldAttribute: ""<br>
     *                    fieldOptetions: null<br>
     *                    fieldWidth : null <br>
     *                    order : 0<br>
     *                    status : "readonly"<br>
     *                    required: ""<br>
     *           layoutInfo：Layout 对象属性<br>
     *                    id: 2130709L<br>
     *                    formId 表单id<br>
     *                    formFields：List<FormField> formField属性<br>
     *                         creator: ""<br>
     *                         creatorId: 55419731355648<br>
     *                         id： 6611497763205120<br>
     *                         displayName：主流程编号<br>
     *                         domainKey： " "<br>
     *                         fieldRest： " "<br>
     *                         fieldName：appnum<br>
     *                         fieldDbType: ""<br>
     *                         formId: 2109580<br>
     *                         fieldLabel: "appnum"<br>
     *                         appId: 2109617<br>
     *                         fieldWidth: ""<br>
     *                         order: 0<br>
     *                         parent：1699<br>
     *                         sort：4912<br>
     *                         sortType： 0<br>
     *                         status：""<br>
     *                         required：""<br>
     *                         parentId：487105615081984<br>
     *                         control：<br>
     *                              controlValue： ""<br>
     *                              fieldId： 6611497763205120<br>
     *                              sysConfig： 0<br>
     *                              formId： 2109580<br>
     *                              control：""<br>
     *                              modifierId： 55419731355648<br>
     *                              field人员字段： ""<br>
     *                              valueType： ""<br>
     *                              createTime： 1611894691<br>
     *                              modifier： ""<br>
     *                              modifyTime： 0<br>
     *                              id： 6611988694603264<br>
     *                              createorId： 55419731355648<br>
     *                              controlField:  ""<br>
     *                              domainKey:  ""<br>
     *                    layout：<br>
     *                         data：List<Js>扩展属性<br>
     *                         width：java.lang.Integer<br>
     *           orgVirtualInfo： <br>
     *                           microsoft Ldap属性<br>
     *                           名称，德，法，俄，计算机，联系人，组： 名称-id<br>
     *           msg： exception或其他信息<br>
     *
     * 关联功能：无<br>
     * @param belongId
     * @return
     */
    @ApiOperation(value = "获取字段,布局,组织维度等信息", notes = "获取字段,布局,组织维度等信息")
    @GetMapping(value = "/getRightBase")
    public WeaResult getRightBase(@RequestParam Long belongId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        Map<String, Object> data = new HashMap<>();
        // 获取orgFields信息
        Map<String, Object> orgFields = permissionService.getOrgFields(user, belongId, TPSearchDto.systemConfig);
        // 获取页面布局及扩展信息
        Map<String, Object> layoutInfo = permissionService.getLayoutInfo(user, belongId);
        // 获取microsoft 电子表单，Ldap属性
        List<Object> orgVirtual = permissionService.getOrgVirtual(user, belongId);

        //获取集团管控相关字段
        Map<String, Object> param = new HashMap<>();
        param.put("user", user);
        param.put("objId", belongId);
        Long appId = objDao.getappIdById(user.getTenantKey(), belongId);
        param.put("appId", appId);
        try {
            Map<String, Object> result = comsDubboService.getGovernPermissionSetting(param);
            if(result != null ){
                List<Map<String, String>> governDimensions = (List<Map<String, String>>)result.get("dataList");
                data.put("governDimensions", governDimensions);
            }
        } catch (Exception e) {
            log.error("getRightBase==belongId:" + belongId + "<<<" + ExceptionUtils.getStackTrace(e), e);
        }
        Boolean relateApproval = false;
        try {
            log.info("getRightBase==gotocheckAllRelateApproval==belongId:" + belongId + "<<<TenantKey" + user.getTenantKey());
            Map<String, Boolean> validApprovalMap = rightUtil.checkAllRelateApproval(employeeUtil.getCurrentUser(), belongId);
            if (Objects.nonNull(validApprovalMap)) {
                // 是否关联审批流程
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
        // 获取卡片权限下的明细权限
        data.put("associatedButtons", permissionService.getCardButtons(belongId, user));
        // 获取附件是否展示
        data.put("showExportAttachment", impExpService.checkExportAttachment(belongId));
        data.put("sqlRightOpen", rightSqlTempService.checkSqlRightOpen(appId));

        return WeaResult.success(data);
    }

    /**
     * 请求说明：重构权限配置<br>
     * <p>
     * request参数说明:<br>
     *      objId: EB表单id<br>
     *      type: 重构类型（single：增量重构；all:全量重构）<br>
     *      permissionConfigId: 权限配置id（重构日志id）<br>
     *      rebulidFlag: 重构标志（前端重构日志标志/前端默认重构时传递常量：defaultRebulidFlag）<br>
     *
     * response返回参数说明:<br>
     *      status: 成功或失败标识 true false<br>
     *      data: Map<String,Object> 对象 <br>
     *           objId: EB表单id<br>
     *           permissionConfigId: 权限配置id（重构日志id）<br>
     *           rebulidFlag: 重构标志（前端重构日志标志/前端默认重构时传递常量：defaultRebulidFlag）<br>
     *
     *      msg： exception或其他信息<br>
     *
     * 关联功能：无<br>
     * @param json
     * @return
     */
    @ApiOperation(value = "权限重构", notes = "权限重构")
    @PostMapping(value = "/resetRight")
    @ResponseBody
    public WeaResult resetRight(@RequestBody JSONObject json) {
        SimpleEmployee user = UserContext.getCurrentUser();
        Long objId = Util.getLongValue(json.getString("objId"),0L);

        // 清空File去的配置缓存
        nListUtil.flushGeneralConfigCacheForObj(objId, user);

        baseCache.del("EBUILDER_FORM","FILED_CONFIG",objId + "_" +user.getId());

        String type = json.getString("type");
        Long permissionConfigId = Util.getLongValue(json.getString("permissionConfigId"),0L);
        String rebulidFlag = json.getString("rebulidFlag");
        String resetKey = Util.getUUID();
        String tenantCacheKey = user.getTenantKey().toLowerCase() + "_reset";
        boolean allowReset = permissionService.allowResetV1(permissionConfigId, objId, "single".equals(type), user);

        if(!allowReset){
            Map<String,String> msg = new HashMap<>();
            msg.put("msg", SystemEnv.getHtmlLabelName(56148L, "权限")+SystemEnv.getHtmlLabelName(292822L, "正在重构")+"！"+SystemEnv.getHtmlLabelName(190392L, "请稍后再试")+"！");
            return WeaResult.success(msg);
        }


        //判断是否是物理表
        boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        if("single".equals(type)){

            if(isPhysical){
                Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
                PhysicalTableResetAllPermissionThread resetAllPermissionThread = new PhysicalTableResetAllPermissionThread();
                resetAllPermissionThread.setObjId(objId);
                resetAllPermissionThread.setUser(user);
                resetAllPermissionThread.setRebulidFlag(rebulidFlag);
                resetAllPermissionThread.setResetKey(resetKey);
                resetAllPermissionThread.setBaseCache(baseCache);
                resetAllPermissionThread.setTableName(obj.getTableName());
                resetAllPermissionThread.setPhysicalTableFieldsDbNameMap(physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(obj.getFormId()), user));
                resetAllPermissionThread.resetPermission(true, permissionConfigId);
            }else {
                ResetAllPermissionThread resetAllPermissionThread = new ResetAllPermissionThread();
                resetAllPermissionThread.setObjId(objId);
                resetAllPermissionThread.setUser(user);
                resetAllPermissionThread.setRebulidFlag(rebulidFlag);
                resetAllPermissionThread.setResetKey(resetKey);
                resetAllPermissionThread.setBaseCache(baseCache);
                resetAllPermissionThread.resetPermission(true, permissionConfigId);
            }

        }else if("all".equals(type)){
            ResetAllPermissionThread resetAllPermissionThread = new ResetAllPermissionThread();
            resetAllPermissionThread.setObjId(objId);
            resetAllPermissionThread.setUser(user);
            resetAllPermissionThread.setRebulidFlag(rebulidFlag);
            resetAllPermissionThread.setResetKey(resetKey);
            resetAllPermissionThread.setBaseCache(baseCache);
            resetAllPermissionThread.resetPermission(false, permissionConfigId);
        }

        permissionService.updateRebuildStatus(type,permissionConfigId,user.getTenantKey());
        Map<String,Object> result = new HashMap();
        result.put("objId",objId);
        result.put("permissionConfigId",permissionConfigId);
        result.put("rebulidFlag",rebulidFlag);
        return WeaResult.success(result);
    }

    /**
     * 请求说明：获取矩阵条件字段列表<br>
     * <p>
     * request参数说明:<br>
     *      matrixId: 矩阵ID<br>
     *      name: 需搜索字段<br>
     *
     * response返回参数说明:<br>
     *      status: 成功或失败标识 true false<br>
     *      data: MatrixConditionFieldDto 对象 <br>
     *           matrixId：矩阵ID <br>
     *           fieldId：字段id <br>
     *           fieldName：字段名称 <br>
     *           fieldLabel：
     *           fieldDbType：
     *           fieldType：
     *           fieldsource：
     *           org：
     *           orgindex：
     *           ismutual：
     *           isCustomFilter：
     *           matrixConditionFieldList：List<MatrixConditionField>对象 <br>
     *                      fieldId：
     *                      fieldName：
     *                      fieldShowName：
     *                      matrixType：
     *                      matrixConditionType：
     *           msg： exception或其他信息<br>
     *
     * 关联功能：无<br>
     *@param matrixId
     *@param name
     * @return
     */
    @ApiOperation(value = "获取矩阵条件字段列表", notes = "获取矩阵条件字段列表")
    @GetMapping (value = "/getMatrixConditionConfigList")
    public WeaResult<?> getMatrixConditionConfigList(@RequestParam Long matrixId,@RequestParam String name){
        SimpleEmployee user = UserContext.getCurrentUser();
        HrmMatrixConditionConfigListParam param = new HrmMatrixConditionConfigListParam();
        param.setName(name);
        param.setLoadCustomBrowserDetail(true);// 获取自定义浏览框下的表单id
        List<HrmMatrixConditionConfigDto> conditionConfigList = hrmMatrixRemoteService.getMatrixConditionConfigList(user.getTenantKey(),matrixId, param);;
        List<String> types = Arrays.asList("resource", "department", "subcompany", "position", "customer", "project", "customBrowser");
        conditionConfigList = conditionConfigList.stream().filter(config -> types.contains(config.getType())).collect(Collectors.toList());
        List<MatrixConditionFieldDto> matrixConditionFieldDtoList = permissionCommonUtil.getMatrixConditionFieldList(conditionConfigList,user);
        return  WeaResult.success(matrixConditionFieldDtoList);
    }

    /**
     * 请求说明：获取矩阵值字段列表<br>
     * <p>
     * request参数说明:<br>
     *      matrixId: 矩阵ID<br>
     *      name: 需搜索字段<br>
     *
     * response返回参数说明:<br>
     *      status: 成功或失败标识 true false<br>
     *      data: List<HrmMatrixValueConfigDto> 对象 <br>
     *           matrixId：矩阵ID <br>
     *           id：id <br>
     *           tabText：父操作按钮 <br>
     *           fieldId： <br>
     *           fieldName： <br>
     *           fieldShowName： <br>
     *           fieldDbType： <br>
     *           fieldHtmlType： <br>
     *           fieldDetailType：
     *           children：目前为[]
     *
     *           msg： exception或其他信息<br>
     *
     * 关联功能：无<br>
     *@param matrixId
     *@param name
     * @return
     */
    @ApiOperation(value = "获取矩阵值字段列表", notes = "获取矩阵值字段列表")
    @GetMapping (value = "/getMatrixValueConfigList")
    public WeaResult<?> getMatrixValueConfigList(@RequestParam Long matrixId,@RequestParam String name){
        SimpleEmployee user = UserContext.getCurrentUser();
        HrmMatrixValueConfigListParam param = new HrmMatrixValueConfigListParam();
        param.setName(name);
        List<HrmMatrixValueConfigDto> valueConfigList = hrmMatrixRemoteService.getMatrixValueConfigList(user.getTenantKey(),user.getEmployeeId(),matrixId, param);
        return  WeaResult.success(valueConfigList);
    }

    @GetMapping(value = "/delCache")
    public WeaResult delCahce() {
        SimpleEmployee user = UserContext.getCurrentUser();
        String cacheKey = user.getTenantKey().toLowerCase() + "_reset";
        baseCache.del("EBUILDER_FORM","RESET_RIGHT", cacheKey);
        return WeaResult.success(true);
    }

    @GetMapping(value = "/handleOldRolePermission")
    public WeaResult handleOldRolePermission(@RequestParam(name = "objId") Long objId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(permissionService.handleOldRolePermission(objId, user));
    }

    /**
     * 请求说明：编辑权限配置<br>
     * <p>
     * request参数说明:<br>
     *  PermissionAndSyncList 对象参数说明：<br>
     *      permission: Permission 对象<br>
     *      permissionSyncStrategy: 权限同步策略<br>
     *           sourceModelId：源模块Id<br>
     *           targetModelIds：目标模块ids
     *           checked: true:开启该权限同步到其它模块<br>
     *           lineNames: name值
     *      name: 权限名称
     *
     * Permission 对象参数说明：<br>
     *      name: 应用名称 <br>
     *      objId: EB表单id<br>
     *      status: 权限配置状态<br>
     *      priority:优先级<br>
     *      globalFlowCondition: 全局流程条件(新增开始无此条件，仅在克隆的时候需要)<br>
     *      globalTableCondition: 全局表单条件(新增开始无此条件，仅在克隆的时候需要)<br>
     *
     *      configs: 行权限 Permissionconfig对象集合<br>
     *           name: 行名称<br>
     *           linkOperator: 行关系 0:与关系，1：或关系<br>
     *           rowOrder: 排序字段<br>
     *           type：权限类型<br>
     *           targetInfo: 目标对象<br>
     *                targetTypeId: 目标对象id<br>
     *                targetTypeIdType: 目标对象类型(0：为人员 1：岗位 2：部门 3：分部 4：所属上司0：主要岗位1：第一岗位2：第二岗位3：第三岗位4：直接下属5：间接下属 5：所属上司 6：矩阵值 7：电子表单人员、部门、岗位、分部、电子表单、角色 8: 本人 9：自定义角色 10:集团管控维度)<br>
     *                targetIdType：目标对象类型<br>
     *                targetName:目标对象显示名称<br>
     *                investigateType：调查类型<br>
     *                targetFlag:显示类型 0：任意人 1 除外人<br>
     *           rowCondition: 行条件<br>
     *           triggers: 规则， 为{}<br>
     *                trueCondition：表单条件<br>
     *                trueOperator：与/或<br>
     *                conditionMode: 0:全部满足，1 任一满足<br>
     *                effective： 生效字段<br>
     *                effectiveValue: 生效字段值<br>
     *                effectiveType: 生效字段名称<br>
     *                trueTrigger: 满足规则<br>
     *                trueTriggerOperator: 生效类型<br>
     *                trueTriggerValue： 生效字段值<br>
     *                triggers: 目前没用<br>
     *                activate: 目前没用<br>
     *                activateValue: 目前没用<br>
     *                ountryActivate: 目前没用<br>
     *           operationSwich: 操作开关<br>
     *                createModel: 新建<br>
     *                edit: 编辑<br>
     *                look: 查看<br>
     *                delete: 删除<br>
     *                exportExcel: 导出Excel<br>
     *                sendEmail: 发送邮件<br>
     *                mutualTarget:共享目标对象<br>
     *                sort: 修改行排序权限<br>
     *
     * response返回参数说明:<br>
     *      status: 成功或失败标识 true false<br>
     *      data: 添加之后的配置id<br>
     *      msg： exception或其他信息<br>
     *
     * 关联功能：无<br>
     * @param permissionAndSyncList
     * @param request
     * @return
     */
    @PostMapping(value = "/updateAndSyncPermission")
    @ResponseBody
    public WeaResult updateRightV2(@RequestBody PermissionAndSyncList permissionAndSyncList,HttpServletRequest request) {
        SimpleEmployee employee = UserContext.getCurrentUser();

        Long objId = Util.getLongValue(Util.null2String(request.getParameter("objId")));

        nListUtil.flushGeneralConfigCacheForObj(objId, employee);

        return WeaResult.success(permissionService.updateAndSyncPermission(permissionAndSyncList, employee));
    }

    /**
     * 同步权限对象查询
     * @param id
     * @return
     */
    @GetMapping(value = "/getPermissionAndSyncList")
    public WeaResult getPermissionAndSyncList(Long id) {
        SimpleEmployee employee = UserContext.getCurrentUser();
        return WeaResult.success(permissionService.getPermissionAndSyncList(id, employee));
    }

    /**
     * 同步方案(即多模块)根据Objid查询组织维度字段
     * @param objId
     * @return
     */
    @GetMapping(value = "/getOrgFieldsForSync")
    public WeaResult getOrgFieldsForSync(@RequestParam(required = true) Long objId) {
        SimpleEmployee employee = UserContext.getCurrentUser();
        return WeaResult.success(permissionService.getOrgFieldForSync(objId, employee));
    }

    /**
     * 请求说明：根据工作流id获取流程归档权限设置<br>
     * <p>
     * request参数说明:<br>
     * workflowId:流程id<br>
     * objId:ebId<br>
     *
     * response返回参数说明:<br>
     * status: 成功或失败标识 true false<br>
     * data: Map<String,Object> 对象 <br>
     * archiveRightList：归档权限配置 <br>
     * msg： exception或其他信息<br>
     *
     * 关联功能：无<br>
     *
     *
     * @param workflowId
     * @param objId
     *
     * @return
     */
    @Deprecated
    @ApiOperation(value = "根据工作流id获取流程归档权限设置", notes = "根据工作流id获取流程归档权限设置")
    @GetMapping(value = "/getArchiveRightList")
    public WeaResult getArchiveRightList(@RequestParam Long workflowId , @RequestParam Long objId) {
        SimpleEmployee user = UserContext.getCurrentUser();

        Map<String, Object> data = new HashMap<>();

        Map<String, Object> permissions = permissionService.getPermissionByBelongId(user, objId, "workflowRight", objId, TPSearchDto.systemConfig, PermissionScope.WORKFLOW, workflowId);
        data.put("archiveRightList", permissions);
        return WeaResult.success(data);
    }

    @Deprecated
    @ApiOperation(value = "添加流程归档权限", notes = "添加流程归档权限")
    @PostMapping(value = "/addArchiveRight")
    public WeaResult addArchiveRight(@RequestBody List<Permission> permissions) {
        SimpleEmployee user = UserContext.getCurrentUser();
        for(Permission permission: permissions){
            permission.setThirdPartyFlag(0);
        }
        return WeaResult.success(permissionService.addPermission(user, permissions));
    }

    /**
     * 物理表老权限全部重构：已有进行中的任务时直接返回该任务，否则异步逐条重构并在缓存中记录进度
     */
    @GetMapping(value = "/oldRightAllReset")
    public WeaResult oldRightAllReset(Long objId, String isFlow){
        SimpleEmployee user = UserContext.getCurrentUser();
        Map<String, Object> result = new HashMap<>();
        Object o = ebCache.get("resetIngTask", user.getTenantKey());
        if (Util.isNotEmpty(o)) {
            return WeaResult.success(o);
        }

        boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        if(!isPhysical){
            result.put("total",-1);
            return WeaResult.success(result);
        }
        List<Permission> dataPermissions = Optional.ofNullable(permissionMergeService.getDataPermissions(user.getTenantKey(), objId, Util.equals("1", Util.null2String(isFlow)))).orElse(new ArrayList<>())
                .stream().filter(p->!PermissionServiceImpl.notNeedShowRebuild(p)).collect(Collectors.toList());

        if(CollectionUtils.isEmpty(dataPermissions)){
            result.put("total",0);
            return WeaResult.success(result);
        }
        result.put("total",dataPermissions.size());
        String rateKey = Util.null2String(objId) + "_" + Util.getUUID();
        ebCache.set(rateKey,"total",Util.null2String(dataPermissions.size()));
        Map<String,String> resetIngTask = new HashMap<>();
        resetIngTask.put("objId",Util.null2String(objId));
        resetIngTask.put("rateKey",rateKey);
        ebCache.set("resetIngTask", user.getTenantKey(), JSONUtil.stringify(resetIngTask));
        result.put("rateKey",rateKey);
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        ExecutorService executorService = ThreadPoolUtil.getPool("resetAllPermissionThreadPool", 20, 30, 30, RunModeConstant.LBQUEUE);
        executorService.submit(() -> {
            int finishCount = 0;
            for (Permission dataPermission : dataPermissions) {
                String resetKey = Util.getUUID();
                PhysicalTableResetAllPermissionThread resetAllPermissionThread = new PhysicalTableResetAllPermissionThread();
                resetAllPermissionThread.setObjId(objId);
                resetAllPermissionThread.setUser(user);
                resetAllPermissionThread.setRebulidFlag(Util.null2String(dataPermission.getId()));
                resetAllPermissionThread.setResetKey(resetKey);
                resetAllPermissionThread.setBaseCache(baseCache);
                resetAllPermissionThread.setTableName(obj.getTableName());
                resetAllPermissionThread.setPhysicalTableFieldsDbNameMap(physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(obj.getFormId()), user));
                resetAllPermissionThread.resetPermissionWithOutThread(true, dataPermission.getId());
                finishCount++;
                ebCache.set(rateKey,"finishCount",Util.null2String(finishCount));
            }
            ebCache.del(rateKey);
            ebCache.del("resetIngTask", user.getTenantKey());
        });
        return WeaResult.success(result);
    }

    @GetMapping(value = "/oldRightAllResetRate")
    public WeaResult oldRightAllResetRate(String rateKey){
        int total = Util.getIntValue(ebCache.get(rateKey, "total"));
        int finishCount = Util.getIntValue(ebCache.get(rateKey, "finishCount"));
        Map<String, Object> result = new HashMap<>();
        result.put("total",total);
        result.put("finishCount",finishCount);
        return WeaResult.success(result);
    }

    @GetMapping(value = "/cleaerResetIngTaskCache")
    public WeaResult cleaerResetIngTaskCache(){
        SimpleEmployee user = UserContext.getCurrentUser();
        ebCache.del("resetIngTask", user.getTenantKey());
        return WeaResult.success(true);
    }

    @GetMapping(value = "/updateResetStatusByIds")
    public WeaResult updateResetStatusByIds(String ids, int resetStatus){

        List<Long> idLongs = Arrays.stream(Util.null2String(ids).split(",")).map(Util::getLongValue).collect(Collectors.toList());
        if(Util.isEmpty(idLongs)){
            return WeaResult.success(null);
        }
        resetLogDao.updateResetStatusByIds(idLongs, resetStatus, UserContext.getCurrentUser().getTenantKey());
        return WeaResult.success(true);
    }
}
