/*
 * Updates records of forms stored in physical tables, either in bulk from Data objects or one at a
 * time from a column map. Both paths load PhysicalData rows, which link a form-table id to a
 * form-data id, and rewrite their status, updater, time, classification, flow fields and name
 * before persisting them through FormTableDataCmd.batchUpdateSystemData. After the write, each
 * path rebuilds data permissions from the creator, flow and column values, writes operation logs
 * unless the source is "flow", refreshes mark content, notifies full-text search, pushes the name
 * to the watch-sync service and publishes a change event. The bulk path hands per-row follow-up
 * work to a shared executor, while the single path gathers its follow-up tasks into a
 * CompletableFutureUtil.
 */
package com.zalmevel.ebuilder.form.data.cmd.physicaltable;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zalmevel.common.cache.base.BaseCache;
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
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.data.Data;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataOperateType;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.dto.DataStrategy;
import com.zalmevel.ebuilder.form.data.dto.FormTableDataRes;
import com.zalmevel.ebuilder.form.data.dto.FormTableDatasDto;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.data.service.physicaltable.PhysicalTableDataService;
import com.zalmevel.ebuilder.form.data.utils.DataChangeEventUtil;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.data.utils.PhysicalTableDataUtil;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.esearch.async.SendESNotification;
import com.zalmevel.ebuilder.form.mark.utils.EbuilderMarkUtil;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.my.api.common.entity.EntityDTO;
import com.zalmevel.my.api.common.entity.SyncType;
import com.zalmevel.my.api.watch.sync.service.SyncWatchEntityService;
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
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import jodd.util.StringUtil;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 物理表更新数据
 */
@Component
public class PhysicalTableUpdateDataCmd {

    private static final Logger logger = LoggerFactory.getLogger(PhysicalTableUpdateDataCmd.class);

    @Autowired
    private DataDao dataDao;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private BaseCache baseCache;

    @Autowired
    private DataLogUtil logUtil;

    @Autowired
    private DataUtil dataUtil;

    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;

    @Autowired
    private SyncWatchEntityService syncWatchEntityService;

    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    @Autowired
    private PhysicalTableDataUtil physicalTableDataUtil;

    @Qualifier("permissSpecificService")
    @Autowired
    private PermissSpecificService permissSpecificService;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private ClassficationHelper classficationHelper;
    @Autowired
    private SendESNotification sendESNotification;
    @Autowired
    private DataService dataService;
    @Autowired
    private PermissionMergeService permissionMergeService;

    /**
     * Shared pool used by the bulk path for per-row search, document-permission and sync work that
     * runs after the rows are written.
     */
    @Resource(name = "ebuilderFormCommonExecutor")
    private ThreadPoolTaskExecutor commonExecutor;

    @Autowired
    private PhysicalTableDataService physicalTableDataService;

    @Autowired
    private EbuilderMarkUtil ebuilderMarkUtil;

    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;

    /**
     * Writes the system columns (name, status, classification, flow fields, update time) of
     * PhysicalData rows; both update paths persist through it.
     */
    @Autowired
    private FormTableDataCmd formTableDataCmd;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private EbFormMultiPhysicalDataComponent ebFormMultiPhysicalDataComponent;

    // 根据dataIds查询PhysicalData集合
    private List<PhysicalData> getPhysicalDatas(List<Long> dataIds) {
        // Presized to the id count; on non-batched databases this list is replaced by the single
        // DAO result.
        List<PhysicalData> physicalDatas  = new ArrayList<>(dataIds.size());
        // 因oracle  in不能超过1000 会报错 因此特殊处理
        if(ebuilderDBUtil.isOracle() || ebuilderDBUtil.isDM() || ebuilderDBUtil.isOscar()){
            // 分批查询，每批500
            List<List<Long>> lists = Lists.partition(dataIds, 500);
            // Lists.partition yields views of at most 500 ids, so 1200 ids make three DAO calls of
            // 500, 500 and 200, keeping every IN list well below the 1000-item limit.
            for(List<Long> list : lists){
                List<PhysicalData> tempPhysicalDatas = physicalTableDataDao.getPhysicalDataByFormTableIds(list);
                if(!CollectionUtils.isEmpty(tempPhysicalDatas)){
                    physicalDatas.addAll(tempPhysicalDatas);
                }
            }
        }else{
            // Other databases take every id in one query, so a very large id list becomes a single
            // large IN clause.
            physicalDatas = physicalTableDataDao.getPhysicalDataByFormTableIds(dataIds);
        }
        return physicalDatas;
    }

