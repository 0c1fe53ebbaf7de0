/*
 * Serves the mobile and open-API data endpoints under four URL prefixes, with or without an app id
 * in the path: adding, updating, deleting and viewing form data, plus buttons, data associations,
 * workflow ids, read marks and rights checks. Almost every handler takes the caller from
 * UserContext, then picks the physical-table service or the general data service by asking
 * PhysicalTableUtil about the object, list or data id. Each then wraps the outcome in
 * WeaResult.success, even for business failures. The controller holds no state of its own beyond
 * injected beans. Permission extend parameters are pushed to PermissionExtendUtils before the
 * service calls that need them.
 */
package com.zalmevel.ebuilder.form.data.controller.app.data;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.dataapplyshare.EbFormDataApplyShareComponent;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonWithAction;
import com.zalmevel.ebuilder.form.base.request.databatch.BatchMarkReadStateRequest;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionExtendUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.bean.ebform.entity.StatusMsg;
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
import com.zalmevel.ebuilder.form.mark.utils.EbuilderMarkUtil;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonUtils;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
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
 * @desc 移动端应用控制器
 **/
@RequestMapping({"/api/app/ebuilder/form/data", "/api/app/ebuilder{appId}/form/data",
        "/papi/app/ebuilder/form/data", "/papi/app/ebuilder{appId}/form/data"})
@RestController
@Api(value = "数据移动端接口", tags = "数据移动端接口", description = "编写者:示例用户")
public class DataAppController {

    @Autowired
    private DataService dataService;

    @Autowired
    private ObjService objService;

    @Autowired
    private DataAssociationService dataAssociationService;

    @Autowired
    private DataDao dataDao;

    // Decides the storage branch for most handlers. The same request can be checked by object id,
    // list id or data id, depending on which id the endpoint receives.
    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private PhysicalTableDataService physicalTableDataService;

    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    @Autowired
    private EbuilderMarkUtil ebuilderMarkUtil;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private DataUtil dataUtil;

    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;

    // Must be primed before the delete, detail and form-button service calls run: delete uses
    // setExtendParamForGet, and the other two use putExtendParamCache with the request's extend
    // parameter.
    @Autowired
    private PermissionExtendUtils permissionExtendUtils;

    @Autowired
    AssociationBaseConfigService associationBaseConfigService;

    // Read only in getDetail, for the workflow-trigger flags stored under keys that end in a form
    // data id.
    @Autowired
    private EbCache ebCache;

    @Autowired
    private EbFormDataApplyShareComponent ebFormDataApplyShareComponent;




    // Used only when a delete runs under a part-time identity, to record both the login user and
    // the substituted id.
    private static final Logger log = LoggerFactory.getLogger(DataAppController.class);

