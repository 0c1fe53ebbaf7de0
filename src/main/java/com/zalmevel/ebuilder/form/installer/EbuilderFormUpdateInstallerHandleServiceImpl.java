/*
 * Customizes the form module's part of an update-style install by hooking each stage of the
 * inherited installer flow and adjusting exported rows before and after the base class writes
 * them. prePrimaryKeyHandle runs first: it opens a table sync context for the new app and stores
 * in the shared transfer map whether the app is a third-party app, a flag preTableHandle later
 * reads to trim update rows. preHandle and preMainHandle rewrite table names, references and event
 * data in the data, insert and update maps, while preTableHandle edits each table's insert, update
 * and delete lists. postFinalHandle rebuilds caches, permissions and initial data, and both it and
 * failCallBack remove the sync context opened at the start; installerFinalResultCallback then
 * creates the app's datalog table.
 */
package com.zalmevel.ebuilder.form.installer;

import com.zalmevel.common.baseserver.info.BaseEnvInfoService;
import com.zalmevel.common.form.install.FormUpdateInstallerServiceImpl;
import com.zalmevel.ebuilder.common.installer.common.annotation.HandleInstallerBean;
import com.zalmevel.ebuilder.common.installer.dto.InstallerFinalResultContext;
import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbFailCallbackInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPostInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPostTableInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreMainInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPrePrimaryKeyInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreTableInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbUpdateBeforeKfInstallerServiceContext;
import com.zalmevel.ebuilder.form.apprun.service.EbuilderTpaMenuSetDetailService;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.datalog.EbFormDataLogComponent;
import com.zalmevel.ebuilder.form.base.nList.util.NListUtil;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.utils.app.AppUtil;
import com.zalmevel.ebuilder.form.base.utils.cache.CacheOperateUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.ObjSystemFieldInitUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.bean.ebform.entity.obj.ObjParam;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.po.DatalogShardingCfgPO;
import com.zalmevel.ebuilder.form.core.ebform.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.core.ebform.service.datalog.DatalogShardingCfgService;
import com.zalmevel.ebuilder.form.core.ebform.service.datalog.DatalogShardingService;
import com.zalmevel.ebuilder.form.core.ebform.service.obj.ObjBaseService;
import com.zalmevel.ebuilder.form.installer.util.PostFinalCommonUtil;
import com.zalmevel.ebuilder.form.installer.util.ThirdPartyInstallerUtils;
import com.zalmevel.ebuilder.form.rpc.EbuilderDataRemoteRPCService;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyAppService;
import com.zalmevel.ebuilder.form.view.codeblock.service.EbCommonEbuilderFormCodeInstallerService;
import com.zalmevel.publishkit.util.SyncTableHelper;
import com.zalmevel.teams.datamodelclient.utils.DataModelFileterUtils;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("ebuilderformUpdateInstallerHandleService")
@HandleInstallerBean(service = "weaver-ebuilder-form-service", method = "update", module = "ebuilder,archives", order = 1)
public class EbuilderFormUpdateInstallerHandleServiceImpl extends FormUpdateInstallerServiceImpl {
    private static Logger logger = LoggerFactory.getLogger(EbuilderFormUpdateInstallerHandleServiceImpl.class);

