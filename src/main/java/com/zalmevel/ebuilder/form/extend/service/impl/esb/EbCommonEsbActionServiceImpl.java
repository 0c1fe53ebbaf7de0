/*
 * Runs the integration action flows configured on a form button, or on an associated-data action,
 * for a set of record ids, and turns the per-flow results into one JSON response for the page.
 * runEsb first records one trigger log row per action id and blocks a repeat call with the same
 * trace id and employee. It then resolves the actions, their flow entries, the scenes, the target
 * object and its fields, and drops disabled scenes and scenes the remote API reports as missing.
 * Each remaining flow runs in list order, synchronously or in the background. Result codes,
 * page-action hints and reminder text are folded into success and failure counts, messages and
 * refresh flags. Requests of type "associated" go to runAssociationEsb, which repeats the scene
 * filtering but triggers only custom-type flows directly through EsbActionFlow.
 */
package com.zalmevel.ebuilder.form.extend.service.impl.esb;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.cost.DefaultCostWatch;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.list.CostWatch;
import com.zalmevel.ebuilder.form.base.request.esb.RunEsbRequest;
import com.zalmevel.ebuilder.form.base.request.esb.RunVerifyEsbRequest;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.distribute.DistributeUtil;
import com.zalmevel.ebuilder.form.base.utils.esb.RunEsbUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.button.EsbScene;
import com.zalmevel.ebuilder.form.client.entity.esb.enums.ActionFlowTriggerModeEnum;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.service.esb.EsbDubboService;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.esb.enums.ApplicationTypeEnum;
import com.zalmevel.ebuilder.form.common.filter.thirdparty.HttpServletRequestUtil;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.ebuilderactionflowtrigger.po.ActionFlowTriggerLogPO;
import com.zalmevel.ebuilder.form.core.service.ebuilderactionflowtrigger.ActionFlowTriggerLogBaseService;
import com.zalmevel.ebuilder.form.data.dao.association.po.AssociationActionPO;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.service.association.AssociationActionService;
import com.zalmevel.ebuilder.form.data.service.esb.EsbActionService;
import com.zalmevel.ebuilder.form.esb.dao.EsbDao;
import com.zalmevel.ebuilder.form.esb.dto.ButtonEsbListDto;
import com.zalmevel.ebuilder.form.esb.service.EsbListService;
import com.zalmevel.ebuilder.form.rpc.EsbApiRPCService;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.esb.api.entity.EsbResponseEntity;
import com.zalmevel.esb.api.entity.EventParams;
import com.zalmevel.esb.api.service.EsbActionFlow;
import com.zalmevel.esb.base.entity.component.output.ActionData;
import com.zalmevel.esb.common.sdk.formCalculation.FormatDataUtil;
import com.zalmevel.esb.common.sdk.formCalculation.formData.CustFormData;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.domain.department.SimpleDepartment;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Spring bean registered under an explicit name, so callers that inject EsbActionService by
 * qualifier receive this implementation.
 */
@Service("ebuilderform_EbCommonEsbActionServiceImpl")
public class EbCommonEsbActionServiceImpl implements EsbActionService {
    private static final Logger log = LoggerFactory.getLogger(EbCommonEsbActionServiceImpl.class);
    @Autowired
    private ButtonActionDao buttonActionDao;
    @Autowired
    private EsbDao esbDao;
    @Autowired
    private EsbApiRPCService esbApi;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private ButtonDao buttonDao;
    @Autowired
    private FieldDao fieldDao;
    @Autowired
    @Qualifier("ebuilderform_EbCommonEbuilderButtonSetServiceImpl")
    private ButtonService buttonService;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private DistributeUtil distributeUtil;
    @Autowired
    private DataDao dataDao;
    @Autowired
    private EsbListService esbListService;
    /**
     * Used only by runAssociationEsb, which calls customTriggerEsbFlow once for each prepared
     * parameter set.
     */
    @Autowired
    private EsbActionFlow esbActionFlow;
    @Autowired
    @Qualifier("ebuilderform_EsbDubboService")
    private EsbDubboService esbDubboService;
    @Autowired
    private AssociationActionService associationActionService;
    /**
     * Holds the duplicate-trigger markers keyed by trace id and employee id.
     */
    @Autowired
    private EbCache ebCache;
    /**
     * Supplies the MQ-or-RPC switch that runEsb only reports back in "esbTriggerType".
     */
    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;
    @Autowired
    private VformUtil vformUtil;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    /**
     * Saves the trigger log rows before any flow runs; runEsb later updates them in the
     * background.
     */
    @Autowired
    private ActionFlowTriggerLogBaseService actionFlowTriggerLogBaseService;
    /**
     * Performs the actual flow execution for each flow entry in runEsb and builds custom
     * parameters in runAssociationEsb.
     */
    @Autowired
    private RunEsbUtil runEsbUtil;

