package com.zalmevel.ebuilder.form.data.service.impl.data;
import com.google.common.collect.Maps;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.DataLogUtil;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.client.entity.data.Data;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.dto.DataStrategy;
import com.zalmevel.ebuilder.form.data.dto.FormTableDataRes;
import com.zalmevel.ebuilder.form.data.dto.FormTableDatasDto;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.data.utils.DataChangeEventUtil;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.esearch.async.SendESNotification;
import com.zalmevel.ebuilder.form.mark.utils.EbuilderMarkUtil;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.my.api.common.entity.SyncType;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import javax.annotation.Resource;

import jodd.util.StringUtil;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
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
    private DataLogUtil logUtil;

    @Autowired
    private DataUtil dataUtil;

    @Autowired
    private BaseCache baseCache;

    @Resource(name = "ebuilderFormCommonExecutor")
    private ThreadPoolTaskExecutor commonExecutor;

    private static final Logger logger = LoggerFactory.getLogger(DataServiceImpl.class);

    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;

    @Autowired
    private ClassficationHelper classficationHelper;

    @Autowired
    private EbuilderMarkUtil ebuilderMarkUtil;


    @Autowired
    private SendESNotification sendESNotification;

    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;

    @Override
    public FormTableDataRes batchUpdate(FormTableDatasDto formTableDatasDto) {
        FormTableDataRes formTableDataRes = new FormTableDataRes();
        Long objId = formTableDatasDto.getObjId();
        SimpleEmployee user = formTableDatasDto.getSimpleEmployee();
        Collection<Data> datas = formTableDatasDto.getDatas();
        if (Util.isEmpty(objId) || Util.isEmpty(datas) || Util.isEmpty(user)) {
            return formTableDataRes;
        }

        String from = formTableDatasDto.getFrom();
        DataStrategy dataStrategy = formTableDatasDto.getDataStrategy();

        Long otherOperator = null;
        String tenantKey = user.getTenantKey();
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        ebRuntimeHelper.checkCorrectRouteByObj(obj);


        SimpleEmployee simpleEmployee = new SimpleEmployee();
        simpleEmployee.setTenantKey(tenantKey);
        simpleEmployee.setId(user.getEmployeeId());

        // 获取此次更新的所有dataId
        List<Long> ids = datas.stream().map(e -> e.getId()).collect(Collectors.toList());
        // 获取老数据的信息用于下面的表单内容的更改
        List<Map<String, Object>> simpleDataInfos = dataDao.getSimpleDatasByDataIds(ids, tenantKey);

        // Old rows are keyed by id, so a requested id with no stored row finds nothing below and
        // is skipped; an empty lookup result falls back to an empty map rather than null.
        Map<Long, Map<String, Object>> idToSimpleData = (Map) Util.emptyOr(Util.toMap(simpleDataInfos,
                k -> Util.getLongValue(k.get("id")), Function.identity()), Collections.emptyMap());

        List<Data> successDatas = new ArrayList<>();
        for (Data data : datas) {

            Long dataId = Util.getLongValue(data.getId());
            Map<String, Object> oldSimpleData = idToSimpleData.get(dataId);
            // Data whose id has no stored row is left out of successDatas, so it is neither
            // synced, logged, marked, indexed nor returned.
            if (Util.isEmpty(oldSimpleData)) {
                continue;
            }
            // formDataId and flowId always come from the stored row, never from the caller, so a
            // caller cannot move a record to another form row or flow.
            Long formDataId = Util.getLongValue(Util.null2String(oldSimpleData.get("form_data_id")));
            long flowId = Util.getLongValue(StringUtils.toString(oldSimpleData.get("flow_id")));

            data.setFormDataId(formDataId);
            data.setFlowId(flowId);

            // The incoming flow status is captured before being overwritten by the stored one;
            // only a call coming from the flow side may set it.
            String flowStatus = Util.null2String(data.getFlowStatus());
            // 流程状态
            data.setFlowStatus(Util.null2String(oldSimpleData.get("flow_status")));
            if ("flow".equals(from)) {
                data.setFlowStatus(flowStatus);
            }

            // 标题
            String name = Util.null2String(oldSimpleData.get("name"));

            // 数据状态

            String dataStatus = StringUtils.toString(data.getDataStatus());

            Map<String, Object> extendParam = data.getExtendParam();

            if (handleOtherOperator(extendParam)) {
                otherOperator = Util.getLongValue((String) extendParam.get("otherOperator"));
                logger.info("当前更新数据的操作人是: {}", otherOperator);
            }
            logger.info("com.zalmevel.ebuilder.form.service.impl.data.DataServiceImpl>>>>updateData>>>开始更新数据");

            // 密级
            Integer classificationLevel = Util.getIntValue(data.getClassification());

            String classificationExpire = Util.null2String(data.getClassificationExpire());

            boolean openClassfication = classficationHelper.openClassfication(objId, tenantKey);
            logger.info("表单 {} 的密级状态 : {} ", objId, openClassfication);
            // With classification off for this form, both level and expiry are nulled so the
            // update carries no classification values.
            if (!openClassfication) {
                classificationLevel = null;
                classificationExpire = null;
            } else if ("1".equals(dataStatus)) {
                String dbDataStatus = StringUtils.toString(oldSimpleData.get("data_status"));
                if ("1".equals(dbDataStatus)) {
                    classificationLevel = null;
                    classificationExpire = null;
                }
            }

            data.setName(name);
            data.setClassification(classificationLevel);
            data.setClassificationExpire(classificationExpire);

            successDatas.add(data);
        }

        Long batchId = formTableDatasDto.getBatchId();
        // The batch id is stamped on the kept data before the sync, so it is written in the same
        // pass.
        if (Util.isNotEmpty(batchId)) {
            dataUtil.setDataBatchId(successDatas, batchId, false);
        }
        dataUtil.batchSyncData(user, objId, successDatas, from, true);

        // 开启内容变更标记时替换标记
        if (ebuilderMarkUtil.checkMarkIsUseAndOpenContentChange(objId, user)) {

            for (Data tempData : successDatas) {
                Long formDataId = tempData.getFormDataId();
                Long id = tempData.getId();
                ebuilderMarkUtil.replaceMark(id, objId, formDataId, user);
            }
        }
        // Logging and name generation run only for non-flow callers; the flow side handles its own
        // titles and logs.
        if (!"flow".equalsIgnoreCase(from)) {
            // Plain form records are those with no flow id or a flow id of -1; they get the
            // ordinary update log.
            List<String> formSuccessDatas = successDatas.stream().filter(s -> Util.isEmpty(s.getFlowId()) || Util.equals(s.getFlowId(), -1)).map(s -> Util.null2String(s.getId())).collect(Collectors.toList());
            // Flow-bound records are logged as a flow edit only when their flow status is "3" or
            // "4"; other flow states get no log entry here.
            List<String> flowSuccessDatas = successDatas.stream()
                .filter(s -> Util.isNotEmpty(Util.null2String(s.getFlowId())) && (Util.equals("3", s.getFlowStatus()) || Util.equals("4", s.getFlowStatus())))
                .map(s -> Util.null2String(s.getId())).collect(Collectors.toList());
            if (Util.isNotEmpty(formSuccessDatas)) {
                logUtil.batchOperateLog(objId, null, "update", datas, user);
            }
            if (!CollectionUtils.isEmpty(flowSuccessDatas)) {
                logUtil.batchOperateFlowLog(user, "editFlow", flowSuccessDatas, objId);
            }
            dataUtil.batchGenerateDataName(objId, successDatas, user, false);
        }
        // Search notification, document permission and follow sync run on the shared executor
        // after the method returns, so failures there do not reach the caller and the response
        // does not wait for them.
        commonExecutor.execute(() -> {
            boolean sendESNotificationFlag = sendESNotification.checkEnableFullSearchByObjId(StringUtils.toString(objId), tenantKey);
            successDatas.forEach(gData -> {
                Long id = Util.getLongValue(Util.null2String(gData.getId()));
                Long formDataId = Util.getLongValue(Util.null2String(gData.getFormDataId()));
                if (sendESNotificationFlag) {
                    sendESNotification.sendDataNotification(Util.null2String(id), tenantKey, 2);
                }
                this.handlerDocPermission(objId, id, formDataId, simpleEmployee);
                // Only id and name are sent to the follow sync; the capacity of 3 just presizes
                // the map.
                Map<String, Object> tempData = Maps.newHashMapWithExpectedSize(3);
                tempData.put("id", Util.null2String(gData.getId()));
                tempData.put("name", gData.getName());
                this.updateDataForFollowRemote(tempData, SyncType.UPDATE, tenantKey);
            });
        });
        // The change event lists every kept id, including those whose follow-up work is still
        // running on the executor.
        if (dataStrategy.getNeedDataChangeMonitor()) {
            DataChangeEventUtil.publish4Update(objId, successDatas.stream().map(e -> Util.null2String(e.getId())).collect(Collectors.toList()), user);
        }

        formTableDataRes.setDatas(successDatas);
        return formTableDataRes;
    }

    @Override
    public void updateData(User user, Map<String, Object> data) {
        Long otherOperator = null;
        String tenantKey = user.getTenantKey();
        SimpleEmployee simpleEmployee = new SimpleEmployee();
        simpleEmployee.setTenantKey(tenantKey);
        simpleEmployee.setId(user.getEmployeeId());


        logger.info("com.zalmevel.ebuilder.form.service.impl.data.DataServiceImpl>>>>updateData>>>tenantKey=" + tenantKey);

        //更新实体表数据
        String dataId = StringUtils.toString(data.get("id"));
        // form_data_id and obj_id must be present in the map; a missing key throws a
        // NullPointerException here, before any lookup.
        Long formDataId = Util.getLongValue(data.get("form_data_id").toString());
        Long objId = Util.getLongValue(data.get("obj_id").toString());

        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        ebRuntimeHelper.checkCorrectRouteByObj(obj);

        String updateFieldIdStr = Util.null2String(data.get("update_fields"));
        // update_fields is a comma-separated list of field ids, for example "12,15" gives [12,
        // 15]; an empty value means an empty list, and a non-numeric entry throws
        // NumberFormatException.
        List<Long> updateFields = Util.isEmpty(updateFieldIdStr) ? new ArrayList<>()
            : Arrays.stream(updateFieldIdStr.split(",")).map(Long::valueOf).collect(Collectors.toList());
        Boolean isFlowEnd = Boolean.parseBoolean(StringUtils.toString(data.get("isFlowEnd")));

        logger.info("com.zalmevel.ebuilder.form.service.impl.data.DataServiceImpl>>>>updateData>>>form_data_id=" + formDataId);

        //如果dataid传递过来是空 根据实体表id查询数据id。
        if (StringUtils.isEmpty(dataId)) {
            dataId = dataDao.getDataIdByFormDataId(tenantKey, formDataId);
            data.put("id", dataId);
        }

        if (Util.isEmpty(dataId)) {
            throw new AppException("数据不存在！");
        }
        Long id = Util.getLongValue(dataId);
        // The stored row is read before the update, so the cached status and the classification
        // check below use the status as it was before this call.
        Map<String, Object> simpleDatainfo = dataDao.getSimpleDataByDataId(id, tenantKey);
        // The cache key joins the prefix and the form data id, for example form data id 42 gives
        // "ebuilder_data_status42"; the entry is tied to the ebdf_data table.
        baseCache.setWithTableNames("EBUILDER_FORM", "ebuilder_data_status" + formDataId, StringUtils.toString(simpleDatainfo.get("data_status")), "ebdf_data");

        String name = Util.null2String(data.get("name"));
        String dataStatus = StringUtils.toString(data.get("data_status"));

        if (handleOtherOperator(data)) {
            otherOperator = Util.getLongValue(Util.null2String(data.get("otherOperator")));
            logger.info("当前更新数据的操作人是: {}", otherOperator);
        }
        logger.info("com.zalmevel.ebuilder.form.service.impl.data.DataServiceImpl>>>>updateData>>>开始更新数据");


        // 密级

        Integer classificationLevel = Util.getIntValue(Util.null2String(data.get("classificationLevel")));

        String classificationExpire = Util.null2String(data.get("classificationExpire"));

        boolean openClassfication = classficationHelper.openClassfication(objId, tenantKey);
        logger.info("表单 {} 的密级状态 : {} ", objId, openClassfication);
        if (!openClassfication) {
            classificationLevel = null;
            classificationExpire = null;
        } else if ("1".equals(dataStatus)) {
            String dbDataStatus = StringUtils.toString(simpleDatainfo.get("data_status"));
            if ("1".equals(dbDataStatus)) {
                classificationLevel = null;
                classificationExpire = null;
            }
        }

        // The modify time is the current server time in the f_ymdhms format, and the modifier is
        // the calling employee.
        dataDao.updateSimpleData(name, DateUtils.f_ymdhms.format(new Date()), user.getEmployeeId(), formDataId, dataStatus, id, tenantKey, null,
            classificationLevel, classificationExpire);

        Data tempData = new Data();
        tempData.setId(id);
        tempData.setObjId(objId);
        tempData.setFormDataId(formDataId);
        String flow_status = StringUtils.toString(simpleDatainfo.get("flow_status"));
        String from = Util.null2String(data.get("from"));
        // For flow callers the flow status comes from the request, and flow information is applied
        // to the record before syncing.
        if ("flow".equalsIgnoreCase(from)) {
            flow_status = Util.null2String(data.get("flowStatus"));
            logger.info("com.zalmevel.ebuilder.form.service.impl.data.DataServiceImpl>>>>updateDataInfoByFlowInfo>>>开始更新流程数据");
            dataUtil.updateDataInfoByFlowInfo(formDataId, user, data);
        }
        String flow_id = StringUtils.toString(simpleDatainfo.get("flow_id"));
        // A stored row without a flow id gets -1, the same marker used above for records not bound
        // to a flow.
        tempData.setFlowId(Util.getLongValue(flow_id, -1L));
        tempData.setFlowStatus(flow_status);
        logger.info("com.zalmevel.ebuilder.form.service.impl.data.DataServiceImpl>>>>updateData>>>开始同步数据");
        dataUtil.syncData(user, tempData, updateFields, true);
        if (!"flow".equalsIgnoreCase(from)) {
            // Before a flow ends the title is generated from the data; once it has ended the title
            // is taken from the flow, and a failed title fetch is only logged, so the update still
            // completes.
            if (!isFlowEnd) {
                String firstDataName = Util.null2String(data.get("firstDataName"));
                name = dataUtil.generateDataName(objId, id, name, user, firstDataName);
            } else {
                try {
                    String requestName = ebuilderFlowForFormService.syncFlowTitleByDataId(dataId, simpleEmployee, "");
                    name = requestName;
                    // The stored title is replaced only when the flow returns a non-empty title,
                    // though name takes the returned value either way.
                    if (Objects.nonNull(requestName) && StringUtil.isNotEmpty(requestName)) {
                        dataDao.updateFlowEndDataTitle(requestName, dataId, tenantKey);
                    }
                } catch (RuntimeException e) {
                    logger.error("syncflowEndTitle err:{}, msg{} <<", e.getMessage(), ExceptionUtils.getStackTrace(e), e);
                }
            }
        }
        // The final name is written back into the map because the follow sync task reads it.
        data.put("name", name);

        CompletableFutureUtil<Void> futureUtil = new CompletableFutureUtil<>("physicalDataUpdate", user);
        // Effectively final copies of dataId and flow_status are needed because both locals are
        // reassigned above and lambdas can only capture unchanged locals.
        String threadDataId = dataId;
        String threadFlowStatus = flow_status;
        futureUtil.addRunnableFuture(() -> {
            // Non-flow callers log a flow edit only for a flow in state "3" or "4", and a plain
            // update log only when there is no flow id at all; other cases write no log.
            if (!"flow".equalsIgnoreCase(from) && !Util.isEmpty(flow_id) && (threadFlowStatus.equals("3") || threadFlowStatus.equals("4"))) {
                logUtil.operateFlowLog(user, "editFlow", flow_id, objId);
            } else if (!"flow".equalsIgnoreCase(from) && Util.isEmpty(flow_id)) {
                Long dataOperateLogId = Util.getLongValue(data.get("ebuilder_form_data_operate_log_id"));
                logUtil.operateLog(user, "update", threadDataId + "", objId, dataOperateLogId);
            }
        });
        // 开启内容变更标记时替换标记
        if (!"flow".equalsIgnoreCase(from)) {
            futureUtil.addRunnableFuture(() -> {
                if (ebuilderMarkUtil.checkMarkIsUseAndOpenContentChange(objId, simpleEmployee)) {
                    ebuilderMarkUtil.replaceMark(id, objId, formDataId, simpleEmployee);
                }
            });
        }

        futureUtil.addRunnableFuture(() -> updateDataForFollowRemote(data, SyncType.UPDATE, tenantKey));

        futureUtil.addRunnableFuture(() -> {
            // 判断是否开启全文索引机制，并进行相应操作
            if (sendESNotification.checkEnableFullSearchByObjId(StringUtils.toString(objId), tenantKey)) {
                sendESNotification.sendDataNotification(StringUtils.toString(id), tenantKey, 2);
            }
        });

        futureUtil.addRunnableFuture(() -> {
            // 同步文档权限
            this.handlerDocPermission(objId, id, formDataId, simpleEmployee);

        });
        // Unlike the batch path, these tasks are all awaited here before the change event is
        // published.
        futureUtil.doAll();
        DataChangeEventUtil.publish4Update(objId, Collections.singletonList(Util.null2String(id)), user, from);
    }

    private void skipOrReplaceClassification(Map<String, Object> simpleDatainfo, Integer classificationLevel, String classificationExpire) {
        String dataStatus = StringUtils.toString(simpleDatainfo.get("data_status"));
        if ("1".equals(dataStatus)) {
            classificationLevel = null;
            classificationExpire = null;
        }
    }

    public Map<String, Object> getData(Map<String, Object> data) {
        User user = UserContext.getCurrentUser();
        String tenantKey = user.getTenantKey();
        String dataId = StringUtils.toString(data.get("id"));
        Long formDataId = 0L;
        // form_data_id must be present in the map even when id is given; when it is empty, 0 is
        // used and only matters if id is also empty.
        if (!StringUtils.isEmpty(data.get("form_data_id").toString())) {
            formDataId = Util.getLongValue(data.get("form_data_id").toString());
        }

        // 设置数据id，链路追踪相关
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        // The data id is attached to the trace context when one exists; an empty id is recorded as
        // an empty string.
        if (loggerContext != null) {
            loggerContext.setTargetId(dataId + "");
        }

        if (StringUtils.isEmpty(dataId)) {
            dataId = dataDao.getDataIdByFormDataId(tenantKey, formDataId);
        }
        //根据dataid返回数据
        return dataDao.getDataByDataId(tenantKey, Util.getLongValue(dataId));
    }

    /**
     * 列表删除数据
     *
     * @param user   当前用户
     * @param listId 列表id
     * @param ids    删除的数据dataid数组字符串(逗号分割)
     * @return 删除数据列表结果
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Map<String, Object> deleteListDatas(User user, Long listId, String ids, boolean isMonitor) {
        // The list only resolves the form object id; deletion then goes by object id.
        com.zalmevel.ebuilder.form.common.entity.list.List listInfo = objDao.getListById(listId);
        Long objId = listInfo.getObjId();
        return deleteListDatasByObjId(objId, user, ids, isMonitor);
    }

    /**
     * 列表删除数据
     *
     * @param objId   表单对象id
     * @param user    当前用户
     * @param ids     删除的数据dataid数组字符串(逗号分割)
     * @return 删除数据列表结果
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Map<String, Object> deleteListDatasByObjId(Long objId, User user, String ids, boolean isMonitor) {
       // The extra true argument is passed to the five-argument overload together with the
       // caller's monitor flag.
       return deleteListDatasByObjId(objId, user, ids, true, isMonitor);
    }

}