    @Autowired
    private EbCommonHandleObjField ebCommonhandleObjField;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private PermissionUtils permissionUtils;
    @Autowired
    private BaseEnvInfoService baseEnvInfoService;
    @Qualifier("permissSpecificService")
    @Autowired
    private PermissSpecificService permissSpecificService;
    @Autowired
    private ObjSystemFieldInitUtil objSystemFieldInitUtil;
    @Autowired
    private EbCommonFormPreHandleServiceImpl ebCommonformPreHandleService;
    @Autowired
    private EbCommonFormPostHandleServiceImpl ebCommonformPostHandleService;
    @Autowired
    private EbuilderDataRemoteRPCService ebuilderDataRemoteService;
    @Autowired
    private AppUtil appUtil;
    @Qualifier("ebuilderform_EbCommonEbuilderFormCodeInstallerServiceImpl")
    @Autowired
    private EbCommonEbuilderFormCodeInstallerService ebCommonebuilderFormCodeInstallerService;
    @Autowired
    private EbCommonEbuilderFormPhysicalTableUtils ebCommonebuilderFormPhysicalTableUtils;
    @Autowired
    private CacheOperateUtil cacheOperateUtil;
    @Autowired
    private SyncTableHelper syncTableHelper;
    @Autowired
    private EbuilderTpaMenuSetDetailService ebuilderTpaMenuSetDetailService;
    @Autowired
    private ThirdPartyAppService thirdPartyAppService;
    @Autowired
    private ThirdPartyInstallerUtils thirdPartyInstallerUtils;
    @Autowired
    private EbFormDataLogComponent ebFormDataLogComponent;
    @Autowired
    private PostFinalCommonUtil postFinalCommonUtil;
    @Autowired
    private NListUtil nListUtil;
    @Autowired
    private ObjBaseService objBaseService;
    /**
     * Deployment mode from the weaver.deploy property; preTableHandle compares it with "private"
     * to drop inserted ebdf_field rows, separately from the deploy environment read through
     * baseEnvInfoService for ebdf_obj rows.
     */
    @Value("${weaver.deploy}")
    private String deploy;

    /**
     * Transfer map key under which prePrimaryKeyHandle stores the Boolean third-party flag;
     * preTableHandle reads it back and unboxes it, so the flag must be stored before any table is
     * processed.
     */
    private static final String isThirdPartyAppKey = "isThirdPartyAppKey";

    @Autowired
    private DatalogShardingService datalogShardingService;
    @Autowired
    private DatalogShardingCfgService datalogShardingCfgService;

    /**
     * Prepares the raw exported data before ids are converted and seeds the state that later
     * stages rely on.
     */
    @Override
    public boolean prePrimaryKeyHandle(EbPrePrimaryKeyInstallerServiceContext primaryKeyInsallerServiceContext) {
        // 需要在转换id之前执行，安装方案只需要关注原始数据即可
        thirdPartyInstallerUtils.handleSystemField(primaryKeyInsallerServiceContext.getDataMap(), primaryKeyInsallerServiceContext.getTaskId());
        // The sync context opened here for the new app id is removed again in postFinalHandle on
        // success and in failCallBack on failure.
        String appId = String.valueOf(primaryKeyInsallerServiceContext.getNewAppId());
        syncTableHelper.initSyncContext(appId);
        ebCommonebuilderFormPhysicalTableUtils.handleWorkflowInfo(primaryKeyInsallerServiceContext);
        // 处理物理表相关数据
        EbCommonEbuilderFormPhysicalTableUtils.handleOldPhysicalData(primaryKeyInsallerServiceContext.getDataMap());

        // 包含三方集成信息
        if (primaryKeyInsallerServiceContext.getTransferMap() == null) {
            // The transfer map may be absent, so it is created before the third-party flag that
            // preTableHandle casts to Boolean is put into it.
            primaryKeyInsallerServiceContext.setTransferMap(new HashMap<>());
        }
        // Storing the flag once in the context lets preTableHandle check it for every table
        // without repeating the lookup.
        primaryKeyInsallerServiceContext.getTransferMap().put(isThirdPartyAppKey, thirdPartyAppService.isThirdPartyApp(Util.getLongValue(appId)));
        return super.prePrimaryKeyHandle(primaryKeyInsallerServiceContext);
    }

