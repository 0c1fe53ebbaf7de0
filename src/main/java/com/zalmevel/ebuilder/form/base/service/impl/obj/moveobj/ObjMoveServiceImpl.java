/*
 * Moves a form from one app to another in the background and reports progress through a shared
 * cache entry. moveObj writes a starting status under a fresh key, hands the work to a thread pool
 * and returns the key at once, and callers poll getMoveStatus with that key. The worker,
 * moveObjWithOutThread, runs in one transaction: it checks and moves same-origin ID mappings,
 * rejects name clashes, then points the form's tables, workflows, pages, URLs, ESB data, views,
 * menus and code blocks at the new app, caching and rethrowing any failure. setCache is the only
 * writer of the status entry, and writeTransLog fills the operation log.
 */
package com.zalmevel.ebuilder.form.base.service.impl.obj.moveobj;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryBean;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.common.elog.util.Util;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.datasource.utils.rest.CommonRestService;
import com.zalmevel.ebuilder.common.module.app.entity.AppEntity;
import com.zalmevel.ebuilder.common.module.designer.dto.TransferDto;
import com.zalmevel.ebuilder.common.packing.common.param.CacheServerDataIdParam;
import com.zalmevel.ebuilder.common.packing.common.param.CheckMoveIdMappingParam;
import com.zalmevel.ebuilder.common.packing.common.param.MoveImdParam;
import com.zalmevel.ebuilder.common.packing.dto.CheckMoveIdMappingResult;
import com.zalmevel.ebuilder.common.packing.service.PackingService;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.moveobj.MoveObjDao;
import com.zalmevel.ebuilder.form.base.entity.obj.MoveObjRecordDTO;
import com.zalmevel.ebuilder.form.base.entity.obj.MoveObjVo;
import com.zalmevel.ebuilder.form.base.enums.TableNameEnum;
import com.zalmevel.ebuilder.form.base.nList.util.NListUtil;
import com.zalmevel.ebuilder.form.base.service.obj.formlayout.MultipleLayoutService;
import com.zalmevel.ebuilder.form.base.service.obj.moveobj.ObjMoveService;
import com.zalmevel.ebuilder.form.base.service.permission.config.RightSqlTempService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.MoveObjUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.ObjUtil;
import com.zalmevel.ebuilder.form.bean.ebform.entity.StatusMsg;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.core.service.permission.RightSqlTempBaseService;
import com.zalmevel.ebuilder.form.data.dao.association.DataAssociationDao;
import com.zalmevel.ebuilder.form.ecode.service.EBCodeBlockService;
import com.zalmevel.ebuilder.form.rpc.AppRestRPCService;
import com.zalmevel.ebuilder.form.rpc.EbCommonPackingRPCService;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.rpc.EsbActionFlowRestRPCService;
import com.zalmevel.ebuilder.form.rpc.FormPageLayoutRestRPCService;
import com.zalmevel.ebuilder.form.rpc.RemoteEbToCusRPCService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.publishkit.api.config.PublishkitRuntimeConfig;
import com.zalmevel.publishkit.api.entry.PublishGroupConfig;
import com.zalmevel.publishkit.util.SyncTableHelper;
import com.zalmevel.teams.crm.base.AppException;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@AopClass
@Service
public class ObjMoveServiceImpl implements ObjMoveService {

    private static final Logger logger = LoggerFactory.getLogger(ObjMoveServiceImpl.class);

    @Autowired
    private MoveObjDao moveObjDao;

    @Autowired
    private AppRestRPCService appRest;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private MoveObjUtil moveObjUtil;

    /**
     * Moves the form's ESB data from the old app to the new one; its boolean result decides
     * whether the move goes on.
     */
    @Autowired
    private EsbActionFlowRestRPCService esbActionFlowRest;

    /**
     * Used for the menu update step, which passes the new app id together with the page ids bound
     * to it.
     */
    @Autowired
    private RemoteEbToCusRPCService remoteEbToCusService;

    @Autowired
    private MultipleLayoutService multipleLayoutService;

    @Autowired
    private FormPageLayoutRestRPCService formPageLayoutRestRPCService;

    @Autowired
    private DataAssociationDao dataAssociationDao;

    @Autowired
    @Qualifier("ebuilderform_EbCommonCodeBlockServiceImpl")
    private EBCodeBlockService ebCodeBlockService;

    @Autowired
    private EbuilderFlowForFormRPCService formRPCService;

    /**
     * Checks for and moves same-origin ID mappings between the old and new apps before any table
     * is changed.
     */
    @Autowired
    private EbCommonPackingRPCService ebCommonPackingRPCService;

    /**
     * Caches the form's own export id under a task id so the mapping move can find it.
     */
    @Autowired
    private PackingService packingService;

    /**
     * Used for the page ID caching call to the app service's packing endpoint.
     */
    @Autowired
    private CommonRestService commonRestService;

    /**
     * Holds every status entry in the EBUILDER_FORM region; written by setCache, read by
     * setProgress and getMoveStatus.
     */
    @Autowired
    private BaseCache baseCache;

    // region 进度信息
    public static final String cacheKeyPrefix = "move_obj_";

    // endregion

    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;

    @Autowired
    private PublishkitRuntimeConfig publishkitRuntimeConfig;

    @Autowired
    private SyncTableHelper syncTableHelper;