    /**
     * 根据dataId 批量更新数据
     *
     * @param user      用户信息
     * @param objId     对象id
     * @param datas     数据
     * @param from      数据来源
     */
    public void batchUpdate(SimpleEmployee user, Long objId, List<Map<String, Object>> datas, String from) {
        // Delegates with a null batch id, so no batch id is written for these rows.
        batchUpdate(user, objId, datas, from, null);
    }

    /**
     * 根据dataId 批量更新数据
     *
     * @param user      用户信息
     * @param objId     对象id
     * @param datas     数据
     * @param from      数据来源
     * @param batchId   批次Id
     */
    public void batchUpdate(SimpleEmployee user, Long objId, List<Map<String, Object>> datas, String from, Long batchId) {
        // Wraps the raw maps as Data objects and marks the operation as update so the DTO-based
        // overload can do the work.
        FormTableDatasDto formTableDatasDto = new FormTableDatasDto();
        formTableDatasDto.setObjId(objId);
        formTableDatasDto.setSimpleEmployee(user);
        formTableDatasDto.setDatas(FormTableDataCmd.buildDataByDataMap(datas));
        formTableDatasDto.setFrom(from);
        formTableDatasDto.setBatchId(batchId);
        formTableDatasDto.setDataOperateType(DataOperateType.update);
        batchUpdate(formTableDatasDto);
    }

