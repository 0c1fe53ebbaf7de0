/*
 * Runs ESB action-flow triggers for form buttons and keeps a trigger log record up to date around
 * each call. executeActionFlow picks a path from the button's trigger mode, its application type
 * and the scene's trigger type. It then sends the form data through the action-flow service (main
 * trigger or custom trigger) or through the RPC API, and brackets each call with start and end so
 * the log record holds input, timing and serialized result. For custom applications it first turns
 * form data into CustFormData, either from an in-memory FormData in verify mode or from stored
 * field values fetched by data id. buildBaseParam and appendParam prepare a log record, and the
 * static monitor methods time any task against such a record.
 */
package com.zalmevel.ebuilder.form.base.utils.esb;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.entity.list.CostWatch;
import com.zalmevel.ebuilder.form.client.entity.button.EsbScene;
import com.zalmevel.ebuilder.form.client.entity.esb.EbuilderESBEventDto;
import com.zalmevel.ebuilder.form.client.entity.esb.enums.ActionFlowTriggerModeEnum;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.FieldValue;
import com.zalmevel.ebuilder.form.client.service.esb.EsbDubboService;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.entity.esb.EsbFormFieldValueQueryDto;
import com.zalmevel.ebuilder.form.common.entity.esb.enums.ApplicationTypeEnum;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.ebuilderactionflowtrigger.po.ActionFlowTriggerLogPO;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.esb.dto.ButtonEsbListDto;
import com.zalmevel.ebuilder.form.rpc.EsbApiRPCService;
import com.zalmevel.esb.api.entity.EsbResponseEntity;
import com.zalmevel.esb.api.entity.EventParams;
import com.zalmevel.esb.api.service.EsbActionFlow;
import com.zalmevel.esb.common.sdk.formCalculation.FormatDataUtil;
import com.zalmevel.esb.common.sdk.formCalculation.formData.CustFormData;
import com.zalmevel.esb.common.sdk.formCalculation.formData.DetailFormData;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * @Description esb 监控工具类
 **/
@Component
public class RunEsbUtil {
    private static final Logger log = LoggerFactory.getLogger(RunEsbUtil.class);
    /**
     * Used only by getEsbCustomParams, to read stored field values for the given data ids.
     */
    @Autowired
    @Qualifier("ebuilderform_EsbDubboService")
    private EsbDubboService esbDubboService;

    /**
     * Action-flow service behind every main-trigger call and every custom trigger call in
     * executeActionFlow.
     */
    @Autowired
    private EsbActionFlow esbActionFlow;
    /**
     * Supplies the setting that chooses MQ over RPC on the merge and sequence scene paths.
     */
    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;
    /**
     * RPC API, used for merge and sequence scenes only when the MQ flag is off; the batch and
     * parallel paths never reach it.
     */
    @Autowired
    private EsbApiRPCService esbApi;

    /**
     * Used only in verify mode, to find the data record linked to a FormData id.
     */
    @Autowired
    private DataDao dataDao;


    /**
     * Marks the start of one traced call by setting the start time to now and storing the
     * serialized request. Pair it with end after the call; executeActionFlow calls it after
     * building the event parameters, right before the remote call.
     */
    public void start(ActionFlowTriggerLogPO actionFlowTriggerLogPO, String inputParam){
        actionFlowTriggerLogPO.setStartTime(Timestamp.valueOf(LocalDateTime.now()));
        actionFlowTriggerLogPO.setInputParam(inputParam);
    }

    /**
     * Completes the record begun by start. The cost is supplied by the caller rather than computed
     * from the two timestamps; executeActionFlow passes the stopwatch's last task time, so the
     * stopwatch must be stopped before this call.
     */
    public void end(ActionFlowTriggerLogPO actionFlowTriggerLogPO, ButtonEsbListDto esbListDto, String result,Long costTime){
        actionFlowTriggerLogPO.setEndTime(Timestamp.valueOf(LocalDateTime.now()));
        actionFlowTriggerLogPO.setApplicationId(esbListDto.getApplicationId());
        actionFlowTriggerLogPO.setApplicationType(esbListDto.getApplicationType());
        actionFlowTriggerLogPO.setExecutionResult(result);
        actionFlowTriggerLogPO.setCostTime(costTime);
    }

