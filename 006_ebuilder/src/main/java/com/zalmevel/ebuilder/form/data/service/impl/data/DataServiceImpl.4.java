package com.zalmevel.ebuilder.form.data.service.impl.data;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.data.detail.FormDataDetailService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.right.PermissionAnnotationValue;
import com.zalmevel.ebuilder.form.base.entity.right.SqlAndParam;
import com.zalmevel.ebuilder.form.base.entity.right.SqlWhereParam;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.utils.DataLogUtil;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightSqlUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.message.bean.TriggerBean;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.aop.SendMessageUtil;
import com.zalmevel.ebuilder.form.data.cmd.physicaltable.PhysicalTableDeleteCmd;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.data.utils.DataChangeEventUtil;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.data.utils.EbuilderFlowDataUtil;
import com.zalmevel.ebuilder.form.esearch.async.SendESNotification;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.my.api.common.entity.SyncType;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import javax.annotation.Resource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
@AopClass
public class DataServiceImpl implements DataService {


    @Autowired
    private DataDao dataDao;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private PermissionUtils permissionUtils;

    @Autowired
    private DataLogUtil logUtil;

    @Autowired
    private DataUtil dataUtil;

    @Autowired
    private PhysicalTableDeleteCmd physicalTableDeleteCmd;

    @Autowired
    private EbBaseSelectService ebBaseSelectService;

    @Resource(name="ebuilderFormCommonExecutor")
    private ThreadPoolTaskExecutor commonExecutor;

    private static final Logger logger = LoggerFactory.getLogger(DataServiceImpl.class);

    @Autowired
    private FormDataDetailService formDataDetailService;

    @Autowired
    private RightSqlUtil rightSqlUtil;

    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;

    @Autowired
    private SendESNotification sendESNotification;

    @Autowired
    private EbuilderFlowDataUtil ebuilderFlowDataUtil;

    @Autowired
    private SendMessageUtil sendMessageUtil;


    @Autowired
    private DataSqlUtil dataSqlUtil;

    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;