    @Autowired
    ComInfoCache comInfoCache;

    @Autowired
    private NListUtil nListUtil;

    @Autowired
    private RightSqlTempBaseService rightSqlTempBaseService;

    @Autowired
    private RightSqlTempService rightSqlTempService;

    @Autowired
    @Lazy
    private ObjMoveService objMoveService;

    /**
     * Key inside a status data map for the percentage done, which the steps below raise from 0 to
     * 100.
     */
    public static final String progressKey = "progress";



    /**
     * 转移表单
     *
     * @param moveObjVo
     * @return
     */
    @Override
    @Elog(module = "form", function = "obj", operateType = "5", operateTypeName = "转移表单", groupid = "Obj", groupName = "表单", infoMethod = "writeTransLog")
    public MoveObjVo moveObj(@ElogPrimaryBean MoveObjVo moveObjVo) {

        // Returns at once with only the cache key set, while the move runs on a pool thread. The
        // key is move_obj_ followed by a random UUID, and the caller passes it to getMoveStatus
        // later. The first status written is a success with isFinish 0 and progress 0.
        String cacheKey = cacheKeyPrefix + UUID.randomUUID();
        MoveObjVo result = new MoveObjVo();
        result.setCacheKey(cacheKey);

        // This map goes to the worker and is reused in its later status writes, so isFinish turns
        // to 1 and progress reaches 100 only at the very end.
        Map<Object, Object> statusMsgDataMap = new HashMap<>();
        statusMsgDataMap.put("isFinish", 0);
        statusMsgDataMap.put(progressKey, 0);
        setCache(cacheKey, new StatusMsg(true, SystemEnv.getHtmlLabelName(278545, "开始转移表单"), statusMsgDataMap));


        // 使用线程池来完成转移
        EbuilderFormThreadPoolConfig.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // statusMsgDataMap is the same map stored in the cache entry above, so the
                // worker's later put calls change the progress that the next setCache writes.
                // The call goes through the bean so that its transaction rolls a failed move back.
                objMoveService.moveObjWithOutThread(moveObjVo, cacheKey, statusMsgDataMap);
            }
        });

        // The caller gets the key before any check has run, so a rejected move shows up only in
        // the polled status, never as an exception from this method.
        return result;
    }

    /**
     * Does the whole move on the calling thread inside one transaction that rolls back on any
     * Exception. Each failure first writes a failed StatusMsg under cacheKey and then throws;
     * success ends with isFinish 1 and progress 100. The progress written along the way rises in
     * fixed steps from 5 to 95.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void moveObjWithOutThread(MoveObjVo moveObjVo, String cacheKey, Map<Object, Object> statusMsgDataMap) {
        // Ids are kept as strings here; Util.getLongValue converts them where a DAO or RPC call
        // needs a number.
        String objId = Util.null2String(moveObjVo.getObjId());
        SimpleEmployee user = moveObjVo.getUser();
        // Language of the requesting employee, used for the localized clash and success messages
        // below.
        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId().longValue());
        String tenantKey = Util.null2String(user.getTenantKey());

        String moveMsg;
        Obj tempForm = objDao.selectByPrimaryKey(Util.getLongValue(objId), tenantKey);
        Boolean isSimpleMoveAndIgnoreSomeThing = false;
        // Edit views take a simple move: they skip the ID-mapping check, the data-association
        // update and the ESB transfer.
        if (Util.null2String(tempForm.getObjType()).equals("editview")) {
            isSimpleMoveAndIgnoreSomeThing = true; // 编辑视图只做简单转移
        }

        try {
            // 表单所属应用重新迁入迁出
            // 先将表单和 创建视图的自定义页面ID记录下来 后面会用上
            syncTableHelper.initSyncContext(moveObjVo.getOldAppId());
            String moveMessage = "";

            // Gathers the form's list ids and the page ids of its advanced views; these drive the
            // page ID caching, the URL updates, the advanced view transfer and the menu update.
            List<String> viewIds = new ArrayList<>();

            List<String> listIds = moveObjDao.getListIdByObjId(objId, tenantKey);
            if (Util.isNotEmpty(listIds)) {
                viewIds.addAll(listIds);
            }
            setProgress(cacheKey, 5);
            List<Map<String, Object>> advanceViewList = moveObjDao.getAdvanceViewInfo(objId, tenantKey);
            if (Util.isNotEmpty(advanceViewList)) {
                List<String> pageIds = advanceViewList.stream().map(e ->Util.null2String(e.get("page_id"))).collect(Collectors.toList());
                viewIds.addAll(pageIds);
            }
            setProgress(cacheKey, 10);

            if (!isSimpleMoveAndIgnoreSomeThing) {
                // 若目标应用存在映射关系,则不允许转移
                CheckMoveIdMappingParam param = new CheckMoveIdMappingParam();
                param.setExportId(moveObjVo.getObjId());
                // The check is asked with the form as export id, the old app as target export and
                // the new app as target import.
                param.setTargetExportId(moveObjVo.getOldAppId());
                param.setTargetImportId(moveObjVo.getNewAppId());
                param.setTableName("ebdf_obj");
                param.setIetype(Util.null2String("ebuilder"));
                param.setServiceName(Util.null2String("weaver-ebuilder-form-service"));
                param.setTenantKey(moveObjVo.getUser().getTenantKey());
                WeaResult<CheckMoveIdMappingResult> checkResult = ebCommonPackingRPCService.checkMoveIdMapping(param);

                setProgress(cacheKey, 15);

                // Rejects the move only when the result exists, says mapping is needed and names
                // at least one target import id; the message shows the first of those ids. With no
                // result data or an empty id list the move goes on.
                if (checkResult.getData() != null && checkResult.getData().getNeedMoveIdMapping() && checkResult.getData().getTargetExistIdMappingImportId() != null && checkResult.getData().getTargetExistIdMappingImportId().size() > 0) {
                    // 目标存在同源id映射关系 不允许转移
                    String msg = SystemEnv.getHtmlLabelName(278546, "目标应用中存在同源表单，不允许转移，目标应用中同源表单id为") + "：" + Util.null2String(checkResult.getData().getTargetExistIdMappingImportId().get(0)) + SystemEnv.getHtmlLabelName(279192, "，转移已终止。");
                    // 返回提示信息
                    setCache(cacheKey, new StatusMsg(false, msg));
                    throw new AppException(msg);
                } else {
                    // 继续转移

                    // 1. 前置参数
                    CacheServerDataIdParam cacheServerDataIdParam = new CacheServerDataIdParam();
                    // Nested as ietype, then service name, then table, then ids; here it holds a
                    // single entry, the form's own id under eb_form.
                    Map<String, Map<String, Map<String, List<Object>>>> ietypeModuleDetailMap = new HashMap<>();// 模块、表、表单id缓存
                    Map<String, Map<String, List<Object>>> moduleDetailMap = new HashMap<>();
                    Map<String, List<Object>> formDetailMap = new HashMap<>();
                    formDetailMap.put("eb_form", Arrays.asList(Util.null2String(moveObjVo.getObjId())));
                    moduleDetailMap.put("weaver-ebuilder-form-service", formDetailMap);
                    ietypeModuleDetailMap.put("ebuilder", moduleDetailMap);
                    // Caching and moving IDs happens only when the check asks for mapping;
                    // otherwise the move goes straight to progress 40.
                    if (checkResult.getData() != null && checkResult.getData().getNeedMoveIdMapping()) {
                        statusMsgDataMap.put(progressKey, 18);
                        // Writing the message with the shared map keeps isFinish at 0 and the
                        // progress just set to 18.
                        setCache(cacheKey, new StatusMsg(true, SystemEnv.getHtmlLabelName(278547, "迁入迁出表单链路信息缓存中") + "...", statusMsgDataMap));
                        // A fresh task id ties the form cache call, the page cache call and the
                        // later moveIdMapping call together, so all three must use this same
                        // value.
                        cacheServerDataIdParam.setTaskId(IdGenerator.generate());
                        cacheServerDataIdParam.setServiceName(param.getServiceName());
                        cacheServerDataIdParam.setIetype(param.getIetype());
                        cacheServerDataIdParam.setTenantKey(moveObjVo.getUser().getTenantKey());
                        cacheServerDataIdParam.setUsername(moveObjVo.getUser().getUsername());
                        cacheServerDataIdParam.setEmployeeId(moveObjVo.getUser().getEmployeeId());
                        cacheServerDataIdParam.setExportId(moveObjVo.getObjId());
                        cacheServerDataIdParam.setIetype(param.getIetype());
                        cacheServerDataIdParam.setIetypeModuleDetailMap(ietypeModuleDetailMap);
                        String packingCacheKey = packingService.cacheServerDataId(cacheServerDataIdParam);
                        // An empty key from packingService means the form IDs were not cached, and
                        // the move stops.
                        if (Util.isEmpty(packingCacheKey)) {
                            String msg = SystemEnv.getHtmlLabelName(278548, "迁入迁出表单链路缓存信息转移失败") + "！";
                            setCache(cacheKey, new StatusMsg(false, msg));
                            throw new AppException(msg);
                        }

                        setProgress(cacheKey, 25);
                        // Page IDs are cached only when the form has list or advanced view pages.
                        if (viewIds.size() > 0) {
                            // 存在页面 才需提取id缓存数据
                            setCache(cacheKey, new StatusMsg(true, SystemEnv.getHtmlLabelName(278549, "迁入迁出页面链路信息缓存中") + "...", statusMsgDataMap));
                            Map<String, Map<String, Map<String, List<Object>>>> pageIetypeModuleDetailMap = new HashMap<>();
                            // 参数拼接上
                            Map<String, Map<String, List<Object>>> pageModuleDetailMap = new HashMap<>();
                            pageIetypeModuleDetailMap.put("ebuilder", pageModuleDetailMap);
                            // 表->id列表
                            Map<String, List<Object>> pageDetailMap = new HashMap<>();
                            // A copy of viewIds, so the ids appended to viewIds later do not
                            // change this request map.
                            pageDetailMap.put("eb_page", viewIds.stream().collect(Collectors.toList()));
                            pageModuleDetailMap.put("weaver-ebuilder-app-service", pageDetailMap);
                            // 调用页面模块接口缓存导出导入id
                            Map<String, Object> cacheServerDataIdMap = new HashMap<>();
                            cacheServerDataIdMap.put("taskId", cacheServerDataIdParam.getTaskId());
                            cacheServerDataIdMap.put("serviceName", "weaver-ebuilder-app-service");
                            cacheServerDataIdMap.put("ietype", cacheServerDataIdParam.getIetype());
                            cacheServerDataIdMap.put("tenantKey", cacheServerDataIdParam.getTenantKey());
                            cacheServerDataIdMap.put("username", cacheServerDataIdParam.getUsername());
                            cacheServerDataIdMap.put("exportId", cacheServerDataIdParam.getExportId());
                            cacheServerDataIdMap.put("employeeId", cacheServerDataIdParam.getEmployeeId());
                            cacheServerDataIdMap.put("targetIetype", cacheServerDataIdParam.getTargetIetype());
                            cacheServerDataIdMap.put("ietypeModuleDetailMap", pageIetypeModuleDetailMap);
                            setProgress(cacheKey, 28);
                            //设置缓存
                            WeaResult<String> weaResult = commonRestService.postForObject("/sapi/ebuilder/app/task/packing/cacheServerDataId", MediaType.APPLICATION_JSON, WeaResult.class, cacheServerDataIdMap);
                            if (Util.isEmpty(weaResult == null || Util.isEmpty(weaResult.getData()))) {
                                String msg = SystemEnv.getHtmlLabelName(278550, "迁入迁出页面链路缓存信息转移失败") + "！";
                                setCache(cacheKey, new StatusMsg(false, msg));
                                throw new AppException(msg);
                            }
                        }
                        // 4. 迁入迁出同源id映射
                        statusMsgDataMap.put(progressKey, 35);
                        setCache(cacheKey, new StatusMsg(true, SystemEnv.getHtmlLabelName(278551, "迁入迁出链路信息转移中") + "...", statusMsgDataMap));
                        MoveImdParam moveImdParam = new MoveImdParam();
                        moveImdParam.setTaskId(cacheServerDataIdParam.getTaskId());
                        moveImdParam.setServiceNameList(Arrays.asList("weaver-ebuilder-form-service", "weaver-ebuilder-app-service"));// 先传表单，再页面
                        moveImdParam.setTenantKey(cacheServerDataIdParam.getTenantKey());
                        moveImdParam.setEmployeeId(cacheServerDataIdParam.getEmployeeId());
                        moveImdParam.setExportId(cacheServerDataIdParam.getExportId());
                        // The mapping move targets the new app id, while the export id stays the
                        // form id.
                        moveImdParam.setTargetExportId(moveObjVo.getNewAppId()); // 目标应用id赋值
                        moveImdParam.setIetype(cacheServerDataIdParam.getIetype());
                        // Anything but a true result stops the move.
                        WeaResult<Boolean> moveResult = ebCommonPackingRPCService.moveIdMapping(moveImdParam);
                        if (!moveResult.getData()) {
                            String msg = SystemEnv.getHtmlLabelName(278552, "迁入迁出链路信息转移失败") + "！";
                            setCache(cacheKey, new StatusMsg(false, msg));
                            throw new AppException(msg);
                        }
                    }
                }
                setProgress(cacheKey, 40);

            }
            try {

                String oldAppId = Util.null2String(moveObjVo.getOldAppId());
                String newAppId = Util.null2String(moveObjVo.getNewAppId());

                // Checked after any ID mapping work: a missing new app id gets the choose-an-app
                // message, any other missing id gets the generic failure message.
                if (Util.isEmpty(objId) || Util.isEmpty(oldAppId) || Util.isEmpty(newAppId)) {
                    if (Util.isEmpty(newAppId)) {
                        moveMsg = "请选择转移应用";
                        moveMessage = SystemEnv.getHtmlLabelName(220486, languageId, tenantKey, moveMsg);
                    } else {
                        moveMsg = "转移失败，应用或表单信息为空!";
                        moveMessage = SystemEnv.getHtmlLabelName(250709, moveMsg);
                    }
                    setCache(cacheKey, new StatusMsg(false, moveMessage));
                    throw new AppException(moveMessage);
                }

                // 检验转移到目标应用下是否有同名流程或者表单
                WeaResult<AppEntity> dataResult = appRest.info(Util.getLongValue(newAppId));
                AppEntity appEntity = null;
                if (dataResult != null) {
                    appEntity = dataResult.getData();
                    if (Util.isEmpty(appEntity)) {
                        appEntity = new AppEntity();
                    }
                } else {
                    moveMessage = SystemEnv.getHtmlLabelName(250704, "转移失败，应用接口异常!");
                    setCache(cacheKey, new StatusMsg(false, moveMessage));
                }

                boolean isSameObjName = false;
                boolean isSameFlowName = false;

                // A form with the same name already in the new app counts as a clash.
                Obj targetObj = objDao.getObjByNameAndAppId(newAppId, tenantKey, Util.null2String(tempForm.getObjName()));
                if (Util.isNotEmpty(targetObj)) {
                    isSameObjName = true;
                }
                setProgress(cacheKey, 45);
                //判断工作流名称
                List<String> objWFList = moveObjDao.getWorkflowIdList(Util.getLongValue(tempForm.getFormId()), tenantKey);

                if (logger.isInfoEnabled()) {
                    logger.info("===获取表单绑定流程:{}", JSONObject.toJSONString(objWFList));
                }

                if (Util.isNotEmpty(objWFList)) {
                    statusMsgDataMap.put(progressKey, 48);
                    setCache(cacheKey, new StatusMsg(true, SystemEnv.getHtmlLabelName(278553, "EB流程数据中") + "...", statusMsgDataMap));
                    // Workflows of the old app are narrowed to those bound to this form, and their
                    // names are compared with every workflow name in the new app; the first match
                    // sets the clash flag. For example a bound flow named Approval clashes if the
                    // new app also has a flow named Approval.
                    List<Map<String, Object>> backApprovalListByAppId = Optional.ofNullable(formRPCService.getBackApprovalListByAppId(Util.getLongValue(oldAppId), user)).orElse(new ArrayList<>());
                    backApprovalListByAppId = EbuilderDBUtil.getCaseInsensitiveMapList(backApprovalListByAppId);
                    //先获取转移的objId可能关联的所有流程 再对所有流程进行名称校验
                    List<Map<String, Object>> workflowList = backApprovalListByAppId.stream().filter(e -> objWFList.contains(Util.null2String(e.get("workflowid")))).collect(Collectors.toList());
                    workflowList = EbuilderDBUtil.getCaseInsensitiveMapList(workflowList);
                    List<String> workflowNameList = workflowList.stream().map(e -> Util.null2String(e.get("workflowname"))).collect(Collectors.toList());
                    List<Map<String, Object>> wfListForB = Optional.ofNullable(formRPCService.getBackApprovalListByAppId(Util.getLongValue(newAppId), user)).orElse(new ArrayList<>());
                    setProgress(cacheKey, 50);
                    wfListForB = EbuilderDBUtil.getCaseInsensitiveMapList(wfListForB);
                    String sameName = "";
                    for (Map<String, Object> workflow : wfListForB) {
                        String workflowName = Util.null2String(workflow.get("workflowname"));
                        if (workflowNameList.contains(workflowName)) {
                            isSameFlowName = true;
                            sameName = workflowName;
                            break;
                        }
                    }
                }

                String errorMessage = "";
                // A name clash writes a failure status to the cache and stops the move, as the
                // other failures do.
                if (isSameFlowName || isSameObjName) {
                    logger.info("===isSameFlowName:{},isSameObjName:{}", isSameFlowName, isSameObjName);
                    // Both clashes together get their own message; otherwise the message names the
                    // single clash found.
                    if (isSameFlowName && isSameObjName) {
                        errorMessage = SystemEnv.getHtmlLabelName(195781, languageId, tenantKey, "转移目标应用下已有同名表单与流程，请重命名后再进行转移");
                    } else if (isSameObjName) {
                        errorMessage = SystemEnv.getHtmlLabelName(195783, languageId, tenantKey, "转移目标应用下已有同名表单，请重命名后再进行转移");
                    } else if (isSameFlowName) {
                        errorMessage = SystemEnv.getHtmlLabelName(195784, languageId, tenantKey, "转移目标应用下已有同名流程，请重命名后再进行转移");
                    }
                    setCache(cacheKey, new StatusMsg(false, errorMessage));
                    throw new AppException(errorMessage);
                } else {
                    // With no clash, the form's workflows are moved from the old app to the new
                    // one in the app reference table and the workflow base table, both stamped
                    // with the same time.
                    if (Util.isNotEmpty(objWFList)) {
                        Timestamp updatTime = DateUtils.getCurrentTimestamp();
                        //更新应用与流程关联中间表
                        logger.info("===更新应用与流程基础关联中间表 oldAppId:{},newAppId:{}", oldAppId, newAppId);
                        moveObjDao.updateAppRef(tenantKey, objWFList, oldAppId, newAppId, updatTime,tempForm.getFormId());
                        logger.info("===更新流程-基础扩展设置表 oldAppId:{},newAppId:{}", oldAppId, newAppId);
                        moveObjDao.updateWfpBase(tenantKey, objWFList, oldAppId, newAppId, updatTime);
                        // A failed workflow type update is logged and does not stop the move.
                        try {
                            if (Util.isNotEmpty(appEntity.getName())) {
                                ebuilderFlowForFormService.saveOrUpdateWfpTypeInfo(
                                        Util.getLongValue(newAppId), appEntity.getName(), user);
                            }
                        } catch (Exception e) {
                            logger.error("ObjMoveServiceImpl>>>>saveOrUpdateWfpTypeInfo>>error:{}", e);
                        }

                    }
                }

                setProgress(cacheKey, 55);
                //更新表单应用Id
                logger.info("===更新应用id objId:{},oldAppId:{},newAppId:{}", objId, oldAppId, newAppId);
                // Each table has its app id rewritten for this form's rows, with column names that
                // differ per table. Defaults are app_id and obj_id; ebdf_interface_cfg uses appid
                // and relevance_form, ebdf_trigger_base uses appid and formid, ebdf_button_esb
                // uses source_id for the form, and ebdf_obj keys on id and passes group_id as the
                // extra field.
                List<String> tableNameList = Arrays.asList(TableNameEnum.EBDF_OBJ.getTableName(), TableNameEnum.EBDF_INTERFACE_CFG.getTableName(), TableNameEnum.EBDF_ENCRYPT_EXPORT_DETAIL.getTableName(), TableNameEnum.EBDF_SECONDAUTH_DETAIL.getTableName(), TableNameEnum.EBDF_BUTTON_ESB.getTableName(), TableNameEnum.EBDF_LIKE_INFO.getTableName(), TableNameEnum.EBDF_FOLLOW.getTableName(), TableNameEnum.EBDF_TRIGGER_BASE.getTableName());
                for (String tableName : tableNameList) {
                    String appField = "app_id";
                    String objField = "obj_id";
                    String otherField = "";
                    // Names are compared ignoring case, so a table whose enum name matches none of
                    // these literals keeps the default columns.
                    if ("ebdf_interface_cfg".equalsIgnoreCase(tableName)) {
                        appField = "appid";
                        objField = "relevance_form";
                    }
                    if ("ebdf_obj".equalsIgnoreCase(tableName)) {
                        objField = "id";
                        otherField = "group_id";
                    }
                    if ("ebdf_button_esb".equalsIgnoreCase(tableName)) {
                        objField = "source_id";
                    }
                    //设置触发器
                    if ("ebdf_trigger_base".equalsIgnoreCase(tableName)) {
                        appField = "appid";
                        objField = "formid";
                    }
                    logger.info("===更新{}", tableName);
                    Timestamp updatTime = DateUtils.getCurrentTimestamp();
                    moveObjDao.updateAppId(tableName, appField, objField, newAppId, tenantKey, objId, updatTime, otherField);
                }

                //更新sqltemp
                rightSqlTempService.moveObjCopySqlTemp(Util.getLongValue(objId), Util.getLongValue(oldAppId), Util.getLongValue(newAppId), user);


                setProgress(cacheKey, 60);
                //更新以本表单为源的视图表单的分组
                List<String> objIds = objDao.getIdByVformSourceId(objId, oldAppId, tenantKey);
                if (Util.isNotEmpty(objIds)) {
                    objDao.updateVformGroupIdByIds(objIds, newAppId, tenantKey);
                }

                // Page ids for the data association and URL updates: the view ids plus three ids
                // built as a prefix, a slash and the form id, for example 0/123, 1/123 and 2/123
                // for form 123.
                List<String> pageIds = new ArrayList<>();

                pageIds.addAll(viewIds);
                pageIds.add("0" + "/" + objId);
                pageIds.add("1" + "/" + objId);
                pageIds.add("2" + "/" + objId);

                if (!isSimpleMoveAndIgnoreSomeThing) {
                    dataAssociationDao.updateAppIdByPageId(pageIds, tenantKey, newAppId);
                }


                // 更新跳转URL，弹出URL
                moveObjUtil.updateUrlAppId(pageIds, user, newAppId, oldAppId, objId);
                setProgress(cacheKey, 70);
                // Collects the records returned for button, line and field URLs and stores them in
                // one batch, only when at least one exists.
                List<MoveObjRecordDTO> recordDTOS = new ArrayList<>();
                recordDTOS.addAll(moveObjUtil.handleButtonUrl(objId, oldAppId, newAppId, pageIds, user));

                recordDTOS.addAll(moveObjUtil.handleLineUrl(objId, oldAppId, newAppId, pageIds, user));

                recordDTOS.addAll(moveObjUtil.handleFieldUrl(objId, oldAppId, newAppId, pageIds, user));

                if (Util.isNotEmpty(recordDTOS)) {
                    moveObjDao.batchInsertMoveObjRec(recordDTOS);
                }
                //转移ESB
                statusMsgDataMap.put(progressKey, 75);
                if (!isSimpleMoveAndIgnoreSomeThing) {
                    setCache(cacheKey, new StatusMsg(true, SystemEnv.getHtmlLabelName(278554, "ESB信息转移中") + "...", statusMsgDataMap));
                    logger.info("===更新esb信息");
                    // An empty result leaves the flag false, which stops the move just as a false
                    // result does.
                    WeaResult<Boolean> booleanWeaResult = esbActionFlowRest.DataCleanForEB(Util.getLongValue(oldAppId), Util.getLongValue(objId), Util.getLongValue(newAppId), tenantKey);
                    boolean isEsbSucess = false;
                    if (Util.isNotEmpty(booleanWeaResult)) {
                        isEsbSucess = booleanWeaResult.getData();
                    }
                    logger.info("===更新esb结果=={}", isEsbSucess);
                    if (!isEsbSucess) {
                        String msg = "transfer esb info error!";
                        setCache(cacheKey, new StatusMsg(false, msg));
                        throw new AppException(msg);
                    }
                }

                //转移高级视图和文档中url
                setProgress(cacheKey, 80);
                // Advanced views, page components and menus are transferred only when the form has
                // list or advanced view pages.
                if (Util.isNotEmpty(viewIds)) {
                    // Each view id is converted with Util.getLongValue for TransferDto.
                    List<Long> viewIds2 = viewIds.stream().map(e -> Util.getLongValue(e)).collect(Collectors.toList());
                    TransferDto.TransferDtoBuilder transferDtoBuilder = TransferDto.builder();
                    transferDtoBuilder.formId(tempForm.getId());
                    transferDtoBuilder.viewIds(viewIds2);
                    transferDtoBuilder.sourceAppId(Util.getLongValue(oldAppId));
                    transferDtoBuilder.targetAppId(Util.getLongValue(newAppId));
                    transferDtoBuilder.employeeId(user.getEmployeeId());
                    transferDtoBuilder.tenantKey(tenantKey);
                    // Advanced page ids already in each app are passed on only when some are
                    // found; otherwise those builder fields stay unset.
                    List<Long> oldAppAdvancePageIds = moveObjDao.getAllAdvancedPageIds(oldAppId, objId, tenantKey);
                    List<Long> newAppAdvancePageIds = moveObjDao.getAllAdvancedPageIds(newAppId, objId, tenantKey);
                    if (Util.isNotEmpty(oldAppAdvancePageIds)) {
                        transferDtoBuilder.sourceAppViewIds(oldAppAdvancePageIds);
                    }
                    if (Util.isNotEmpty(newAppAdvancePageIds)) {
                        transferDtoBuilder.targetAppViewIds(newAppAdvancePageIds);
                    }
                    TransferDto transferDto = transferDtoBuilder.build();

                    statusMsgDataMap.put(progressKey, 85);
                    setCache(cacheKey, new StatusMsg(true, SystemEnv.getHtmlLabelName(278555, "高级视图与页面组件信息转移中") + "...", statusMsgDataMap));
                    logger.info("===更新高级视图与页面组件信息");
                    WeaResult<Boolean> compInfo = formPageLayoutRestRPCService.transferFormToOtherApp(transferDto,objId);
                    // 手动更新缓存
                    nListUtil.flushGeneralConfigCacheForObj(Util.getLongValue(objId),user);

                    boolean isUpdateCompInfo = false;
                    if (Util.isNotEmpty(compInfo)) {
                        isUpdateCompInfo = compInfo.getData();
                    }
                    logger.info("===更新高级视图与页面组件信息状态=={}", isUpdateCompInfo);
                    if (!isUpdateCompInfo) {
                        String msg = "transfer form app error!";
                        setCache(cacheKey, new StatusMsg(false, msg));
                        throw new AppException(msg);
                    }

                    //更新菜单
                    setCache(cacheKey, new StatusMsg(true, SystemEnv.getHtmlLabelName(278556, "菜单信息转移中") + "...", statusMsgDataMap));
                    Map<Long, List<String>> appToPageIdList = new HashMap<>();
                    List<String> pageTypeList = Arrays.asList("SEARCH", "VIEWPORT", "LAYOUT");
                    // Menu ids use an underscore form, for example 0_123 for form 123, and are
                    // appended to viewIds itself after its numeric copy was made.
                    viewIds.add("0" + "_" + objId);
                    viewIds.add("1" + "_" + objId);
                    viewIds.add("2" + "_" + objId);
                    appToPageIdList.put(Util.getLongValue(newAppId), viewIds);//新应用和绑定页面关联

                    if (logger.isInfoEnabled()) {
                        logger.info("appToPageIdList:{}", JSONObject.toJSONString(appToPageIdList));
                    }
                    WeaResult<String> cusAppResult = remoteEbToCusService.transferRemoteAppIdByPageIdList(appToPageIdList, pageTypeList, tenantKey);
                    String data = "";
                    if (Util.isNotEmpty(cusAppResult)) {
                        data = Util.null2String(cusAppResult.getData());
                        if (logger.isInfoEnabled()) {
                            logger.info("change Menu:{}", JSONObject.toJSONString(cusAppResult));
                        }
                    }
                    // Only a result of error, in any letter case, stops the move; an empty or
                    // missing result lets it continue.
                    if (data.equalsIgnoreCase("error")) {
                        String msg = "transfer form menu error!";
                        setCache(cacheKey, new StatusMsg(false, msg));
                        throw new AppException(msg);
                    }
                }

                //转移表单下代码片段
                setProgress(cacheKey, 90);
                // Code blocks move only for forms with list ids; Long.valueOf throws on a
                // non-numeric id, which fails the move.
                if (Util.isNotEmpty(listIds)) {
                    setCache(cacheKey, new StatusMsg(true, SystemEnv.getHtmlLabelName(278557, "代码块信息转移中") + "...", statusMsgDataMap));
                    List<Long> tempListIds = listIds.stream().map(Long::valueOf).collect(Collectors.toList());
                    Boolean isSuccess = ebCodeBlockService.moveAppEcode(tempListIds, Long.valueOf(oldAppId), Long.valueOf(newAppId), user);
                    logger.info(" moveAppEcode === isSuccess:{}", isSuccess);
                }

                //更新至表单
                setProgress(cacheKey, 95);
                moveMessage = SystemEnv.getHtmlLabelName(195791, languageId, tenantKey, "转移成功");

                // Publishes an update event for the form as the last step inside the inner try.
                ObjUtil.publish(tempForm, user, EventBusMessageType.update);

            } catch (Exception e) {
                // 记录失败状态后继续抛出以回滚
                logger.error("moveObj Error!:{}", e);
                // The inner catch caches the failure text joined with the exception message and
                // rethrows; the outer catch then overwrites that entry with the bare exception
                // message, so that is what a poller sees last.
                moveMessage = SystemEnv.getHtmlLabelName(212964, "转移失败");
                setCache(cacheKey, new StatusMsg(false, moveMessage + ":" + e.getMessage()));
                throw e;
            }

        } catch (Exception e) {
            // 记录失败状态后继续抛出以回滚
            setCache(cacheKey, new StatusMsg(false, e.getMessage()));
            logger.error("转移表单失败:" + e.getMessage(), e);
            throw e;
        } finally {
            // Runs on success and failure alike, clearing the sync context opened with the old app
            // id.
            syncTableHelper.removeSyncContext();
        }

        // Reached only when nothing was thrown: the form update event is published and the shared
        // map is marked finished with progress 100.
        ObjUtil.publish(tempForm, moveObjVo.getUser(), EventBusMessageType.update);
        statusMsgDataMap.put("isFinish", 1);
        statusMsgDataMap.put(progressKey, 100);
        setCache(cacheKey, new StatusMsg(true, SystemEnv.getHtmlLabelName(278558, "表单转移完成") + "!", statusMsgDataMap));
    }

    @Override
    public StatusMsg getMoveStatus(String cacheKey, SimpleEmployee employee) {
        // Reads the same EBUILDER_FORM region that setCache writes, casting the entry to the
        // StatusMsg stored there.
        StatusMsg statusMsg = (StatusMsg) baseCache.get("EBUILDER_FORM", cacheKey);
        return statusMsg;
    }

    /**
     * Every status write goes through here into the EBUILDER_FORM region with the same 120
     * argument; a null key makes the call do nothing.
     */
    private void setCache(String cacheKey, StatusMsg statusMsg) {
        if (cacheKey == null) {
            return;
        }
        baseCache.set("EBUILDER_FORM", cacheKey, statusMsg, 120);
    }

    /**
     * 设置进度
     *
     * @param cacheKey
     * @param progress
     */
    private void setProgress(String cacheKey, Integer progress) {
        // Changes only the progress of the cached status and keeps its message: it reads the
        // entry, puts the value under progressKey in its data map and writes it back. With no
        // entry or no data map nothing happens, and a cache error is logged without stopping the
        // move.
        if (cacheKey == null) {
            return;
        }
        try {

            StatusMsg statusMsg = (StatusMsg) baseCache.get("EBUILDER_FORM", cacheKey);
            if (statusMsg != null && statusMsg.getData() != null) {
                statusMsg.getData().put(progressKey, progress);
                setCache(cacheKey, statusMsg);
            }
        } catch (Exception e) {
            logger.error("设置进度失败", e);
        }

    }

    /**
     * 记录表单转移日志
     *
     * @param moveObjVo
     */
    public Map<String, Object> writeTransLog(MoveObjVo moveObjVo) {
        // Named as the Elog infoMethod on moveObj; it fills the current LoggerContext with the
        // form id, the form name and a from-to description, and returns an empty map. An error
        // here is logged and not thrown to the caller.
        Map<String, Object> apidatas = new HashMap<>();
        try {
            LoggerContext loggerContext = ElogUtils.currentElogContext();
            String objId = Util.null2String(moveObjVo.getObjId());
            SimpleEmployee user = moveObjVo.getUser();
            // A missing form yields a blank Obj, so the name logged and set as target name is
            // empty.
            Obj obj = Optional.ofNullable(objDao.selectByPrimaryKey(Util.getLongValue(objId), user.getTenantKey())).orElse(new Obj());
            String objName = Util.null2String(obj.getObjName());
            logger.info("===记录转移日志===objName:{},objId:{}", objName, objId);
            if (Util.isNotEmpty(loggerContext)) {
                loggerContext.setTargetId(objId);
                loggerContext.setTargetName(objName);

                String oldAppId = Util.null2String(moveObjVo.getOldAppId());
                String newAppId = Util.null2String(moveObjVo.getNewAppId());
                List<Long> appIds = new ArrayList<>();
                appIds.add(Util.getLongValue(oldAppId));
                appIds.add(Util.getLongValue(newAppId));

                WeaResult<List<AppEntity>> listWeaResult = appRest.listByIds(appIds);
                List<AppEntity> appEntityList = listWeaResult.getData();

                String newAppName = "";
                String oldAppName = "";
                // Because of the continue, when the old and new app ids are equal only the new app
                // name is filled and the old name stays empty.
                for (AppEntity appEntity : appEntityList) {
                    String appId = Util.null2String(appEntity.getId());
                    if (newAppId.equalsIgnoreCase(appId)) {
                        newAppName = Util.null2String(appEntity.getName());
                        continue;
                    }
                    if (oldAppId.equalsIgnoreCase(appId)) {
                        oldAppName = Util.null2String(appEntity.getName());
                    }
                }
                int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId().longValue());
                String operateDesc = SystemEnv.getHtmlLabelName(190267, languageId, user.getTenantKey(), "从") + oldAppName + SystemEnv.getHtmlLabelName(196158, languageId, user.getTenantKey(), "转移至") + newAppName;
                loggerContext.setOperatedesc(operateDesc);
            }
        } catch (Exception e) {
            logger.error("记录表单转移日志报错：{}", e);
        }
        return apidatas;
    }



    /**
     * Compares the publish group configs of the two apps with Objects.equals; two null configs
     * also count as the same group.
     */
    @Override
    public boolean checkSameGroup(String srcAppId, String destAppId) {
        PublishGroupConfig srcGroupConfig = publishkitRuntimeConfig.getGroupConfigByAppId(srcAppId);
        PublishGroupConfig destGroupConfig = publishkitRuntimeConfig.getGroupConfigByAppId(destAppId);
        return Objects.equals(srcGroupConfig, destGroupConfig);
    }
}
