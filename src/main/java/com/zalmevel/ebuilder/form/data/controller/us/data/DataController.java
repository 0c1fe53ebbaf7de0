/*
 * Serves the HTTP endpoints for form data records: create, update, delete, detail, titles,
 * permission checks, association tabs, read marks and a few lookups. Most handlers take the caller
 * from UserContext and sometimes replace it, using distribute hooks, an external-share user, or a
 * copy that carries an otherOperator id and is marked extra. They then ask physicalTableUtil
 * whether the object, list or data id is stored in a physical table and route the call to
 * physicalTableDataService or to dataService. Two handlers write a per-request logFlag into
 * baseCache under the trace id. Several handlers first set the permission extension parameter
 * through permissionExtendUtils. getOrCreateForm runs form loading and custom-config loading as
 * two parallel tasks and merges them into one result.
 */
package com.zalmevel.ebuilder.form.data.controller.us.data;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.common.form.metadata.subform.SubFormService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.base.cmd.monitorlist.CheckMonitorRightCmd;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.dataapplyshare.EbFormDataApplyShareComponent;
import com.zalmevel.ebuilder.form.base.ebform.blc.thread.costtime.EbFormThreadCostTimeAnalysis;
import com.zalmevel.ebuilder.form.base.ebform.blc.thread.costtime.EbFormThreadCostTimeThreadLocal;
import com.zalmevel.ebuilder.form.base.ebform.util.EbFormReplacePlaceHolderComponent;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonWithAction;
import com.zalmevel.ebuilder.form.base.entity.obj.ObjUnionForm;
import com.zalmevel.ebuilder.form.base.entity.permission.OtherPermissionInfo;
import com.zalmevel.ebuilder.form.base.request.databatch.BatchMarkReadStateRequest;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.TransitInfoUtil;
import com.zalmevel.ebuilder.form.base.utils.distribute.DistributeUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionExtendUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.bean.ebform.entity.StatusMsg;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.comment.entity.CommentRightResult;
import com.zalmevel.ebuilder.form.common.base.data.datalimit.AddDataLimitUtil;
import com.zalmevel.ebuilder.form.common.base.dataextend.EbformDataDelUtil;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.obj.ObjForm;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.service.association.AssociationBaseConfigService;
import com.zalmevel.ebuilder.form.data.controller.vo.DataAssociationInfo;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.entity.AssociationActionRequest;
import com.zalmevel.ebuilder.form.data.service.association.DataAssociationService;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.data.service.physicaltable.PhysicalTableDataService;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.datasecurity.classfication.DataClassificationInfo;
import com.zalmevel.ebuilder.form.entity.data.CreateDefaultValueRequest;
import com.zalmevel.ebuilder.form.externalShare.ExternalShareUtil;
import com.zalmevel.ebuilder.form.factory.OtherCardPermissionService;
import com.zalmevel.ebuilder.form.mark.utils.EbuilderMarkUtil;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonUtils;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.framework.log4j2.container.MainThreadTagContainer;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Each handler answers under four prefixes; the {appId} segment is matched in the path but no
 * handler here binds it.
 */
@RequestMapping({"/api/ebuilder/form/data", "/papi/ebuilder/form/data", "/api/ebuilder{appId}/form/data", "/papi/ebuilder{appId}/form/data"})
@RestController
@Api(value = "数据前端接口", tags = "数据前端接口",description = "编写者:张三")
public class DataController {

    @Autowired
    private DataService dataService;

    @Autowired
    private DataAssociationService dataAssociationService;

    @Autowired
    private ObjService objService;

    @Autowired
    private DataDao dataDao;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private PhysicalTableDataService physicalTableDataService;

    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    @Autowired
    private FieldsUtil fieldsUtil;

    @Autowired
    private FieldDao fieldDao;

    // The qualifier picks the bean registered under this name, not just any bean of the
    // PermissionService type.
    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;

    @Autowired
    private EbuilderMarkUtil ebuilderMarkUtil;

    @Autowired
    private DistributeUtil distributeUtil;

    @Autowired
    private ExternalShareUtil externalShareUtil;

    @Autowired
    private TransitInfoUtil transitInfoUtil;

    @Autowired
    private DataUtil dataUtil;

    @Autowired
    private VformUtil vformUtil;

    // Only the two role-permission endpoints use this, to build the default answer for vform
    // objects.
    @Autowired
    @Qualifier("otherInfoPermissionService")
    private OtherCardPermissionService otherInfoPermissionFactory;

    @Autowired
    private ObjDao objDao;

    @Autowired
    ComInfoCache comInfoCache;

    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;

    @Autowired
    private PermissionExtendUtils permissionExtendUtils;

    @Autowired
    private EbFormReplacePlaceHolderComponent ebFormReplacePlaceHolderComponent;

    @Autowired
    private SubFormService subFormService;

    @Autowired
    private FormDataService formDataService;