    /**
     * 构建esb基本参数
     */
    public static ActionFlowTriggerLogPO buildBaseParam(User user){
        // With no user there is no log record; both appendParam overloads return early on an empty
        // log, so they do nothing for it.
        if(Util.isEmpty(user)){
            return null;
        }
        ActionFlowTriggerLogPO esbRunLog = new ActionFlowTriggerLogPO();
        // Base attributes are filled from the user first, so the delete type set next wins over
        // anything initBaseAttr may have put there.
        BaseEntityUtil.initBaseAttr(esbRunLog, user);
        esbRunLog.setDeleteType(3);
        return esbRunLog;
    }

    /**
     * 追加esb日志附加字段
     * @param esbRunLog                esb日志
     * @param objId                    表单ID
     * @param dataIds                  数据IDs
     * @param inputParam               输入参数
     * @param ebuilderESBEventDto      自定义参数
     */
    public static void appendParam(ActionFlowTriggerLogPO esbRunLog, Long objId, String dataIds, String inputParam, EbuilderESBEventDto ebuilderESBEventDto) {
        // The null check runs before the event DTO is read. The DTO supplies action id,
        // application id and trigger type, and the trace id is passed as null.
        if (Util.isEmpty(esbRunLog)) {
            return;
        }
        appendParam(esbRunLog, objId, dataIds, inputParam, ebuilderESBEventDto.getId(), ebuilderESBEventDto.getApplicationId(), ebuilderESBEventDto.getTriggerType(), null);
    }

    /**
     * 追加esb日志附加字段
     * @param esbRunLog                esb日志
     * @param objId                    表单ID
     * @param dataIds                  数据IDs
     * @param inputParam               输入参数
     * @param actoinId                 actionId
     * @param applicationId            esbID
     * @param triggerType              触发方式
     * @param traceId                  traceId
     */
    public static void appendParam(ActionFlowTriggerLogPO esbRunLog, Long objId, String dataIds, String inputParam, Long actoinId, Long applicationId, String triggerType, String traceId) {
        // Every field below is assigned unconditionally, so passing null for an argument clears a
        // value set earlier, for example a trace id from a previous call.
        if (Util.isEmpty(esbRunLog)) {
            return;
        }
        esbRunLog.setObjId(objId);
        esbRunLog.setDataId(dataIds);
        esbRunLog.setInputParam(inputParam);
        esbRunLog.setActionId(actoinId);
        esbRunLog.setApplicationId(applicationId);
        esbRunLog.setTriggerType(triggerType);
        esbRunLog.setTraceId(traceId);
    }

    /**
     * Times a callable against the log record: the start time is set before the call, and end
     * time, cost in milliseconds and serialized result are set in finally. Any Exception is logged
     * and swallowed, so the caller gets null and cannot tell a failure from a null result; a call
     * that throws after 40 ms leaves cost 40 and a result field holding null serialized.
     */
    public static <T> T monitor(Callable<T> callable, ActionFlowTriggerLogPO actionFlowTriggerLogPO) {
        LocalDateTime startTime = LocalDateTime.now();
        actionFlowTriggerLogPO.setStartTime(Timestamp.valueOf(startTime));
        T result = null;
        try {
            result = callable.call();
        } catch (Exception e) {
            log.error("esbActionFlow executor:{} err:", actionFlowTriggerLogPO, e);
        } finally {
            LocalDateTime endTime = LocalDateTime.now();
            actionFlowTriggerLogPO.setEndTime(Timestamp.valueOf(endTime));
            // Cost is derived from the same two LocalDateTime values that become the stored
            // timestamps, so it matches them exactly.
            actionFlowTriggerLogPO.setCostTime(Duration.between(startTime, endTime).toMillis());
            actionFlowTriggerLogPO.setExecutionResult(JSON.toJSONString(result));
        }
        return result;
    }

    /**
     * Lighter variant that sets only start and end times, with no cost or result. Exceptions from
     * run are not caught; they propagate after finally has written the end time.
     */
    public static void monitor(Runnable runnable, ActionFlowTriggerLogPO actionFlowTriggerLogPO) {
        actionFlowTriggerLogPO.setStartTime(Timestamp.valueOf(LocalDateTime.now()));
        try {
            runnable.run();
        } finally {
            actionFlowTriggerLogPO.setEndTime(Timestamp.valueOf(LocalDateTime.now()));
        }
    }