    /**
     * Before the parent pre-handling, points every exported datalog sharding config at one log
     * table of the target; after it, reuses the form_table name mapping for ebdf_obj.
     */
    @Override
    public boolean preHandle(EbPreInstallerServiceContext ebPreInstallerContext) {
        String tenantKey = ebPreInstallerContext.getTenantKey();
        SimpleEmployee user = new SimpleEmployee(tenantKey);
        user.setId(ebPreInstallerContext.getEmployeeId());

        // ebdf_datalog_sharding_cfg 重新定义datalog表名。(备注： 数据库描述中log_table_name 和 ebdf_datalog_sharding_cfg 的log_table_name 映射不上的情况)
        List<Map<String, Object>> datalogShardingCfgs = ebPreInstallerContext.getDataMap().get("ebdf_datalog_sharding_cfg");
        // Renaming only happens when the export carries both sharding configs and ebdf_obj rows;
        // if either list is missing or empty the step is skipped.
        List<Map<String, Object>> objs = ebPreInstallerContext.getDataMap().get("ebdf_obj");
        if ((datalogShardingCfgs != null && datalogShardingCfgs.size() > 0) && (objs != null && objs.size() > 0)) {
            if (ebPreInstallerContext.getStrMappingMap() == null) {
                // The string mapping map records each old log table name against the new one and
                // is created when absent.
                ebPreInstallerContext.setStrMappingMap(new HashMap<>());
            }
            Long newAppId = ebPreInstallerContext.getNewAppId();
            // A null or negative new app id falls back to the new export id read as a long, the
            // same rule installerFinalResultCallback uses.
            if (newAppId == null || newAppId < 0) {
                newAppId = Util.getLongValue(ebPreInstallerContext.getNewExportId());
            }

            // If the target app already has a sharding config with a log table name, that name is
            // reused; otherwise a fresh name is built from the sharding service's max number, so a
            // max number of 3 gives form_datalogs3.
            DatalogShardingCfgPO datalogShardingCfgPO = datalogShardingCfgService.getByAppId(newAppId, user);
            String newLogTableName = "";
            if (datalogShardingCfgPO != null && Util.isNotEmpty(datalogShardingCfgPO.getLogtableName())) {
                newLogTableName = datalogShardingCfgPO.getLogtableName();
            } else {
                Integer maxNumber = datalogShardingService.getMaxNumber();
                //定义新的datalog表
                newLogTableName = "form_datalogs" + maxNumber;
            }
            // Every config row with a non-empty log table name is mapped to and overwritten with
            // the same new name, so exported names form_datalogs1 and form_datalogs2 both become
            // the chosen name; rows with an empty name are left untouched.
            for (Map<String, Object> datalogShardingCfgMap : datalogShardingCfgs) {
                String logtableName = Util.null2String(datalogShardingCfgMap.get("logtable_name"));
                if (Util.isNotEmpty(logtableName)) {
                    ebPreInstallerContext.getStrMappingMap().put(logtableName, newLogTableName);
                    datalogShardingCfgMap.put("logtable_name", newLogTableName);
                    logger.info(ebPreInstallerContext.getTaskId() + "_ebdf_datalog_sharding_cfg迁入迁出:" + logtableName + ":" + newLogTableName);
                }
            }

        }
        // The parent pre-handling runs after the datalog renaming, so it already sees the
        // rewritten rows and the mapping.
        boolean result = super.preHandle(ebPreInstallerContext);
        Map<String, Map<String, Map<Object, Object>>> customDataReplaceMap = ebPreInstallerContext.getCustomDataReplace();
        Map<Object, Object> oldTableNameToNewTableNameMap = new HashMap<>();
        // When the custom replacement map has a table_name mapping for form_table, that same map
        // object is also registered under ebdf_obj so ebdf_obj table names get identical
        // replacements, and physical table names in the data map are replaced with it; without a
        // table_name entry the physical replacement runs with an empty map.
        if (customDataReplaceMap != null && customDataReplaceMap.containsKey("form_table")) {
            Map<String, Map<Object, Object>> formTableMap = customDataReplaceMap.get("form_table");
            if (formTableMap != null && formTableMap.containsKey("table_name")) {
                Map<String, Map<Object, Object>> ebdfObjMap = new HashMap<>();
                oldTableNameToNewTableNameMap = formTableMap.get("table_name");
                ebdfObjMap.put("table_name", oldTableNameToNewTableNameMap);
                customDataReplaceMap.put("ebdf_obj", ebdfObjMap);
            }
            EbCommonEbuilderFormPhysicalTableUtils.replacePhysicalTableName(ebPreInstallerContext.getDataMap(), oldTableNameToNewTableNameMap);
        }
        return result;
    }

