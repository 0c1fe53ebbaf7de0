package com.zalmevel.ebuilder.form.data.service.impl.data;
import com.google.common.collect.Sets;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.DataLogUtil;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.blog.BlogWorkDynamicsUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.data.Data;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.data.GenerateData;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.cmd.physicaltable.PhysicalTableDeleteCmd;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.data.utils.DataChangeEventUtil;
import com.zalmevel.ebuilder.form.data.utils.DataNameUtil;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.data.utils.EbuilderFlowDataUtil;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.esearch.async.SendESNotification;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderGenerateMarkInfo;
import com.zalmevel.ebuilder.form.mark.utils.EbuilderMarkUtil;
import com.zalmevel.ebuilder.form.rpc.AppRestRPCService;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.my.api.common.entity.SyncType;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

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
    private PhysicalTableDeleteCmd physicalTableDeleteCmd;

    @Autowired
    private BaseCache baseCache;

    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    @Autowired
    private AppRestRPCService appRest;

    private static final Logger logger = LoggerFactory.getLogger(DataServiceImpl.class);


    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;

    @Autowired
    private ClassficationHelper classficationHelper;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;

    @Autowired
    private EbuilderMarkUtil ebuilderMarkUtil;

    @Autowired
    private SendESNotification sendESNotification;

    @Autowired
    private EbuilderFlowDataUtil ebuilderFlowDataUtil;

    @Autowired
    private BlogWorkDynamicsUtil blogWorkDynamicsUtil;

    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;

    @Override
    public Map<String, Object> addData(User user, Map<String, Object> data, String from) {
        logger.info("com.zalmevel.ebuilder.form.service.impl.data.DataServiceImpl>>addData>>tenantKey=" + user.getTenantKey());
        SimpleEmployee simpleEmployee = new SimpleEmployee();
        BeanUtils.copyProperties(user, simpleEmployee);
        String tenantKey = user.getTenantKey();
        Long objId = Util.getLongValue(data.get("obj_id").toString());
        if (!"dataRule".equals(from) && !"excelImport".equals(from)) {
        }
        Long id = 0L;
        if (Util.getLongValue(Util.null2String(data.get("tempDataId"))) > 0) {
            id = Util.getLongValue(Util.null2String(data.get("tempDataId")));
        } else {
            id = IdGenerator.generate();
        }
        data.put("id", id.toString());
        boolean isNormal = false;
        if (data.get("approvalId") == null) {
            isNormal = true;
        }

        Long formDataId = null;
        Object tempFormDataId = data.get("form_data_id");
        String dataStatus = StringUtils.toString(data.get("data_status"));
        if (tempFormDataId != null) {
            formDataId = Util.getLongValue(tempFormDataId.toString());
        }
        logger.info("com.zalmevel.ebuilder.form.service.impl.data.DataServiceImpl>>addData>>formDataId=" + formDataId);
        Date date = new Date();
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        ebRuntimeHelper.checkCorrectRouteByObj(obj);
        if (Util.isEmpty(data.get("name"))) {
            String defultName = obj.getShowName() + DataNameUtil.dealUserNameWithSymbol("-", user.getUsername()) + " " + Util.null2String(DateUtils.getCurrentTimestamp()).substring(0, 16);
            data.put("name", defultName);
        }
        GenerateData generateData = dataUtil.getGenerateData(tenantKey, user, data, date);

        boolean isOpenCascadeProtection = classficationHelper.openClassfication(objId, tenantKey);
        int classificationLevel = isOpenCascadeProtection ? Util.getIntValue(classficationHelper.getDataDefaultRecourceCalssficationLevel(simpleEmployee)) : 4;
        parseClassificationParams(data, generateData, classificationLevel, isOpenCascadeProtection);

        if (Objects.nonNull(obj.getClassification()) && obj.getClassification() == 1) {//资源密级是否启用
            boolean userResPermit = classficationHelper.checkUserResPermit(generateData.getClassification(), simpleEmployee);
            if (!userResPermit) {
                return buildUserResPermitException();
            }
        }

        dataDao.insertGenerateData(generateData);
        Data tempData = new Data();
        tempData.setId(id);
        tempData.setObjId(objId);
        tempData.setFormDataId(formDataId);
        tempData.setCreator(user.getEmployeeId());
        if (handleOtherOperator(data)) {
            logger.info("当前数据由兼职身份创建： {}", data.get("otherOperator"));
            tempData.setCreator(Long.valueOf((String) data.get("otherOperator")));
        }
        long flowId = Util.getLongValue(Util.null2String(data.get("flowId")));
        String flowStatus = Util.null2String(data.get("flowStatus"));
        tempData.setFlowId(flowId);
        tempData.setFlowStatus(flowStatus);
        logger.info("com.zalmevel.ebuilder.form.service.impl.data.DataServiceImpl>>addData>>开始同步数据");
        dataUtil.syncData(user, tempData, false);
        if ("flow".equalsIgnoreCase(from)) {
            logger.info("com.zalmevel.ebuilder.form.service.impl.data.DataServiceImpl>>addData>>开始更新流程数据");
            dataUtil.updateDataInfoByFlowInfo(formDataId, user, data);
        } else {
            //设置mark内容
            if (ebuilderMarkUtil.checkMarkIsUseByObjId(objId, simpleEmployee)) {
                List<EbuilderGenerateMarkInfo> generateMarkInfos = ebuilderMarkUtil.getGenerateMarkInfos(objId, formDataId, false, null, simpleEmployee);
                Map<String, Object> markMap = new HashMap<>();
                for (EbuilderGenerateMarkInfo markInfo : generateMarkInfos) {
                    markMap.put(Util.null2String(markInfo.getFieldId()), markInfo.getMark());
                }
                data.put("markValue", markMap);
                ebuilderMarkUtil.updateDataMark(id, objId, formDataId, generateMarkInfos, simpleEmployee);
            }
            String firstDataName = Util.null2String(data.get("firstDataName"));
            String name = dataUtil.generateDataName(objId, id, data.get("name").toString(), user, firstDataName);
            data.put("name", name);
        }
        CompletableFutureUtil<Void> futureUtil = new CompletableFutureUtil<>("dataAdd", user);
        Long threadId = id;
        Long threadFormDataId = formDataId;
        futureUtil.addRunnableFuture(() -> {
            boolean teamworkStatus = false;
            try {
                if (Util.isNotEmpty(appRest.getTeamworkStatus(obj.getAppId(), tenantKey).getData())) {
                    teamworkStatus = (Boolean) (appRest.getTeamworkStatus(obj.getAppId(), tenantKey).getData());
                }
            } catch (Exception e) {
                logger.error("getTeamworkStatus error:", e);
            }

            if (teamworkStatus) {
                blogWorkDynamicsUtil.sendMsg(simpleEmployee, Util.null2String(obj.getAppId()), generateData.getId(), obj.getName(), "create", objId);
            }
        });
        logger.info("com.zalmevel.ebuilder.form.service.impl.data.DataServiceImpl>>addData>>username:" + user.getUsername());
        futureUtil.addRunnableFuture(() -> {
            Long dataOperateLogId = Util.getLongValue(data.get("ebuilder_form_data_operate_log_id"));
            logUtil.operateLog(user, "insert", threadId + "", objId, dataOperateLogId);
        });
        // 数据新增时进行全文检索收集
        futureUtil.addRunnableFuture(() -> {
            if (SendESNotification.checkEnableFullSearchByObj(obj)) {
                sendESNotification.sendDataNotification(StringUtils.toString(threadId), tenantKey, 0);
            }
        });
        futureUtil.addRunnableFuture(() -> {
            // 处理文档权限
            handlerDocPermission(objId, threadId, threadFormDataId, simpleEmployee);
        });
        futureUtil.doAll();
        DataChangeEventUtil.publish4Add(objId, Collections.singletonList(Util.null2String(threadId)), user, from);

        return data;
    }


    private Map<String, Object> buildUserResPermitException() {
        HashMap<String, Object> resp = new HashMap<>();
        resp.put("code", 4003);
        resp.put("message", SystemEnv.getHtmlLabelName(190456L, "用户密级验证失败") + "，" + SystemEnv.getHtmlLabelName(190457L, "当前用户密级不足以操作此密级数据"));
        return resp;
    }

    /*
     * 解析级联保护密级
     * */
    private void parseClassificationParams(Map<String, Object> data, GenerateData generateData, int defaultClassficationLevel, boolean isOpenCascadeProtection) {
        int classificationLevel = Util.getIntValue(Util.null2String(data.get("classificationLevel")), defaultClassficationLevel);
        generateData.setClassification(classificationLevel);
        data.put("classification", classificationLevel);
        if (isOpenCascadeProtection) {//是否启用级联保护设置，没有启用，不设置密级过期信息
            String defaultClassficationExpire = classficationHelper.getClassficationExpire(generateData.getTenantKey(), classificationLevel, "");
            String classificationExpire = Util.null2String(Util.null2String(data.get("classificationExpire")), defaultClassficationExpire);
            generateData.setClassificationExpire(classificationExpire);
        }
    }

    /**
     * 判断是否是处理别人兼职创建
     */
    private boolean handleOtherOperator(Map<String, Object> requestParams) {
        return requestParams.containsKey("otherOperator") && !org.springframework.util.StringUtils.isEmpty(requestParams.get("otherOperator"));
    }

    @Override
    public String getDataIdByFormDataId(User user, Long formDataId) {
        String tenantKey = user.getTenantKey();
        String dataId = dataDao.getDataIdByFormDataId(tenantKey, formDataId);
        return dataId;
    }

    @Override
    public boolean delete(User user, Long objId, Long id, int module) {
        return this.delete(user, objId, id, module, false);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean delete(User user, Long objId, Long id, int module, boolean isMonitor) {
        String tenantKey = user.getTenantKey();
        boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        Map<String, Object> data = new HashMap<>();
        Long formDataId = dataDao.getFormDataId(tenantKey, id);
        if (isPhysical) {
            Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
            ebRuntimeHelper.checkCorrectRouteByObj(obj);
            String tableName = obj.getTableName();
            //获取formData
            formDataId = dataDao.getFormDataIdForPhysical(tableName, tenantKey, id);
            baseCache.setWithTableNames("EBUILDER_FORM", "ebuilder_formDataId" + id, formDataId, tableName);
            //获取data
            data = dataDao.getSimpleDataByDataIdForPhysical(tableName, id, user.getTenantKey());

            if (Objects.isNull(data)) {
                return false;
            }

            baseCache.setWithTableNames("EBUILDER_FORM", "ebuilder_data_status" + id, StringUtils.toString(data.get("data_status")), tableName);
        } else {
            baseCache.setWithTableNames("EBUILDER_FORM", "ebuilder_formDataId" + id, formDataId, "ebdf_data");
            data = dataDao.getSimpleDataByDataId(id, user.getTenantKey());
            if (Objects.isNull(data)) {
                return false;
            }
            baseCache.setWithTableNames("EBUILDER_FORM", "ebuilder_data_status" + id, StringUtils.toString(data.get("data_status")), "ebdf_data");
        }
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        ebRuntimeHelper.checkCorrectRouteByObj(obj);
        if (
                ((!"0".equals(StringUtils.toString(data.get("data_status")))) || (!Util.getLongValue(StringUtils.toString(data.get("creator"))).equals(user.getEmployeeId()))) &&
                        StringUtils.isEmpty(data.get("flow_id")) &&
                        StringUtils.isEmpty(data.get("FLOW_ID"))
        ) {//处于草稿状态并且为创建人可以直接删除数据，不用校验权限
            if (isMonitor) {
                if (!(permissionService.checkMonitorRight(objId, DataPermissionTypeEnum.monitor_delete.getValue(), (SimpleEmployee) user)) &&
                        !(permissionService.checkDataMonitorRight(id, DataPermissionTypeEnum.monitor_delete.getValue(), objId, (SimpleEmployee) user))) {
                    return false;
                }
            } else if (!dataUtil.hasDeletePermission(user, obj, data)) {//没有删除权限则退出
                return false;
            }

        }
        boolean isCompleteDelete = false;
        if (data.get("data_status").equals("100")) {
            isCompleteDelete = true;
        }
        int dataStatus = 101;
        if (isCompleteDelete) {
        } else {
            dataStatus = 100;
        }

        SimpleEmployee simpleEmployee = new SimpleEmployee();
        simpleEmployee.setTenantKey(tenantKey);
        simpleEmployee.setUserId(user.getEmployeeId());
        //新增实例表时，删除时需要删除物理行数据
        physicalTableDeleteCmd.batchDeleteTableDatas(obj, Sets.newHashSet(formDataId), simpleEmployee);
        updateDataForFollowRemote(data, SyncType.DELETE, tenantKey);
        String flowStatus = StringUtils.isEmpty(Util.null2String(data.get("FLOW_STATUS"))) ? Util.null2String(data.get("flow_status")) : Util.null2String(data.get("FLOW_STATUS"));
        String requestId = StringUtils.isEmpty(Util.null2String(data.get("FLOW_ID"))) ? Util.null2String(data.get("flow_id")) : Util.null2String(data.get("FLOW_ID"));
        try {
            logger.info("审批删除-module:{},requestId:{}", module, requestId);
            if (!StringUtils.isEmpty(requestId)) {
                if (module != 0) {
                    ebuilderFlowForFormService.updateDeleteStatusByRequestId(obj.getAppId(), requestId, simpleEmployee);
                } else {
                    logger.info("审批删除start调用flow服务删除start-module:{},requestId:{}", module, requestId);
                    logger.info("start", LocalDateTime.now());
                    ebuilderFlowDataUtil.updateFlowDataStatus(obj.getAppId(), requestId, simpleEmployee,"1");
                    logger.info("end", LocalDateTime.now());
                }
            }
        } catch (Exception e) {
            logger.error("error", e);
        }
        logger.info("com.zalmevel.ebuilder.form.service.impl.data.DataServiceImpl>>start>>deleteData>>");
        logger.info("formDataId:" + formDataId + " ---id:" + id + "--userId:" + user.getEmployeeId().toString() + "--username:" + user.getUsername() + "--tenantKey:" + tenantKey);
        logUtil.operateLog(user, "delete", id + "", objId);
        logger.info("com.zalmevel.ebuilder.form.service.impl.data.DataServiceImpl>>end>>deleteData");
        objDao.saveRecycleLog(IdGenerator.generate(), objId, objDao.getObjName(objId, tenantKey), id, Util.null2String(data.get("name")), 3, user.getEmployeeId(), DateUtils.getCurrentDateString() + " " + DateUtils.getCurrentTimeString(), tenantKey);
        if (isPhysical) {
            physicalTableDataDao.updateDeleteTypeNew(tenantKey, 1, Util.null2String(id), DateUtils.getCurrentTimestamp(), user.getEmployeeId());
        } else {
            dataDao.updateDataStatusNew(Util.null2String(id), 1, user.getTenantKey(), DateUtils.getCurrentTimestamp(), user.getEmployeeId());
        }

        // 数据删除时进行全文检索收集
        if (SendESNotification.checkEnableFullSearchByObj(obj)) {
            sendESNotification.sendDataNotification(StringUtils.toString(id), tenantKey, 1);
        }
        if (StringUtils.isEmpty(requestId) || (Util.isNotEmpty(flowStatus) && Util.isNotEmpty(requestId) && org.apache.commons.lang3.StringUtils.equalsAny(flowStatus, "3", "4"))) {
            //发布事件通知
            DataChangeEventUtil.publish4Delete(objId, Collections.singletonList(Util.null2String(id)), user);
        }

        return true;
    }

    @Override
    public void batchUpdateData(User user, Long objId, List<Map<String, Object>> datas, String updateFieldIdStr, String from) {
        this.batchUpdateData(user, objId, datas, updateFieldIdStr, from, null);
    }

    @Override
    public void batchUpdateData(User user, Long objId, List<Map<String, Object>> datas, String updateFieldIdStr, String from, Long batchId) {
    }

}
