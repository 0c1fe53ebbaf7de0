/*
 * Registers new records for forms stored in physical tables, where each record points at a row
 * already present in the table through its form data id. The batch path loads those rows and
 * optionally writes generated mark values into them. It then builds one PhysicalData per input,
 * drops inputs that fail the classification check, generates names, stamps an optional batch id
 * and inserts system data. Permissions are created before returning or in a background task, which
 * also logs and sends search and document-permission updates. The single add path does the same
 * for one map and hands its follow-up work to five registered tasks.
 */
package com.zalmevel.ebuilder.form.data.cmd.physicaltable;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.multiphysical.EbFormMultiPhysicalDataComponent;
import com.zalmevel.ebuilder.form.base.ebform.blc.thread.costtime.EbFormThreadCostTimeAnalysis;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionMergeService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.DataLogUtil;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.blog.BlogWorkDynamicsUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.data.Data;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataOperateType;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dto.DataStrategy;
import com.zalmevel.ebuilder.form.data.dto.FormTableDataRes;
import com.zalmevel.ebuilder.form.data.dto.FormTableDatasDto;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.data.service.physicaltable.PhysicalTableDataService;
import com.zalmevel.ebuilder.form.data.utils.DataChangeEventUtil;
import com.zalmevel.ebuilder.form.data.utils.DataNameUtil;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.data.utils.PhysicalTableDataUtil;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.esearch.async.SendESNotification;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderGenerateMarkInfo;
import com.zalmevel.ebuilder.form.mark.utils.EbuilderMarkUtil;
import com.zalmevel.ebuilder.form.rpc.AppRestRPCService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * 物理表单数据新增逻辑类
 */
@Component
@AopClass
public class PhysicalTableAddDataCmd {


    private static final Logger logger = LoggerFactory.getLogger(PhysicalTableAddDataCmd.class);

    @Autowired
    private PhysicalTableDataUtil physicalTableDataUtil;

    @Autowired
    private DataUtil dataUtil;

    @Autowired
    private DataLogUtil logUtil;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    /**
     * Bound by bean name, so the implementation registered as permissSpecificService is injected
     * even if other PermissSpecificService beans exist.
     */
    @Qualifier("permissSpecificService")
    @Autowired
    private PermissSpecificService permissSpecificService;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private ClassficationHelper classficationHelper;

    @Autowired
    private EbuilderMarkUtil ebuilderMarkUtil;

    @Autowired
    private SendESNotification sendESNotification;

    @Autowired
    private DataService dataService;

    @Autowired
    private AppRestRPCService appRest;

    @Autowired
    private BlogWorkDynamicsUtil blogWorkDynamicsUtil;

    @Resource(name = "ebuilderFormCommonExecutor")
    private ThreadPoolTaskExecutor commonExecutor;

    @Autowired
    private PermissionMergeService permissionMergeService;

    @Autowired
    private PhysicalTableDataService physicalTableDataService;

    @Autowired
    private FormTableDataCmd formTableDataCmd;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private EbFormMultiPhysicalDataComponent ebFormMultiPhysicalDataComponent;

    /**
     * Shortcut for batchAdd with no batch id and the add operation type.
     */
    public List<Map<String, Object>> batchAdd(SimpleEmployee user, Long objId, List<Map<String, Object>> datas, String from) {
        return batchAdd(user, objId, datas, from, null);
    }

    /**
     * Shortcut for batchAdd with the add operation type.
     */
    public List<Map<String, Object>> batchAdd(SimpleEmployee user, Long objId, List<Map<String, Object>> datas, String from, Long batchId) {
        return batchAdd(user, objId, datas, from, batchId, DataOperateType.add);
    }


    /**
     * Wraps the raw maps into a FormTableDatasDto, runs the DTO batchAdd and flattens its result
     * into small maps for map-based callers.
     */
    public List<Map<String, Object>> batchAdd(SimpleEmployee user, Long objId, List<Map<String, Object>> datas, String from, Long batchId, DataOperateType dataOperateType) {
        FormTableDatasDto formTableDatasDto = new FormTableDatasDto();
        formTableDatasDto.setObjId(objId);
        formTableDatasDto.setSimpleEmployee(user);
        formTableDatasDto.setDataStrategy(new DataStrategy(true, false, false));
        formTableDatasDto.setDatas(FormTableDataCmd.buildDataByDataMap(datas));
        formTableDatasDto.setFrom(from);
        formTableDatasDto.setBatchId(batchId);
        formTableDatasDto.setDataOperateType(dataOperateType);
        // Util.emptyOr substitutes a blank result if the DTO call returns an empty value, so the
        // code and message reads below have an object to read from.
        FormTableDataRes formTableDataRes = Util.emptyOr(batchAdd(formTableDatasDto), new FormTableDataRes());
        Integer code = formTableDataRes.getCode();
        String message = formTableDataRes.getMessage();
        // When both a code and a message are set, as after a classification failure (4003), the
        // caller gets only that single code/message map. This happens even if other records in the
        // same batch were saved.
        if (Util.isNotEmpty(code) && Util.isNotEmpty(message)) {
            Map<String, Object> codeMessage = MapUtil.constructMap("code", code, "message", message);
            return Collections.singletonList(codeMessage);
        }
        List<Data> datasRes = formTableDataRes.getDatas();
        List<Map<String, Object>> resultDatas = Lists.newArrayListWithExpectedSize(datasRes.size());
        for (Data datasRe : datasRes) {
            // Each result row carries id and form_data_id as strings plus isPhysical set to true;
            // null ids become strings through Util.null2String.
            Map<String, Object> resultData = Maps.newHashMapWithExpectedSize(5);
            resultData.put("id", Util.null2String(datasRe.getId()));
            resultData.put("form_data_id", Util.null2String(datasRe.getFormDataId()));
            resultData.put("isPhysical", true);
            resultDatas.add(resultData);
        }
        return resultDatas;
    }