    /**
     * Runs the shared install pre-handling on the insert map and then the update map, both with
     * the same id map, before the parent's foreign-key step.
     */
    @Override
    public boolean updateBeforeFkHandle(EbUpdateBeforeKfInstallerServiceContext ebUpdateBeforeKfInstallerServiceContext) {
        ebCommonformPreHandleService.preInstallHandle(ebUpdateBeforeKfInstallerServiceContext.getInsertMap(), ebUpdateBeforeKfInstallerServiceContext.getIdMap(), ebUpdateBeforeKfInstallerServiceContext.getImportType(), ebUpdateBeforeKfInstallerServiceContext.getTenantKey());
        ebCommonformPreHandleService.preInstallHandle(ebUpdateBeforeKfInstallerServiceContext.getUpdateMap(), ebUpdateBeforeKfInstallerServiceContext.getIdMap(), ebUpdateBeforeKfInstallerServiceContext.getImportType(), ebUpdateBeforeKfInstallerServiceContext.getTenantKey());
        return super.updateBeforeFkHandle(ebUpdateBeforeKfInstallerServiceContext);
    }

    /**
     * Rewrites references and event data in the maps before the parent's main step; failures in
     * the data model and code block steps are logged and do not stop the install.
     */
    @Override
    public boolean preMainHandle(EbPreMainInstallerServiceContext ebPreMainInstallerServiceContext) {
        // Reference fields are replaced through the id map before any later step in this method
        // reads the data.
        EbCommonEbuilderFormPhysicalTableUtils.replaceRefFieldsForUpdate(ebPreMainInstallerServiceContext.getDataMap(), ebPreMainInstallerServiceContext.getIdMap());
        try {
            logger.info("preMainHandle----------数仓rpc接口-开始");
            // The data model update has its own try block, so an exception there is logged and the
            // code block pre-handling still runs.
            DataModelFileterUtils.updateDataBef(ebPreMainInstallerServiceContext);
            logger.info("preMainHandle----------数仓rpc接口-结束");
        } catch (Exception e) {
            logger.error("表单迁入数据，前置处理调用eb工具类  数仓接口异常", e.getMessage(), e);
        }
        try {
            logger.info("迁入更新数据，后置处理列表代码块js源码 开始");
            ebCommonebuilderFormCodeInstallerService.preHandleInstallCode(ebPreMainInstallerServiceContext);
            logger.info("迁入更新数据，后置处理列表代码块js源码 结束");
        } catch (Exception e) {
            logger.error("迁入更新数据，前置处理列表代码块js源码 异常，请重新上传", e.getMessage(), e);
        }
        // Update rows are pre-handled with the extra true flag and insert rows without it, both
        // against the same id map, tenant, employee and task.
        String importType = ebPreMainInstallerServiceContext.getImportType();
        String tenantKey = ebPreMainInstallerServiceContext.getTenantKey();
        Long employeeId = ebPreMainInstallerServiceContext.getEmployeeId();
        Long taskId = ebPreMainInstallerServiceContext.getTaskId();
        Map<String, Map<Object, Object>> idMap = ebPreMainInstallerServiceContext.getIdMap();

        //事件动作处理
        //获取导入数据的map
        Map<String, List<Map<String, Object>>> updateDatas = ebPreMainInstallerServiceContext.getUpdateMap();
        //处理更新数据前的事件数据
        ebCommonformPreHandleService.preHandle(updateDatas, idMap, importType, tenantKey, employeeId, taskId, true);
        //新增数据的匹配
        Map<String, List<Map<String, Object>>> insertDatas = ebPreMainInstallerServiceContext.getInsertMap();
        //处理新增数据前的事件数据
        ebCommonformPreHandleService.preHandle(insertDatas, idMap, importType, tenantKey, employeeId, taskId);

        //处理需要在这里设置的索引列和加密列
        EbCommonEbuilderFormPhysicalTableUtils.saveAndEncryptFieldsForUpdate(ebPreMainInstallerServiceContext.getDataMap(), ebPreMainInstallerServiceContext.getIdMap(), ebPreMainInstallerServiceContext.getEmployeeId(), ebPreMainInstallerServiceContext.getTenantKey());
        // The parent main step runs last, after reference, event, index and encryption handling
        // have changed the maps.
        return super.preMainHandle(ebPreMainInstallerServiceContext);
    }