    @Autowired
    private AssociationBaseConfigService associationBaseConfigService;

    @Autowired
    private EbCache ebCache;

    @Autowired
    private EbFormDataApplyShareComponent ebFormDataApplyShareComponent;

    @Autowired
    private BaseCache baseCache;

    private static final Logger log = LoggerFactory.getLogger(DataController.class);

    // The request body must contain obj_id, because its toString() is called without a null check.
    // That value alone decides which storage service performs the insert.
    @ApiOperation(value = "添加数据", notes = "添加数据")
    @PostMapping({"/addData"})
    public WeaResult addData(HttpServletRequest request, @RequestBody Map<String, Object> data) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The hook may return a different employee, and the write and afterAddData both use the
        // returned one.
        user = distributeUtil.beforeAddData(data, user);
        Map<String, Object> resultMap;
        //物理表版本
        if (physicalTableUtil.checkIsPhysicalTableByObjId(Long.valueOf(data.get("obj_id").toString()))) {
            resultMap = physicalTableDataService.addData(user, data, "");
        } else {
            resultMap = dataService.addData(user, data, "");
        }
        // The after-hook receives the original request map together with the service result, so it
        // can relate the two.
        distributeUtil.afterAddData(data, resultMap, user);
        return WeaResult.success(resultMap);
    }

    // Refusals are still wrapped in WeaResult.success; callers must read isSuccess and msg in the
    // payload to learn the outcome.
    @ApiOperation(value = "删除数据", notes = "删除数据")
    @GetMapping({"/deleteData"})
    public WeaResult delete(Long objId, String dataId, String formDataId, Long otherOperator, String isMonitor,
                            String logFlag) {
        Map<String, Object> result = new HashMap<>();
        SimpleEmployee user = UserContext.getCurrentUser();
        boolean physical = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        // A formDataId is translated into a dataId only when dataId itself is empty, so a given
        // dataId always wins.
        if (StringUtils.isEmpty(dataId) && !StringUtils.isEmpty(formDataId)) {
            if (physical) {
                // For physical tables the data id is the formTableId of the PhysicalData row found
                // by formDataId.
                PhysicalData physicalData = physicalTableDataDao.getPhysicalDataByFormDataId(Util.getLongValue(formDataId));
                dataId = Util.null2String(physicalData.getFormTableId());
            } else {
                dataId = dataService.getDataIdByFormDataId(user, Long.parseLong(formDataId));
            }
        }
        // This pre-deletion check runs with the logged-in user, before any otherOperator
        // substitution below. A failed check returns its own message and deletes nothing.
        StatusMsg statusMsg = EbformDataDelUtil.checkDataDel(objId, Arrays.asList(Util.getLongValue(dataId)), user);
        if (!statusMsg.getStatus()) {
            result.put("isSuccess", false);
            result.put("msg", statusMsg.getMsg());
            return WeaResult.success(result);
        }
        // The logFlag is stored under the trace id plus "_logFlag" with a lifetime of 3600, so
        // later code on the same trace can read it. For example, trace "abc" gives the key
        // "abc_logFlag".
        baseCache.set("EBUILDER_FORM", CompletableFutureUtil.innerGetTraceId() + "_logFlag", logFlag, 3600);
        Optional<Long> optionalLong = Optional.ofNullable(otherOperator);
        // When a part-time identity is supplied, a copy of the user gets that id and the extra
        // flag. The original user object is left unchanged, and only the copy is used for the
        // delete.
        if (optionalLong.isPresent()) {
            log.info("当前操作通过登录人: {} 的兼职身份进行，兼职身份id={}", user.getName() + "@" + user.getEmployeeId(),
                    otherOperator);
            SimpleEmployee extraSimpleEmployee = new SimpleEmployee();
            BeanUtils.copyProperties(user, extraSimpleEmployee);
            extraSimpleEmployee.setId(otherOperator);
            extraSimpleEmployee.setExtra(true);
            user = extraSimpleEmployee;
        }
        // Monitor mode is on only for the exact string "1"; any other value, including an absent
        // one, leaves it off.
        boolean formMonitor = Util.null2String(isMonitor).equals("1");
        boolean canDelete;
        // The extension parameter for permission reads is set before the services evaluate delete
        // rights.
        permissionExtendUtils.setExtendParamForGet();

        if (physical) {
            canDelete = physicalTableDataService.delete(user, objId, Long.parseLong(dataId), 0, formMonitor);
        } else {
            canDelete = dataService.delete(user, objId, Long.parseLong(dataId), 0, formMonitor);
        }
        // A false result from either service is reported as a permission refusal, joining two
        // localized labels with full-width exclamation marks.
        if (canDelete) {
            result.put("isSuccess", true);
            result.put("msg", SystemEnv.getHtmlLabelName(190029L, "删除成功"));
        } else {
            result.put("isSuccess", false);
            result.put("msg",SystemEnv.getHtmlLabelName(190027L, "删除失败") + "！"
                    + SystemEnv.getHtmlLabelName(190472L, "无权限删除") + "！");
        }
        return WeaResult.success(result);
    }

    @ApiOperation(value = "修改数据", notes = "修改数据")
    @PostMapping({"/updateData"})
    public WeaResult updateData(@RequestBody Map<String, Object> data) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Without a logged-in user, an external-share user is resolved from the body and its
        // tenant key is placed in the job-key thread context. The context is removed again after
        // the update call returns.
        if (Util.isEmpty(user)) {
            user = externalShareUtil.getExternalShareUser(data, user);
            MainThreadTagContainer.jobKeyThreadContext.set(user.getTenantKey());
        }
        if (physicalTableUtil.checkIsPhysicalTableByObjId(Long.valueOf(data.get("obj_id").toString()))) {
            physicalTableDataService.updateData(user, data);
        } else {
            dataService.updateData(user, data);
        }
        MainThreadTagContainer.jobKeyThreadContext.remove();
        return WeaResult.success(data);
    }

    @ApiOperation(value = "获取列表", notes = "获取列表")
    @GetMapping({"/getListDatas"})
    public WeaResult getDatas(Long mainId, String module, String query) {
        UserContext.getCurrentUser();
        return WeaResult.success(null);
    }

    @ApiOperation(value = "删除列表数据", notes = "删除列表数据")
    @PostMapping({"/deleteListDatas"})
    public WeaResult deleteListDatas(@RequestBody JSONObject params) {
        User user = UserContext.getCurrentUser();
        Map<String, Object> result = null;
        //物理表版本
        if (physicalTableUtil.checkIsPhysicalTableByListId(Util.getLongValue(Util.null2String(params.get("listId"))))) {
            String subFormId = params.getString("subFormId");
            // Only the physical-table path receives subFormId; monitor mode is on when isMonitor
            // is "1".
            result = physicalTableDataService.deleteListDatas(user, params.getLong("listId"), params.getString("ids"),
                    Util.null2String(params.get("isMonitor")).equals("1"), subFormId);
        } else {
            result = dataService.deleteListDatas(user, params.getLong("listId"), params.getString("ids"),
                    Util.null2String(params.get("isMonitor")).equals("1"));
        }
        return WeaResult.success(result);
    }

    @ApiOperation(value = "删除列表数据", notes = "删除列表数据")
    @PostMapping({"/deleteDatasByObjId"})
    public WeaResult deleteDatasByObjId(@RequestBody JSONObject params) {
        User user = UserContext.getCurrentUser();
        Map<String, Object> result = null;
        //物理表版本
        if (physicalTableUtil.checkIsPhysicalTableByObjId(Util.getLongValue(Util.null2String(params.get("objId"))))) {
            result = physicalTableDataService.deleteListDatasByObjId(params.getLong("objId"), user, params.getString("ids"),
                    Util.null2String(params.get("isMonitor")).equals("1"));
        } else {
            result = dataService.deleteListDatasByObjId(params.getLong("objId"), user, params.getString("ids"),
                    Util.null2String(params.get("isMonitor")).equals("1"));
        }
        return WeaResult.success(result);
    }

    @ApiOperation(value = "获取详情", notes = "获取详情")
    @PostMapping({"/getDetail"})
    public WeaResult getDetail(@RequestBody Map<String, Object> params) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The user is put into the params map because the detail services read it from there
        // rather than from a separate argument.
        params.put("user", user);
        String logFlag = Util.null2String(params.get("logFlag"));
        baseCache.set("EBUILDER_FORM", CompletableFutureUtil.innerGetTraceId() + "_logFlag", logFlag, 3600);
        Map<String, Object> result = new HashMap<>();
        Map<String, Object> workflowTrigger = new HashMap<>();
        Long dataId = Util.getLongValue(params.get("dataId"));
        // formDataId starts equal to dataId and stays so on both physical paths. Only the regular
        // path replaces it with the value the DAO looks up, and it is then used for the
        // workflow-trigger cache keys and the apply status.
        Long formDataId = dataId;
        permissionExtendUtils.putExtendParamCache(params.get(PermissionExtendUtils.extendParamKey));
        //物理表版本
        if (Objects.nonNull(params.get("objId")) && physicalTableUtil.checkIsPhysicalTableByObjId(
                Util.getLongValue(Util.null2String(params.get("objId"))))) {
            result = physicalTableDataService.getDetail(params);
        } else if (physicalTableUtil.checkIsPhysicalTableByDataId(
                Util.getLongValue(Util.null2String(params.get("dataId"))))) {
            result = physicalTableDataService.getDetail(params);
        } else {
            result = dataService.getDetail(params);
            String formDataIdByDataId = dataDao.getFormDataIdByDataId(user.getTenantKey(), dataId);
            formDataId = Util.getLongValue(formDataIdByDataId);
        }
        // An empty configuration value becomes "false", so the button-filter flag is off unless it
        // is configured.
        Boolean checkButtonfilter = Util.getBooleanValue(
                Util.emptyOr(ebuilderConfiguration.getCheckButtonfilter(), "false"), false);
        result.put("checkButtonfilter", checkButtonfilter);
        result.put("addDataLimit", AddDataLimitUtil.check(user.getTenantKey()));
        Long objId = Util.getLongValue(params.get("objId"));

        result.put("cid", Util.null2String(objId));


        // 增加流程触发和流程编辑触发的显示和隐藏流程判断依据
        workflowTrigger.put("isEditTrigger", Boolean.parseBoolean(
                Util.null2String(ebCache.get("EDIT_TRIGGER_WORKFLOW:" + formDataId))));
        workflowTrigger.put("triggerRequestId",
                Util.null2String(ebCache.get("EDIT_TRIGGER_WORKFLOW_REQUESID:" + formDataId)));
        result.put("workflowTrigger", workflowTrigger);


        // 数据存在但没有权限时，附加数据申请的状态
        if ("true".equals(result.get("isExist")) && !"true".equals(Util.null2String(result.get("hasRight")))) {
            result.putAll(ebFormDataApplyShareComponent.getApplyStatus(objId, formDataId, user));
        }
        return WeaResult.success(result);
    }

    @ApiOperation(value = "获取数据维度相关配置", notes = "打开卡片数据时可以异步获取的配置信息放到这个接口上")
    @GetMapping({"/getDataConfig"})
    public WeaResult getDataConfig(Long objId, Long dataId){
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(dataService.getDataConfig(objId,dataId,user));
    }

    @PostMapping({"/getFormButtons"})
    public WeaResult getFormButtons(@RequestBody Map<String, Object> params) {
        SimpleEmployee user = UserContext.getCurrentUser();
        params.put("user", user);
        // The extension parameter is cached before the buttons are computed, so the service can
        // read it during permission checks.
        permissionExtendUtils.putExtendParamCache(params.get(PermissionExtendUtils.extendParamKey));
        List<ButtonWithAction> result = dataService.getFormButtons(params);
        // The button list is post-processed with the same params map that now also holds the user.
        result = ButtonUtils.handleWeComActionButton(result, params);

        return WeaResult.success(result);
    }

    @ApiOperation(value = "获取开启的数据关联", notes = "获取开启的数据关联")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "objId", value = "objId", required = true, dataType = "Long"),
    })
    @GetMapping("/getDataAssociationTabs")
    public WeaResult getDataAssociationTabs(Long objId, String dataId, String isMonitor, Integer type,
                                            Long layoutId) {

        SimpleEmployee user = UserContext.getCurrentUser();
        // In monitor mode the association tabs are skipped and an empty list is returned without
        // calling the service.
        if (Util.null2String(isMonitor).equals("1")) {
            return WeaResult.success(new ArrayList<>());
        }
        // Tabs are requested for the PC terminal with the userCustomConfig search setting.
        return WeaResult.success(
                dataAssociationService.getOpenedListByObjId(objId, dataId, type, user, TPSearchDto.userCustomConfig,
                        layoutId, TerminalType.PC));
    }

    @ApiOperation(value = "获取开启的数据关联", notes = "获取开启的数据关联")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "objId", value = "objId", required = true, dataType = "Long"),
    })
    @GetMapping("/getAssociationConfig")
    public WeaResult<Map<String, Object>> getAssociationConfig(Long objId, Long dataId, String isMonitor, Integer type,
                                            Long layoutId) {

        // Only objId, dataId and the current user reach the service; isMonitor, type and layoutId
        // are accepted but not passed on.
        return WeaResult.success(
                associationBaseConfigService.getSettingStyle(objId,dataId,UserContext.getCurrentUser()));
    }

    @ApiOperation(value = "根据数据id和关联id获取关联动作", notes = "根据数据id和关联id获取关联动作")
    @PostMapping("/getAssociationActions")
    public WeaResult<DataAssociationInfo> getAssociationAction( @RequestBody AssociationActionRequest request){
        SimpleEmployee user = UserContext.getCurrentUser();
        // The request body and the current user are passed straight to the association service,
        // whose result is returned unchanged.
        DataAssociationInfo dataAssociationInfo = dataAssociationService.getDataAssociationInfo(request,UserContext.getCurrentUser());
        return WeaResult.success(dataAssociationInfo);
    }

    @ApiOperation(value = "获取或者创建表单", notes = "获取或者创建表单")
    @PostMapping({"/getOrCreateForm"})
    @ResponseBody
    public WeaResult getOrCreateForm(@RequestBody Map<String, Object> param) {
        // objId and layoutid are parsed with null as the fallback, while the other parameters stay
        // strings.
        Long objId = Util.getLongValue(Util.null2String(param.get("objId")), null);
        String formDataId = Util.null2String(param.get("formDataId"));
        String dataId = Util.null2String(param.get("dataId"));
        String type = Util.null2String(param.get("type"));
        String otherOperator = Util.null2String(param.get("otherOperator"));
        Long layoutid = Util.getLongValue(Util.null2String(param.get("layoutid")), null);
        String isMonitor = Util.null2String(param.get("isMonitor"));

        SimpleEmployee user = UserContext.getCurrentUser();
        // The caller is replaced up to three times, in order: distribute hook, external-share
        // resolution, then the otherOperator copy marked extra.
        user = distributeUtil.beforeGetOrCreateForm(param, user);
        user = externalShareUtil.getExternalShareUser(param, user);
        if (!org.springframework.util.StringUtils.isEmpty(otherOperator)) {
            SimpleEmployee extraEmployee = new SimpleEmployee();
            BeanUtils.copyProperties(user, extraEmployee);
            // A non-numeric otherOperator makes Long.valueOf throw NumberFormatException before
            // any work starts.
            extraEmployee.setId(Long.valueOf(otherOperator));
            extraEmployee.setExtra(true);
            user = extraEmployee;
        }
        // 并行执行的任务集合
        final CompletableFutureUtil<Void> futureUtil = new CompletableFutureUtil<>("getOrCreateForm", user);
        // 线程耗时分析
        EbFormThreadCostTimeAnalysis ebFormThreadCostTimeAnalysis = new EbFormThreadCostTimeAnalysis();
        // The lambdas need an effectively final reference, and user is reassigned above, so it is
        // copied here.
        SimpleEmployee userParam = user;
        // The lambdas cannot assign locals, so the first task copies its ObjForm properties into
        // this pre-created object.
        ObjUnionForm realResult = new ObjUnionForm();
        futureUtil.addRunnableFuture(ebFormThreadCostTimeAnalysis.dealRunnable(
                () -> {
                    boolean isPhysical = false;
                    // A positive objId decides physical storage by object. Otherwise a non-empty
                    // dataId decides it by data, and with neither the regular service is used.
                    if (objId != null && objId > 0) {
                        isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
                    } else if (Util.isNotEmpty(dataId)) {
                        isPhysical = physicalTableUtil.checkIsPhysicalTableByDataId(Util.getLongValue(dataId));
                    }
                    ObjForm result = new ObjForm();
                    if (isPhysical) {
                        result = physicalTableDataService.getOrCreateForm(userParam, objId, formDataId, dataId,
                                type, layoutid, Util.null2String(isMonitor).equals("1"), TerminalType.PC);
                    } else {
                        result = objService.getOrCreateForm(userParam, objId, formDataId, dataId, type, layoutid,
                                Util.null2String(isMonitor).equals("1"), TerminalType.PC);
                    }
                    // Properties are copied only from a non-null result, so a null leaves
                    // realResult with its defaults.
                    if (result != null) {
                        BeanUtils.copyProperties(result, realResult);
                    }
                }, "getOrCreateForm"));
        // 获取自定义配置
        Map<String, Map<String, Object>> realFlowMap = new HashMap<>();
        futureUtil.addRunnableFuture(ebFormThreadCostTimeAnalysis.dealRunnable(
                () -> {
                    Map<String, Map<String, Object>> flowMap = ebuilderMarkUtil.getCustomConfig(objId, dataId, param,
                            userParam);
                    if (flowMap != null && flowMap.size() > 0) {
                        for (String key : flowMap.keySet()) {
                            realFlowMap.put(key, flowMap.get(key));
                        }
                    }
                }, "ebuilderMarkUtil"));


        // realResult and realFlowMap are read only after this call, so the merge below relies on
        // it having run both tasks.
        ebFormThreadCostTimeAnalysis.doAll(futureUtil);

        realResult.setCustomConfig(realFlowMap);
        // Timing data is attached only when the cost-time thread local holds a value.
        if (EbFormThreadCostTimeThreadLocal.get() != null) {
            realResult.setCostTime(EbFormThreadCostTimeThreadLocal.get());
        }

        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        // Placeholders between "{" and "}" in the page name are first filled from urlParams and
        // then from the record's field values.
        String formPageName = ebFormReplacePlaceHolderComponent.replaceUrlValue("{",
                "}", Util.null2String(
                        realResult.getFormPageName()), (Map) param.get("urlParams"));
        realResult.setFormPageName(
                ebFormReplacePlaceHolderComponent.replaceFieldValue("{",
                        "}", formPageName, objId, dataId, user));

        // The name is filled from urlParams only, not from field values.
        realResult.setName(EbFormReplacePlaceHolderComponent.replace("{",
                "}", Util.null2String(
                        realResult.getName()), (Map) param.get("urlParams")));
        // After substitution, an empty page name or empty name falls back to the object's own
        // name, each independently.
        if (Util.isEmpty(realResult.getFormPageName()) || Util.isEmpty(realResult.getName())) {
            if (Util.isEmpty(realResult.getFormPageName())) {
                realResult.setFormPageName(obj.getName());
            }
            if (Util.isEmpty(realResult.getName())) {
                realResult.setName(obj.getName());
            }
        }
        return WeaResult.success(realResult);
    }

    @ApiOperation(value = "获取数据标题信息", notes = "获取数据标题信息")
    @RequestMapping("/getDataName")
    public WeaResult getDataName(Long objId, Long id, Boolean isFlowEnd, String urlParams, String customParams, Long otherOperator) {
        SimpleEmployee user = UserContext.getCurrentUser();
        Map<String, Object> result = null;
        // The user is rebuilt from customParams only when there is no logged-in user and
        // customParams is given; that JSON is parsed into a Map for the hooks.
        if (Util.isNotEmpty(customParams) && Util.isEmpty(user)) {
            Map customParamsMap = JSONObject.parseObject(customParams, Map.class);
            user = distributeUtil.beforeGetOrCreateForm(customParamsMap, user);
            user = externalShareUtil.getExternalShareUser(customParamsMap, user);
        }
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        // 这里特殊处理一下如果是子表单，需要去查询出名称更新跟新到外层(只针对vform方式)
        if (VformUtil.checkVformByObj(obj) && VformUtil.checkEbForm(obj)) {
            String sid = obj.getVformSourceId();
            SubForm entity = subFormService.getById(Util.getLongValue(sid), user);
            if (Util.isNotEmpty(entity)) {
                Map<String, Object> data = vformUtil.getDataById(obj, StringUtils.toString(id));
                if (Util.isEmpty(entity)) {
                    return WeaResult.success(result);
                }
                Long form_data_id = Util.getLongValue(data.get("form_data_id"));
                // A missing form_data_id, or the value -1, ends the request with a null payload.
                if (Util.isEmpty(form_data_id) || form_data_id == -1) {
                    return WeaResult.success(result);
                }
                id = form_data_id;
            }
        }
        // Routing checks objId first and then id. The physical service takes an extra argument,
        // passed as null here.
        if (physicalTableUtil.checkIsPhysicalTableByObjId(objId)) {
            result = physicalTableDataService.getDataName(objId, id, null, user, isFlowEnd, otherOperator);
        } else if (physicalTableUtil.checkIsPhysicalTableByDataId(id)) {
            result = physicalTableDataService.getDataName(objId, id, null, user, isFlowEnd, otherOperator);
        } else {
            result = dataService.getDataName(objId, id, user, isFlowEnd, otherOperator);
        }
        // 进行URL占位符的替换
        if (result != null && result.containsKey("dataInfo") && ((Map) result.get(
                "dataInfo")).containsKey("dataName")) {
            String dataName = Util.null2String(((Map) result.get("dataInfo")).get("dataName"));
            Map param = new HashMap<>();
            if (Util.isNotEmpty(urlParams)) {
                param = JSONObject.parseObject(urlParams, Map.class);
            }
            dataName = EbFormReplacePlaceHolderComponent.replace(
                    "{",
                    "}", dataName, param);
            // A name that is empty after substitution is replaced by the object's name.
            if (Util.isEmpty(dataName)) {
                dataName = obj.getName();
            }
            ((Map) result.get("dataInfo")).put("dataName", dataName);
        }
        // dataNameEditable is 0 when dnEdit is empty, otherwise dnEdit's int value.
        if (result != null && result.containsKey("objInfo")) {
            ((Map) result.get("objInfo")).put("dataNameEditable",
                    Util.isEmpty(obj.getDnEdit()) ? 0 : obj.getDnEdit().intValue());
        }
        return WeaResult.success(result);
    }

    @ApiOperation(value = "判断数据权限", notes = "判断数据权限")
    @GetMapping("/checkRight")
    @Deprecated
    public WeaResult checkRight(Long objId, Long id, String rightType, String otherOperator, String isMonitor) {
        SimpleEmployee user = UserContext.getCurrentUser();
        Map<String, Object> result = new HashMap<>();
        // In monitor mode the right holds if the object-level monitor right or the data-level one
        // is granted. The data check runs only when the object check fails, and both use the
        // translated rightType.
        if (Util.null2String(isMonitor).equals("1")) {
            result.put("hasRight",
                    permissionService.checkMonitorRight(objId, CheckMonitorRightCmd.tranMonitorRightType(rightType), user)
                            || permissionService.checkDataMonitorRight(id, CheckMonitorRightCmd.tranMonitorRightType(rightType), objId, user));
            return WeaResult.success(result);
        }
        // Outside monitor mode the extension parameter is set, then an otherOperator copy is
        // substituted as in the other handlers before the check is routed by objId.
        permissionExtendUtils.setExtendParamForGet();
        if (!org.springframework.util.StringUtils.isEmpty(otherOperator)) {
            SimpleEmployee extraEmployee = new SimpleEmployee();
            BeanUtils.copyProperties(user, extraEmployee);
            extraEmployee.setId(Long.valueOf(otherOperator));
            extraEmployee.setExtra(true);
            user = extraEmployee;
        }
        if (physicalTableUtil.checkIsPhysicalTableByObjId(objId)) {
            result.put("hasRight", physicalTableDataService.checkRight(rightType, objId, id, user));
        } else {
            result.put("hasRight", dataService.checkRight(rightType, objId, id, user));
        }
        return WeaResult.success(result);
    }

    @Deprecated
    @ApiOperation(value = "根据表格数据id获取流程flowid", notes = "根据表格数据id获取流程flowid")
    @GetMapping("/getFlowIdByDataId")
    public WeaResult getFlowIdByDataId(@RequestParam("dataId") String dataId) {
        Long newDataId = -1L;
        // A composite id such as "123_456" uses only its part before the first underscore, giving
        // 123. Unparseable text becomes -1.
        if (dataId.contains("_")) {
            newDataId = Util.getLongValue(dataId.split("_")[0], -1L);
        } else {
            newDataId = Util.getLongValue(dataId, -1L);
        }
        boolean isPhysicalTableByDataId = physicalTableUtil.checkIsPhysicalTableByDataId(newDataId);
        SimpleEmployee user = UserContext.getCurrentUser();

        Map<String, String> map = null;
        if (isPhysicalTableByDataId) {
            map = physicalTableDataDao.getFlowIdAndFlowStatusByDataId(user.getTenantKey(), newDataId);
        } else {
            map = dataDao.getFlowIdAndFlowStatusByDataId(user.getTenantKey(), newDataId);
        }
        // A null DAO result is replaced by an empty map so the defaults below can be filled in.
        if (Objects.isNull(map)) {
            map = new HashMap<>();
        }
        // 如果没有关联的流程，requestId和workflowId设为0
        if (StringUtils.isEmpty(map.get("requestId"))) {
            map.put("requestId", "0");
            map.put("workflowId", "0");
        }

        // The raw dataId is echoed back; for a composite id it is overwritten below.
        map.put("dataId", dataId);
        // For "123_456" the response gets the objId stored for data 123 and dataId "123".
        if (dataId.contains("_")) {
            Long objId = -1L;
            if (isPhysicalTableByDataId) {
                objId = physicalTableDataDao.getObjIdByDataId(newDataId, user.getTenantKey());
            } else {
                objId = dataDao.getObjIdByDataId(newDataId, user.getTenantKey());
            }
            map.put("objId", objId + "");
            map.put("dataId", newDataId + "");
        }

        return WeaResult.success(map);
    }

    @ApiOperation(value = "获取新建布局默认值", notes = "获取新建布局默认值")
    @PostMapping("/getCreateDefaultValue")
    public WeaResult getCreateDefaultValue(@RequestBody CreateDefaultValueRequest params) {
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(dataService.getCreateDefaultValue(params, user));
    }

    @ApiOperation(value = "获取其他的兼职权限信息", notes = "获取其他的兼职权限信息")
    @GetMapping("/fetchOtherRolePerms/{formId}/{dataId}/{type}")
    public WeaResult fetchOtherRolePerms(@PathVariable("formId") Long formId, @PathVariable("dataId") String dataId,
            @PathVariable("type") String type, String isMonitor) {
        SimpleEmployee currentUser = UserContext.getCurrentUser();
        // For vform objects a default permission info built from the current user is returned
        // instead of querying the data service.
        if (vformUtil.checkVformByObjId(formId, currentUser.getTenantKey())) {
            return WeaResult.success(otherInfoPermissionFactory.buildDefaultInfo(currentUser));
        }
        // The path dataId is parsed to a long, and monitor mode is on only for "1".
        List<OtherPermissionInfo> permissionInfos = dataService.fetchAllExtraInfos(currentUser, formId,
                Util.getLongValue(dataId), type, Util.null2String(isMonitor).equals("1"));
        return WeaResult.success(permissionInfos);
    }


    @ApiOperation(value = "获取其他的兼职权限信息", notes = "获取其他的兼职权限信息")
    @GetMapping("/fetchFirstOtherRolePerms/{formId}/{dataId}/{type}")
    public WeaResult fetchFirstOtherRolePerms(@PathVariable("formId") Long formId, @PathVariable("dataId") String dataId,
            @PathVariable("type") String type, String isMonitor) {
        SimpleEmployee currentUser = UserContext.getCurrentUser();
        if (vformUtil.checkVformByObjId(formId, currentUser.getTenantKey())) {
            return WeaResult.success(otherInfoPermissionFactory.buildDefaultInfo(currentUser));
        }
        // Same vform short-circuit as fetchOtherRolePerms, but only the first extra permission
        // infos are requested instead of all of them.
        List<OtherPermissionInfo> permissionInfos = dataService.fetchFirstExtraInfos(currentUser, formId,
                Util.getLongValue(dataId), type, Util.null2String(isMonitor).equals("1"));
        return WeaResult.success(permissionInfos);
    }

    @GetMapping("/getDataClassificationInfoById/{objId}/{dataId}")
    public WeaResult getDataClassificationInfoById(@PathVariable("objId") Long objId,
            @PathVariable("dataId") Long dataId) {
        SimpleEmployee currentUser = UserContext.getCurrentUser();
        // The classification lookup gets the path ids and the current user.
        DataClassificationInfo classificationInfo = dataService.getDataClassificationInfo(objId, dataId, currentUser);
        return WeaResult.success(classificationInfo);
    }

    @PostMapping("/dataRead/{objId}/{dataId}/{readState}")
    public WeaResult dataRead(@PathVariable("objId") Long objId, @PathVariable("dataId") Long dataId,
            @PathVariable("readState") Integer readState) {
        SimpleEmployee currentUser = UserContext.getCurrentUser();
        // The read state from the path is applied to one record as the current user.
        return WeaResult.success(dataService.markDataRead(objId, dataId, readState, currentUser));
    }

    @PostMapping("/dataRead/batch")
    public WeaResult dataReadBatch(@RequestBody BatchMarkReadStateRequest batchMarkReadStateRequest) {
        SimpleEmployee currentUser = UserContext.getCurrentUser();
        // The current user is stored on the request so the batch service sees it. The response
        // payload is always null.
        batchMarkReadStateRequest.setSimpleEmployee(currentUser);
        dataService.markDataReadBatch(batchMarkReadStateRequest);
        return WeaResult.success(null);
    }

    @GetMapping("/checkFileRight")
    public WeaResult checkFileRight(@RequestParam("dataId") Long dataId) {
        SimpleEmployee currentUser = UserContext.getCurrentUser();
        return WeaResult.success(dataService.checkFileRight(dataId, currentUser));
    }


    /**
     * 判断是否打开评论权限
     */
    @GetMapping("/checkOpenCommentRight")
    public WeaResult<CommentRightResult> checkOpenCommentRight(@RequestParam("dataId") Long dataId,
            @RequestParam("isFlow") Boolean isFlow, String isMonitor) {
        SimpleEmployee currentUser = UserContext.getCurrentUser();
        // Unlike most handlers, isMonitor is passed through as the raw string for the service to
        // interpret.
        return WeaResult.success(dataService.checkCommentByDataId(dataId, isFlow, currentUser, isMonitor));
    }

    @GetMapping("/getDocDirectoryId")
    public WeaResult getDocDirectoryId(@RequestParam("typeId") String typeId, @RequestParam("type") String type) {
        SimpleEmployee currentUser = UserContext.getCurrentUser();
        // Both query parameters are required and are passed unchanged together with the current
        // user.
        return WeaResult.success(dataService.getDocDirectoryId(typeId, type, currentUser));
    }


    @ApiOperation(value = "获取数据id", notes = "获取数据id")
    @PostMapping({"/getTransitInfo"})
    public WeaResult getTransitInfo(@RequestBody Map<String, Object> datas) {
        SimpleEmployee currentUser = UserContext.getCurrentUser();

        // The whole request map goes to transitInfoUtil, which builds the returned data info.
        return WeaResult.success(transitInfoUtil.getDataInfo(datas, currentUser));
    }


    /**
     * 迁移数据
     */
    @GetMapping("/doStorageData/{objId}")
    public WeaResult doStorageData(@PathVariable Long objId){
        SimpleEmployee currentUser = UserContext.getCurrentUser();
        // The physical-table service is called directly, without a physical-storage check on
        // objId.
        return WeaResult.success(physicalTableDataService.doStorageData(objId,currentUser));
    }

    /**
     * 周期性数据修复
     */
    @GetMapping("/periodicDataFix/{objId}")
    public WeaResult periodicDataFix(@PathVariable Long objId){
        SimpleEmployee currentUser = UserContext.getCurrentUser();
        // The response is true whenever the fix call returns without throwing.
        physicalTableDataService.periodicDataFix(objId,currentUser);
        return WeaResult.success(true);
    }


    @ApiOperation(value = "新建列表数据时候根据objId返回对应workflowIds", notes = "新建列表数据时候根据objId返回对应workflowIds")
    @GetMapping("/getWorkFlowIdsByObjId")
    public WeaResult getWorkFlowIdsByObjId(@RequestParam("objId") Long objId, @RequestParam(value = "cardWeight", defaultValue = "") String cardWeight){
        SimpleEmployee user = UserContext.getCurrentUser();
        // cardWeight defaults to an empty string, and workflow ids are resolved for the PC
        // terminal.
        return WeaResult.success(dataUtil.getWorkFlowIdsByObjId(objId,cardWeight, TerminalType.PC,user));
    }

}