    /**
     * Runs one button's ESB application and returns its response. If no branch applies, for
     * example a scene trigger type other than empty, merge, sequence or parallel, it returns the
     * passed-in result. The log record found by the button's action id is updated in place, and on
     * scene paths dataMap is changed in place, because a triggerType key is added before it is
     * serialized.
     */
    public EsbResponseEntity executeActionFlow(EsbResponseEntity result,ButtonEsbListDto esbListDto,Map<Long, ActionFlowTriggerLogPO> esbRunLogPOMap,Map<String, Object> dataMap, Map<String, EsbScene> allSceneInfos,
                                           List<String> dataIds,Long objId,SimpleEmployee user,List<Field> fields,Long employeeId,
                                               boolean isVerify, FormData formData) {
        String applicationType = esbListDto.getApplicationType();
        Long sceneId = esbListDto.getSceneId();
        String id = esbListDto.getId();
        // The same record object is reused by every call made below, so a later call overwrites an
        // earlier call's timing and result.
        ActionFlowTriggerLogPO actionFlowTriggerLogPO = esbRunLogPOMap.get(esbListDto.getActionId());
        // Main-trigger calls take the employee id as a string, null when absent, while the RPC
        // calls take the Long employeeId as is.
        String empIdStr = Util.isEmpty(employeeId) ? null : Util.null2String(employeeId);
        String triggerMode = esbListDto.getTriggerMode();
        // The configured value is given "true" as the fallback to emptyOr and true as the default
        // to getBooleanValue.
        Boolean isMQ = Util.getBooleanValue(Util.emptyOr(ebuilderConfiguration.getEsbTriggerTypeIsMQ(), "true"), true);
        // Batch mode is checked first and returns at once, so it ignores the application type, the
        // scene trigger type and the MQ flag; dataMap is sent without a triggerType key.
        if (ActionFlowTriggerModeEnum.EbBatchTrigger.name().equalsIgnoreCase(triggerMode)) {
            log.error("[EsbActionServiceImpl][EbBatchTrigger][MQ][start][{}],sceneId:{}", JSONObject.toJSONString(dataMap), sceneId);
            EventParams eventParams = new EventParams(ActionFlowTriggerModeEnum.EbBatchTrigger.name(), sceneId, JSON.toJSONString(dataMap), empIdStr);
            // The stopwatch task starts before start() and stops before end(), so the cost handed
            // to end is the duration of this one task, named with the button id.
            CostWatch.getStopWatch().start("批次触发执行MQ触发方式-" + id);
            start(actionFlowTriggerLogPO, JSON.toJSONString(eventParams));
            result = esbActionFlow.mainTriggerEsbFlow(eventParams, user.getTenantKey(), 300);
            CostWatch.getStopWatch().stop();
            end(actionFlowTriggerLogPO, esbListDto, JSON.toJSONString(result), CostWatch.getStopWatch().getLastTaskTimeMillis());
            log.error("[EsbActionServiceImpl][EbBatchTrigger][MQ][result][{}]", JSONObject.toJSONString(result));
            return result;
        }
        //自定义
        if(ApplicationTypeEnum.CUSTOM.getId().equals(applicationType)){
            List<CustFormData> esbCustomParams = new ArrayList<>();
            if(isVerify){
                CustFormData esbCustomParam = getEsbCustomParamsForVerify(formData, Util.getLongValue(objId), user, fields);
                esbCustomParams.add(esbCustomParam);
            }else {
                esbCustomParams = getEsbCustomParams(dataIds, objId, user, fields);
            }
            // Each parameter set triggers a separate custom call. result keeps only the last
            // response, and the log record ends up describing only the last call; with two data
            // ids, two calls are made and the first response is not returned.
            for (CustFormData esbCustomParam : esbCustomParams){
                EventParams eventParams = new EventParams();
                // triggerData maps the button's input parameter configuration onto this form data.
                // The flow id comes from the button's application id, not from a scene.
                Map<String, Object> customParams = FormatDataUtil.triggerData(esbListDto.getInputParamInfo(), esbCustomParam);
                log.info("[EsbActionServiceImpl][customTriggerEsbFlow][esbCustomParam],esbCustomParam:{},customParams:{}", esbCustomParam, customParams);
                eventParams.setCustomParams(customParams);
                eventParams.setEsbFlowId(esbListDto.getApplicationId());
                // The employee id here comes from the user object, not from the employeeId
                // argument.
                eventParams.setEmployeeId(Util.null2String(user.getEmployeeId()));
                eventParams.setSource("ebuilderform");
                log.error("[EsbActionServiceImpl][customTriggerEsbFlow][start],eventParams:{}", JSONObject.toJSONString(eventParams));
                CostWatch.getStopWatch().start("自定义触发执行-" + id);
                start(actionFlowTriggerLogPO, JSON.toJSONString(eventParams));
                result = esbActionFlow.customTriggerEsbFlow(eventParams, user.getTenantKey());
                CostWatch.getStopWatch().stop();
                end(actionFlowTriggerLogPO, esbListDto, JSON.toJSONString(result), CostWatch.getStopWatch().getLastTaskTimeMillis());
                log.error("[EsbActionServiceImpl][customTriggerEsbFlow][end],result:{}", JSONObject.toJSONString(result));
            }
        }else {
            // Other application types are routed by the scene stored under the button's scene id.
            // Its trigger type is copied to the log record before branching, even when empty.
            actionFlowTriggerLogPO.setTriggerType(allSceneInfos.get(StringUtils.toString(sceneId)).getTriggerType());
            //合并
            if (Util.isEmpty(allSceneInfos.get(StringUtils.toString(sceneId)).getTriggerType()) || "merge".equals(allSceneInfos.get(StringUtils.toString(sceneId)).getTriggerType())) {
                dataMap.put("triggerType", "merge");
                // The MQ path wraps the serialized map in an EventButton event for
                // mainTriggerEsbFlow. The RPC path calls execute with the same map and logs the
                // bare map as input instead of the event.
                if (isMQ) {
                    log.error("[EsbActionServiceImpl][execute][MQ][start][{}],sceneId:{}", JSONObject.toJSONString(dataMap), sceneId);
                    EventParams eventParams = new EventParams("EventButton", sceneId, JSON.toJSONString(dataMap), empIdStr);
                    CostWatch.getStopWatch().start("合并触发执行MQ触发方式-" + id);
                    start(actionFlowTriggerLogPO, JSON.toJSONString(eventParams));
                    result = esbActionFlow.mainTriggerEsbFlow(eventParams, user.getTenantKey(), 300);
                    CostWatch.getStopWatch().stop();
                    end(actionFlowTriggerLogPO, esbListDto, JSON.toJSONString(result), CostWatch.getStopWatch().getLastTaskTimeMillis());
                    log.error("[EsbActionServiceImpl][execute][MQ][result][{}]", JSONObject.toJSONString(result));
                } else {
                    log.error("[EsbActionServiceImpl][execute][RPC][start][{}],sceneId:{}", JSONObject.toJSONString(dataMap), sceneId);
                    CostWatch.getStopWatch().start("合并触发执行RPC触发方式-" + id);
                    start(actionFlowTriggerLogPO, JSON.toJSONString(dataMap));
                    result = esbApi.execute("EventButton", sceneId, JSON.toJSONString(dataMap), employeeId);
                    CostWatch.getStopWatch().stop();
                    end(actionFlowTriggerLogPO, esbListDto, JSON.toJSONString(result), CostWatch.getStopWatch().getLastTaskTimeMillis());
                    log.error("[EsbActionServiceImpl][execute][RPC][result][{}]", JSONObject.toJSONString(result));
                }
                //依次
            } else if ("sequence".equals(allSceneInfos.get(StringUtils.toString(sceneId)).getTriggerType())) {
                dataMap.put("triggerType", "sequence");
                if (isMQ) {
                    log.error("[EsbActionServiceImpl][ebSeqExecute][MQ][start][{}],sceneId:{}", JSONObject.toJSONString(dataMap), sceneId);
                    EventParams eventParams = new EventParams("EventButton", sceneId, JSON.toJSONString(dataMap), empIdStr);
                    CostWatch.getStopWatch().start("依次触发执行MQ触发方式-" + id);
                    start(actionFlowTriggerLogPO, JSON.toJSONString(eventParams));
                    result = esbActionFlow.mainTriggerEsbFlow(eventParams, user.getTenantKey(), 300);
                    CostWatch.getStopWatch().stop();
                    end(actionFlowTriggerLogPO, esbListDto, JSON.toJSONString(result), CostWatch.getStopWatch().getLastTaskTimeMillis());
                    log.error("[EsbActionServiceImpl][ebSeqExecute][MQ][result][{}]", JSONObject.toJSONString(result));
                } else {
                    log.error("[EsbActionServiceImpl][ebSeqExecute][RPC][start][{}],sceneId:{}", JSONObject.toJSONString(dataMap), sceneId);
                    CostWatch.getStopWatch().start("依次触发执行RPC触发方式-" + id);
                    start(actionFlowTriggerLogPO, JSON.toJSONString(dataMap));
                    result = esbApi.ebSeqExecute("EventButton", sceneId, JSON.toJSONString(dataMap), employeeId);
                    CostWatch.getStopWatch().stop();
                    end(actionFlowTriggerLogPO, esbListDto, JSON.toJSONString(result), CostWatch.getStopWatch().getLastTaskTimeMillis());
                    log.error("[EsbActionServiceImpl][ebSeqExecute][RPC][result][{}]", JSONObject.toJSONString(result));
                }
                //并行
            } else if ("parallel".equals(allSceneInfos.get(StringUtils.toString(sceneId)).getTriggerType())) {
                dataMap.put("triggerType", "parallel");
                log.info("[EsbActionServiceImpl][execute][start][{}],sceneId:{}", JSONObject.toJSONString(dataMap), sceneId);
                EventParams eventParams = new EventParams("EventButton", sceneId, JSON.toJSONString(dataMap), empIdStr);
                CostWatch.getStopWatch().start("并行触发执行MQ触发方式-" + id);
                start(actionFlowTriggerLogPO, JSON.toJSONString(eventParams));
                // The last argument is 180 here, against 300 on every other mainTriggerEsbFlow
                // call in this method.
                result = esbActionFlow.mainTriggerEsbFlow(eventParams, user.getTenantKey(), 180);
                CostWatch.getStopWatch().stop();
                end(actionFlowTriggerLogPO, esbListDto, JSON.toJSONString(result), CostWatch.getStopWatch().getLastTaskTimeMillis());
                log.error(" EsbActionServiceImpl >> dataMap:{} ", dataMap.toString());
                log.info("[EsbActionServiceImpl][ebSeqExecute][result][{}]", JSONObject.toJSONString(result));
            }
        }
        return result;
    }