    /**
     * Edits one table's insert, update and delete lists in place before they are written,
     * replacing the parent step and always returning true.
     */
    public boolean preTableHandle(EbPreTableInstallerServiceContext ebPreTableInstallerServiceContext) {
        String tenantKey = ebPreTableInstallerServiceContext.getTenantKey();
        String tableName = ebPreTableInstallerServiceContext.getTableName();
        SimpleEmployee user = new SimpleEmployee(tenantKey);
        user.setId(ebPreTableInstallerServiceContext.getEmployeeId());
        // In private deployment mode, as read from weaver.deploy, no ebdf_field rows are inserted
        // at all.
        if ("ebdf_field".equalsIgnoreCase(tableName) && "private".equals(deploy)) {
            ebPreTableInstallerServiceContext.getInsertRecord().clear();
        }

        if ("ebdf_obj".equalsIgnoreCase(tableName)) {
            // Each newly inserted ebdf_obj row gets its own permission id and public_right_table
            // flag, plus a permission table when the id is non-empty.
            List<Map<String, Object>> addedEbdfObj = ebPreTableInstallerServiceContext.getInsertRecord();
            if (addedEbdfObj != null && addedEbdfObj.size() > 0) {
                for (Map<String, Object> ebdfObjMap : addedEbdfObj) {
                    String permissionId = "";
                    try {
                        // If generating the id fails, the error is logged and the row keeps an
                        // empty permission id, which also skips creating the permission table
                        // below.
                        permissionId = permissionUtils.getPermissionId(ebPreTableInstallerServiceContext.getTenantKey());
                    } catch (Exception e) {
                        logger.error("permissionId生成失败：", e);
                    }
                    ebdfObjMap.put("permission_id", permissionId);
                    // A null deploy environment counts as empty, so only an environment of exactly
                    // "private" sets public_right_table to 0; every other value, null included,
                    // sets 1.
                    String deployEnv = Objects.isNull(baseEnvInfoService.getDeployEnv()) ? "" : baseEnvInfoService.getDeployEnv();
                    if (deployEnv.equals("private")) {
                        ebdfObjMap.put("public_right_table", 0);
                    } else {
                        ebdfObjMap.put("public_right_table", 1);
                    }
                    if (!StringUtils.isEmpty(permissionId)) {
                        String permissionKey = permissionUtils.getPermissionKey(permissionId);
                        permissSpecificService.createPermissionTable("ebdf_data", permissionKey);
                    }
                    //新增物理表需要创建相关系统字段
                    if (Util.isNotEmpty(ebdfObjMap.get("table_name"))) {
                        // Rows with a table name are treated as physical tables and get their
                        // system fields created through an Obj built from the row's id, table name
                        // and tenant.
                        Obj obj = new Obj();
                        obj.setId(Util.getLongValue(ebdfObjMap.get("id")));
                        obj.setTableName(Util.null2String(ebdfObjMap.get("table_name")));
                        obj.setTableType("physical");
                        obj.setTenantKey(ebPreTableInstallerServiceContext.getTenantKey());
                        objSystemFieldInitUtil.createSystemFields(obj);
                    }
                }
            }
        }
        //系统表及物理表，已有数据不删除
        if ("ebdf_data".equalsIgnoreCase(tableName) || "ebdf_physical_data".equalsIgnoreCase(tableName) || "formdata".equalsIgnoreCase(tableName)
                || "form_table_data_redundancy".equalsIgnoreCase(tableName) || "formdata_option".equalsIgnoreCase(tableName) || tableName.startsWith("uf_")) {
            // The uf_ prefix test is case-sensitive, while the fixed table names match ignoring
            // case.
            ebPreTableInstallerServiceContext.getDeleteRecord().clear();//删除清除 物理表一并清理
        }


        // The flag comes from prePrimaryKeyHandle; updateRecords is captured before any filtering,
        // so the sub_form check further down tests this original list.
        Boolean isThirdPartyApp = (Boolean) ebPreTableInstallerServiceContext.getTransferMap().get(isThirdPartyAppKey);
        List<Map<String, Object>> updateRecords = ebPreTableInstallerServiceContext.getUpdateRecord();
        // 三方集成应用 相关的其他表过滤
        if (isThirdPartyApp && (
                "form_field".equals(tableName) ||
                        "form_data_relate_config".equals(tableName) ||
                        "ebdd_layout_component".equals(tableName)
        ) && updateRecords != null && updateRecords.size() > 0) {
            // The form_field ids allowed to be updated are looked up only while form_field is
            // processed and cached under thirdparty_fieldIds for later tables of the same run; if
            // form_data_relate_config comes first, the list stays empty and all of its update rows
            // are dropped.
            List<Long> fieldIds = new ArrayList<>();
            if (ebPreTableInstallerServiceContext.getTransferMap().containsKey("thirdparty_fieldIds")) {
                fieldIds = (List<Long>) ebPreTableInstallerServiceContext.getTransferMap().get("thirdparty_fieldIds");
            } else {
                if ("form_field".equals(tableName)) {
                    List<Long> allFieldIds = updateRecords.stream().map(e -> Util.getLongValue(e.get("id"))).collect(Collectors.toList());
                    fieldIds = ebuilderTpaMenuSetDetailService.filterNoAllowSetFieldIds(allFieldIds, ebPreTableInstallerServiceContext.getTenantKey());
                    ebPreTableInstallerServiceContext.getTransferMap().put("thirdparty_fieldIds", fieldIds);
                    logger.info("需要屏蔽的字段id个数:" + fieldIds.size() + ",taskId:" + ebPreTableInstallerServiceContext.getTaskId());
                }
            }

            List<Long> finalFieldIds = fieldIds;

            if ("form_field".equals(tableName)) {
                // Only update rows whose id is in the returned list survive, so with update ids
                // 10, 11 and 12 and a returned list holding 11, only row 11 is updated.
                List<Map<String, Object>> realUpdateRecords = updateRecords.stream().filter(e -> finalFieldIds.contains(Util.getLongValue(e.get("id")))).collect(Collectors.toList());
                logger.info("屏蔽需要更新的数据form_field:" + realUpdateRecords.size() + ",taskId:" + ebPreTableInstallerServiceContext.getTaskId());
                ebPreTableInstallerServiceContext.setUpdateRecord(realUpdateRecords);

            } else if ("form_data_relate_config".equals(tableName)) {
                // Relate config rows are matched by their field_id rather than their own id.
                List<Map<String, Object>> realUpdateRecords = updateRecords.stream().filter(e -> finalFieldIds.contains(Util.getLongValue(e.get("field_id")))).collect(Collectors.toList());
                logger.info("屏蔽需要更新的数据form_data_relate_config:" + realUpdateRecords.size() + ",taskId:" + ebPreTableInstallerServiceContext.getTaskId());
                ebPreTableInstallerServiceContext.setUpdateRecord(realUpdateRecords);
            } else if ("form_table_field".equals(tableName)) {
                List<Map<String, Object>> realUpdateRecords = updateRecords.stream().filter(e -> finalFieldIds.contains(Util.getLongValue(e.get("field_id")))).collect(Collectors.toList());
                logger.info("屏蔽需要更新的数据form_table_field:" + realUpdateRecords.size() + ",taskId:" + ebPreTableInstallerServiceContext.getTaskId());
                ebPreTableInstallerServiceContext.setUpdateRecord(realUpdateRecords);
            }
        }

        // 三方集成应用，清空sub_form的更新数据
        if (isThirdPartyApp && "sub_form".equals(tableName) && updateRecords != null && updateRecords.size() > 0) {
            // For third-party apps no sub_form rows are updated; inserts and deletes are left as
            // they are.
            ebPreTableInstallerServiceContext.getUpdateRecord().clear();
        }

        return true;
    }