    @Override
    public JSONObject runEsb(RunEsbRequest runEsbRequest, SimpleEmployee emp) {
        // Started here so "cost" in the response covers the whole call, including log saving and
        // all synchronous flows.
        DefaultCostWatch costWatch = new DefaultCostWatch("按钮触发esb动作流执行后");
        log.info("EsbActionServiceImpl  >>esb>>runEsb{}", JSON.toJSONString(runEsbRequest));
        JSONObject dataObj = new JSONObject();
        // Every step below uses the employee returned by beforeDoAction for the request's custom
        // parameter, not the one passed in.
        emp = distributeUtil.beforeDoAction(runEsbRequest.getCustomParam(), emp);
        // A null employee or an id of -1 both give a null employeeId, which later goes into the
        // person map and the RPC context.
        Long employeeId = emp != null && emp.getEmployeeId() != -1 ? emp.getEmployeeId() : null;
        String empIdStr = Util.isEmpty(employeeId) ? null : Util.null2String(employeeId);

        String esbActionIds = runEsbRequest.getEsbActionIds();
        // With no action ids nothing is logged or run and the caller gets an empty object.
        if (Util.isEmpty(esbActionIds)) {
            return dataObj;
        }

        //前置处理,将执行策略结构化生成日志进行保存
        List<ActionFlowTriggerLogPO> esbRunLogList = new ArrayList<>();
        // Comma-separated ids such as "11,12" produce two log rows, each carrying the same trace
        // id and data ids.
        String[] actionIdArrays = esbActionIds.split(",");
        for (String actionId : actionIdArrays) {
            ActionFlowTriggerLogPO esbRunLog = new ActionFlowTriggerLogPO();
            esbRunLog.setActionId(Util.getLongValue(actionId));
            esbRunLog.setTraceId(runEsbRequest.getTraceId());
            esbRunLog.setDataId(runEsbRequest.getDataIds());
            // When emp is empty, a blank SimpleEmployee fills the base attributes so the log row
            // can still be created.
            BaseEntityUtil.initBaseAttr(esbRunLog, (User) Util.emptyOr(emp, new SimpleEmployee()));
            esbRunLog.setDeleteType(3);
            esbRunLogList.add(esbRunLog);
        }
        try {
            // A failed insert is only logged, so flows still run without their log rows being
            // persisted.
            actionFlowTriggerLogBaseService.saveBatch(esbRunLogList);
        } catch (Exception e) {
            log.error("记录日志失败：", e);
        }
        // Map values are the same objects held in esbRunLogList, so any change executeActionFlow
        // makes through the map reaches the batch update started near the end.
        Map<Long, ActionFlowTriggerLogPO> esbRunLogPOMap = Util.toMap(esbRunLogList, ActionFlowTriggerLogPO::getActionId, e -> e);

        // 按钮重复触发检查，同一traceId与人员在缓存有效期内只执行一次
        if (Util.isNotEmpty(runEsbRequest.getTraceId()) && Util.isNotEmpty(emp)) {
            // The check runs after the log rows are saved, so a repeated click still inserts logs
            // before returning this failure-shaped response with failNum 1.
            if (Util.isNotEmpty(ebCache.get("RunEsb_" + runEsbRequest.getTraceId() + "_" + emp.getEmployeeId()))) {
                dataObj.put("failMsg", SystemEnv.getHtmlLabelName(251477L, "动作流执行时间过长，避免超时重试，请到动作流实例中查看执行情况"));
                dataObj.put("needRefresh", true);
                dataObj.put("refreshCard", true);
                dataObj.put("successNum", 0);
                dataObj.put("failNum", 1);
                dataObj.put("ignore", false);
                dataObj.put("status", 200);
                return dataObj;
            }
            // The first call stores the marker with 120 as the expiry argument to ebCache.set;
            // calls without a trace id or employee skip the guard entirely.
            ebCache.set("RunEsb_" + runEsbRequest.getTraceId() + "_" + emp.getEmployeeId(), runEsbRequest.getTraceId(), 120);
        }

        String tenantKey = emp.getTenantKey();
        String userName = emp.getName();
        SimpleDepartment depart = emp.getDepartment();
        String phone = emp.getMobile();
        String mail = emp.getEmail();
        // Data ids arrive as one comma-joined string; "101,102" becomes the list ["101","102"],
        // and the same list is sent to every flow.
        String dataIds = StringUtils.toString(runEsbRequest.getDataIds());
        List<String> allIdList = Arrays.asList(dataIds.split(","));

        // 兼容关联数据
        if ("associated".equals(runEsbRequest.getType())) {
            // The associated branch returns before the action lookup, so its log rows never
            // receive the background update used below.
            return runAssociationEsb(runEsbRequest, emp, allIdList);
        }

        CostWatch.getStopWatch().start("查询动作列表");
        // Looks up the button actions for the tenant; ids with no matching row simply do not
        // appear in the list.
        List<ButtonAction> actionList = buttonActionDao.getListByIds(runEsbRequest.getEsbActionIds().split(","), emp.getTenantKey());
        List<String> esbSceneIds = new ArrayList<>();
        Long buttonId = 0L;
        log.info("EsbActionServiceImpl  >>esb>>actionList{}", org.apache.commons.lang3.StringUtils.join(actionList, ","));
        // No matching action rows yields a "not found" reply with ignore true and no refresh.
        if (Util.isEmpty(actionList)) {
            dataObj.put("failMsg", SystemEnv.getHtmlLabelName(154423L, "接口不存在！"));
            dataObj.put("needRefresh", false);
            dataObj.put("refreshCard", false);
            dataObj.put("successNum", 0);
            dataObj.put("failNum", 1);
            dataObj.put("ignore", true);
            dataObj.put("status", 200);
            return dataObj;
        }
        List<Long> actionIds = actionList.stream().map(ButtonAction::getId).collect(Collectors.toList());
        // Each flow entry links an action to a scene and an application type; entries of every
        // type stay in esbListDtos and are run.
        List<ButtonEsbListDto> esbListDtos = esbListService.getListByActionIds(actionIds, emp);
        // Only EVENT-type entries contribute scene ids, so scene lookup, status filtering and the
        // existence check apply to those alone.
        List<ButtonEsbListDto> eventApplications = esbListDtos.stream().filter(e -> ApplicationTypeEnum.EVENT.getId().equals(e.getApplicationType())).collect(Collectors.toList());
        esbSceneIds = eventApplications.stream().map(e -> Util.null2String(e.getSceneId())).collect(Collectors.toList());
        // The button is taken from the first action only; the remaining actions are assumed to
        // share it.
        buttonId = actionList.get(0).getButtonId();
        // Starts as an empty Button so that its id and name can still be read into buttonMap when
        // no button id is present.
        Button button = new Button();
        if (!Util.isEmpty(buttonId)) {
            button = buttonDao.selectButtonById(Util.null2String(buttonId), emp.getTenantKey());
        }

        String[] ids = new String[esbSceneIds.size()];
        esbSceneIds.toArray(ids);
        List<EsbScene> esbSceneList = new ArrayList<>();
        // An empty id array skips the database call and leaves the scene list empty.
        if (!Util.isEmpty(ids)) {
            esbSceneList = esbDao.getEsbSceneByIds(ids, emp.getTenantKey());
        }
        log.info("EsbActionServiceImpl  >>esbSceneList>>esbSceneList{}", org.apache.commons.lang3.StringUtils.join(esbSceneList, ","));
        Long objId = 0L;
        Long appId = 0L;
        String objName = "";
        if (!Util.isEmpty(esbSceneList)) {
            // Object and application ids come from the first scene only, even when scenes from
            // several sources are configured.
            objId = esbSceneList.get(0).getSourceId();
            appId = esbSceneList.get(0).getAppId();
            if (!Util.isEmpty(objId)) {
                objName = objDao.getObjName(objId, emp.getTenantKey());
            }
        }
        // 场景未提供objId时按第一条数据id查询
        if (Util.isNotEmpty(allIdList) && objId.equals(0L)) {
            // Fallback when no scene supplied a source: the object is resolved from the first data
            // id, e.g. "101" in "101,102".
            objId = objDao.getObjIdByDataId(tenantKey, Util.getLongValue(allIdList.get(0)));
        }

        // Applied last, so a non-empty button's object id wins over both the scene source and the
        // data-id lookup; objName is not refreshed to match.
        if (Util.isNotEmpty(button)) {
            objId = button.getObjId();
        }
        CostWatch.getStopWatch().stop();
        // Field definitions for the final object id are loaded once and handed to every flow
        // execution.
        List<Field> fields = fieldPublicDao.getFieldsByObjId(objId, emp);
        List<Long> sceneIdList = esbSceneIds.stream().map(e -> Util.getLongValue(e)).collect(Collectors.toList());

        Map<String, EsbScene> allSceneInfos = new HashMap<>();
        // Every scene is indexed by id for name lookups, including disabled ones, so failure
        // messages can still show their names.
        for (EsbScene esbScene : esbSceneList) {
            allSceneInfos.put(StringUtils.toString(esbScene.getId()), esbScene);
            // Scenes with status 0 are removed both from the existence check and from the flows to
            // run, so they are neither run nor counted.
            if (esbScene.getStatus() == 0) {
                sceneIdList.remove(esbScene.getId());
                esbListDtos = esbListDtos.stream().filter(e -> !esbScene.getId().equals(e.getSceneId())).collect(Collectors.toList());
            }
        }

        // A single dataMap is built once and shared by every flow, including background ones, so
        // it must be complete before the loop starts.
        Map<String, Object> dataMap = new HashMap<>();
        // Falls back to the loopback address when no request IP is available, for example outside
        // an HTTP call.
        String ip = Util.emptyOr(HttpServletRequestUtil.getIp(), "127.0.0.1");
        dataMap.put("buttonTriggerip", ip);
        dataMap.put("groupId", Util.null2String(appId));
        dataMap.put("sourceId", Util.null2String(objId));
        // Physical table is checked first, then vform; an object matching neither is sent as
        // "other".
        if (physicalTableUtil.checkIsPhysicalTableByObjId(Util.getLongValue(objId))) {
            dataMap.put("tableType", "physical");
        } else if (vformUtil.checkVformByObjId(Util.getLongValue(objId))) {
            dataMap.put("tableType", "vform");
        } else {
            dataMap.put("tableType", "other");
        }
        dataMap.put("sourceName", objName);
        dataMap.put("ids", allIdList);
        Map<String, Object> buttonMap = new HashMap<>();
        buttonMap.put("buttonId", button.getId());
        buttonMap.put("buttonName", button.getName());

        // Set before getShowPosition is called, so any RPC made there carries the current employee
        // id.
        TenantRpcContext.setEmployeeId(Util.null2String(employeeId));
        buttonMap.put("position", buttonService.getShowPosition(button, tenantKey));
        dataMap.put("button", buttonMap);
        Map<String, Object> userMap = new HashMap<>();
        userMap.put("userid", employeeId);
        userMap.put("name", userName);
        userMap.put("depart", depart);
        userMap.put("phone", phone);
        userMap.put("mail", mail);
        dataMap.put("person", userMap);
        dataMap.put("formData", "[]");
        dataMap.put("dataBy", "id");
        dataMap.put("triggerType", "merge");
        dataMap.put("tenantKey", tenantKey);
        // Without an explicit batch size the whole id list counts as one batch, e.g. three ids
        // give batchSize 3.
        dataMap.put("batchSize", Util.emptyOr(runEsbRequest.getBatchSize(), allIdList.size()));
        dataMap.put("batchNum", runEsbRequest.getBatchNum());
        if (Util.isNotEmpty(runEsbRequest.getBatchOperateType())) {
            dataMap.put("batchOperateType", runEsbRequest.getBatchOperateType());
        }

        boolean status = true;
        boolean needRefresh = true;
        boolean refreshCard = true;
        boolean ignore = true;
        // An empty configuration value is treated as "true", so MQ is reported unless it is
        // explicitly disabled.
        Boolean isMQ = Util.getBooleanValue(Util.emptyOr(ebuilderConfiguration.getEsbTriggerTypeIsMQ(), "true"), true);
        String successMsg = "";
        String failMsg = "";
        String conditionFailMsg = "";
        // Starts as every requested id and is cleared to "" by any failure, by a 401, or by a stop
        // signal, so the page sees either all ids or none.
        String successedIds = dataIds;
        String failName = "";
        boolean isHasRight = true;
        int successNum = 0;
        int failNum = 0;
        // Carries the last flow's stop signal; a value of 1 halts the remaining flows.
        int nextAction = 0;
        // Holds the last page-action hint from a flow that asked for it to take effect.
        ActionData actionData = null;

        CostWatch.getStopWatch().start("远端获取esb动作流是否存在结果");
        Map<String, String> applicationIsEmpty = new HashMap<>();
        try {
            // The reply maps scene id strings to "true" or "false"; if the call throws, the map is
            // empty and no scene is treated as missing.
            applicationIsEmpty = esbApi.applicationIsEmpty(sceneIdList, emp.getEmployeeId(), emp.getTenantKey());
        } catch (Exception e) {
            applicationIsEmpty = new HashMap<>();
            log.info("[EsbActionServiceImpl]e:{}", e);
        }
        CostWatch.getStopWatch().stop();
        log.info("[EsbActionServiceImpl][param][{}][{}][result][{}]", sceneIdList, JSONObject.toJSONString(emp), JSONObject.toJSONString(applicationIsEmpty));
        List<Long> nonexistScene = new ArrayList<>();
        // Removing by index shifts later entries left, so i is stepped back to re-read the current
        // slot; for [5,6,7] with 6 reported "false", 7 is checked next at index 1.
        for (int i = 0; i < sceneIdList.size(); i++) {
            // Only an explicit "false" removes a scene; ids absent from the reply are kept and
            // run.
            if ("false".equals(applicationIsEmpty.get(Util.null2String(sceneIdList.get(i))))) {
                nonexistScene.add(sceneIdList.get(i));
                Long sceneId = sceneIdList.get(i);
                sceneIdList.remove(i);
                i--;
                esbListDtos = esbListDtos.stream().filter(e -> !sceneId.equals(e.getSceneId())).collect(Collectors.toList());
            }
        }
        // Flows run one after another in list order; a 401 or a stop signal from one of them
        // prevents the rest from running.
        for (ButtonEsbListDto esbListDto : esbListDtos) {
            Long sceneId = esbListDto.getSceneId();
            // A null flag becomes an empty string and is read as synchronous.
            boolean asyncExecution = Util.getBooleanValue(Util.null2String(esbListDto.getAsyncExecution()));
            // Default result with code 200, stop signal 0 and no page action; it is what the
            // checks below read when the flow runs in the background.
            EsbResponseEntity result = new EsbResponseEntity(200, "", null, 0, null);
            // 导入过程中的批量触发动作流只在最后一批导入时执行
            if (runEsbRequest.isFromImport() && !runEsbRequest.isLastImport() && ActionFlowTriggerModeEnum.EbBatchTrigger.name().equalsIgnoreCase(esbListDto.getTriggerMode())) {
                // Skipped flows count as neither success nor failure, but they still add to the
                // list size used for the success message.
                continue;
            }
            try {
                // Background flows are submitted through CompletableFutureUtil and not awaited;
                // result stays the default, so they count as a success and cannot set a page
                // action or stop the loop.
                if (asyncExecution) {
                    // Effectively final copies are needed because objId, emp and result are
                    // reassigned in this method and cannot be captured directly by the lambda.
                    Long finalObjId = objId;
                    SimpleEmployee finalEmp = emp;
                    EsbResponseEntity finalResult = result;
                    CompletableFutureUtil.runAsync(() -> runEsbUtil.executeActionFlow(finalResult, esbListDto, esbRunLogPOMap, dataMap, allSceneInfos, allIdList, finalObjId, finalEmp, fields, employeeId, false, new FormData()), emp);
                } else {
                    result = runEsbUtil.executeActionFlow(result, esbListDto, esbRunLogPOMap, dataMap, allSceneInfos, allIdList, objId, emp, fields, employeeId, false, new FormData());
                }
                int code = result.getResultCode();
                nextAction = result.getNextAction();
                // A page action is kept only when its trigger flag is empty or 1; a later flow
                // that qualifies replaces an earlier one.
                if (Util.isNotEmpty(result.getActionData()) && Util.equals(1, Util.emptyOr(result.getActionData().getNeedTriggerFlag(), 1))) {
                    actionData = result.getActionData();
                }

                // A 401 ends the loop and clears isHasRight, which skips all message building
                // below, so the flow's own message is returned with ignore still true.
                if (code == 401) {
                    failNum = 1;
                    successedIds = "";
                    isHasRight = false;
                    failMsg = result.getResultMsg();
                    break;
                } else if (code == 500) {
                    failNum = 1;
                    nextAction = 0;
                    successedIds = "";
                    String sceneName = esbListDto.getApplication();
                    if (Util.isNotEmpty(allSceneInfos.get(StringUtils.toString(sceneId)))) {
                        sceneName = allSceneInfos.get(StringUtils.toString(sceneId)).getSceneName();
                    }
                    // Failed scene names are concatenated, e.g. two failures give "【A】【B】".
                    failName += "【" + sceneName + "】";
                } else if (code == 200) {
                    successNum++;
                } else {
                    // Any code other than 200, 401 or 500 is handled exactly like a 500.
                    failNum = 1;
                    nextAction = 0;
                    successedIds = "";
                    String sceneName = esbListDto.getApplication();
                    if (Util.isNotEmpty(allSceneInfos.get(StringUtils.toString(sceneId)))) {
                        sceneName = allSceneInfos.get(StringUtils.toString(sceneId)).getSceneName();
                    }
                    failName += "【" + sceneName + "】";
                }
                // Reached only when the flow did not fail; the remaining flows are abandoned and
                // status turns false.
                if (nextAction == 1) {
                    successedIds = "";
                    status = false;
                    break;
                }
            } catch (Exception e) {
                // An exception marks this flow as failed but does not stop the loop; status is set
                // false here, unlike a 500 result.
                log.info("[[EsbActionServiceImpl]][error][{}]", JSONObject.toJSONString(e));
                status = false;
                String sceneName = esbListDto.getApplication();
                if (Util.isNotEmpty(allSceneInfos.get(StringUtils.toString(sceneId)))) {
                    sceneName = allSceneInfos.get(StringUtils.toString(sceneId)).getSceneName();
                }
                successedIds = "";
                failNum = 1;
                failName += "【" + sceneName + "】";
            }
        }
        Map<String, Object> extraEvent = new HashMap<>();
        if (isHasRight) {
            // With failures, successNum is reported inside the message and then zeroed; "【A】
            // failed, 2 scenes finished" goes out with successNum 0.
            if (failNum == 1) {
                ignore = false;
                failMsg = failName + SystemEnv.getHtmlLabelName(130129L, "执行失败") + "，" + successNum + SystemEnv.getHtmlLabelName(130142L, "个场景执行完成！");
                successNum = 0;
            } else {
                // Uses the filtered list size, so skipped import flows and background flows count
                // toward "n records completed".
                if (esbListDtos.size() > 1) {
                    ignore = false;
                    successMsg = allIdList.size() + SystemEnv.getHtmlLabelName(130122L, "条数据执行esb接口完成");
                } else if (esbListDtos.size() == 1) {
                    ignore = false;
                    successMsg = "【" + esbListDtos.get(0).getApplication() + "】" + SystemEnv.getHtmlLabelName(130124L, "执行成功！");
                }
                // Any missing scene overrides the success text with a configuration warning and
                // forces failNum 1 even when every remaining flow succeeded.
                if (nonexistScene.size() > 0) {
                    ignore = false;
                    successMsg = SystemEnv.getHtmlLabelName(130143L, "该按钮配置了不存在的esb接口，请检查后台配置！");
                    failMsg = SystemEnv.getHtmlLabelName(130143L, "该按钮配置了不存在的esb接口，请检查后台配置！");
                    successNum = 0;
                    failNum = 1;
                }
            }
            // A page action always turns refreshing off first; only page actions 1 and 2 turn it
            // back on.
            if (Util.isNotEmpty(actionData)) {
                needRefresh = false;
                refreshCard = false;
                // Page actions 0 and 2 send no jump URL; any value other than 0 to 3 leaves
                // extraEvent empty with refreshing off.
                if (actionData.getPageAction() == 0 || actionData.getPageAction() == 2) {
                    extraEvent.put("pageAction", StringUtils.toString(actionData.getPageAction()));
                    extraEvent.put("reminder", StringUtils.toString(actionData.getReminder()));
                    extraEvent.put("jumpUrl", "");
                    extraEvent.put("callbackFunc", Util.isNotEmpty(actionData.getCustomData()) ? actionData.getCustomData().getCallbackFunc() : "");
                } else if (actionData.getPageAction() == 1) {
                    needRefresh = true;
                    refreshCard = true;
                    extraEvent.put("pageAction", StringUtils.toString(actionData.getPageAction()));
                    extraEvent.put("reminder", StringUtils.toString(actionData.getReminder()));
                    extraEvent.put("jumpUrl", "");
                    extraEvent.put("callbackFunc", Util.isNotEmpty(actionData.getCustomData()) ? actionData.getCustomData().getCallbackFunc() : "");
                } else if (actionData.getPageAction() == 3) {
                    extraEvent.put("pageAction", StringUtils.toString(actionData.getPageAction()));
                    extraEvent.put("reminder", StringUtils.toString(actionData.getReminder()));
                    // Only page action 3 passes a jump URL, read from the custom data when
                    // present.
                    extraEvent.put("jumpUrl", Util.isNotEmpty(actionData.getCustomData()) ? actionData.getCustomData().getJumpUrl() : "");
                    extraEvent.put("callbackFunc", Util.isNotEmpty(actionData.getCustomData()) ? actionData.getCustomData().getCallbackFunc() : "");
                }
                if (actionData.getPageAction() == 2) {
                    needRefresh = true;
                    refreshCard = true;
                }
                // A non-zero reminder with text replaces both messages; a zero reminder sets
                // ignore true even after a failure set it false.
                if (actionData.getReminder() != 0 && Util.isNotEmpty(actionData.getReminderMsg())) {
                    ignore = false;
                    successMsg = actionData.getReminderMsg();
                    failMsg = actionData.getReminderMsg();
                } else if (actionData.getReminder() == 0) {
                    ignore = true;
                }
            }
        }


        //利用线程池异步更新触发日志
        CompletableFuture.runAsync(() -> actionFlowTriggerLogBaseService.updateBatchById(esbRunLogList), EbuilderFormThreadPoolConfig.getThreadPool("runEsbLog"));

        // Every key is written on this path, unlike the early-exit responses, which omit several
        // of them.
        dataObj.put("successMsg", successMsg);
        dataObj.put("conditionFailMsg", conditionFailMsg);
        dataObj.put("failMsg", failMsg);
        dataObj.put("successedIds", successedIds);
        dataObj.put("successNum", successNum);
        dataObj.put("failNum", failNum);
        dataObj.put("extraEvent", extraEvent);
        dataObj.put("needRefresh", needRefresh);
        dataObj.put("refreshCard", refreshCard);
        dataObj.put("ignore", ignore);
        dataObj.put("status", status);
        dataObj.put("nextAction", nextAction);
        // Reflects only the configuration value; the flows above are not routed by it in this
        // method.
        dataObj.put("esbTriggerType", isMQ ? "MQ" : "RPC");
        // Time elapsed since costWatch was created at the start of runEsb.
        dataObj.put("cost", costWatch.getCost());
        return dataObj;
    }