    /**
     * 批量新增物理表单数据
     */
    public FormTableDataRes batchAdd(FormTableDatasDto formTableDatasDto) {
        // Returns the empty result object in three cases: no inputs, no input with a form data id,
        // or every input rejected by the classification check.
        FormTableDataRes formTableDataRes = new FormTableDataRes();
        Long objId = formTableDatasDto.getObjId();
        SimpleEmployee user = formTableDatasDto.getSimpleEmployee();
        Collection<Data> datas = formTableDatasDto.getDatas();
        if (Util.isEmpty(datas)) {
            return formTableDataRes;
        }
        String from = formTableDatasDto.getFrom();
        String tenantKey = user.getTenantKey();
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        // The default name joins the object's show name, the user name prefixed by "-", a space,
        // and the first 16 characters of the current timestamp's text. It is applied only to
        // inputs that arrive without a name.
        String defultName = obj.getShowName() + DataNameUtil.dealUserNameWithSymbol("-", user.getUsername()) + " " + Util.null2String(DateUtils.getCurrentTimestamp()).substring(0, 16);
        // Inputs without a form data id are left out of the row lookup only; the record loop below
        // still processes every input.
        List<Long> formDataIds = datas.stream().map(Data::getFormDataId).filter(Util::isNotEmpty).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(formDataIds)) {
            return formTableDataRes;
        }
        DataStrategy dataStrategy = formTableDatasDto.getDataStrategy();
        boolean asyncMark = dataStrategy.getAsyncMark();
        // Loads the existing physical rows for these form data ids and wraps them
        // case-insensitively, so lookups such as "form_data_id" and "id" match whatever column
        // casing the database returns.
        List<Map<String, Object>> dataMaps = Util.emptyOr(physicalTableDataService.getDatasByFormDataIds(obj, formDataIds, tenantKey),Lists.newArrayList());
        dataMaps = EbuilderDBUtil.getCaseInsensitiveMapList(dataMaps);
        // Mark generation is skipped for flow-originated adds, and any failure inside it is logged
        // and swallowed so the insert still goes ahead.
        if (!"flow".equalsIgnoreCase(from)) {
            try {
                logger.info("batchAddMark>>>>from={}", from);
                //判断是否有配置标识生成规则
                if (ebuilderMarkUtil.checkMarkIsUseByObjId(objId, user)) {
                    // Keys rows by form data id; if two rows share an id, the merge function keeps
                    // the first one.
                    Map<Long, Map<String, Object>> formDataIdToData = dataMaps.stream().collect(Collectors.toMap(p ->
                                    Util.getLongValue(Util.null2String(MapUtil.getObjectIgnoreCase(p,"form_data_id"))),
                            p -> p,
                            (k1, k2) -> k1));
                    //保存数据id对应的标识字段
                    Map<String,Map<String,String>> dataIdMarkContents = Maps.newHashMapWithExpectedSize(datas.size());
                    // Even in async mode the whole loop runs as one task and join() blocks until
                    // it ends. The plain HashMap dataIdMarkContents is therefore written by one
                    // thread only and is complete before it is read below.
                    if (asyncMark) {
                        Executor executor = EbuilderFormThreadPoolConfig.getThreadPool("batchAddMark");
                        CompletableFuture.runAsync(() -> {
                            try {
                                for (Data data1 : datas) {
                                    processFormData(data1, formDataIdToData,dataIdMarkContents, objId, user);
                                }
                            } catch (Exception e1) {
                                logger.error("Error in asyncMark task: ", e1);
                            }
                        },executor).thenRun(() -> {
                            logger.info("batchAddMark>>>>异步执行完成");
                        }).join();
                    } else {
                        // 同步执行
                        for (Data data1 : datas) {
                            processFormData(data1, formDataIdToData,dataIdMarkContents, objId, user);
                        }
                    }
                    // Writes each generated mark into the matching loaded row under the column
                    // name of its field. This lets name generation and permission building below
                    // see the marks. Fields that are not main-form fields (they have a subFormId)
                    // and empty mark contents are skipped.
                    if (Util.isNotEmpty(dataIdMarkContents)) {
                        Map<String, ModuleField> mainFields = Optional.ofNullable(fieldPublicDao.getFields(objId, tenantKey)).orElse(Collections.emptyList())
                                .stream()
                                .filter(e1 -> Util.isEmpty(e1.getSubFormId()))
                                .collect(Collectors.toMap(e1->Util.null2String(e1.getId()),e1->e1,(k1,k2)->k1));
                        for(Map.Entry<String,Map<String,String>> dataIdMarkContentEntry: dataIdMarkContents.entrySet()){
                            String formDataId = Util.null2String(dataIdMarkContentEntry.getKey());
                            Map<String,String> markContents = dataIdMarkContentEntry.getValue();
                            for(Map<String,Object> dataMap:dataMaps){
                                // A plain get works here because the rows were wrapped as
                                // case-insensitive maps above.
                                String dataFormDataId = Util.null2String(dataMap.get("form_data_id"));
                                if(!dataFormDataId.equals(formDataId)){
                                    continue;
                                }
                                for(Map.Entry<String,String> markContentEntry:markContents.entrySet()){
                                    String fieldId = Util.null2String(markContentEntry.getKey());
                                    String markContent = Util.null2String(markContentEntry.getValue());
                                    ModuleField moduleField = mainFields.get(fieldId);
                                    if(Util.isEmpty(moduleField)||Util.isEmpty(markContent)){
                                        continue;
                                    }
                                    String columnName = Util.null2String(moduleField.getColumnName());
                                    dataMap.put(columnName,markContent);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                logger.error("batchAddMark>>>>mark>>error:{}", e);
            }
        }
        // Built again because the earlier map exists only inside the mark branch. It holds the
        // same row map objects, so mark values written above remain visible.
        Map<Long, Map<String, Object>> formDataIdToData = dataMaps.stream().collect(Collectors.toMap(p ->
                        Util.getLongValue(Util.null2String(MapUtil.getObjectIgnoreCase(p,"form_data_id"))),
                p -> p,
                (k1, k2) -> k1));
        //是否启用级联保护
        boolean isOpenCascadeProtection = classficationHelper.openClassfication(objId, tenantKey);
        // With cascade protection off, the fallback classification level is 4 and no expiry is
        // computed; with it on, the user's default resource level is used.
        int classificationLevel = isOpenCascadeProtection ? Util.getIntValue(classficationHelper.getUserDefaultResClassificationLevel(user)) : 4;
        List<PhysicalData> successDatas = new ArrayList<>();
        List<Data> resultDatas = Lists.newArrayListWithExpectedSize(datas.size());
        for (Data data : datas) {
            String inputId = Util.null2String(data.getId());
            // A caller-supplied id is kept, otherwise a new one is generated. The id is written
            // back into the input Data, so the returned records carry it.
            Long id = Util.isEmpty(inputId) ? IdGenerator.generate() : Util.getLongValue(inputId);
            data.setId(id);
            if (Util.isEmpty(data.getName())) {
                data.setName(defultName);
            }
            Long formDataId = Util.getLongValue(Util.null2String(data.getFormDataId()));
            Map<String, Object> dataMap = Optional.ofNullable(formDataIdToData.get(formDataId)).orElse(new HashMap<>());
            PhysicalData physicalData = new PhysicalData();
            physicalData.setId(id);
            physicalData.setCreator(user.getEmployeeId());
            physicalData.setFormDataId(formDataId);
            // data_status must be a numeric string; Integer.parseInt throws on null or other text,
            // which aborts the whole batch.
            physicalData.setDataStatus(Integer.parseInt(data.getDataStatus()));
            physicalData.setCreateTime(DateUtils.getCurrentTimestamp());
            physicalData.setTenantKey(tenantKey);
            physicalData.setObjId(objId);
            physicalData.setName(Util.null2String(data.getName()));
            Map<String, Object> extendParam = data.getExtendParam();
            // extendParam must be non-null, because handleOtherOperator calls containsKey on it.
            // When otherOperator is set, it replaces the creator and must be a String holding a
            // long.
            if (handleOtherOperator(extendParam)) {
                logger.info("当前数据由兼职身份创建： {}", extendParam.get("otherOperator"));
                physicalData.setCreator(Long.valueOf((String) extendParam.get("otherOperator")));
            }
            // The form table id comes from the row's id column, read case-insensitively.
            Long formTableId = Objects.isNull(dataMap) ? -1L : Util.getLongValue(Util.null2String(MapUtil.getObjectIgnoreCase(dataMap,"id")));
            physicalData.setFormTableId(formTableId);
            // Must run after setTenantKey, because the expiry lookup reads the tenant key from
            // physicalData.
            parseClassificationParams(data, physicalData, classificationLevel, isOpenCascadeProtection);
            // 判断是否是启用密级的表单
            if (Objects.nonNull(obj.getClassification()) && obj.getClassification() == 1) {
                boolean userResPermit = classficationHelper.checkUserResPermit(physicalData.getClassification(), user);
                if (!userResPermit) {
                    formTableDataRes.setCode(4003);
                    formTableDataRes.setMessage(SystemEnv.getHtmlLabelName(190456L, "用户密级验证失败") + "，" + SystemEnv.getHtmlLabelName(190457L, "当前用户密级不足以操作此密级数据"));
                    continue;
                }
            }

            // Flow records get their flow id and default an empty current step or flow status to
            // "0"; isFlow is set to 1.
            if ("flow".equalsIgnoreCase(from)) {
                Long flowId = Util.getLongValue(Util.null2String(data.getFlowId()));
                String currentStep = Util.null2String(data.getCurrentStep());
                String flowStatus = Util.null2String(data.getFlowStatus());
                currentStep = "".equals(currentStep) ? "0" : currentStep;
                flowStatus = "".equals(flowStatus) ? "0" : flowStatus;
                physicalData.setFlowId(flowId);
                physicalData.setCurrentStep(currentStep);
                physicalData.setFlowStatus(flowStatus);
                physicalData.setIsFlow(1);
            }
            successDatas.add(physicalData);
            resultDatas.add(data);
        }
        if (CollectionUtils.isEmpty(successDatas)) {
            return formTableDataRes;
        }
        // Generated names are keyed by PhysicalData id. An empty generated name leaves the default
        // or input name in place; flow adds keep their names as given.
        if (!"flow".equalsIgnoreCase(from)) {
            //生成数据名称
            Map<Long, String> batchGenerateDataName = physicalTableDataUtil.batchGenerateDataName(obj, successDatas, formDataIdToData, user);
            successDatas.forEach(successData -> {
                String dataName = Util.null2String(batchGenerateDataName.get(successData.getId()));
                if (!Util.isEmpty(dataName)) {
                    successData.setName(dataName);
                }
            });
        }
        DataOperateType dataOperateType = formTableDatasDto.getDataOperateType();
        Long batchId = formTableDatasDto.getBatchId();
        // The batch id is stamped only when present; the last argument is true only for the plain
        // add operation type.
        if (Util.isNotEmpty(batchId)) {
            physicalTableDataUtil.setDataBatchId(obj, successDatas, user, batchId, dataOperateType == DataOperateType.add);
        }
        //更新系统字段
        formTableDataCmd.batchInsertSystemData(obj, successDatas);
        // String form table ids used later by the change event.
        List<String> formTableIds = successDatas.stream().map(physicalData -> Util.null2String(physicalData.getFormTableId())).collect(Collectors.toList());
        Map<Long,Map<String,String>> fieldValuesMaps = new HashMap<>();
        // Builds per-record permission inputs: every row column as a string, plus creator, flowId
        // and flowStatus. They are keyed by form table id, so two records with the same form table
        // id would share one entry. The full row is also attached to the PhysicalData for document
        // permission handling.
        for (PhysicalData successData : successDatas) {
            Map<String,String> permissionfieldValuesMap = new HashMap<>();
            Map<String, Object> dataMap = Optional.ofNullable(formDataIdToData.get(successData.getFormDataId())).orElse(new HashMap<>());
            for (String key : dataMap.keySet()){
                permissionfieldValuesMap.put(key, StringUtils.toString(dataMap.get(key)));
            }
            successData.setFullData(dataMap);
            permissionfieldValuesMap.put("creator", StringUtils.toString(successData.getCreator()));
            permissionfieldValuesMap.put("flowId", StringUtils.toString(successData.getFlowId()));
            permissionfieldValuesMap.put("flowStatus", StringUtils.toString(successData.getFlowStatus()));
            fieldValuesMaps.put(successData.getFormTableId(),permissionfieldValuesMap);
        }
        List<Long> formTableLongIds = successDatas.stream().map(PhysicalData::getFormTableId).collect(Collectors.toList());
        List<Long> successFormDataIds = successDatas.stream().map(PhysicalData::getFormDataId).collect(Collectors.toList());
        // Permissions are created here before returning when async is off; otherwise the
        // background task below creates them.
        boolean asyncPermission = dataStrategy.getAsnycPermission();
        if(!asyncPermission){
            batchCreatePermissions(user, objId, formTableLongIds, successFormDataIds, fieldValuesMaps, tenantKey, obj);
        }
        // The background task is not joined, so the method can return before logging, search
        // notification and document permission work finish.
        Executor executor = EbuilderFormThreadPoolConfig.getThreadPool("batchCreatePermissions", 30, 200, 300);
        CompletableFutureUtil.runAsync(() -> {
            if (asyncPermission) {
                batchCreatePermissions(user, objId, formTableLongIds, successFormDataIds, fieldValuesMaps, tenantKey, obj);
            }
            // The operation log receives the original input collection, including records skipped
            // by the classification check.
            logUtil.batchOperateLog(objId, null, "insert", datas, user);
            // 判断是否全量关键字索引
            boolean sendESNotificationFlag = SendESNotification.checkEnableFullSearchByObj(obj);
            List<Field> fieldsInfo = fieldPublicDao.getFieldsByObjId(objId, user);
            Long formId = Util.getLongValue(obj.getFormId());
            boolean isPhysical = PhysicalTableUtil.checkIsPhysicalTableByObj(obj);
            successDatas.forEach(gData -> {
                if (sendESNotificationFlag) {
                    sendESNotification.sendDataNotification(StringUtils.toString(gData.getFormTableId()), tenantKey, 0);
                }
                dataService.handlerDocPermission(objId, gData.getFormTableId(), gData.getFormDataId(), isPhysical, gData.getFullData(), user, fieldsInfo, formId);
            });
        }, executor, user);
        // The change event is sent from the calling thread with string form table ids, possibly
        // before the async permission work has run.
        if (dataStrategy.getNeedDataChangeMonitor()) {
            DataChangeEventUtil.publish4Add(objId, formTableIds, user, formTableDatasDto.getEsbTraceId(), from);
        }
        formTableDataRes.setDatas(resultDatas);
        return formTableDataRes;
    }


    /**
     * When called through the Spring proxy, NOT_SUPPORTED suspends any surrounding transaction
     * while permissions are written.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void batchCreatePermissions(SimpleEmployee user, Long objId, List<Long> formTableLongIds, List<Long> successFormDataIds, Map<Long, Map<String, String>> fieldValuesMaps, String tenantKey, Obj obj) {
        // Detail field values are merged into fieldValuesMaps in place, and only when the
        // permission configuration lists detail fields. The batch permission call then receives
        // those maps and the form's field id to name map.
        List<Map<String, Object>> permissionDetailFields = permissionMergeService.getPermissionDetailField(objId, user.getTenantKey());
        List<Long> permissionDetailFieldIds = permissionDetailFields.stream().map(field -> Util.getLongValue(Util.null2String(field.get("fieldId")))).collect(Collectors.toList());
        if (Util.isNotEmpty(permissionDetailFieldIds)) {
            dataUtil.getDetailFieldValue(formTableLongIds, successFormDataIds, permissionDetailFieldIds, fieldValuesMaps, user);
        }
        permissSpecificService.batchCreateDataPermissions(tenantKey, obj.getId(), fieldValuesMaps, formTableLongIds, false, obj.getTableName(), physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(obj.getFormId()), user));
    }

    /**
     * Generates mark contents for one record and stores them under its form data id as a string. A
     * record with no loaded row uses -1 as its form table id. Runs serially from batchAdd, so the
     * shared plain map is written by one thread at a time.
     */
    private void processFormData(Data data, Map<Long, Map<String, Object>> formDataIdToData,
                                 Map<String,Map<String,String>> dataIdMarkContents, Long objId, SimpleEmployee user) {
        Long formDataId = data.getFormDataId();
        Map<String, Object> dataMap = formDataIdToData.get(formDataId);
        Long formTableId = Objects.isNull(dataMap) ? -1L :Util.getLongValue(Util.null2String(MapUtil.getObjectIgnoreCase(dataMap,"id")));
        Map<String, String> markContents = ebuilderMarkUtil.updateDataMarkContent(formTableId, objId, formDataId, false, null, null, user);
        dataIdMarkContents.put(Util.null2String(formDataId),markContents);
    }


    public Map<String, Object> add(final SimpleEmployee user, Map<String, Object> data, String from) {
        // Single-record add driven by a raw map. It returns an error map (100001 or 4003) instead
        // of throwing when the object is missing or the classification check fails; on success it
        // returns id, status, names and mark values.
        Map<String, Object> resultData = new HashMap<>();
        // A property copy of the user is used for the classification check, marks, work dynamics
        // and document permission; the original object is used elsewhere.
        SimpleEmployee simpleEmployee = new SimpleEmployee();
        BeanUtils.copyProperties(user,simpleEmployee);
        String tenantKey = user.getTenantKey();
        // obj_id is required: a missing key throws a NullPointerException, and non-numeric text
        // throws a NumberFormatException.
        Long objId = Long.parseLong(data.get("obj_id").toString());
        Long id = 0L;
        // A positive tempDataId is reused as the record id; zero, negative or missing values get a
        // generated id.
        if(Util.getLongValue(Util.null2String(data.get("tempDataId")))>0){
            id = Util.getLongValue(Util.null2String(data.get("tempDataId")));
        }else{
            id = IdGenerator.generate();
        }
        data.put("id", id.toString());
        Long formDataId = null;
        Object tempFormDataId = data.get("form_data_id");
        // form_data_id is optional here and stays null when absent.
        if(tempFormDataId!=null){
            formDataId = Long.parseLong(tempFormDataId.toString());
        }
        logger.info("com.zalmevel.ebuilder.form.data.cmd.physicaltable.PhysicalTableAddDataCmd>>addData>>formDataId="+formDataId+",tenantKey="+user.getTenantKey());
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if(Util.isEmpty(obj)){
            return emptyObjException();
        }
        // The default name is used only when the name key is missing or null; an empty string is
        // kept as given.
        if(data.get("name")==null){
            String defultName = obj.getShowName() + DataNameUtil.dealUserNameWithSymbol("-", user.getUsername()) + " " + Util.null2String(DateUtils.getCurrentTimestamp()).substring(0, 16);
            data.put("name", defultName);
        }
        //获取数据名称
        String name = data.get("name").toString();
        Map<String, Object> dataMap = new HashMap<>();
        if (Util.isNotEmpty(obj)) {
            dataMap = Optional.ofNullable(ebFormMultiPhysicalDataComponent.getDataByFormDataId(obj.getTableName(), formDataId, obj)).orElse(new HashMap<>());
        }

        PhysicalData physicalData = new PhysicalData();
        physicalData.setId(id);
        physicalData.setCreator(user.getEmployeeId());
        physicalData.setFormDataId(formDataId);
        // data_status is required and must be numeric, for the same parse reason as in batchAdd.
        physicalData.setDataStatus(Integer.parseInt(data.get("data_status").toString()));
        physicalData.setCreateTime(DateUtils.getCurrentTimestamp());
        physicalData.setSourceFrom(Util.null2String(data.get("sourceFrom")));
        physicalData.setTenantKey(tenantKey);
        physicalData.setObjId(objId);
        if (handleOtherOperator(data)) {
            logger.info("当前数据由兼职身份创建： {}", data.get("otherOperator"));
            physicalData.setCreator(Long.valueOf((String) data.get("otherOperator")));
        }
        Long formTableId = Objects.isNull(dataMap) ? -1L :Util.getLongValue(Util.null2String(MapUtil.getObjectIgnoreCase(dataMap,"id")));
        physicalData.setFormTableId(formTableId);
        boolean isOpenCascadeProtection = classficationHelper.openClassfication(objId, tenantKey);
        // Unlike batchAdd, the default level comes from the data default resource level. Passing
        // true as the last argument below always computes an expiry, even when protection is off.
        int classificationLevel = isOpenCascadeProtection ? Util.getIntValue(classficationHelper.getDataDefaultRecourceCalssficationLevel(user)) : 4;
        // The map is converted to Data only so the classification fields can be read from it.
        parseClassificationParams(FormTableDataCmd.buildDataByDataMap(data), physicalData, classificationLevel, true);
        // 判断是否是启用密级的表单
        if (Objects.nonNull(obj.getClassification()) && obj.getClassification() == 1) {
            boolean userResPermit = classficationHelper.checkUserResPermit(physicalData.getClassification(), simpleEmployee);
            if (!userResPermit) {
                return buildUserResPermitException();
            }
        }
        logger.info("com.zalmevel.ebuilder.form.data.cmd.physicaltable.PhysicalTableAddDataCmd>>addData>>username:" + user.getUsername());
        //处理标识
        if (!"flow".equalsIgnoreCase(from)) {
            try {
                //判断是否有配置标识生成规则
                if (ebuilderMarkUtil.checkMarkIsUseByObjId(objId, simpleEmployee)) {
                    List<EbuilderGenerateMarkInfo> generateMarkInfos = ebuilderMarkUtil.getGenerateMarkInfos(objId, formDataId, false, null, simpleEmployee);
                    Map<String, Object> markMap = new HashMap<>();
                    for (EbuilderGenerateMarkInfo markInfo : generateMarkInfos) {
                        markMap.put(Util.null2String(markInfo.getFieldId()), markInfo.getMark());
                    }
                    resultData.put("markValue", markMap);
                    ebuilderMarkUtil.updateDataMark(formTableId, objId, formDataId, generateMarkInfos, simpleEmployee);
                    dataMap = ebFormMultiPhysicalDataComponent.getDataByFormDataId(obj.getTableName(), formDataId, obj);
                    if (Objects.isNull(dataMap)) {
                        dataMap = new HashMap<>();
                    }
                }
            } catch (Exception e) {
                logger.error("", e);
            }
        }
        Map<String, Object> otherParams = new HashMap<>();
        String firstDataName = Util.null2String(data.get("firstDataName"));
        otherParams.put("firstDataName",firstDataName);
        //生成数据名称
        name = physicalTableDataUtil.generateDataName(obj, physicalData, name, dataMap, user, otherParams);
        physicalData.setName(name);
        // Merges the PhysicalData fields into the row under camelCase keys. Keys with the same
        // name, such as id, are replaced by the PhysicalData values.
        dataMap.putAll(convertPhysicalDataToMap(physicalData));
        //更新系统字段
        formTableDataCmd.batchInsertSystemData(obj, Arrays.asList(physicalData));
        //修改流程相关数据
        if ("flow".equalsIgnoreCase(from)) {
            logger.info("com.zalmevel.ebuilder.form.data.cmd.physicaltable.PhysicalTableAddDataCmd>>addData>>开始更新流程数据");
            data.put("formTableId", formTableId);
            dataUtil.updateDataInfoByFlowInfo(formDataId, user, data);
        }
        CompletableFutureUtil<Void> futureUtil = new CompletableFutureUtil<>("physicalDataAdd", user);
        EbFormThreadCostTimeAnalysis ebFormThreadCostTimeAnalysis = new EbFormThreadCostTimeAnalysis();
        // Copies into effectively final locals, because dataMap is reassigned above and lambdas
        // can only capture effectively final variables.
        Long threadFormDataId = formDataId;
        Map<String, Object> threadDataMap = dataMap;
        futureUtil.addRunnableFuture(ebFormThreadCostTimeAnalysis.dealRunnable(() -> {
            //操作日志
            Long dataOperateLogId = Util.getLongValue(data.get("ebuilder_form_data_operate_log_id"));
            String logFlag = Util.null2String(data.get("logFlag"));
            logUtil.operateLog(user, "insert", formTableId + "", objId, dataOperateLogId, logFlag);
        }, "dealLog"));
        futureUtil.addRunnableFuture(ebFormThreadCostTimeAnalysis.dealRunnable(() -> {
            //工作动态记录
            boolean teamworkStatus = false;
            try {
                // A failed teamwork status lookup is logged and treated as false, so no work
                // dynamic message is sent.
                if(Util.isNotEmpty(appRest.getTeamworkStatus(obj.getAppId(), tenantKey).getData())){
                    teamworkStatus = appRest.getTeamworkStatus(obj.getAppId(), tenantKey).getData();
                }
            }catch (Exception e1){
                logger.error("getTeamworkStatus error:",e1);
            }
            if(teamworkStatus){
                blogWorkDynamicsUtil.sendMsg(simpleEmployee, Util.null2String(obj.getAppId()), physicalData.getFormTableId(), obj.getName(), "create", objId);
            }
        }, "sendMsg"));
        futureUtil.addRunnableFuture(ebFormThreadCostTimeAnalysis.dealRunnable(() -> createPermission(user, threadDataMap, physicalData, objId, threadFormDataId, tenantKey, obj, formTableId), "dealPermission"));
        futureUtil.addRunnableFuture(ebFormThreadCostTimeAnalysis.dealRunnable(() -> {
            // 判断是否全量关键字索引
            if (SendESNotification.checkEnableFullSearchByObj(obj)) {
                sendESNotification.sendDataNotification(StringUtils.toString(formTableId), tenantKey, 0);
            }
        }, "fullsearch"));
        futureUtil.addRunnableFuture(ebFormThreadCostTimeAnalysis.dealRunnable(() -> dataService.handlerDocPermission(objId, formTableId, threadFormDataId, true, threadDataMap, simpleEmployee), "docPermission"));
        // Runs the five registered tasks (log, work dynamics, permission, search notification,
        // document permission) under the cost-time analysis.
        ebFormThreadCostTimeAnalysis.doAll(futureUtil);
        // 发布数据更新事件
        DataChangeEventUtil.publish4Add(objId, Collections.singletonList(Util.null2String(formTableId)), user, from);
        // The returned id is the form table id read from the row, not the generated record id.
        resultData.put("id", formTableId + "");
        resultData.put("data_status", physicalData.getDataStatus());
        resultData.put("form_data_id", physicalData.getFormDataId() + "");
        resultData.put("isFlowEnd", false);
        resultData.put("name", physicalData.getName());
        resultData.put("obj_id", physicalData.getObjId() + "");
        return resultData;
    }

    /**
     * When called through the Spring proxy, NOT_SUPPORTED suspends any surrounding transaction
     * during permission creation.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void createPermission(SimpleEmployee user, Map<String, Object> dataMap, PhysicalData physicalData, Long objId, Long formDataId, String tenantKey, Obj obj, Long formTableId) {
        // Turns every row value into a string and adds creator, flowId and flowStatus, matching
        // the per-record maps built in batchAdd.
        Map<String,String> permissionfieldValuesMap = new HashMap<>();
        for (String key : dataMap.keySet()){
            permissionfieldValuesMap.put(key, StringUtils.toString(dataMap.get(key)));
        }
        permissionfieldValuesMap.put("creator", StringUtils.toString(physicalData.getCreator()));
        permissionfieldValuesMap.put("flowId", StringUtils.toString(physicalData.getFlowId()));
        permissionfieldValuesMap.put("flowStatus", StringUtils.toString(physicalData.getFlowStatus()));
        // The guard avoids JSON serialization of the map when info logging is off.
        if(logger.isInfoEnabled()){
            logger.info("com.zalmevel.ebuilder.form.data.cmd.physicaltable.PhysicalTableAddDataCmd>>权限处理permissionfieldValuesMap:{}",JSONObject.toJSONString(permissionfieldValuesMap));
        }
        List<Map<String, Object>> permissionDetailFields = permissionMergeService.getPermissionDetailField(objId, user.getTenantKey());
        List<Long> permissionDetailFieldIds = permissionDetailFields.stream().map(field -> Util.getLongValue(Util.null2String(field.get("fieldId")))).collect(Collectors.toList());
        // Unlike the batch path, detail field values are requested even when no detail fields are
        // configured. Permissions are then created for the single form table id.
        dataUtil.getDetailFieldValue(objId, formDataId, permissionDetailFieldIds, permissionfieldValuesMap, user);
        permissSpecificService.createDataPermissions(tenantKey, obj.getId(), permissionfieldValuesMap, formTableId, false, obj.getTableName(), physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(obj.getFormId()), user));
        logger.info("com.zalmevel.ebuilder.form.data.cmd.physicaltable.PhysicalTableAddDataCmd>>处理权限结束");
    }



    private void parseClassificationParams(Data data, PhysicalData generateData, int defaultClassficationLevel, boolean isOpenCascadeProtection) {
        // A null Data becomes an empty one, so the default level applies. For example, a
        // classification of "2" gives 2, while an empty value with protection off gives the passed
        // default, 4 in batchAdd.
        data = data == null ? new Data() : data;
        int classificationLevel = Util.getIntValue(Util.null2String(data.getClassification()), defaultClassficationLevel);
        generateData.setClassification(classificationLevel);
        if (isOpenCascadeProtection) {
            // The default expiry for the chosen level is looked up with the tenant key already set
            // on generateData. The Data's own expiry text is used in preference, with this default
            // as the fallback.
            String defaultClassficationExpire = classficationHelper.getClassficationExpire(generateData.getTenantKey(), classificationLevel, "");
            String classificationExpire = Util.null2String(Util.null2String(data.getClassificationExpire()), defaultClassficationExpire);
            generateData.setClassificationExpire(classificationExpire);
        }
    }


    /**
     * Same 4003 code and localized message that batchAdd puts on its result.
     */
    private Map<String, Object> buildUserResPermitException() {
        HashMap<String, Object> resp = new HashMap<>();
        resp.put("code", 4003);
        resp.put("message", SystemEnv.getHtmlLabelName(190456L, "用户密级验证失败") + "，" + SystemEnv.getHtmlLabelName(190457L, "当前用户密级不足以操作此密级数据"));
        return resp;
    }

    /**
     * Code 100001 with a localized message saying no form object matched the objId and tenant.
     */
    private Map<String, Object> emptyObjException() {
        HashMap<String, Object> resp = new HashMap<>();
        resp.put("code", 100001);
        resp.put("message", SystemEnv.getHtmlLabelName(190458L, "添加数据失败") + "，" + SystemEnv.getHtmlLabelName(190459L, "根据") + "objId" + SystemEnv.getHtmlLabelName(190460L, "与当前租户信息获取表单对象为空"));
        return resp;
    }


    /**
     * 是否需要处理兼职身份数据问题
     */
    private boolean handleOtherOperator(Map<String, Object> requestParams) {
        // Spring's StringUtils.isEmpty treats only null and "" as empty, so any other value counts
        // as present. Callers then cast it to String.
        return requestParams.containsKey("otherOperator") && !org.springframework.util.StringUtils.isEmpty(requestParams.get("otherOperator"));
    }

    /**
     * Flattens every PhysicalData property into camelCase keys; unset properties are stored as
     * null values, and fullData nests the whole row map.
     */
    public static Map<String, Object> convertPhysicalDataToMap(PhysicalData physicalData) {
        Map<String, Object> result = new HashMap<>();
        result.put("id", physicalData.getId());
        result.put("tenantKey", physicalData.getTenantKey());
        result.put("objId", physicalData.getObjId());
        result.put("name", physicalData.getName());
        result.put("formDataId", physicalData.getFormDataId());
        result.put("formTableId", physicalData.getFormTableId());
        result.put("isFlow", physicalData.getIsFlow());
        result.put("flowId", physicalData.getFlowId());
        result.put("dataStatus", physicalData.getDataStatus());
        result.put("currentStep", physicalData.getCurrentStep());
        result.put("flowStatus", physicalData.getFlowStatus());
        result.put("creator", physicalData.getCreator());
        result.put("createTime", physicalData.getCreateTime());
        result.put("updateTime", physicalData.getUpdateTime());
        result.put("updater", physicalData.getUpdater());
        result.put("deleteType", physicalData.getDeleteType());
        result.put("isTop", physicalData.getIsTop());
        result.put("classification", physicalData.getClassification());
        result.put("classificationExpire", physicalData.getClassificationExpire());
        result.put("dnFirst", physicalData.getDnFirst());
        result.put("sourceFrom", physicalData.getSourceFrom());
        result.put("flowSystemNumber", physicalData.getFlowSystemNumber());
        result.put("fullData", physicalData.getFullData());

        return result;
    }

}