    /**
     * 获取自定义触发参数
     */
    private CustFormData getEsbCustomParamsForVerify(FormData formData, Long objId, SimpleEmployee emp, List<Field> fields) {
        // Builds one CustFormData from an in-memory FormData. Details without a sub-form become
        // the main data map keyed by field id. Details with a sub-form become one detail form per
        // sub-form id, holding one row map per data index.
        CustFormData customParams = new CustFormData();
        List<FormDataDetail> datas = formData.getDataDetails();
        Long id = formData.getId();
        List<EbdfData> dataIdByFormDataIds = new ArrayList<>();
        // Only a FormData with an id is looked up. The first matching record's id becomes the data
        // id and is also written into the main data below; with no id or no match, the data id
        // stays unset.
        if(Util.isNotEmpty(id)){
            dataIdByFormDataIds = dataDao.getDataIdByFormDataIds(Arrays.asList(id), emp.getTenantKey());
            if(Util.isNotEmpty(dataIdByFormDataIds)){
                customParams.setDataId(Util.null2String(dataIdByFormDataIds.get(0).getId()));
            }
        }
        // The type map uses Collectors.toMap, so duplicate field ids throw IllegalStateException.
        // A null multi-select flag is kept as null in the multi-select map.
        Map<Long, String> fieldIdToTypeMap = fields.stream().collect(Collectors.toMap(e -> e.getId(), e -> e.getComponentKey()));
        Map<String,Boolean> fieldMultiMap = new HashMap<>();
        // Keyed by the field id as a string, to match the keys of the data maps built below.
        fields.forEach(e -> fieldMultiMap.put(Util.null2String(e.getId()), e.getMultiSelect()));
        List<FormDataDetail> mainDatas = datas.stream().filter(e -> Util.isEmpty(e.getSubForm())).collect(Collectors.toList());
        List<FormDataDetail> detailDatas = datas.stream().filter(e -> Util.isNotEmpty(e.getSubForm())).collect(Collectors.toList());
        // Sub-forms are grouped into a plain HashMap, so detail forms do not follow input order.
        // Rows inside a sub-form, by contrast, keep first-seen order.
        Map<Long, List<FormDataDetail>> detailDatasMap = detailDatas.stream().collect(Collectors.groupingBy(e -> e.getSubForm().getId()));
        /**
         * 主表数据
         */
        Map<String, Object> mainDataMap = new HashMap<>();
        for (FormDataDetail mainData : mainDatas){
            Long fieldId = mainData.getFormField().getId();
            // The component key comes from the fields list. For a field missing from that list the
            // type is null, "TextArea" cannot match it, and the value goes to the plain content
            // branch unless isDoMultiSelect accepts null.
            String fieldType = fieldIdToTypeMap.get(fieldId);
            // For a multi-select field the whole option id list is sent. Otherwise only the first
            // option is sent, or an empty value when there is no option.
            if(ComponentKeyUtil.isDoMultiSelect(fieldType)){
                List<FormDataOption> dataOptions = mainData.getDataOptions();
                Boolean isMulti = fieldMultiMap.get(Util.null2String(fieldId));
                // A null flag counts as single-select. For example, options 7 and 9 give the list
                // ["7","9"] on a multi field but just "7" on a single one.
                if(Util.isNotEmpty(isMulti) && isMulti){
                    List<String> optionIds = dataOptions.stream().map(e -> Util.null2String(e.getOptionId())).collect(Collectors.toList());
                    mainDataMap.put(Util.null2String(fieldId), optionIds);
                }else {
                    mainDataMap.put(Util.null2String(fieldId), Util.isEmpty(dataOptions) ? "" : Util.null2String(dataOptions.get(0).getOptionId()));
                }
            }else if("TextArea".equalsIgnoreCase(fieldType)){
                // Rich content is passed to emptyOr first and plain content second, as the
                // fallback.
                mainDataMap.put(Util.null2String(fieldId), Util.emptyOr(Util.null2String(mainData.getDataText().getRichContent()),Util.null2String(mainData.getDataText().getContent())));
            }else {
                mainDataMap.put(Util.null2String(fieldId), Util.null2String(mainData.getContent()));
            }
        }
        if(Util.isNotEmpty(dataIdByFormDataIds)){
            // Written after the field loop, so this value replaces anything a field with id 5 put
            // under the same key.
            mainDataMap.put("5", Util.null2String(dataIdByFormDataIds.get(0).getId()));
        }
        customParams.setMainData(mainDataMap);
        customParams.setMainFormId(Util.null2String(objId));

        /**
         * 明细数据
         */
        List<DetailFormData> detailForms = new ArrayList<>();
        // Each sub-form becomes one DetailFormData whose form id is the sub-form id as a string.
        for (Map.Entry<Long, List<FormDataDetail>> entry : detailDatasMap.entrySet()){
            DetailFormData detailForm = new DetailFormData();
            detailForm.setFormId(Util.null2String(entry.getKey()));
            List<FormDataDetail> value = entry.getValue();
            List<Map<String, Object>> detail = new ArrayList<>();
            // Details sharing the same data index string form one row map, and rows keep the order
            // in which their index first appears.
            Map<String, List<FormDataDetail>> dataIndexData = value.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.getDataIndex()), LinkedHashMap::new, Collectors.toList()));
            for (Map.Entry<String, List<FormDataDetail>> dataIndexEntry : dataIndexData.entrySet()){
                List<FormDataDetail> dataIndexValue = dataIndexEntry.getValue();
                Map<String, Object> detailIndex = new HashMap<>();
                // Cell values follow the same three rules as the main data: option ids for select
                // fields, rich or plain text for TextArea, content otherwise.
                for (FormDataDetail fieldValue : dataIndexValue){
                    Long fieldId = fieldValue.getFormField().getId();
                    String fieldType = fieldIdToTypeMap.get(fieldId);
                    if(ComponentKeyUtil.isDoMultiSelect(fieldType)){
                        List<FormDataOption> dataOptions = fieldValue.getDataOptions();
                        Boolean isMulti = fieldMultiMap.get(Util.null2String(fieldId));
                        if(Util.isNotEmpty(isMulti) && isMulti){
                            List<String> optionIds = dataOptions.stream().map(e -> Util.null2String(e.getOptionId())).collect(Collectors.toList());
                            detailIndex.put(Util.null2String(fieldId), optionIds);
                        }else {
                            detailIndex.put(Util.null2String(fieldId),Util.isEmpty(dataOptions) ? "" : Util.null2String(dataOptions.get(0).getOptionId()));
                        }
                    }else if("TextArea".equalsIgnoreCase(fieldType)){
                        detailIndex.put(Util.null2String(fieldId), Util.emptyOr(Util.null2String(fieldValue.getDataText().getRichContent()),Util.null2String(fieldValue.getDataText().getContent())));
                    }else {
                        detailIndex.put(Util.null2String(fieldId), Util.null2String(fieldValue.getContent()));
                    }
                }
                detail.add(detailIndex);
            }
            detailForm.setDatas(detail);
            detailForms.add(detailForm);
        }
        customParams.setDetailForms(detailForms);
        return customParams;
    }

    /**
     * 获取自定义触发参数
     */
    public List<CustFormData> getEsbCustomParams(List<String> dataIds, Long objId, SimpleEmployee user, List<Field> fields) {
        // Returns one CustFormData per record the service returns, with the record key as its data
        // id. An empty id list and an empty service answer each produce a list with one empty
        // CustFormData, so a caller looping over the result still triggers once.
        List<CustFormData> customParams = new ArrayList<>();
        if(Util.isNotEmpty(dataIds)){
            Map<String,Boolean> fieldMultiMap = new HashMap<>();
            fields.forEach(e -> fieldMultiMap.put(Util.null2String(e.getId()), e.getMultiSelect()));
            // Ids are sent both as Longs and as the original strings; getLongValue decides what a
            // non-numeric id becomes.
            List<Long> ids = dataIds.stream().map(e -> Util.getLongValue(e)).collect(Collectors.toList());
            EsbFormFieldValueQueryDto esbFormFieldValueQueryDto = new EsbFormFieldValueQueryDto();
            esbFormFieldValueQueryDto.setDataIds(ids);
            esbFormFieldValueQueryDto.setDataIdStrs(dataIds);
            esbFormFieldValueQueryDto.setObjId(objId);
            esbFormFieldValueQueryDto.setTenantKey(user.getTenantKey());
            esbFormFieldValueQueryDto.setEmployeeId(user.getEmployeeId());
            //esb触发权限不做限制
            esbFormFieldValueQueryDto.setCheckRight(false);
            Map<String, List<FieldValue>> formFieldValues = esbDubboService.getFormFieldValues(esbFormFieldValueQueryDto);
            if(Util.isEmpty(formFieldValues)){
                CustFormData customData = new CustFormData();
                customParams.add(customData);
                return customParams;
            }
            // Records come out in the iteration order of the map the service returns.
            for (Map.Entry<String, List<FieldValue>> formFieldValueMap : formFieldValues.entrySet()){
                List<FieldValue> fieldValues = formFieldValueMap.getValue();
                CustFormData customData = new CustFormData();
                customData.setDataId(formFieldValueMap.getKey());
                //主表数据
                List<FieldValue> mainDataValues = fieldValues.stream().filter(e -> Util.isEmpty(e.getSubFormId())).collect(Collectors.toList());
                Map<String, Object> mainData = new HashMap<>();
                for (FieldValue fieldValue : mainDataValues){
                    Long fieldId = fieldValue.getFieldId();
                    String fieldType = fieldValue.getFieldType();
                    if(ComponentKeyUtil.isDoMultiSelect(fieldType)){
                        Boolean isMulti = fieldMultiMap.get(Util.null2String(fieldId));
                        if(Util.isNotEmpty(isMulti) && isMulti){
                            // Multi values arrive as one comma-separated option id string and are
                            // split into a list, so "3,4" becomes ["3","4"]. An empty string gives
                            // a one-element list holding an empty string.
                            List<String> optionIds = Arrays.asList(Util.null2String(fieldValue.getFieldOptionId()).split(","));
                            mainData.put(Util.null2String(fieldId), optionIds);
                        } else {
                            mainData.put(Util.null2String(fieldId), Util.null2String(fieldValue.getFieldOptionId()));
                        }
                    }else if("TextArea".equalsIgnoreCase(fieldType)){
                        mainData.put(Util.null2String(fieldId), Util.null2String(fieldValue.getFieldTextValue()));
                    }else {
                        // Other types use the first non-empty of option id, text value and raw
                        // value, so a field carrying both an option id and text sends the option
                        // id.
                        if(Util.isNotEmpty(fieldValue.getFieldOptionId())){
                            mainData.put(Util.null2String(fieldId), Util.null2String(fieldValue.getFieldOptionId()));
                        }else if(Util.isNotEmpty(fieldValue.getFieldTextValue())){
                            mainData.put(Util.null2String(fieldId), Util.null2String(fieldValue.getFieldTextValue()));
                        }else {
                            mainData.put(Util.null2String(fieldId), Util.null2String(fieldValue.getFieldValue()));
                        }
                    }
                }
                customData.setMainData(mainData);
                customData.setMainFormId(Util.null2String(objId));

                //明细数据
                List<FieldValue> detailDataValues = fieldValues.stream().filter(e -> Util.isNotEmpty(e.getSubFormId())).collect(Collectors.toList());
                List<DetailFormData> detailForms = new ArrayList<>();
                // Sub-forms and rows keep first-seen order through LinkedHashMap, giving a stable
                // layout of detail forms and rows.
                Map<String, List<FieldValue>> subformGroupBy = detailDataValues.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.getSubFormId()), LinkedHashMap::new, Collectors.toList()));
                for (Map.Entry<String, List<FieldValue>> entry : subformGroupBy.entrySet()){
                    DetailFormData detailForm = new DetailFormData();
                    detailForm.setFormId(entry.getKey());
                    List<FieldValue> value = entry.getValue();
                    List<Map<String, Object>> datas = new ArrayList<>();
                    Map<String, List<FieldValue>> dataIndexData = value.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.getDataIndex()),LinkedHashMap::new,Collectors.toList()));
                    for (Map.Entry<String, List<FieldValue>> dataIndexEntry : dataIndexData.entrySet()){
                        List<FieldValue> dataIndexValue = dataIndexEntry.getValue();
                        Map<String, Object> detailIndex = new HashMap<>();
                        for (FieldValue fieldValue : dataIndexValue){
                            Long fieldId = fieldValue.getFieldId();
                            // In detail rows a field id of 5 is stored and looked up under -5, so
                            // its multi-select flag is read from the "-5" entry of fieldMultiMap.
                            if(Util.null2String(fieldId).equals("5")){
                                fieldId = -5L;
                            }
                            String fieldType = fieldValue.getFieldType();
                            if(ComponentKeyUtil.isDoMultiSelect(fieldType)){
                                Boolean isMulti = fieldMultiMap.get(Util.null2String(fieldId));
                                if(Util.isNotEmpty(isMulti) && isMulti){
                                    List<String> optionIds = Arrays.asList(Util.null2String(fieldValue.getFieldOptionId()).split(","));
                                    detailIndex.put(Util.null2String(fieldId), optionIds);
                                }else {
                                    detailIndex.put(Util.null2String(fieldId), Util.null2String(fieldValue.getFieldOptionId()));
                                }
                            }else if("TextArea".equalsIgnoreCase(fieldType)){
                                detailIndex.put(Util.null2String(fieldId), Util.null2String(fieldValue.getFieldTextValue()));
                            }else {
                                if(Util.isNotEmpty(fieldValue.getFieldOptionId())){
                                    detailIndex.put(Util.null2String(fieldId), Util.null2String(fieldValue.getFieldOptionId()));
                                }else if(Util.isNotEmpty(fieldValue.getFieldTextValue())){
                                    detailIndex.put(Util.null2String(fieldId), Util.null2String(fieldValue.getFieldTextValue()));
                                }else {
                                    detailIndex.put(Util.null2String(fieldId), Util.null2String(fieldValue.getFieldValue()));
                                }
                            }
                        }
                        datas.add(detailIndex);
                    }
                    detailForm.setDatas(datas);
                    detailForms.add(detailForm);
                }
                // The detail list is set even when no sub-form values exist, so each CustFormData
                // built here carries a non-null, possibly empty list.
                customData.setDetailForms(detailForms);
                customParams.add(customData);
            }
        }else {
            // With no data ids, a single empty parameter object is returned without calling the
            // service.
            CustFormData customData = new CustFormData();
            customParams.add(customData);
        }
        return customParams;
    }
}