    /**
     * 根据dataId 批量更新数据
     *
     * @param formTableDatasDto
     */
    public FormTableDataRes batchUpdate(FormTableDatasDto formTableDatasDto){
        // Returned as is, with no datas set, when required input is missing or no physical rows
        // match; callers then see an empty result rather than an exception.
        FormTableDataRes formTableDataRes = new FormTableDataRes();
        // 校验必要入参
        Long objId = formTableDatasDto.getObjId();
        SimpleEmployee user = formTableDatasDto.getSimpleEmployee();
        Collection<Data> datas = formTableDatasDto.getDatas();
        // Any of object id, input data or user missing ends the call before any lookup or write.
        if (Util.isEmpty(objId) || Util.isEmpty(datas) || Util.isEmpty(user)) {
            return formTableDataRes;
        }
        String from = formTableDatasDto.getFrom();
        DataStrategy dataStrategy = formTableDatasDto.getDataStrategy();
        // Data ids are form-table ids; the map lets each loaded physical row find its incoming
        // Data by getFormTableId.
        List<Long> dataIds  =  datas.stream().map(e -> e.getId()).collect(Collectors.toList());
        Map<Long,Data> idToData  = Util.toMap(datas,e -> e.getId(), Function.identity());
        // Loads the link rows between form-table ids and form-data ids; input ids with no row are
        // dropped from every later step.
        List<PhysicalData> physicalDatas = getPhysicalDatas(dataIds);
        if (CollectionUtils.isEmpty(physicalDatas)){
            return formTableDataRes;
        }

        // The object supplies the table name and form id used for reading columns, naming,
        // permissions and search checks.
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        List<Long> formDataIds = physicalDatas.stream().map(PhysicalData::getFormDataId).collect(Collectors.toList());
        // Reads the business columns of each record by form-data id; a null result is replaced
        // with an empty list so the later map building does not fail.
        List<Map<String, Object>> dataMaps = (List<Map<String, Object>>)  Util.emptyOr(physicalTableDataService.getDatasByFormDataIds(obj, formDataIds, user.getTenantKey()),Lists.newArrayList());
        // oracle 数据库结果除了其它库小写之外  还有其它地方不是小写 因此 这里为了避免上述异常 统一成小写
        // 不能直接说遇到小写的就改成大写否则会有其它问题
        dataMaps = EbuilderDBUtil.getCaseInsensitiveMapList(dataMaps);
        // Keyed by form_data_id after the case-insensitive conversion, so an upper-case
        // FORM_DATA_ID column from Oracle still resolves; rows without a match later get an empty
        // map.
        Map<Long,Map<String,Object>> formDataIdToData = com.zalmevel.ebuilder.form.common.utils.Util.toMap(dataMaps,e -> Util.getLongValue(Util.null2String(e.get("form_data_id"))),Function.identity());

        // Holds only inputs that matched a physical row; this is what the caller gets back.
        List<Data> resultDatas = Lists.newArrayListWithExpectedSize(physicalDatas.size());
        for (PhysicalData physicalData : physicalDatas){
            // A physical row with no incoming Data keeps its loaded values here but still takes
            // part in naming, permissions and the write below.
            Data data = idToData.get(physicalData.getFormTableId());
            if (Util.isEmpty(data)){
                continue;
            }
            String name = data.getName();
            // An empty incoming name keeps the stored name; name generation further down can still
            // replace it for non-flow sources.
            if(Util.isNotEmpty(name)) {
                physicalData.setName(name);
            }
            // Captured before the overwrite so the classification rule below can see whether the
            // record was deleted before this update.
            int oldDataStatus = physicalData.getDataStatus();
            int dataStatus = Util.getIntValue(StringUtils.toString(data.getDataStatus()));
            physicalData.setDataStatus(dataStatus);
            // Updater and time are set for every matched row regardless of which fields changed.
            physicalData.setUpdateTime(DateUtils.getCurrentTimestamp());
            physicalData.setUpdater(user.getEmployeeId());

            Integer classificationLevel = Util.getIntValue(Util.null2String(data.getClassification()));
            String classificationExpire = Util.null2String(data.getClassificationExpire());

            // When classification is switched off for the object, both level and expiry are set to
            // null on the row, clearing any stored values.
            boolean openClassfication = classficationHelper.openClassfication(objId, user.getTenantKey());
            logger.info("表单 {} 的密级状态 : {} ", objId, openClassfication);

            if (!openClassfication) {
                classificationLevel = null;
                classificationExpire = null;
            }else {
                // 已删除数据默认密级跟随
                if (1==oldDataStatus ) {
                    // A record that was in status 1 before the update keeps its stored level and
                    // expiry; the incoming values are ignored for it.
                    classificationLevel = physicalData.getClassification();
                    classificationExpire = physicalData.getClassificationExpire();

                }
            }
            // Unlike the single-record path, null values are written here, so a disabled
            // classification clears the columns.
            physicalData.setClassification(classificationLevel);
            physicalData.setClassificationExpire(classificationExpire);
            // Only updates coming from the flow engine copy flow status and current step from the
            // input and mark the row as a flow record.
            if ("flow".equalsIgnoreCase(from)){
                String flow_id = StringUtils.toString(physicalData.getFlowId());
                String flow_status = Util.null2String(data.getFlowStatus());
                physicalData.setFlowStatus(flow_status);
                // The flow id is read back from the row itself, so this path never links a record
                // to a different flow.
                Long flowId = Util.getLongValue(flow_id);
                // Missing current step or flow status defaults to "0".
                String currentStep = Util.null2String(data.getCurrentStep(),"0");
                String flowStatus = Util.null2String(data.getFlowStatus(),"0");
                physicalData.setFlowId(flowId);
                physicalData.setCurrentStep(currentStep);
                physicalData.setFlowStatus(flowStatus);
                physicalData.setIsFlow(1);
            }
            resultDatas.add(data);
        }
        // 标签：检查是否启用标签并开启内容变更
        boolean markUsedContentChange = ebuilderMarkUtil.checkMarkIsUseAndOpenContentChange(objId,user);
        // When true, mark content is refreshed on another thread and no mark values are written
        // back into the column maps below.
        boolean  asyncMark = dataStrategy.getAsyncMark();
        Map<Long, Map<String, String>> fieldValuesMaps = new HashMap<>();
        // 标签值
        Map<String,Map<String, String>> dataIdMarkContents = Maps.newHashMapWithExpectedSize(datas.size());
        // Builds, per form-table id, the string values that drive dynamic permissions, and
        // refreshes mark content synchronously when marks are enabled and async is off.
        for (PhysicalData successData : physicalDatas){
            Map<String, String> permissionfieldValuesMap = new HashMap<>();
            permissionfieldValuesMap.put("creator", StringUtils.toString(successData.getCreator()));
            permissionfieldValuesMap.put("flowId", StringUtils.toString(successData.getFlowId()));
            permissionfieldValuesMap.put("flowStatus", StringUtils.toString(successData.getFlowStatus()));
            // A record whose columns were not found contributes only creator, flowId and
            // flowStatus.
            Map<String,Object> dataMap = Optional.ofNullable(formDataIdToData.get(successData.getFormDataId())).orElse(new HashMap<>());
            for (String key : dataMap.keySet()) {
                // Column keys are added after the three fixed keys, so a column with the same name
                // replaces those values.
                permissionfieldValuesMap.put(key, StringUtils.toString(dataMap.get(key)));
            }
            // Keyed by form-table id; batchUpdatePermission adds detail-field values to this same
            // map.
            fieldValuesMaps.put(successData.getFormTableId(), permissionfieldValuesMap);
            // 处理标签
            Long formDataId = successData.getFormDataId();
            Long id = successData.getId();
            // The returned mark contents are keyed by form-data id as a string and later copied
            // into the column maps used for naming.
            if(markUsedContentChange && !asyncMark){
                Map<String,String> markContents  =  ebuilderMarkUtil.updateDataMarkContent(id,objId,formDataId,true,null,null,user);
                dataIdMarkContents.put(Util.null2String(formDataId),markContents);
            }

        }
        // 异步更新标签
        if(markUsedContentChange && asyncMark){
            logger.info("batchUpdateMark>>>>开始异步执行");
            // The named pool runs the mark refresh outside this request; batchUpdate does not wait
            // for it, so the response and later steps can finish before marks are updated.
            Executor executor = EbuilderFormThreadPoolConfig.getThreadPool("batchUpdateMark");
            CompletableFuture.runAsync(() -> {
                try {
                    for (PhysicalData successData : physicalDatas){
                        Long formDataId  = successData.getFormDataId();
                        Long id = successData.getId();
                        ebuilderMarkUtil.updateDataMarkContent(id,objId,formDataId,true,null,null,user);
                    }
                } catch (Exception e) {
                    // Any failure in one record stops the loop for the remaining records; it is
                    // only logged and never reaches the caller.
                    logger.error("Error in asyncMark task: ", e);
                }
            },executor).thenRun(()->{
                logger.info("batchAddMark>>>>异步执行完成");
            });
        }
        // 回填标签值
        if(markUsedContentChange && Util.isNotEmpty(dataIdMarkContents)){
            // Only main-table fields (no sub-form id) are looked up, keyed by field id as a
            // string; duplicate ids keep the first field.
            Map<String, ModuleField> mainFields = Optional.ofNullable(fieldPublicDao.getFields(objId,user.getTenantKey())).orElse(Collections.emptyList())
                    .stream().filter(e-> Util.isEmpty(e.getSubFormId()))
                    .collect(Collectors.toMap(e -> Util.null2String(e.getId()), e -> e, (k1, k2) -> k1));
            // Mark contents are written into the cached column maps so the name generator below
            // sees the refreshed mark values.
            for(Map.Entry<String,Map<String, String>> dataIdMarkContentEntry : dataIdMarkContents.entrySet()){
                Long formDataId = Util.getLongValue(Util.null2String(dataIdMarkContentEntry.getKey()));
                Map<String, String> markContents = dataIdMarkContentEntry.getValue();
                // A form-data id with no loaded column map is skipped because there is nothing to
                // patch.
                Map<String,Object> dataMap = formDataIdToData.get(formDataId);
                if(Util.isEmpty(dataMap)) {
                    continue;
                }
                for(Map.Entry<String, String> markContentEntry : markContents.entrySet()){
                    String fieldId  = Util.null2String(markContentEntry.getKey());
                    String markContent = Util.null2String(markContentEntry.getValue());
                    ModuleField moduleField = mainFields.get(fieldId);
                    // Fields from sub-forms, unknown field ids and empty mark values leave the
                    // column untouched.
                    if(Util.isEmpty(moduleField) || Util.isEmpty(markContent)){
                        continue;
                    }
                    String columnName = Util.null2String(moduleField.getColumnName());
                    // Stored under the field's column name, which is how the name generator reads
                    // values from this map.
                    dataMap.put(columnName,markContent);

                }
            }
        }

        // 如果不是流程数据，生成名称
        if (!"flow".equalsIgnoreCase(from)) {
            // Generates names from the patched column maps; flow updates keep the name set
            // earlier, because the flow side owns the title.
            Map<Long, String> batchGenerateDataName  = physicalTableDataUtil.batchGenerateDataName(obj,physicalDatas,formDataIdToData,user);
            physicalDatas.forEach(
                    successData -> {
                        // Keyed by physical row id, not by form-table id; an empty generated name
                        // keeps the current name.
                        String dataName = Util.null2String(batchGenerateDataName.get(successData.getId()));
                        if (!Util.isEmpty(dataName)) {
                            successData.setName(dataName);
                        }
                    }
            );
        }
        // 数据批次
        Long batchId = formTableDatasDto.getBatchId();
        // Writes the batch id only when the caller supplied one.
        if(Util.isNotEmpty(batchId)) {
            physicalTableDataUtil.setDataBatchId(obj,physicalDatas,user, batchId,false);
        }
        // Persists every field set above on all loaded rows in one call; the remaining steps rely
        // on these values.
        formTableDataCmd.batchUpdateSystemData(obj,physicalDatas);

        //更新操作记录
        if(!"flow".equalsIgnoreCase(from)) {
            // Rows with an empty flow id are plain form records and produce a normal update log.
            List<String> formSuccessDatas = physicalDatas.stream().filter(s-> Util.isEmpty(Util.null2String(s.getFlowId()))).map(s->Util.null2String(s.getFormTableId())).collect(Collectors.toList());
            // Flow-linked rows are logged as flow edits only in status "3" or "4"; for example
            // flow id 88 with status "2" produces no log here.
            List<String> flowSuccessDatas = physicalDatas.stream().filter(s->!Util.isEmpty(Util.null2String(s.getFlowId()))
                    &&(Util.null2String(s.getFlowStatus()).equals("3")
                    || Util.null2String(s.getFlowStatus()).equals("4"))
            ).map(s->Util.null2String(s.getFormTableId())).collect(Collectors.toList());
            // One batch log is written for the whole incoming collection as soon as any plain form
            // record is present.
            if (Util.isNotEmpty(formSuccessDatas)) {
                logUtil.batchOperateLog(objId, null, "update", datas, user);
            }
            if (!CollectionUtils.isEmpty(flowSuccessDatas)) {
                logUtil.batchOperateFlowLog(user, "editFlow", flowSuccessDatas, objId);
            }
        }

        // Runs synchronously, so permissions are rebuilt before the method returns.
        batchUpdatePermission(user, objId, physicalDatas, fieldValuesMaps, obj);

        // Per-row follow-up runs on the shared pool; the caller gets its result without waiting
        // for search, document permissions or sync.
        commonExecutor.execute(()->{
            // Checked once for the object instead of for every row.
            boolean sendESNotificationFlag = SendESNotification.checkEnableFullSearchByObj(obj);
            for(PhysicalData gData : physicalDatas) {
                Data data = idToData.get(gData.getFormTableId());
                if(Util.isEmpty(data)){
                    continue;
                }
                // Only id and name are needed by updateDataForFollowRemote for an UPDATE sync.
                Map<String, Object> tempData = Maps.newHashMapWithExpectedSize(3);
                tempData.put("id",Util.null2String(gData.getId()));
                tempData.put("name",gData.getName());
                Long dataId = gData.getFormTableId();
                Long formDataId = gData.getFormDataId();
                // 全文检索
                if(sendESNotificationFlag) {
                    // The value 2 is passed for every row on this update path.
                    sendESNotification.sendDataNotification(Util.null2String(dataId),user.getTenantKey(),2);
                }
                // 处理权限
                dataService.handlerDocPermission(objId,dataId, formDataId,user);
                // 数据同步
                updateDataForFollowRemote(tempData,SyncType.UPDATE,user.getTenantKey());
            }
        });
        // 发布变更
        if(dataStrategy.getNeedDataChangeMonitor()) {
            DataChangeEventUtil.publish4Update(objId, physicalDatas.stream().map(e -> Util.null2String(e.getFormTableId())).collect(Collectors.toList()), user, formTableDatasDto.getEsbTraceId(),null);
        }
        // The result lists the incoming Data objects that matched a physical row, not the
        // rewritten PhysicalData rows.
        formTableDataRes.setDatas(resultDatas);
        return formTableDataRes;

    }