    @Override
    public boolean postTableHandle(EbPostTableInstallerServiceContext ebPostTableInstallerServiceContext) {
        return super.postTableHandle(ebPostTableInstallerServiceContext);
    }

    @Override
    public boolean postHandle(EbPostInstallerServiceContext ebPostInstallerServiceContext) {
        return super.postHandle(ebPostInstallerServiceContext);
    }

    /**
     * After the parent's failure handling, the sync context opened in prePrimaryKeyHandle is
     * removed, as on the success path in postFinalHandle.
     */
    @Override
    public void failCallBack(EbFailCallbackInstallerServiceContext ebFailCallbackInstallerServiceContext) {
        super.failCallBack(ebFailCallbackInstallerServiceContext);
        syncTableHelper.removeSyncContext();
    }

    /**
     * Finishing steps for the new app run in this order: code block install, common post handling,
     * tenant setup, cache removal, list config refresh per object, permission rebuild and data
     * initialization, then the parent step and finally removal of the sync context.
     */
    @Override
    public boolean postFinalHandle(PostProcessContext postProcessContext) {
        logger.info("表单迁入数据，postFinalHandle处理列表代码块js源码 开始");
        ebCommonebuilderFormCodeInstallerService.postFinalHandleInstallCode(postProcessContext);
        logger.info("表单迁入数据，postFinalHandle处理列表代码块js源码 结束");
        ebCommonformPostHandleService.commonPostHandle(postProcessContext);
        // The employee is built from the employee id and given the tenant key; it is used for the
        // object lookup, the cache refresh and the data initialization.
        SimpleEmployee employee = new SimpleEmployee(postProcessContext.getEmployeeId());
        employee.setTenantKey(postProcessContext.getTenantKey());
        UserUtils.buildTenantInfo(postProcessContext.getTenantKey(), postProcessContext.getEmployeeId());
        // The app's cache is deleted before the per-object list configs are flushed below.
        cacheOperateUtil.delCache(com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(postProcessContext.getNewAppId()), null, true);

        //专门刷一下列表的通用设置
        ObjParam objParam = new ObjParam();
        objParam.setAppId(postProcessContext.getNewAppId());
        // All objects of the new app are looked up by app id; a null or empty result skips the
        // flush.
        List<ObjPO> objPOS = objBaseService.getByObjParam(objParam, employee);
        if (objPOS != null && objPOS.size() > 0) {
            for (ObjPO objPO : objPOS) {
                nListUtil.flushGeneralConfigCacheForObj(objPO.getId(), employee);
            }
        }

        //表单权限的重构
        try {
            // A permission rebuild failure is only logged, so data initialization and the parent
            // step still run.
            permissionUtils.resetAllPermissionByAppId(postProcessContext.getNewAppId(), postProcessContext.getEmployeeId(), postProcessContext.getTenantKey());
        } catch (Exception e) {
            logger.error("表单权限重构异常", e);
        }

        //表单数据生成
        postFinalCommonUtil.initData(postProcessContext.getNewAppId(), postProcessContext.getTaskId(), employee);
        boolean result = super.postFinalHandle(postProcessContext);
        // The sync context is removed after the parent finishes, closing what prePrimaryKeyHandle
        // opened.
        syncTableHelper.removeSyncContext();
        return result;
    }

    /**
     * After the parent callback, creates the datalog table for the new app, falling back to the
     * export id when the app id is null or negative, the same rule preHandle uses.
     */
    @Override
    public void installerFinalResultCallback(InstallerFinalResultContext finalResultContext){
        super.installerFinalResultCallback(finalResultContext);
        SimpleEmployee employee = new SimpleEmployee(finalResultContext.getTenantKey());
        employee.setId(finalResultContext.getEmployeeId());
        Long newAppId = finalResultContext.getNewAppId();
        if (newAppId == null || newAppId < 0) {
            newAppId = Util.getLongValue(finalResultContext.getNewExportId());
        }
        ebFormDataLogComponent.createDatalogTableByAppIdWithThread(newAppId, employee);
    }
}