    /**
     * Handles the "associated" request type: actions come from AssociationActionService and only
     * CUSTOM-type flow entries are triggered, once for each prepared parameter set. The response
     * has the same keys as runEsb except esbTriggerType and cost, and nextAction is never changed
     * from 0.
     */
    private JSONObject runAssociationEsb(RunEsbRequest runEsbRequest, SimpleEmployee emp, List<String> allIdList) {
        JSONObject dataObj = new JSONObject();
        String tenantKey = emp.getTenantKey();
        String esbActionIds = runEsbRequest.getEsbActionIds();

        List<AssociationActionPO> actionList = null;
        if (Util.isNotEmpty(esbActionIds)) {
            // The base wrapper is built for the tenant, then restricted to the requested ids with
            // an IN clause.
            QueryWrapper<AssociationActionPO> actionPOQueryWrapper = associationActionService.initQueryWrapper(tenantKey);
            actionPOQueryWrapper.in("id", Arrays.stream(esbActionIds.split(",")).collect(Collectors.toList()));
            actionList = associationActionService.list(actionPOQueryWrapper);
            log.info("EsbActionServiceImpl  >>esb>>actionList{}", org.apache.commons.lang3.StringUtils.join(actionList, ","));
        }
        // This not-found reply omits successNum and failNum, unlike the one in runEsb.
        if (Util.isEmpty(actionList)) {
            dataObj.put("failMsg", SystemEnv.getHtmlLabelName(154423L, "接口不存在！"));
            dataObj.put("needRefresh", false);
            dataObj.put("refreshCard", false);
            dataObj.put("ignore", true);
            dataObj.put("status", 200);
            return dataObj;
        }
        String dataIds = StringUtils.toString(runEsbRequest.getDataIds());
        List<Long> actionIds = actionList.stream().map(AssociationActionPO::getId).collect(Collectors.toList());
        List<ButtonEsbListDto> esbListDtos = esbListService.getListByActionIds(actionIds, emp);
        // As in runEsb, only EVENT-type entries provide scene ids for lookup and filtering.
        List<ButtonEsbListDto> eventApplications = esbListDtos.stream().filter(e -> ApplicationTypeEnum.EVENT.getId().equals(e.getApplicationType())).collect(Collectors.toList());
        List<String> esbSceneIds = eventApplications.stream().map(e -> Util.null2String(e.getSceneId())).collect(Collectors.toList());

        String[] ids = new String[esbSceneIds.size()];
        esbSceneIds.toArray(ids);
        List<EsbScene> esbSceneList = new ArrayList<>();
        if (!Util.isEmpty(ids)) {
            esbSceneList = esbDao.getEsbSceneByIds(ids, tenantKey);
        }
        log.info("EsbActionServiceImpl  >>esbSceneList>>esbSceneList{}", org.apache.commons.lang3.StringUtils.join(esbSceneList, ","));
        Long objId = 0L;
        Long appId = 0L;
        String objName = "";
        if (!Util.isEmpty(esbSceneList)) {
            // Object and application ids come from the first scene; appId and objName are not read
            // again in this method.
            objId = esbSceneList.get(0).getSourceId();
            appId = esbSceneList.get(0).getAppId();
            if (!Util.isEmpty(objId)) {
                objName = objDao.getObjName(objId, tenantKey);
            }
        }

        // 场景未提供objId时按第一条数据id查询
        if (Util.isNotEmpty(allIdList) && objId.equals(0L)) {
            // Falls back to the object of the first data id when no scene gave a source.
            objId = objDao.getObjIdByDataId(tenantKey, Util.getLongValue(allIdList.get(0)));
        }
        // Fields of the resolved object are needed to build the custom parameters for each data
        // id.
        List<Field> fields = fieldPublicDao.getFieldsByObjId(objId,emp);

        List<Long> sceneIdList = esbSceneIds.stream().map(e -> Util.getLongValue(e)).collect(Collectors.toList());

        List<Long> dataIdList = allIdList.stream().map(e -> Util.getLongValue(e)).collect(Collectors.toList());

        List<Map<String, Object>> datasByDataIds = dataDao.getDatasByDataIds(dataIdList, tenantKey);
        log.error(" EsbActionServiceImpl >> datasByDataIds:{} ", datasByDataIds.toString());

        // Collectors.toMap throws IllegalStateException if two rows share the same id string.
        Map<String, String> idToFormdataIdMap = datasByDataIds.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("id")), e -> Util.null2String(e.get("form_data_id"))));

        Map<String, EsbScene> allSceneInfos = new HashMap<>();
        for (EsbScene esbScene : esbSceneList) {
            allSceneInfos.put(StringUtils.toString(esbScene.getId()), esbScene);
            // Disabled scenes are dropped from both the existence check and the flows to run,
            // while staying in the name index.
            if (esbScene.getStatus() == 0) {
                sceneIdList.remove(esbScene.getId());
                esbListDtos = esbListDtos.stream().filter(e -> !esbScene.getId().equals(e.getSceneId())).collect(Collectors.toList());
            }
        }

        boolean isHasRight = true;
        int successNum = 0;
        int failNum = 0;
        int nextAction = 0;
        ActionData actionData = null;

        boolean status = true;
        boolean needRefresh = true;
        boolean refreshCard = true;
        boolean ignore = true;
        String successedIds = dataIds;
        String successMsg = "";
        String failMsg = "";
        String conditionFailMsg = "";
        String failName = "";
        Map<String, String> applicationIsEmpty = new HashMap<>();
        try {
            applicationIsEmpty = esbApi.applicationIsEmpty(sceneIdList, emp.getEmployeeId(), emp.getTenantKey());
        } catch (Exception e) {
            applicationIsEmpty = new HashMap<>();
            log.info("[EsbActionServiceImpl]e:{}", e);
        }
        log.info("[EsbActionServiceImpl][param][{}][{}][result][{}]", sceneIdList, JSONObject.toJSONString(emp), JSONObject.toJSONString(applicationIsEmpty));
        List<Long> nonexistScene = new ArrayList<>();
        // Same index-stepping removal as in runEsb: only scenes explicitly reported "false" are
        // dropped and recorded as missing.
        for (int i = 0; i < sceneIdList.size(); i++) {
            if ("false".equals(applicationIsEmpty.get(Util.null2String(sceneIdList.get(i))))) {
                nonexistScene.add(sceneIdList.get(i));
                Long sceneId = sceneIdList.get(i);
                sceneIdList.remove(i);
                i--;
                esbListDtos = esbListDtos.stream().filter(e -> !sceneId.equals(e.getSceneId())).collect(Collectors.toList());
            }
        }
        // successNum is not raised inside this loop; it is derived after the loop from the list
        // size.
        for (ButtonEsbListDto esbListDto : esbListDtos) {
            Long sceneId = esbListDto.getSceneId();
            String applicationType = esbListDto.getApplicationType();
            // The default carries an empty ActionData; it is never read for non-CUSTOM entries,
            // which fall through without running or failing.
            EsbResponseEntity result = new EsbResponseEntity(200, "", null, 0, new ActionData());;
            boolean flowFailed = false;
            try {
                if (ApplicationTypeEnum.CUSTOM.getId().equals(applicationType)) {
                    // One parameter set is produced for the ids and fields, and each one triggers
                    // the flow separately.
                    List<CustFormData> esbCustomParams = runEsbUtil.getEsbCustomParams(allIdList, objId, emp,fields);
                    for (CustFormData esbCustomParam : esbCustomParams) {
                        EventParams eventParams = new EventParams();
                        // Maps the flow's input parameter definition onto one parameter set to
                        // form the custom parameters.
                        Map<String, Object> customParams = FormatDataUtil.triggerData(esbListDto.getInputParamInfo(), esbCustomParam);
                        log.info("[EsbActionServiceImpl][customTriggerEsbFlow][esbCustomParam],esbCustomParam:{},customParams:{}", esbCustomParam, customParams);
                        eventParams.setCustomParams(customParams);
                        eventParams.setEsbFlowId(esbListDto.getApplicationId());
                        eventParams.setEmployeeId(Util.null2String(emp.getEmployeeId()));
                        eventParams.setSource("ebuilderform");
                        log.info("[EsbActionServiceImpl][customTriggerEsbFlow][start],eventParams:{},tenantKey:{}", JSONObject.toJSONString(eventParams), tenantKey);
                        result = esbActionFlow.customTriggerEsbFlow(eventParams, tenantKey);
                        log.info("[EsbActionServiceImpl][customTriggerEsbFlow][end],result:{},tenantKey:{}", JSONObject.toJSONString(result), tenantKey);
                        // A non-200 result marks the entry failed but the remaining parameter sets
                        // still run.
                        if (result.getResultCode() != 200) {
                            flowFailed = true;
                        }
                        // A page action is kept only when its trigger flag is empty or 1; the last
                        // qualifying result wins.
                        if (Util.isNotEmpty(result.getActionData()) && Util.equals(1, Util.emptyOr(result.getActionData().getNeedTriggerFlag(), 1))) {
                            actionData = result.getActionData();
                        }
                    }
                }
            } catch (Exception e) {
                log.info("[[EsbActionServiceImpl]][error][{}]", JSONObject.toJSONString(e));
                // An exception sets status false and stops the remaining parameter sets for this
                // entry, while later entries still run.
                status = false;
                flowFailed = true;
            }
            // Failure handling happens once per entry, so one failing parameter set adds the scene
            // name only once.
            if (flowFailed) {
                String sceneName = esbListDto.getApplication();
                if (Util.isNotEmpty(allSceneInfos.get(StringUtils.toString(sceneId)))) {
                    sceneName = allSceneInfos.get(StringUtils.toString(sceneId)).getSceneName();
                }
                successedIds = "";
                failNum = 1;
                failName += "【" + sceneName + "】";
            }
        }

        Map<String, Object> extraEvent = new HashMap<>();

        if (isHasRight) {
            if (failNum == 1) {
                ignore = false;
                // successNum is still 0 here, because it is raised only in the success branch
                // below; the message is prefixed with the scene label.
                failMsg = SystemEnv.getHtmlLabelName(99408L, "场景") + failName + SystemEnv.getHtmlLabelName(130129L, "执行失败") + "，" + successNum + SystemEnv.getHtmlLabelName(130142L, "个场景执行完成！");
                successNum = 0;
            } else {
                if (esbListDtos.size() > 1) {
                    ignore = false;
                    successMsg = allIdList.size() + SystemEnv.getHtmlLabelName(130122L, "条数据执行esb接口完成");
                    // Adds the full list size, which includes non-CUSTOM entries that were not
                    // run.
                    successNum += esbListDtos.size(); // 记录成功数量
                } else if (esbListDtos.size() == 1) {
                    successNum++; // 记录成功数量
                    ignore = false;
                    successMsg = SystemEnv.getHtmlLabelName(99408L, "场景") + "【" + esbListDtos.get(0).getApplication() + "】" + SystemEnv.getHtmlLabelName(130124L, "执行成功！");
                }
                // Missing scenes override the success result with a configuration warning and
                // failNum 1.
                if (nonexistScene.size() > 0) {
                    ignore = false;
                    successMsg = SystemEnv.getHtmlLabelName(130143L, "该按钮配置了不存在的esb接口，请检查后台配置！");
                    failMsg = SystemEnv.getHtmlLabelName(130143L, "该按钮配置了不存在的esb接口，请检查后台配置！");
                    successNum = 0;
                    failNum = 1;
                }
            }

            // Same page-action rules as in runEsb: 1 and 2 refresh, 3 adds a jump URL, and any
            // other value leaves extraEvent empty.
            if (Util.isNotEmpty(actionData)) {
                needRefresh = false;
                refreshCard = false;
                if (actionData.getPageAction() == 0 || actionData.getPageAction() == 2) {
                    extraEvent.put("pageAction", StringUtils.toString(actionData.getPageAction()));
                    extraEvent.put("reminder", StringUtils.toString(actionData.getReminder()));
                    extraEvent.put("jumpUrl", "");
                    extraEvent.put("callbackFunc", Util.isNotEmpty(actionData.getCustomData()) ? actionData.getCustomData().getCallbackFunc() : "");
                } else if (actionData.getPageAction() == 1) {
                    needRefresh = true;
                    refreshCard = true;
                    extraEvent.put("pageAction", StringUtils.toString(actionData.getPageAction()));
                    extraEvent.put("reminder", StringUtils.toString(actionData.getReminder()));
                    extraEvent.put("jumpUrl", "");
                    extraEvent.put("callbackFunc", Util.isNotEmpty(actionData.getCustomData()) ? actionData.getCustomData().getCallbackFunc() : "");
                } else if (actionData.getPageAction() == 3) {
                    extraEvent.put("pageAction", StringUtils.toString(actionData.getPageAction()));
                    extraEvent.put("reminder", StringUtils.toString(actionData.getReminder()));
                    extraEvent.put("jumpUrl", Util.isNotEmpty(actionData.getCustomData()) ? actionData.getCustomData().getJumpUrl() : "");
                    extraEvent.put("callbackFunc", Util.isNotEmpty(actionData.getCustomData()) ? actionData.getCustomData().getCallbackFunc() : "");
                }
                if (actionData.getPageAction() == 2) {
                    needRefresh = true;
                    refreshCard = true;
                }
                // A reminder with text replaces both messages; a zero reminder sets ignore back to
                // true.
                if (actionData.getReminder() != 0 && Util.isNotEmpty(actionData.getReminderMsg())) {
                    ignore = false;
                    successMsg = actionData.getReminderMsg();
                    failMsg = actionData.getReminderMsg();
                } else if (actionData.getReminder() == 0) {
                    ignore = true;
                }
            }
        }

        CostWatch.getStopWatch().stop();
        dataObj.put("successMsg", successMsg);
        dataObj.put("conditionFailMsg", conditionFailMsg);
        dataObj.put("failMsg", failMsg);
        dataObj.put("successedIds", successedIds);
        dataObj.put("successNum", successNum);
        dataObj.put("failNum", failNum);
        dataObj.put("extraEvent", extraEvent);
        dataObj.put("needRefresh", needRefresh);
        dataObj.put("refreshCard", refreshCard);
        dataObj.put("ignore", ignore);
        dataObj.put("status", status);
        // Always 0 on this path, because no flow result is read for a stop signal here.
        dataObj.put("nextAction", nextAction);
        return dataObj;
    }

    @Override
    public JSONObject runVerifyEsb(RunVerifyEsbRequest runVerifyEsbRequest, SimpleEmployee emp) {
        return null;
    }

}