    /**
     * 添加数据
     * @param data
     * @return
     */
    @ApiOperation(value = "添加数据", notes = "添加数据")
    @PostMapping("/addData")
    public WeaResult addData(@RequestBody Map<String, Object> data) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // obj_id must be present and numeric. A missing key fails on toString and a non-number
        // fails in Long.valueOf, so the request throws before either service is called.
        if (physicalTableUtil.checkIsPhysicalTableByObjId(Long.valueOf(data.get("obj_id").toString()))) {
            return WeaResult.success(physicalTableDataService.addData(user, data,""));
        } else {
            return WeaResult.success(dataService.addData(user, data,""));
        }
    }

    /**
     * 删除数据
     * @param objId
     * @param dataId
     * @return
     */
    @ApiOperation(value = "删除数据", notes = "删除数据")
    @GetMapping("/deleteData")
    public WeaResult delete(Long objId, String dataId,String formDataId,Long otherOperator,String isMonitor) {
        Map<String, Object> result = new HashMap<>();
        SimpleEmployee user = UserContext.getCurrentUser();
        boolean physical = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        // When only formDataId is sent, dataId is resolved first. Every later step (the delete
        // check and the service delete) works on dataId, not on the form data id.
        if (StringUtils.isEmpty(dataId) && !StringUtils.isEmpty(formDataId)) {
            if (physical) {
                // For physical storage the row id is the PhysicalData's formTableId. For the other
                // storage the data service maps form data id to data id for this user.
                PhysicalData physicalData = physicalTableDataDao.getPhysicalDataByFormDataId(Util.getLongValue(formDataId));
                dataId = Util.null2String(physicalData.getFormTableId());
            } else {
                dataId = dataService.getDataIdByFormDataId(user, Long.parseLong(formDataId));
            }
        }
        // The deletability check runs with the real login user, before any part-time identity
        // replaces it. If it fails, the response still succeeds at HTTP level and carries
        // isSuccess false with the check's message.
        StatusMsg statusMsg = EbformDataDelUtil.checkDataDel(objId, Arrays.asList(Util.getLongValue(dataId)), user);
        if(!statusMsg.getStatus()){
            result.put("isSuccess", false);
            result.put("msg", statusMsg.getMsg());
            return WeaResult.success(result);
        }
        // A part-time identity is built as a property copy of the login user, with only the id
        // replaced by otherOperator and the extra flag set. Every other field still comes from the
        // login user.
        Optional<Long> optionalLong = Optional.ofNullable(otherOperator);
        if (optionalLong.isPresent()) {
            log.info("当前操作通过登录人: {} 的兼职身份进行，兼职身份id={}", user.getName() + "@" + user.getEmployeeId(), otherOperator);
            SimpleEmployee extraSimpleEmployee = new SimpleEmployee();
            BeanUtils.copyProperties(user, extraSimpleEmployee);
            extraSimpleEmployee.setId(otherOperator);
            extraSimpleEmployee.setExtra(true);
            user = extraSimpleEmployee;
        }
        // Only the exact string "1" turns monitor mode on. Any other value, or an absent one,
        // leaves it off.
        boolean formMonitor = Util.null2String(isMonitor).equals("1");
        permissionExtendUtils.setExtendParamForGet();
        boolean canDelete;
        if(physical){
            // dataId must parse as a long here. An empty or non-numeric value that was not
            // resolved above makes Long.parseLong throw.
            canDelete = physicalTableDataService.delete(user, objId, Long.parseLong(dataId), 0,formMonitor);
        } else {
            canDelete = dataService.delete(user, objId, Long.parseLong(dataId), 0,formMonitor);
        }

        // Callers read the outcome from isSuccess and msg, not from the WeaResult status. A false
        // return from either service is always reported as a missing delete right.
        if (canDelete) {
            result.put("isSuccess", true);
            result.put("msg", SystemEnv.getHtmlLabelName(190029L, "删除成功"));
        } else {
            result.put("isSuccess", false);
            result.put("msg", SystemEnv.getHtmlLabelName(190027L, "删除失败") + "！" + SystemEnv.getHtmlLabelName(190472L, "无权限删除") + "！");
        }
        return WeaResult.success(result);
    }

    /**
     * 修改数据
     * @param data
     * @return
     */
    @ApiOperation(value = "修改数据", notes = "修改数据")
    @PostMapping("/updateData")
    public WeaResult updateData(@RequestBody Map<String, Object> data) {
        // The same obj_id rule as addData applies: a missing or non-numeric obj_id throws before
        // any update.
        SimpleEmployee user = UserContext.getCurrentUser();
        if (physicalTableUtil.checkIsPhysicalTableByObjId(Long.valueOf(data.get("obj_id").toString()))) {
            physicalTableDataService.updateData(user, data);
        } else {
            dataService.updateData(user, data);
        }
        // Returns the request map itself, not a value produced by the update service.
        return WeaResult.success(data);
    }

    /**
     * 获取列表
     * @param mainId
     * @param module
     * @param query
     * @return
     */
    @ApiOperation(value = "获取列表", notes = "获取列表")
    @GetMapping("/getListDatas")
    public WeaResult getDatas(Long mainId, String module, String query) {
        WeaResult weaResult = null;
        UserContext.getCurrentUser();
        return weaResult;
    }

    /**
     * 删除列表数据
     * @param params
     * @return
     */
    @ApiOperation(value = "删除列表数据", notes = "删除列表数据")
    @PostMapping("/deleteListDatas")
    public WeaResult deleteListDatas(@RequestBody JSONObject params) {
        User user = UserContext.getCurrentUser();
        Map<String, Object> result = null;
        // listId is read twice: once through Util to choose the branch, and again with
        // params.getLong for the actual call. For physical storage the call also receives a true
        // flag and the optional subFormId, which the other branch does not take.
        if (physicalTableUtil.checkIsPhysicalTableByListId(Util.getLongValue(Util.null2String(params.get("listId"))))) {
            String subFormId = params.getString("subFormId");
            result = physicalTableDataService.deleteListDatas(user, params.getLong("listId"),
                    params.getString("ids"), Util.null2String(params.get("isMonitor")).equals("1"),true,subFormId);

        }else {
            result = dataService.deleteListDatas(user, params.getLong("listId"),
                    params.getString("ids"), Util.null2String(params.get("isMonitor")).equals("1"));
        }

        return WeaResult.success(result);
    }

    /**
     * 根据objid删除列表数据
     * @param params
     * @return
     */
    @ApiOperation(value = "删除列表数据", notes = "删除列表数据")
    @PostMapping("/deleteListDatasByObjId")
    public WeaResult deleteListDatasByObjId(@RequestBody JSONObject params) {
        User user = UserContext.getCurrentUser();

        Map<String, Object> result = null;
        // The branch is chosen by object id. Monitor mode again turns on only when isMonitor is
        // the string "1". The ids string is passed to the service unchanged in either branch.
        if(physicalTableUtil.checkIsPhysicalTableByObjId(Util.getLongValue(Util.null2String(params.get("objId"))))){
            result = physicalTableDataService.deleteListDatasByObjId(
                    params.getLong("objId"), user, params.getString("ids"), Util.null2String(params.get("isMonitor")).equals("1"));
        }else {
            result = dataService.deleteListDatasByObjId(
                    params.getLong("objId"), user, params.getString("ids"), Util.null2String(params.get("isMonitor")).equals("1"));
        }
        return WeaResult.success(result);
    }

    /**
     * 移动端获取详情
     * @param params
     * @return
     */
    @ApiOperation(value = "移动端获取详情", notes = "移动端获取详情")
    @PostMapping("/getDetail")
    public WeaResult getDetail(@RequestBody Map<String, Object> params) {

        SimpleEmployee user = UserContext.getCurrentUser();
        // The request map is changed in place before any service sees it. It gains the current
        // user and isMobile "1", which the detail services can read from params.
        params.put("user", user);
        params.put("isMobile", "1");
        Map<String, Object> result = new HashMap<>();
        Map<String, Object> workflowTrigger = new HashMap<>();
        Long dataId = Util.getLongValue(params.get("dataId"));
        // formDataId starts equal to dataId. Only the non-physical branch replaces it with the
        // form data id looked up in dataDao; physical data keeps the data id. It then keys the
        // workflow-trigger cache and the apply-share lookup.
        Long formDataId = dataId;
        permissionExtendUtils.putExtendParamCache(params.get(PermissionExtendUtils.extendParamKey));
        // Physical storage is tried first by objId, then by dataId. So a request without objId can
        // still reach the physical-table service when the data id belongs to a physical table.
        if (physicalTableUtil.checkIsPhysicalTableByObjId(Util.getLongValue(Util.null2String(params.get("objId"))))) {
            result = physicalTableDataService.getDetail(params);
        } else if (physicalTableUtil.checkIsPhysicalTableByDataId(Util.getLongValue(Util.null2String(params.get("dataId"))))){
            result = physicalTableDataService.getDetail(params);
        } else {
            result = dataService.getDetail(params);
            String formDataIdByDataId = dataDao.getFormDataIdByDataId(user.getTenantKey(), dataId);
            formDataId = Util.getLongValue(formDataIdByDataId);

        }
        // 增加根据配置，屏蔽/显示按钮全局配置
        Boolean checkButtonfilter = Util.getBooleanValue(Util.emptyOr(ebuilderConfiguration.getCheckButtonfilter(),
                "false"), false);
        // An empty configuration value falls back to "false", so button filtering is off unless
        // configured.
        result.put("checkButtonfilter",checkButtonfilter);
        result.put("addDataLimit", AddDataLimitUtil.check(user.getTenantKey()));
        Long objId = Util.getLongValue(params.get("objId"));
        // Keys are built from formDataId; for example, form data id 42 reads
        // "EDIT_TRIGGER_WORKFLOW:42". Boolean.parseBoolean yields true only for "true" in any
        // letter case, so a missing entry gives false, and the request id falls back to its string
        // form.
        workflowTrigger.put("isEditTrigger", Boolean.parseBoolean(Util.null2String(ebCache.get("EDIT_TRIGGER_WORKFLOW:" + formDataId))));
        workflowTrigger.put("triggerRequestId", Util.null2String(ebCache.get("EDIT_TRIGGER_WORKFLOW_REQUESID:" + formDataId)));
        result.put("workflowTrigger", workflowTrigger);
        // Apply-share status is merged only when the data exists but hasRight is not "true".
        // isExist must be the String "true"; a Boolean true in the map does not pass this equals.
        if("true".equals(result.get("isExist")) && !"true".equals(Util.null2String(result.get("hasRight")))){
            result.putAll(ebFormDataApplyShareComponent.getApplyStatus(objId, formDataId, user));
        }
        return WeaResult.success(result);
    }

    /**
     * 移动端获取表单按钮
     * @param params
     * @return
     */
    @PostMapping("/getFormButtons")
    public WeaResult getFormButtons(@RequestBody Map<String, Object> params) {
        SimpleEmployee user = UserContext.getCurrentUser();
        params.put("user", user);
        params.put("isMobile", "1");
        permissionExtendUtils.putExtendParamCache(params.get(PermissionExtendUtils.extendParamKey));
        // Buttons always come from the general data service, with no physical-table branch. The
        // user and mobile flag added to params above go with them.
        List<ButtonWithAction> result = dataService.getFormButtons(params);
        // 处理企业微信下的动作按钮
        result = ButtonUtils.handleWeComActionButton(result,params);
        return WeaResult.success(result);
    }

    /**
     * 移动端获取表单
     * @param param
     * @return
     */
    @ApiOperation(value = "获取或者创建表单", notes = "获取或者创建表单")
    @PostMapping("/getOrCreateForm")
    @ResponseBody
    public WeaResult getOrCreateForm(@RequestBody Map<String, Object> param) {
        // objId and layoutid become null when absent, rather than a number. That null objId is
        // then passed to the physical-table check and to whichever service is chosen.
        Long objId = Util.getLongValue(Util.null2String(param.get("objId")),null);
        String formDataId = Util.null2String(param.get("formDataId"));
        String dataId = Util.null2String(param.get("dataId"));
        String type = Util.null2String(param.get("type"));
        String otherOperator = Util.null2String(param.get("otherOperator"));
        Long layoutid = Util.getLongValue(Util.null2String(param.get("layoutid")),null);
        String isMonitor = Util.null2String(param.get("isMonitor"));
        SimpleEmployee user = UserContext.getCurrentUser();

        // A non-empty otherOperator must be numeric, or Long.valueOf throws. When valid, it
        // replaces the user with a part-time copy, as the delete endpoint does.
        if (!org.springframework.util.StringUtils.isEmpty(otherOperator)) {
            SimpleEmployee extraEmployee = new SimpleEmployee();
            BeanUtils.copyProperties(user, extraEmployee);
            extraEmployee.setId(Long.valueOf(otherOperator));
            extraEmployee.setExtra(true);
            user = extraEmployee;
        }

        ObjForm result = null;

        if (physicalTableUtil.checkIsPhysicalTableByObjId(objId)) {
            result = physicalTableDataService.getOrCreateForm(user, objId, formDataId, dataId, type, layoutid,Util.null2String(isMonitor).equals("1"),TerminalType.MOBILE);
        } else {
            result =  objService.getOrCreateForm(user, objId, formDataId, dataId, type, layoutid,Util.null2String(isMonitor).equals("1"),TerminalType.MOBILE);
        }


        // The custom config is attached only when a form came back. It is built from the raw
        // dataId string and the whole request map.
        if (Objects.nonNull(result)) {
            result.setCustomConfig(ebuilderMarkUtil.getCustomConfig(objId, dataId, param, user));
        }
        return WeaResult.success(result);
    }

    /**
     * 获取开启的数据关联列表
     * @param objId
     * @return
     */
    @ApiOperation(value = "获取开启的数据关联", notes = "获取开启的数据关联")
    @ApiImplicitParams(value = {@ApiImplicitParam(name = "objId", value = "objId", required = true, dataType = "Long")})
    @GetMapping("/getDataAssociationTabs")
    public WeaResult getDataAssociationTabs(Long objId, String dataId, String isMonitor, Integer type, Long layoutId) {
        boolean isMobile = true;
        SimpleEmployee user = UserContext.getCurrentUser();

        // In monitor mode no association tabs are fetched, and an empty list is returned instead.
        if (Util.null2String(isMonitor).equals("1")) {
            return WeaResult.success(new ArrayList<>());
        } else {
            // The service also receives the user-custom-config search setting from TPSearchDto and
            // the mobile terminal type.
            return WeaResult.success(dataAssociationService.getOpenedListByObjId(objId, dataId,type, user, TPSearchDto.userCustomConfig, layoutId, TerminalType.MOBILE));
        }
    }

    /**
     * 获取数据关联的配置样式
     * @param objId
     * @return
     */
    @ApiOperation(value = "获取开启的数据关联", notes = "获取开启的数据关联")
    @ApiImplicitParams(value = {@ApiImplicitParam(name = "objId", value = "objId", required = true, dataType = "Long")})
    @GetMapping("/getAssociationConfig")
    public WeaResult<Map<String, Object>> getAssociationConfig(Long objId, Long dataId, String isMonitor, Integer type, Long layoutId) {
        // Only objId, dataId and the current user reach the style lookup.
        return WeaResult.success(associationBaseConfigService.getSettingStyle(objId, dataId, UserContext.getCurrentUser()));
    }

    /**
     * 根据数据id和关联id获取关联动作
     * @param request
     * @return
     */
    @ApiOperation(value = "根据数据id和关联id获取关联动作", notes = "根据数据id和关联id获取关联动作")
    @PostMapping("/getAssociationActions")
    public WeaResult<DataAssociationInfo> getAssociationAction(@RequestBody AssociationActionRequest request) {
        // The whole request body goes to the association service together with the current user.
        DataAssociationInfo dataAssociationInfo =
            dataAssociationService.getDataAssociationInfo(request, UserContext.getCurrentUser());
        return WeaResult.success(dataAssociationInfo);
    }

    /**
     * 根据表格数据id获取流程flowid
     * @param dataId
     * @return
     */
    @Deprecated
    @ApiOperation(value = "根据表格数据id获取流程flowid", notes = "根据表格数据id获取流程flowid")
    @GetMapping("/getFlowIdByDataId")
    public WeaResult getFlowIdByDataId(@RequestParam("dataId") String dataId) {
        // dataId 可能为 id_0 形式，取下划线前的部分
        Long newDataId = -1L;
        // A value such as "123_0" keeps "123", and a plain "123" is parsed whole. In both cases -1
        // is given as the fallback for text that cannot be read as a number.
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
        // A null lookup result becomes an empty map, so the checks below never dereference null.
        if(Objects.isNull(map)){
            map = new HashMap<String, String>();
        }
        // When no request id is stored, both requestId and workflowId are set to "0". Any
        // workflowId the lookup returned is overwritten.
        if (StringUtils.isEmpty(map.get("requestId"))) {
            map.put("requestId","0");
            map.put("workflowId","0");
        }
        // id_0 形式时额外返回 objId 和 dataId
        if (dataId.contains("_")) {
            // Only the underscore form adds objId and dataId, both as strings. For "123_0" the
            // dataId entry becomes "123", and objId is looked up in the same storage branch as the
            // flow data.
            Long objId = -1L;
            if (isPhysicalTableByDataId) {
                objId = physicalTableDataDao.getObjIdByDataId(newDataId, user.getTenantKey());
            } else {
                objId = dataDao.getObjIdByDataId(newDataId, user.getTenantKey());
            }
            map.put("objId",objId + "");
            map.put("dataId",newDataId + "");
        }
        return WeaResult.success(map);
    }

    /**
     * 获取新建布局默认值
     * @param params
     * @return
     */
    @ApiOperation(value = "获取新建布局默认值", notes = "获取新建布局默认值")
    @PostMapping("/getCreateDefaultValue")
    public WeaResult getCreateDefaultValue(@RequestBody CreateDefaultValueRequest params) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Passes the request straight to the data service with the current user. There is no
        // physical-table branch.
        return WeaResult.success(dataService.getCreateDefaultValue(params, user));
    }

    @GetMapping("/getDataClassificationInfoById/{objId}/{dataId}")
    public WeaResult getDataClassificationInfoById(@PathVariable("objId") Long objId,
        @PathVariable("dataId") Long dataId) {
        // Classification info always comes from the general data service, keyed by the object and
        // data ids in the path.
        SimpleEmployee currentUser = UserContext.getCurrentUser();
        DataClassificationInfo classificationInfo = dataService.getDataClassificationInfo(objId, dataId, currentUser);
        return WeaResult.success(classificationInfo);
    }

    /**
     * 标记数据读取状态
     * @param objId
     * @param dataId
     * @param readState
     * @return
     */
    @PostMapping("/dataRead/{objId}/{dataId}/{readState}")
    public WeaResult dataRead(@PathVariable("objId") Long objId,
        @PathVariable("dataId") Long dataId, @PathVariable("readState") Integer readState) {
        SimpleEmployee currentUser = UserContext.getCurrentUser();
        // readState comes from the path and is passed through unchecked. The response carries
        // whatever the service returns.
        return WeaResult.success(dataService.markDataRead(objId, dataId, readState, currentUser));
    }

    @PostMapping("/dataRead/batch")
    public WeaResult dataReadBatch(@RequestBody BatchMarkReadStateRequest batchMarkReadStateRequest) {
        SimpleEmployee currentUser = UserContext.getCurrentUser();
        // The current user is set on the request before the batch call. The response carries no
        // data, only success.
        batchMarkReadStateRequest.setSimpleEmployee(currentUser);
        dataService.markDataReadBatch(batchMarkReadStateRequest);
        return WeaResult.success(null);
    }

    /**
     * 校验是否有附件中心权限
     * @param dataId
     * @return
     */
    @GetMapping("/checkFileRight")
    public WeaResult checkFileRight(@RequestParam("dataId") Long dataId) {
        SimpleEmployee currentUser = UserContext.getCurrentUser();
        // The file-center right is checked only through the general data service, for the current
        // user.
        return WeaResult.success(dataService.checkFileRight(dataId, currentUser));
    }

    /**
     * 校验是否可以开启评论
     * @param dataId
     * @return
     */
    @GetMapping("/checkOpenCommentRight")
    public WeaResult<CommentRightResult> checkOpenCommentRight(@RequestParam("dataId") Long dataId,
                                                               @RequestParam("isFlow") Boolean isFlow,String isMonitor) {
        SimpleEmployee currentUser = UserContext.getCurrentUser();
        // isMonitor is optional and goes to the service as the raw string, possibly null. isFlow
        // is a required query parameter.
        return WeaResult.success(dataService.checkCommentByDataId(dataId, isFlow, currentUser,isMonitor));
    }


    @GetMapping("/getDocDirectoryId")
    public WeaResult getDocDirectoryId(@RequestParam("typeId") String typeId,@RequestParam("type") String type) {
        SimpleEmployee currentUser = UserContext.getCurrentUser();
        // typeId and type are both required and are passed through as strings.
        return WeaResult.success(dataService.getDocDirectoryId(typeId, type, currentUser));
    }

    /**
     * 新建列表数据时候根据objId返回对应workflowIds
     *
     * @param objId
     * @return
     */
    @ApiOperation(value = "新建列表数据时候根据objId返回对应workflowIds", notes = "新建列表数据时候根据objId返回对应workflowIds")
    @GetMapping("/getWorkFlowIdsByObjId")
    public WeaResult getWorkFlowIdsByObjId(
        @RequestParam("objId") Long objId,
        @RequestParam(value = "cardWeight", defaultValue = "") String cardWeight) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // cardWeight defaults to an empty string when omitted. The lookup always uses the mobile
        // terminal type.
        return WeaResult.success(dataUtil.getWorkFlowIdsByObjId(objId, cardWeight, TerminalType.MOBILE, user));
    }

}