    @Override
    @Transactional(rollbackFor = Exception.class)
    public Map<String, Object> deleteListDatasByObjId(Long objId, User user, String ids, boolean checkRight, boolean isMonitor) {
        String tenantKey = user.getTenantKey();
        Map<String, Object> result = new HashMap<>();
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        if (obj == null) {
            return result;
        }
        ebRuntimeHelper.checkCorrectRouteByObj(obj);
        // Detail ids are written as formDataId@detailTableId@detailRowId. A single "@" anywhere in
        // the string switches the whole request into detail mode.
        boolean isDetailData = ids.contains("@");
        String detailDataIds = ids;
        List<String> dataIds = Arrays.stream(ids.split(",")).collect(Collectors.toList());
        String[] detailIdArr = ids.split(",");
        int noRight = 0, success = 0;
        String noRightIds = "", successIds = "";
        List<TriggerBean> triggerBeans = new ArrayList<>();
        List<Map<String, Object>> willDelDatas = new ArrayList<>();
        if (isDetailData) {
            dataIds = new ArrayList<>();
            for (String id : detailIdArr) {
                try {
                    String[] s = id.split("@");
                    dataIds.add(s[0]);
                } catch (IndexOutOfBoundsException e) {
                    ;
                }
            }
            // Several detail rows can share one main record, so their main ids are de-duplicated
            // before the rights check. Otherwise that record would be counted once for each row.
            dataIds = dataIds.stream().distinct().collect(Collectors.toList());
            ids = String.join(",", dataIds);
        }
        // This drops a trailing comma. Without it the split in the non-checked path would add no
        // extra token anyway, but the joined id string passed to the rights query would end in a
        // comma.
        ids = ids.endsWith(",") ? ids.substring(0, ids.length() - 1) : ids;
        if (dataIds.size() > 0) {
            List<Long> canDelIds = new ArrayList<>();
            List<Long> flowDataIds = new ArrayList<>();

            List<Long> flowDelIds = new ArrayList<>();
            if (checkRight) {
                canDelIds = getCanDelIds(canDelIds, flowDataIds, obj, user, ids, isMonitor, flowDelIds);
            } else {
                // Without the right check, every requested id is treated as deletable as long as
                // getLongValue can parse it.
                canDelIds = Arrays.stream(ids.split(",")).map(Util::getLongValue).collect(Collectors.toList());
            }
            List<String> canDelFlowStatuses = Arrays.asList("0", "3", "4");
            if (canDelIds.size() > 0) {
                List<Map<String, Object>> simpleDatas = dataDao.getSimpleDatasByDataIds(canDelIds, tenantKey);
                Map<Long, Map<String, Object>> simpleDatasMap = dataUtil.listToMap(simpleDatas, "id");
                List<String> canDelIdStrings = new ArrayList<>();

                Set<Long> willDelIds = new HashSet<>();
                for (Long id : canDelIds) {
                    canDelIdStrings.add(Util.null2String(id));
                    Map<String, Object> simpleData = simpleDatasMap.get(id);
                    if (Util.isEmpty(simpleData)) {
                        simpleData = new HashMap<>();
                    }
                    // Only flows whose status is in canDelFlowStatuses are collected. Later they
                    // are marked as deleted in the flow ledger with status "1".
                    if (Util.isNotEmpty(simpleData.get("flow_id")) && canDelFlowStatuses.contains(Util.null2String(simpleData.get("flow_status")))) {
                        flowDelIds.add(Util.getLongValue(Util.null2String(simpleData.get("flow_id"))));
                    }
                    String formDataId = Util.null2String(simpleData.get("form_data_id"));
                    if (isDetailData) {
                        // 明细

                        SimpleEmployee simpleEmployee = new SimpleEmployee();
                        simpleEmployee.setTenantKey(tenantKey);
                        simpleEmployee.setUserId(user.getEmployeeId());
                        List<String> detailDeleteSqls = new ArrayList<>();
                        for (String detailId : detailIdArr) {
                            // The "@" is added to the prefix so that formDataId 12 does not match
                            // a detail id that starts with 123.
                            if (detailId.startsWith(formDataId + "@")) {
                                String[] detailIdSplit = detailId.split("@");
                                // detailIdSplit[1] and detailIdSplit[2] must exist here. A detail
                                // id with fewer than three parts throws, and that rolls back the
                                // whole transaction.
                                formDataDetailService.deleteDataDetail(Util.getLongValue(formDataId), Util.getLongValue(detailIdSplit[1]), Util.getLongValue(detailIdSplit[2]), null, simpleEmployee);
                            }
                        }
                    } else {
                        // 主表
                        willDelDatas.add(simpleData);
                        // In detail mode willDelIds stays empty, so the batch delete below removes
                        // no physical main rows. Only detail rows are removed.
                        willDelIds.add(Util.getLongValue(formDataId));
                    }
                    String dataStatus = Util.null2String(simpleData.get("data_status"));
                    TriggerBean triggerBean = sendMessageUtil.buildTriggerBean(Util.null2String(simpleData.get("id")), objId, dataStatus, "2", false);
                    triggerBeans.add(triggerBean);
                }
                SimpleEmployee simpleEmployee = new SimpleEmployee();
                simpleEmployee.setTenantKey(tenantKey);
                simpleEmployee.setUserId(user.getEmployeeId());
                // Physical table rows are deleted before the data status is updated. Both steps
                // run inside the same transaction.
                physicalTableDeleteCmd.batchDeleteTableDatas(obj, willDelIds, simpleEmployee);

                if (!isDetailData) {
                    // 更新流程状态

                    if (flowDelIds.size() > 0) {
                        // A failure while updating the flow status is logged and ignored. It must
                        // not roll back the data deletion.
                        try {
                            List<String> canDelRequestIdStrings = new ArrayList<>();
                            for (Long id : flowDelIds) {
                                canDelRequestIdStrings.add(Util.null2String(id));
                            }
                            String requestIds=String.join(",", canDelRequestIdStrings);
                            //更新对象台帐的删除流程状态为 1标识已删除流程
                            logger.info("start", LocalDateTime.now());
                            ebuilderFlowDataUtil.updateFlowDataStatus(obj.getAppId(),requestIds,simpleEmployee,"1");
                            logger.info("end", LocalDateTime.now());
                        } catch (Exception e) {
                            logger.error("error", e);
                        }

                    }
                    List<Map<String, Object>> RecycleLogList = new ArrayList<>();

                        simpleDatas = (List<Map<String, Object>>) Optional.ofNullable(simpleDatas).orElse(new ArrayList<>());
                        String operateDate = DateUtils.getCurrentDateString() + " " + DateUtils.getCurrentTimeString();
                        for (Map<String, Object> data : simpleDatas) {
                            Map<String, Object> RecycleLog = new HashMap<>();
                            RecycleLog.put("id", IdGenerator.generate());
                            RecycleLog.put("objId", objId);
                            RecycleLog.put("objName", obj.getName());
                            RecycleLog.put("targetId", data.get("id"));
                            RecycleLog.put("name", Util.null2String(data.get("name")));
                            RecycleLog.put("operateType", 3);
                            RecycleLog.put("operator", user.getEmployeeId());
                            RecycleLog.put("operateDate", operateDate);
                            RecycleLog.put("tenantKey", tenantKey);
                            RecycleLogList.add(RecycleLog);
                        }
                        if (!CollectionUtils.isEmpty(RecycleLogList)) {
                            // Recycle logs are saved on another thread, outside this transaction.
                            // They are saved even if the transaction later rolls back.
                            commonExecutor.execute(() -> {
                                objDao.saveRecycleLogList(RecycleLogList);
                            });
                        }


                    // Main data is soft-deleted by setting data_status to 1. This happens only in
                    // main-table mode.
                    dataDao.updateDataStatusNew(String.join(",", canDelIdStrings), 1, user.getTenantKey(), DateUtils.getCurrentTimestamp(), user.getEmployeeId());
                }
            }
            success = canDelIds.size();
            // This guard stops noRight from going negative. It is needed because merged right
            // lists can hold duplicate ids, which can make success larger than the number
            // requested.
            if (success <= dataIds.size()) {
                noRight = dataIds.size() - success;
            }
            List<Long> finalCanDelIds = canDelIds;
            successIds = org.apache.commons.lang3.StringUtils.join(canDelIds, ",");
            // Requested ids that getLongValue cannot match against the deletable list are reported
            // as having no right.
            noRightIds = dataIds.stream().filter((String dataId) -> (!finalCanDelIds.contains(Util.getLongValue(dataId)))).collect(Collectors.joining(","));
        }
        boolean sendES = false;
        if(sendESNotification.checkEnableFullSearchByObjId(StringUtils.toString(objId),tenantKey)){
            sendES=true;
        }
        boolean finalSendES = sendES;
        DataService dataService = this;
        // Remote sync, the operation log and full-text notifications run asynchronously after the
        // main work. They can run before the transaction commits.
        commonExecutor.execute(() -> {
            // 异步同步已删除数据、记录操作日志并发送es全文检索通知
            for (Map<String, Object> data : willDelDatas) {
                dataService.updateDataForFollowRemote(data, SyncType.DELETE, tenantKey);
                String id = StringUtils.toString(data.get("id"));
                if (Util.isNotEmpty(id)) {
                    logUtil.operateLog(user, "delete", id, objId);
                    if (finalSendES) {
                        sendESNotification.sendDataNotification(id, tenantKey, 1);
                    }
                }
            }
        });
        result.put("successNum", success);
        result.put("successIds", successIds);
        result.put("noRightNum", noRight);
        result.put("noRightIds", noRightIds);
        result.put("triggerBeans", triggerBeans);
        result.put("user", user);
        if (noRight > 0) {
            int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
            // The message shown to the user is the no-right count followed by the localized label
            // text.
            result.put("failMsg", noRight + SystemEnv.getHtmlLabelName(136875L, languageId, tenantKey, "条数据无删除权限'"));
        }
        // 发布数据变更事件：删除数据
        DataChangeEventUtil.publish4Delete(objId, Arrays.stream(successIds.split(",")).collect(Collectors.toList()), user);
        return result;
    }
    @Override
    public List<Long> getCanDelIds(List<Long> canDelIds, List<Long> flowDataIds, Obj obj, User user, String ids, boolean isMonitor, List<Long> flowDelIds) {
        Long objId = obj.getId();
        String tenantKey = user.getTenantKey();
        // 只保留数字id，用于拼接sql
        String numericIds = Arrays.stream(ids.split(",")).map(String::trim).filter(s -> !s.isEmpty())
                .map(Util::getLongValue).map(Util::null2String).collect(Collectors.joining(","));
        // This receives the raw ids string. The SQL built below uses only numericIds, so
        // non-numeric tokens reach this query but never reach the right SQL.
        List<Map<String, Object>> stagingDatas = dataDao.getStagingDatasByIds(ids, tenantKey);
        boolean canDeleteWFAll = false;
        boolean canDeleteAll = false;
        //监控删除
        if (isMonitor) {
            // The monitor path skips the normal and workflow right checks. Users with
            // monitor-delete right get every matching id, and other users are limited by a
            // monitor_delete permission SQL.
            if (permissionService.checkMonitorRight(objId, DataPermissionTypeEnum.monitor_delete.getValue(), (SimpleEmployee) user)) {
                canDelIds = dataDao.getAllCanDelDataIds("ebdf_data", "", objId, ids, tenantKey);
                flowDataIds = dataDao.getAllCanDelFlowDataIds("ebdf_data", "", objId, ids, tenantKey);
            } else {
                // 拼接权限
                String permissionId = obj.getPermissionId();
                permissionId = permissionUtils.getPermissionKey(permissionId);
                String canDelDataIdSql = "select ebdf_data.id from ebdf_data  where obj_id = " + objId + " and ebdf_data.tenant_key = '" + tenantKey + "' and ebdf_data.id in (" + String.join(",", numericIds) + ")";

                PermissionAnnotationValue permissionAnnotationValue = PermissionAnnotationValue.builder()
                        .permissionId(permissionId)
                        .permissionExtra("1")
                        .mainDataTable("ebdf_data")
                        .mainDataTableAlias("ebdf_data")
                        .permissionSubordinate("0")
                        .permissionType(DataPermissionTypeEnum.monitor_delete.getValue())
                        .permissionTypeCompare("=")
                        .primaryKey("id")
                        .currentUserId(Util.null2String(user.getEmployeeId()))
                        .tenantKey(user.getTenantKey())
                        .rightSql(canDelDataIdSql.toString()).build();
                String permissionSql = rightSqlUtil.getPermissionSql(permissionAnnotationValue, (SimpleEmployee) user);
                canDelIds = ebBaseSelectService.getCanDelDataIdsProvider(permissionSql, new ArrayList<>(), obj, (SimpleEmployee) user);
            }
        } else {
            String permissionId = obj.getPermissionId();
            permissionId = permissionUtils.getPermissionKey(permissionId);
            Map<Long, Boolean> workflowSwitchMapping = rightSqlUtil.getWorkflowSwitchMapping(objId, (SimpleEmployee) user);
            List<Long> validWorkflowIdsByObjId = workflowSwitchMapping.keySet().stream().collect(Collectors.toList());
            List<Long> enableWorkflowIds = DataSqlUtil.getEnableWorkflowIds(workflowSwitchMapping);

            //1 判断全部删除权限
            canDeleteAll = rightSqlUtil.hasAllDataRight(obj.getId(), (SimpleEmployee) user, "3", "obj");

            Map<String, String> annotationValueMap = new HashMap<>();
            annotationValueMap.put("permissionExtra", "1");
            annotationValueMap.put("mainDataTable", "ebdf_data");
            annotationValueMap.put("mainDataTableAlias", "ebdf_data");
            annotationValueMap.put("permissionId", permissionId);
            annotationValueMap.put("permissionSubordinate", "0");
            annotationValueMap.put("primaryKey", "id");
            annotationValueMap.put("permissionTypeCompare","=");
            annotationValueMap.put("tenantKey", user.getTenantKey());
            annotationValueMap.put("currentUserId", Util.null2String(user.getEmployeeId()));
            SqlWhereParam sqlWhereParam = new SqlWhereParam(obj, permissionId, "3",
                    false, "ebdf_data", (SimpleEmployee) user, null, "", new ArrayList<>());
            SqlAndParam sqlAndParam = dataSqlUtil.permissionExtendSqlWhere(sqlWhereParam);
            String permissionExtendSqlWhere = sqlAndParam.getDataSql();
            if (canDeleteAll) {
                canDelIds = dataDao.getAllCanDelDataIds("ebdf_data", permissionId, objId, ids, tenantKey);
            } else {
                //1.判断编辑的权限
                //2.判断权限扩展编辑的条件

                annotationValueMap.put("permissionType", "3");
                // "flow_id is null" keeps this branch to data without a workflow. Data with a
                // workflow is handled by the workflow queries below.
                String canDelDataIdSql = "select ebdf_data.id from ebdf_data  where obj_id = " + objId + " and ebdf_data.tenant_key = '" + tenantKey + "' and flow_id is null  and ebdf_data.id in (" + String.join(",", numericIds) + ")";

                annotationValueMap.put("containCreatorSelf", "1");
                annotationValueMap.put("rightType", "3");
                String canDelDataIdRightSql = permissionUtils.rightSql(obj, canDelDataIdSql, new ArrayList<>(), annotationValueMap, (SimpleEmployee) user);

                // Rows that match the permission-extension condition are added with UNION ALL. Ids
                // can repeat, just as they can in the workflow merge.
                if (!Util.isEmpty(permissionExtendSqlWhere)) {
                    StringBuilder canDelRightSqlBuilder = new StringBuilder(canDelDataIdRightSql);
                    canDelRightSqlBuilder.append(" union all ")
                            .append(canDelDataIdSql)
                            .append(" and ")
                            .append(permissionExtendSqlWhere);
                    canDelDataIdRightSql = canDelRightSqlBuilder.toString();
                }
                canDelIds = ebBaseSelectService.getCanDelDataIdsProvider(canDelDataIdRightSql, new ArrayList<>(), obj, (SimpleEmployee) user);
            }

                // With no enabled workflows, no workflow data is added, so only main-table rights
                // and the staging rule decide.
                if(CollectionUtils.isEmpty(enableWorkflowIds)){
                    flowDataIds = Collections.emptyList();
                }else{
                    List<Long> allDataRightRefId = rightSqlUtil.allDataRightRefId(enableWorkflowIds, objId, "7", (SimpleEmployee) user);
                    // Full workflow delete right needs a right row for every workflow bound to the
                    // object. For example, 3 valid workflows and 3 right ref ids gives full
                    // access, while 3 and 2 falls back to the participation query.
                    canDeleteWFAll = !CollectionUtils.isEmpty(validWorkflowIdsByObjId) && validWorkflowIdsByObjId.size() == allDataRightRefId.size();
                    if (canDeleteWFAll) {
                        //查询全部
                        flowDataIds = dataDao.getAllCanDelFlowDataIds("ebdf_data", permissionId, objId, ids, tenantKey);
                    } else {
                        // 查询流程参与
                        annotationValueMap.put("permissionType", "7");
                        // Workflow data can only be deleted here when flow_status is 3 or 4. The
                        // caller uses a wider set, "0", "3" and "4", to decide which flows get
                        // marked as deleted.
                        String canDelDataIdSql = "select ebdf_data.id from ebdf_data  where obj_id = " + objId + " and ebdf_data.tenant_key = '" + tenantKey + "' and flow_id is not null and flow_status in (3,4)  and ebdf_data.id in (" + String.join(",", numericIds) + ")";
                        canDelDataIdSql += dataSqlUtil.getWorkflowIdSqlCondition(obj.getAppId(), objId, "ebdf_data", enableWorkflowIds, (SimpleEmployee) user);
                        String canDelFlowDataIdRightSql = permissionUtils.rightSql(obj, canDelDataIdSql, new ArrayList<>(), annotationValueMap, (SimpleEmployee) user);
                        if (!Util.isEmpty(permissionExtendSqlWhere)) {
                            StringBuilder canDelRightSqlBuilder = new StringBuilder(canDelFlowDataIdRightSql);
                            canDelRightSqlBuilder.append(" union all ")
                                    .append(canDelDataIdSql)
                                    .append(" and ")
                                    .append(permissionExtendSqlWhere);
                            canDelFlowDataIdRightSql = canDelRightSqlBuilder.toString();
                        }
                        // With several workflows, the ones where the user holds all-data right are
                        // unioned in as well. Without this, those workflows would still be limited
                        // to participation rows.
                        if (validWorkflowIdsByObjId.size() > 1 && !CollectionUtils.isEmpty(allDataRightRefId)) {
                            StringBuilder canDelRightSqlBuilder = new StringBuilder(canDelFlowDataIdRightSql);
                            canDelRightSqlBuilder.append(" union ")
                                    .append(canDelDataIdSql)
                                    .append(dataSqlUtil.getWorkflowIdSqlCondition(obj.getAppId(), obj.getId(), "ebdf_data", allDataRightRefId, (SimpleEmployee) user));

                            canDelFlowDataIdRightSql = canDelRightSqlBuilder.toString();
                        }
                        flowDataIds = ebBaseSelectService.getCanDelDataIdsProvider(canDelFlowDataIdRightSql, new ArrayList<>(), obj, (SimpleEmployee) user);
                    }
                }

        }
        // Data rows the user may delete through workflow rights are added to the id list. This can
        // produce duplicates, because the main-table query and the workflow query are separate.
        // The success count in the caller counts each duplicate.
        if (flowDataIds.size() > 0) {
            canDelIds.addAll(flowDataIds);
        }
        // 无流程的待提交数据，创建者本人可删除
        for (Map<String, Object> stagingData : stagingDatas) {
            Long stagingDataId = Util.getLongValue(Util.null2String(stagingData.get("id")));
            Long creator = Util.getLongValue(Util.null2String(stagingData.get("creator")));
            if (Util.isEmpty(stagingData.get("flow_id")) && Util.equals(user.getEmployeeId(), creator) && !canDelIds.contains(stagingDataId)) {
                canDelIds.add(stagingDataId);
            }
        }
        return canDelIds;
    }



}