    //更新批量权限
    public void batchUpdatePermission(SimpleEmployee user, Long objId, List<PhysicalData> physicalDatas, Map<Long, Map<String, String>> fieldValuesMaps, Obj obj) {
        //权限
        List<Long> formTableLongIds = physicalDatas.stream().map(PhysicalData::getFormTableId).collect(Collectors.toList());
        // Both id lists follow the order of physicalDatas, so position i in each refers to the
        // same record.
        List<Long> successFormDataIds = physicalDatas.stream().map(PhysicalData::getFormDataId).collect(Collectors.toList());

        //获取明细字段 （通过明细字段 构造动态权限）
        List<Map<String, Object>> permissionDetailFields = permissionMergeService.getPermissionDetailField(objId, user.getTenantKey());
        // Detail-field ids configured for dynamic permissions; their values are collected from
        // detail rows rather than from the main columns.
        List<Long> permissionDetailFieldIds = permissionDetailFields.stream()
                .map(field -> Util.getLongValue(Util.null2String(field.get("fieldId"))))
                .collect(Collectors.toList());

        //筛选有明细字段权限的物理表数据 获取明细字段的值（一个数据可能有多个明细字段值，拼接存在多个权限）
        dataUtil.getDetailFieldValue(formTableLongIds, successFormDataIds, permissionDetailFieldIds, fieldValuesMaps, user);

        // The field-id-to-name map from the object's form lets the permission service resolve
        // field references in the collected values.
        permissSpecificService.batchCreateDataPermissions(user.getTenantKey(), obj.getId(), fieldValuesMaps, formTableLongIds, true, obj.getTableName(), physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(obj.getFormId()), user));
    }

    /**
     * 根据系统id更新数据
     *
     * @param user 用户信息
     * @param data 更新数据
     */
    public void update(SimpleEmployee user, Map<String, Object> data) {
        // Single-record update driven by a column map; the keys read here are id, form_data_id,
        // isFlowEnd, name, data_status, obj_id, from and the classification keys.
        String tenantKey = user.getTenantKey();
        logger.info("com.zalmevel.ebuilder.form.data.cmd.physicaltable.PhysicalTableUpdateDataCmd>>>>updateData>>>tenantKey=" + tenantKey);
        // An empty id is resolved from form_data_id below, and the resolved id is written back
        // into the map for the sync step.
        String dataId = StringUtils.toString(data.get("id"));
        // form_data_id is required; Long.parseLong fails on a missing or non-numeric value.
        Long formDataId = Long.parseLong(data.get("form_data_id").toString());
        Boolean isFlowEnd = Boolean.parseBoolean(StringUtils.toString(data.get("isFlowEnd")));
        logger.info("com.zalmevel.ebuilder.form.data.cmd.physicaltable.PhysicalTableUpdateDataCmd>>>>updateData>>>form_data_id=" + formDataId);
        PhysicalData physicalData;
        if(StringUtils.isEmpty(dataId)){
            physicalData = physicalTableDataDao.getPhysicalDataByFormDataId(formDataId);
            dataId = Util.null2String(physicalData.getFormTableId());
            data.put("id",Util.null2String(physicalData.getFormTableId()));
        }else{
            // With an id given, the row is found by form-table id instead.
            physicalData = physicalTableDataDao.getPhysicalDataByFormTableId(Util.getLongValue(dataId));
        }
        if (Util.isEmpty(dataId)) {
            throw new AppException("数据不存在！");
        }

        // The id must be numeric here or parsing fails before any write.
        Long id = Long.parseLong(dataId);

        // Caches the status as it was before the update, keyed by form-data id, because the next
        // lines overwrite it on the row.
        baseCache.setWithTableNames("EBUILDER_FORM","ebuilder_data_status"+formDataId, StringUtils.toString(physicalData.getDataStatus()),"ebdf_data");

        String name = Util.null2String(data.get("name"));
        // Status comes from data_status in the map.
        int dataStatus = Util.getIntValue(StringUtils.toString(data.get("data_status")));
        int originDataStatus = physicalData.getDataStatus();
        physicalData.setDataStatus(dataStatus);
        logger.info("com.zalmevel.ebuilder.form.data.cmd.physicaltable.PhysicalTableUpdateDataCmd>>>>updateData>>>开始更新数据");
        // obj_id is required and must be numeric.
        Long objId = Long.parseLong(Util.null2String(data.get("obj_id")));
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        // Column values read from the physical table; they feed name generation, permissions and
        // document permissions.
        Map<String,Object> dataMap = ebFormMultiPhysicalDataComponent.getDataByFormDataId(obj.getTableName(),formDataId,obj);
        physicalData.setUpdateTime(DateUtils.getCurrentTimestamp());
        physicalData.setUpdater(user.getEmployeeId());
        String from = Util.null2String(data.get("from"));

        // Classification level and expiry come from the map keys classificationLevel and
        // classificationExpire.
        Integer classificationLevel = Util.getIntValue(Util.null2String(data.get("classificationLevel")));
        String classificationExpire = Util.null2String(data.get("classificationExpire"));

        boolean openClassfication = classficationHelper.openClassfication(objId, tenantKey);
        logger.info("表单 {} 的密级状态 : {} ", objId, openClassfication);

        // A disabled classification leaves the stored columns unchanged, because null values are
        // not copied onto the row below.
        if (!openClassfication) {
            classificationLevel = null;
            classificationExpire = null;
        }else {
            // Read after setDataStatus, so this is the new status; the stored classification is
            // kept only when both old and new status are 1.
            String dbDataStatus = StringUtils.toString(physicalData.getDataStatus());
            // 已删除数据默认密级跟随
            if (("1".equals(dbDataStatus)) && originDataStatus == 1) {
                classificationLevel = null;
                classificationExpire = null;
            }
        }

        // Only non-null values overwrite the row, so a null level keeps the stored one.
        if (Objects.nonNull(classificationLevel)) {
            physicalData.setClassification(classificationLevel);
        }

        if (Objects.nonNull(classificationExpire)) {
            physicalData.setClassificationExpire(classificationExpire);
        }

        //生成数据名称或同步流程标题
        if(!"flow".equalsIgnoreCase(from)){
            // Ordinary edits regenerate the name; when the flow has ended, the name is taken from
            // the flow title instead.
            if(!isFlowEnd){
                String firstDataName = Util.null2String(data.get("firstDataName"));
                Map<String, Object> otherParams = new HashMap<>();
                otherParams.put("firstDataName", firstDataName);
                // firstDataName is forwarded as an extra parameter to the name generator.
                name = physicalTableDataUtil.generateDataName(obj, physicalData, name, dataMap, user, otherParams);
            }else{
                //人员信息
                try {
                    // A fresh employee carrying only tenant and employee id is sent to the flow
                    // service.
                    SimpleEmployee simpleEmployee = new SimpleEmployee();
                    simpleEmployee.setTenantKey(tenantKey);
                    simpleEmployee.setId(user.getEmployeeId());
                    // A null or empty title keeps the incoming name; a non-empty one also updates
                    // the title column directly.
                    String requestName = ebuilderFlowForFormService.syncFlowTitleByDataId(dataId, simpleEmployee, "");
                    if(Objects.nonNull(requestName) && StringUtil.isNotEmpty(requestName)){
                        name = requestName;
                        dataDao.updateFlowEndDataTitleForPhysicalTable(obj.getTableName(), requestName, dataId, tenantKey);
                    }
                } catch (RuntimeException e) {
                    // A failed title sync is logged and the update goes on with the incoming name.
                    logger.error("syncflowEndTitle err:{}, msg{} <<",e.getMessage(), ExceptionUtils.getStackTrace(e));
                }
            }
        }
        // For flow-sourced updates the name is the incoming value unchanged.
        physicalData.setName(name);
        physicalData.setFormTableId(physicalData.getFormDataId());
        physicalData.setUpdateTime(DateUtils.getCurrentTimestamp());
        // Persists the single row through the same bulk writer used by batchUpdate.
        formTableDataCmd.batchUpdateSystemData(obj,Arrays.asList(physicalData));
        // Written back so the later sync task sends the final name.
        data.put("name",name);

        // Gathers the follow-up tasks; each is wrapped by the cost-time analysis under its own
        // label.
        CompletableFutureUtil<Void> futureUtil = new CompletableFutureUtil<>("physicalDataUpdate",user);
        EbFormThreadCostTimeAnalysis ebFormThreadCostTimeAnalysis = new EbFormThreadCostTimeAnalysis();
        /*日志*/
        String threadDataId = dataId;
        // threadDataId copies dataId because dataId is reassigned above and so cannot be captured
        // by the lambdas.
        futureUtil.addRunnableFuture(ebFormThreadCostTimeAnalysis.dealRunnable(()->{
            String flow_status = StringUtils.toString(physicalData.getFlowStatus());
            if ("flow".equalsIgnoreCase(from)) {
                flow_status = Util.null2String(data.get("flowStatus"));
            }
            String flow_id = StringUtils.toString(physicalData.getFlowId());
            // Non-flow edits of a flow-linked record in status "3" or "4" get a flow edit log;
            // other statuses of such records get none.
            if(!"flow".equalsIgnoreCase(from) && !Util.isEmpty(flow_id) && (flow_status.equals("3") || flow_status.equals("4"))) {
                logUtil.operateFlowLog(user,"editFlow",flow_id,objId);
            }else if(!"flow".equalsIgnoreCase(from) && Util.isEmpty(flow_id)){
                // Records without a flow get a normal update log, with the optional operate log id
                // and logFlag from the map.
                Long dataOperateLogId = Util.getLongValue(data.get("ebuilder_form_data_operate_log_id"));
                String logFlag = Util.null2String(data.get("logFlag"));
                logUtil.operateLog(user, "update", threadDataId + "", objId, dataOperateLogId, logFlag);
            }

        },"dealLog"));

        // Flow-sourced updates apply the flow info from the map and skip the mark refresh.
        if ("flow".equalsIgnoreCase(from)) {
            logger.info("com.zalmevel.ebuilder.form.data.cmd.physicaltable.PhysicalTableUpdateDataCmd>>>>updateData>>>开始更新流程数据");
            dataUtil.updateDataInfoByFlowInfo(formDataId, user, data);
            physicalData.setFlowStatus(Util.null2String(data.get("flowStatus")));
        }else{
            // Marks are replaced only when marks are in use with content change enabled for the
            // object.
            futureUtil.addRunnableFuture(ebFormThreadCostTimeAnalysis.dealRunnable(()-> {
                if(ebuilderMarkUtil.checkMarkIsUseAndOpenContentChange(objId,user)){
                    ebuilderMarkUtil.replaceMark(id,objId,formDataId,user);
                }
            },"dealCode"));
        }
        // Permissions use the column values read before the write plus the row's creator and flow
        // fields.
        futureUtil.addRunnableFuture(ebFormThreadCostTimeAnalysis.dealRunnable(()-> updatePermission(user, physicalData, dataMap, objId, formDataId, tenantKey, obj, threadDataId),"dealPermission"));
        futureUtil.addRunnableFuture(ebFormThreadCostTimeAnalysis.dealRunnable(()-> updateDataForFollowRemote(data, SyncType.UPDATE,tenantKey),"follow"));
        futureUtil.addRunnableFuture(ebFormThreadCostTimeAnalysis.dealRunnable(()-> {
            // 全文检索
            if(SendESNotification.checkEnableFullSearchByObj(obj)) {
                sendESNotification.sendDataNotification(threadDataId, tenantKey, 2);
            }
        },"fullsearch"));
        futureUtil.addRunnableFuture(ebFormThreadCostTimeAnalysis.dealRunnable(()-> dataService.handlerDocPermission(objId, id, formDataId,true, dataMap, user),"docPermission"));
        // All collected tasks are handed to the cost-time analysis together.
        ebFormThreadCostTimeAnalysis.doAll(futureUtil);
        // The change event is published after the follow-up tasks, tagged with the update source.
        DataChangeEventUtil.publish4Update(objId, Collections.singletonList(Util.null2String(id)),user,from);

    }
    //更新权限
    public void updatePermission(SimpleEmployee user,  PhysicalData physicalData,Map<String,Object> dataMap, Long objId, Long formDataId, String tenantKey, Obj obj, String dataId) {
        //权限
        Map<String, String> permissionfieldValuesMap = new HashMap<>();
        // The three fixed keys come first; a column with the same name in dataMap replaces them.
        permissionfieldValuesMap.put("creator", StringUtils.toString(physicalData.getCreator()));
        permissionfieldValuesMap.put("flowId", StringUtils.toString(physicalData.getFlowId()));
        permissionfieldValuesMap.put("flowStatus", StringUtils.toString(physicalData.getFlowStatus()));
        // Column names keep the case returned by the data component.
        for (String key : dataMap.keySet()) {
            permissionfieldValuesMap.put(key, StringUtils.toString(dataMap.get(key)));
        }
        //获取明细字段 （通过明细字段 构造动态权限）
        List<Map<String, Object>> permissionDetailFields = permissionMergeService.getPermissionDetailField(objId, user.getTenantKey());
        // Same detail-field lookup as batchUpdatePermission, here for one record keyed by object
        // and form-data id.
        List<Long> permissionDetailFieldIds = permissionDetailFields.stream()
                .map(field -> Util.getLongValue(Util.null2String(field.get("fieldId"))))
                .collect(Collectors.toList());
        //筛选有明细字段权限的物理表数据 获取明细字段的值（一个数据可能有多个明细字段值，拼接存在多个权限）
        dataUtil.getDetailFieldValue(objId, formDataId, permissionDetailFieldIds, permissionfieldValuesMap, user);
        // The form-table id from the caller is the permission target; a non-numeric value is
        // converted by Util.getLongValue.
        permissSpecificService.createDataPermissions(tenantKey, obj.getId(), permissionfieldValuesMap, Util.getLongValue(dataId), true, obj.getTableName(), physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(obj.getFormId()), user));
    }

    /**
     * 远程跟随
     * @param data 数据
     * @param type 数据同步方式
     * @param tenantKey 租户
     */
    public void updateDataForFollowRemote(Map<String, Object> data, SyncType type,String tenantKey) {
        // Builds the watch-sync entity from the map's id, under the "ebuilderform" module.
        EntityDTO dto = new EntityDTO();
        dto.setId(Util.getLongValue(StringUtils.toString(data.get("id"))));
        dto.setModule("ebuilderform");
        dto.setTenantKey(tenantKey);
        // The name is sent only for UPDATE; other sync types carry just id, module and tenant.
        if(SyncType.UPDATE == type) {
            dto.setName(StringUtils.toString(data.get("name")));
        }
        // The same helper is used by both update paths, once per record.
        syncWatchEntityService.SyncData(dto,type);
    }


    private void skipOrReplaceClassification(PhysicalData simpleDatainfo, Integer classificationLevel, String classificationExpire) {

        int dataStatus = simpleDatainfo.getDataStatus();

        // 已删除数据默认密级跟随
        if (1==dataStatus) {

            classificationLevel = null;
            classificationExpire = null;

        }
    }
}
