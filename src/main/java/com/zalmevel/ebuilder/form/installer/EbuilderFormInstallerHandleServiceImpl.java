/*
 * Runs the form engine's hooks for importing an app package, working on the table-keyed row lists
 * (dataMap), id mappings and settings carried by each installer context passed in. Before the main
 * import it renames data-log sharding tables, rewrites system fields and export configs, and
 * creates physical table structures and tables, storing the old-to-new table name map on the
 * context. Per-table hooks retype date fields stored as BIGINT or TIME and give each form object a
 * fresh permission id. After the import it rebuilds code blocks, permissions, caches, indexes and
 * data-log tables for the resolved app id. The class keeps no mutable state of its own, only
 * injected services; all data travels through the context objects.
 */
package com.zalmevel.ebuilder.form.installer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.baseserver.info.BaseEnvInfoService;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.form.install.extend.FormInstallDataHandleService;
import com.zalmevel.common.form.install.extend.FormInstallHandleApiService;
import com.zalmevel.common.form.install.extend.FormInstallerHandleExtendService;
import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.ebuilder.common.installer.common.annotation.HandleInstallerBean;
import com.zalmevel.ebuilder.common.installer.dto.InstallerFinalResultContext;
import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPostInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreMainInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPrePrimaryKeyInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreRowInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreTableInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.enums.EbInstallerHandleServiceEnum;
import com.zalmevel.ebuilder.common.installer.handle.parent.EbInstallerHandleService;
import com.zalmevel.ebuilder.common.installer.utils.EIReportUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.coms.ei.util.EbAppInstallerUtil;
import com.zalmevel.ebuilder.form.archivescopy.handle.ArchivesCopyHandle4Installer;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.datalog.EbFormDataLogComponent;
import com.zalmevel.ebuilder.form.base.ebform.blc.tableindex.EbFormTableIndexManager;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.cache.CacheOperateUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.common.entity.tool.DateformatEnum;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.ebform.service.datalog.DatalogShardingService;
import com.zalmevel.ebuilder.form.data.service.association.AssociationHistoryHandle;
import com.zalmevel.ebuilder.form.installer.entity.CreateTableResult;
import com.zalmevel.ebuilder.form.installer.util.PostFinalCommonUtil;
import com.zalmevel.ebuilder.form.installer.util.ThirdPartyInstallerUtils;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyAppService;
import com.zalmevel.ebuilder.form.view.codeblock.service.EbCommonEbuilderFormCodeInstallerService;
import com.zalmevel.framework.util.JsonUtil;
import com.zalmevel.print.core.service.installer.PrtInstallerHandleCoreService;
import com.zalmevel.teams.datamodelclient.utils.DataModelFileterUtils;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

@HandleInstallerBean(service = "weaver-ebuilder-form-service",module = "ebuilder,archives",order = 1)
@Service("ebuilderformInstallerHandleService")
public class EbuilderFormInstallerHandleServiceImpl implements EbInstallerHandleService {
    private static Logger logger = LoggerFactory.getLogger(EbuilderFormInstallerHandleServiceImpl.class);
    @Autowired
    private ArchivesCopyHandle4Installer archivesCopyHandle4Installer;



    @Autowired
    private EbCommonFormPreHandleServiceImpl ebCommonformPreHandleService;
    @Autowired
    private EbCommonFormPostHandleServiceImpl ebCommonformPostHandleService;

    @Autowired
    private PermissionUtils permissionUtils;

    @Autowired
    private BaseEnvInfoService baseEnvInfoService;
    @Qualifier("permissSpecificService")
    @Autowired
    private PermissSpecificService permissSpecificService;

    @Qualifier("ebuilderform_EbCommonAssociationHistoryHandleImpl")
    @Autowired
    AssociationHistoryHandle historyHandle;

    @Qualifier("ebuilderform_EbCommonEbuilderFormCodeInstallerServiceImpl")
    @Autowired
    private EbCommonEbuilderFormCodeInstallerService ebCommonebuilderFormCodeInstallerService;

    /**
     * Passed to EbAppInstallerUtil.handleSourceCode in preMainHandle as the page table argument
     * alongside the dataMap and idMap.
     */
    private static final String PAGETABLENAME="form_layout_version";

    @Qualifier("ebuilder_FormInstallerHandleExtendService")
    @Autowired
    private FormInstallerHandleExtendService formInstallerHandleExtendService;

    @Autowired
    private PrtInstallerHandleCoreService prtInstallerHandleCoreService;

    @Autowired
    private ThirdPartyAppService thirdPartyAppService;

    @Autowired
    private FormInstallHandleApiService formInstallHandleApiService;

    @Autowired
    private EbCommonEbuilderFormPhysicalTableUtils ebCommonebuilderFormPhysicalTableUtils;

    @Autowired
    private EbuilderFormInstallerCreateTable ebuilderFormInstallerCreateTable;

    @Autowired
    private EbFormTableIndexManager ebFormTableIndexManager;

    @Autowired
    private FormInstallDataHandleService formInstallDataHandleService;

    @Autowired
    private ThirdPartyInstallerUtils thirdPartyInstallerUtils;

    @Autowired
    private EbFormDataLogComponent ebFormDataLogComponent;

    @Autowired
    private PostFinalCommonUtil postFinalCommonUtil;

    @Autowired
    private DatalogShardingService datalogShardingService;

    @Autowired
    private CacheOperateUtil cacheOperateUtil;

    /**
     * 主键信息处理，并创建物理表表结构
     *
     * @param primaryKeyInsallerServiceContext 主键迁入上下文
     * @return 始终为true
     */
    @Override
    public boolean prePrimaryKeyHandle(EbPrePrimaryKeyInstallerServiceContext primaryKeyInsallerServiceContext) {
        // Each step is timed under its own task name, and the summary goes to
        // EIReportUtil.importLog at the end. A Spring StopWatch throws IllegalStateException if
        // start is called while a task is running, so every start here must be matched by a stop
        // before the next one.
        StopWatch stopWatch = new StopWatch();
        stopWatch.start("专项合计处理dataMap系统字段");
        // System fields are normalised first, keyed by task id, so every later step sees the
        // adjusted rows.
        thirdPartyInstallerUtils.handleSystemField(primaryKeyInsallerServiceContext.getDataMap(),primaryKeyInsallerServiceContext.getTaskId());
        stopWatch.stop();

        // Employee built only from the context's tenant key and employee id; it is reused for
        // export config handling and table creation below.
        SimpleEmployee simpleEmployee = new SimpleEmployee();
        simpleEmployee.setTenantKey(primaryKeyInsallerServiceContext.getTenantKey());
        simpleEmployee.setId(primaryKeyInsallerServiceContext.getEmployeeId());
        logger.info("preMainHandle-----表单引擎对数据做一些替换-----开始");
        stopWatch.start("表单引擎对数据做一些替换");
        // The returned map replaces the context's dataMap, and every later step reads it back from
        // the context, so they all work on the replaced map rather than the original.
        primaryKeyInsallerServiceContext.setDataMap(formInstallerHandleExtendService.updatePreHandle(primaryKeyInsallerServiceContext.getDataMap()));
        // The shared-table check runs on the already replaced dataMap under the "ebuilder" module
        // key.
        formInstallHandleApiService.checkPrivateEnvNotAllowedSharedTable("ebuilder", primaryKeyInsallerServiceContext.getDataMap());
        stopWatch.stop();
        logger.info("preMainHandle-----表单引擎对数据做一些替换-----结束");
        stopWatch.start("handleWorkflowInfo");
        ebCommonebuilderFormPhysicalTableUtils.handleWorkflowInfo(primaryKeyInsallerServiceContext);
        stopWatch.stop();
        stopWatch.start("handleOldPhysicalData");
        EbCommonEbuilderFormPhysicalTableUtils.handleOldPhysicalData(primaryKeyInsallerServiceContext.getDataMap()); 
        stopWatch.stop();
        stopWatch.start("handleArchivesBusiness");
        archivesCopyHandle4Installer.handleArchivesBusiness(primaryKeyInsallerServiceContext);
        stopWatch.stop();
        stopWatch.start("addPhysicalTableConfig");
        // Physical table settings are added to the context's export configs before the attachment
        // handling reads those same configs on the next lines.
        EbCommonEbuilderFormPhysicalTableUtils.addPhysicalTableConfig(primaryKeyInsallerServiceContext.getExportConfigs(),primaryKeyInsallerServiceContext.getDataMap());
        stopWatch.stop();
        stopWatch.start("迁入附件config处理");
        // The two empty maps are fresh per call; the returned list replaces the export configs on
        // the context, and the log line below prints that new list.
        List<ExportConfig> exportConfigs = formInstallDataHandleService.handleInstallFormDataExportConfig("ebuilderform",new HashMap<>(),primaryKeyInsallerServiceContext.getExportConfigs(),primaryKeyInsallerServiceContext.getDataMap(),new HashMap<>(),simpleEmployee);
        primaryKeyInsallerServiceContext.setExportConfigs(exportConfigs);
        stopWatch.stop();
        logger.info(primaryKeyInsallerServiceContext.getTaskId()+",迁入附件config处理1："+JSONArray.toJSONString(primaryKeyInsallerServiceContext.getExportConfigs()));
        logger.info("preMainHandle-----表结构创建-----开始,"+primaryKeyInsallerServiceContext.getTaskId());

        // The finally block stops the timer and then calls physicalTableRollBack whether table
        // creation succeeded or failed. The exception is rethrown, so on failure the timing report
        // and the true return are never reached.
        try {
            stopWatch.start("物理表表结构创建");
            ebuilderFormInstallerCreateTable.addTableStructure(primaryKeyInsallerServiceContext,simpleEmployee);
        } catch (Exception e) {
            logger.error("create table addTableStructure fail:" + e.getMessage(), e);
            throw e;
        } finally {
            stopWatch.stop();
            ebCommonformPreHandleService.physicalTableRollBack(primaryKeyInsallerServiceContext);
        }

        logger.info("preMainHandle-----表结构创建-----结束,"+primaryKeyInsallerServiceContext.getTaskId());
        EIReportUtil.importLog("EB表单迁入新增-preMainHandle方法耗时分析",stopWatch.prettyPrint());
        // Always true when it returns; failures surface only as exceptions.
        return true;
    }

    /**
     * Rows in both print template tables have their module field set to the given source's name,
     * but only rows whose current module is ebuildercard or ebuilderworkflow.
     */
    @Override
    public void processPrintModuleField(Map<String, List<Map<String, Object>>> dataMap,ModuleSource moduleSource){
        processField(dataMap, "form_print_template",
            "module", moduleSource.name());

        processField(dataMap, "form_print_template_info",
            "module", moduleSource.name());
    }

    /**
     * 处理module字段
     * @param dataMap 数据
     * @param tableName 表名
     * @param field 字段名
     * @param value 目标值
     */
    private void processField(Map<String, List<Map<String, Object>>> dataMap,
                                    String tableName,
                                    String field,
                                    Object value) {
        // A null dataMap, a missing table key or a null row list leaves everything untouched.
        if (Objects.nonNull(dataMap) && dataMap.containsKey(tableName)) {
            List<Map<String, Object>> datas = dataMap.get(tableName);
            if (Objects.nonNull(datas)) {
                for (Map<String, Object> data : datas) {
                    String oldValue = Util.null2String(data.get(field));
                    // The table-name test limits rewriting to the two print template tables
                    // whatever name is passed. The module match ignores case; for example, a row
                    // with module "EbuilderCard" gets moduleSource.name(), while a row with any
                    // other module keeps it.
                    if ((tableName.equals("form_print_template_info") || tableName.equals(
                        "form_print_template")) &&
                        (ModuleSource.ebuildercard.name().equalsIgnoreCase(oldValue) || ModuleSource.ebuilderworkflow.name().equalsIgnoreCase(oldValue))) {
                        data.put(field, value);
                    }
                }
            }
        }
    }

    /**
     * 前置回调，在引擎迁入过程中有些数据要替换的，可以在此处进行操作
     *
     * @param ebPreInstallerContext 前置迁入上下文
     * @return 始终为true
     */
    @Override
    public boolean preHandle(EbPreInstallerServiceContext ebPreInstallerContext) {
        logger.info("ebuilderform==preHandle");
        // Every step of this hook is inside one try, so any exception is only logged and the
        // method still returns true.
        try {
            List<Map<String, Object>> datalogShardingCfgs = ebPreInstallerContext.getDataMap().get("ebdf_datalog_sharding_cfg");
            List<Map<String, Object>> objs = ebPreInstallerContext.getDataMap().get("ebdf_obj");
            //新增处理数据logtable
            if (datalogShardingCfgs != null && datalogShardingCfgs.size() > 0 && objs != null && objs.size() > 0) {
                // The string mapping map is created lazily so the puts below cannot hit a null
                // map.
                if (ebPreInstallerContext.getStrMappingMap() == null) {
                    ebPreInstallerContext.setStrMappingMap(new HashMap<>());
                }

                Integer maxNumber = datalogShardingService.getMaxNumber();
                // All configs share one new name built from the current maximum; for example, a
                // maximum of 3 gives "form_datalogs3".
                String newLogTableName = "form_datalogs" + maxNumber;

                // Each config row with a non-empty logtable_name is pointed at the new table, and
                // the old name is recorded in the context's string mapping. A repeated old name
                // just overwrites the same entry with the same value.
                for (Map<String, Object> datalogShardingCfgMap : datalogShardingCfgs) {
                    String logtableName = Util.null2String(datalogShardingCfgMap.get("logtable_name"));
                    if (Util.isNotEmpty(logtableName)) {
                        ebPreInstallerContext.getStrMappingMap().put(logtableName, newLogTableName);
                        datalogShardingCfgMap.put("logtable_name", newLogTableName);
                        logger.info(ebPreInstallerContext.getTaskId() +"_ebdf_datalog_sharding_cfg迁入迁出:" + logtableName +":" + newLogTableName);
                    }
                }
            }

            // Runs after the sharding rename, so it sees the renamed configs.
            archivesCopyHandle4Installer.resetConfig(ebPreInstallerContext);
            Map<String, List<Map<String, Object>>> dataMap = ebPreInstallerContext.getDataMap();
            Map<String, Map<Object, Object>> idMap = ebPreInstallerContext.getIdMap();
            // dataMap and idMap come straight from the context, so changes made to them here show
            // up in the context.
            ebCommonformPreHandleService.preInstallHandle(dataMap, idMap, ebPreInstallerContext.getImportType(), ebPreInstallerContext.getTenantKey());

            //治理数据权限
            ebCommonformPreHandleService.preHandleGovernPermission(ebPreInstallerContext);

        } catch (Exception e) {
            logger.error("ebuilderform==preHandle==error", e);
        }
        return true;
    }

    /**
     * @param ebPreMainInstallerServiceContext
     *          主迁入上下文，包含dataMap、idMap、租户、操作人等信息
     * @return 始终为true
     */
    @Override
    public boolean preMainHandle(EbPreMainInstallerServiceContext ebPreMainInstallerServiceContext) {
        // The data-model call is wrapped so that its failure is only logged and the import
        // continues; the finally block closes its timer either way.
        StopWatch stopWatch = new StopWatch();
        logger.info("preMainHandle----------开始");
        try {
            //调用数仓的rpc接口
            logger.info("preMainHandle----------数仓rpc接口-开始");
            stopWatch.start("数仓rpc接口");
            DataModelFileterUtils.updateDataBef(ebPreMainInstallerServiceContext);
            logger.info("preMainHandle----------数仓rpc接口-结束");
        } catch (Exception e) {
            logger.error("表单迁入数据，前置处理调用eb工具类  数仓接口异常", e.getMessage(), e);
        }finally {
            stopWatch.stop();
        }
        stopWatch.start("档案复制的一个方法--archivesCopyHandle4Installer.getObjIdMapping");
        // Called before the physical tables are created, on the same context.
        archivesCopyHandle4Installer.getObjIdMapping(ebPreMainInstallerServiceContext);
        stopWatch.stop();
        Map<String, List<Map<String, Object>>> dataMap = ebPreMainInstallerServiceContext.getDataMap();
        Map<String, Map<Object, Object>> idMap = ebPreMainInstallerServiceContext.getIdMap();
        ebPreMainInstallerServiceContext.getNewAppId();
        Long taskId = ebPreMainInstallerServiceContext.getTaskId();
        ebPreMainInstallerServiceContext.getServiceName();
        // Two table names are passed both to physical table creation and to field encryption
        // below.
        List<String> importDataTableNames = Arrays.asList("ebdf_data","formdata_detail");
        logger.info("preMainHandle-----物理表表结构创建-----开始,taskid:"+ebPreMainInstallerServiceContext.getTaskId());
        //创建物理表
        CreateTableResult createTableResult = new CreateTableResult();
        SimpleEmployee simpleEmployee = new SimpleEmployee();
        simpleEmployee.setTenantKey(ebPreMainInstallerServiceContext.getTenantKey());
        simpleEmployee.setId(ebPreMainInstallerServiceContext.getEmployeeId());

        try {
            stopWatch.start("物理表的一些替换操作--ebuilderFormInstallerCreateTable.addPhysicalTable");
            createTableResult = ebuilderFormInstallerCreateTable.addPhysicalTable(ebPreMainInstallerServiceContext,importDataTableNames);
            stopWatch.stop();

        } catch (Exception e) {
            logger.error("create table fail:" + e.getMessage(), e);
            throw e;
        }
        //旧、新表的映射

        ebPreMainInstallerServiceContext.setDynamicTableMap(createTableResult.getOldTableNameToNewTableNameMap());
        // The guard avoids serialising the map to JSON when info logging is off.
        if(logger.isInfoEnabled())logger.info("preMainHandle-----oldTableNameToNewTableNameMap,"+JSONObject.toJSONString(createTableResult.getOldTableNameToNewTableNameMap()) +",taskid:"+taskId);
        logger.info("preMainHandle-----物理表表结构创建-----结束,taskid:"+ebPreMainInstallerServiceContext.getTaskId());

        stopWatch.start("前置一些代码替换id的逻辑--ebCommonformPreHandleService.preHandle");
        // Called after the physical tables exist and the dynamic table map is set on the context.
        ebCommonformPreHandleService.preHandle(dataMap, idMap, ebPreMainInstallerServiceContext.getImportType(), ebPreMainInstallerServiceContext.getTenantKey(), ebPreMainInstallerServiceContext.getEmployeeId(), taskId);
        stopWatch.stop();
        // A failure in source code handling is only logged. If handleSourceCode throws,
        // handleFormEcode is skipped and the context keeps its previous dataMap.
        try {
            //前置处理调用eb工具类  处理js源码
            logger.info("表单迁入数据，前置处理调用eb工具类  处理js源码 开始");
            stopWatch.start("EB表单布局设计器源码ecode处理--调用页面引擎方法EbAppInstallerUtil.handleSourceCode");
            EbAppInstallerUtil.handleSourceCode(ebPreMainInstallerServiceContext.getDataMap(), ebPreMainInstallerServiceContext.getIdMap(),ebPreMainInstallerServiceContext.getTenantKey(),ebPreMainInstallerServiceContext.getEmployeeId(),true,PAGETABLENAME);
            logger.info("表单迁入数据，前置处理调用eb工具类  处理js源码 结束");
            ebPreMainInstallerServiceContext.setDataMap(formInstallerHandleExtendService.handleFormEcode(ebPreMainInstallerServiceContext.getDataMap(),ebPreMainInstallerServiceContext));
        } catch (Exception e) {
            logger.error("表单迁入数据，前置处理调用eb工具类  处理js源码 重新上传", e.getMessage(), e);
        }finally {
            stopWatch.stop();
        }
        //处理表单中明文字段
        stopWatch.start("存储加密配置saveAndEncryptFields");
        // Receives the same two table names used for physical table creation above.
        EbCommonEbuilderFormPhysicalTableUtils.saveAndEncryptFields(dataMap, importDataTableNames, idMap, ebPreMainInstallerServiceContext.getEmployeeId(), ebPreMainInstallerServiceContext.getTenantKey());
        stopWatch.stop();

        EIReportUtil.importLog("EB表单迁入新增-preMainHandle方法耗时分析",stopWatch.prettyPrint());

        logger.info(ebPreMainInstallerServiceContext.getTaskId() +",迁入附件config处理2："+JSONArray.toJSONString(ebPreMainInstallerServiceContext.getExportConfigs()));

        // The old app id falls back to the old export id when it is null or negative. For example,
        // null with export id "123" gives 123. A value of 0 triggers no fallback and also fails
        // the positive check below, so nothing is changed.
        Long oldAppId = ebPreMainInstallerServiceContext.getInstallerContext().getOldAppId();
        if(oldAppId==null || oldAppId<0){
            oldAppId = Util.getLongValue(ebPreMainInstallerServiceContext.getInstallerContext().getOldExportId());
        }
        if(oldAppId!=null && oldAppId > 0){
            logger.info("preMainHandle----------oldAppId:"+oldAppId+",taskid:"+ebPreMainInstallerServiceContext.getTaskId());
            // Only when the SP info map holds the old app id as a key does every ebdf_obj row
            // whose obj_type is not "interWork" get obj_type "special". For example, "normal"
            // becomes "special" and "interWork" stays; a missing ebdf_obj list becomes an empty
            // default and nothing happens.
            if(ebPreMainInstallerServiceContext.getSpInfo()!=null && ebPreMainInstallerServiceContext.getSpInfo().containsKey(oldAppId)){
                List<Map<String, Object>> ebdfObjs = dataMap.getOrDefault("ebdf_obj", new ArrayList<>());
                if(CollectionUtils.isNotEmpty(ebdfObjs)){
                    for (Map<String, Object> ebdfObj : ebdfObjs) {
                        if(!Util.equals("interWork",Util.null2String(ebdfObj.get("obj_type")))){
                            ebdfObj.put("obj_type","special");
                        }
                    }
                }
            }
        }
        logger.info("preMainHandle----------结束");
        return true;
    }

    /**
     * 按表处理，如果出现表名或者某个字段需要排除处理的可以去掉
     *
     * @param ebPreTableInstallerServiceContext 表迁入上下文
     * @return 始终为true
     */
    @Override
    public boolean preTableHandle(EbPreTableInstallerServiceContext ebPreTableInstallerServiceContext) {




        // Table names match ignoring case. Only form_table_field and ebdf_obj are changed; other
        // tables pass through unchanged.
        String tableName = ebPreTableInstallerServiceContext.getTableName();
        if("form_table_field".equalsIgnoreCase(tableName)){
            List<Map<String, Object>> records = ebPreTableInstallerServiceContext.getRecords();
            if(Util.isNotEmpty(records)){
                // Rows are converted to case-insensitive maps so that lookups such as
                // "column_type" match whatever key case the package used. The converted list must
                // be set back on the context for the changes to take effect.
                records = EbuilderDBUtil.getCaseInsensitiveMapList(records);
                for(Map<String, Object> record : records){
                    String columnType = Util.null2String(record.get("column_type"));
                    String dynamic = Util.null2String(record.get("dynamic"));
                    DateformatEnum dateformatEnum = DateformatEnum.getformatEnum(dynamic);
                    // Date-formatted fields stored as BIGINT or TIME are retyped to VARCHAR, with
                    // length 12 for the hms and hm formats and 25 for any other format. For
                    // example, column_type "time" with a dynamic value matching hm becomes VARCHAR
                    // of length 12. Rows whose dynamic value matches no format keep their type.
                    if(dateformatEnum!=null && ("BIGINT".equalsIgnoreCase(columnType)|| "TIME".equalsIgnoreCase(columnType))){
                        record.put("column_type","VARCHAR");
                        switch (dateformatEnum){
                            case hms:
                            case hm:
                                record.put("type_len", 12);
                                break;
                            default:
                                record.put("type_len",25);
                                break;
                        }
                    }
                }
                ebPreTableInstallerServiceContext.setRecords(records);
            }

        }else if("ebdf_obj".equalsIgnoreCase(tableName)){
            List<Map<String, Object>> records = ebPreTableInstallerServiceContext.getRecords();
            if(Util.isNotEmpty(records)){
                records = EbuilderDBUtil.getCaseInsensitiveMapList(records);
                for(Map<String, Object> record : records){
                    // A new permission id is requested for every row. If generation fails, the
                    // error is logged and the row gets an empty id, which also skips creating the
                    // permission table below.
                    String permissionId="";
                    try {
                        permissionId = permissionUtils.getPermissionId(ebPreTableInstallerServiceContext.getTenantKey());
                    }catch (Exception e){
                        logger.error("permissionId生成失败：",e);
                    }
                    record.put("permission_id",permissionId);
                    // A null deploy environment is treated as an empty string, so only the exact
                    // value "private" gives public_right_table 0; every other value gives 1.
                    String deployEnv = Objects.isNull(baseEnvInfoService.getDeployEnv())?"":baseEnvInfoService.getDeployEnv();
                    if(deployEnv.equals("private")){
                        //私有化部署
                        record.put("public_right_table",0);
                    }else {
                        //saas化部署
                        record.put("public_right_table",1);
                    }

                    if(!StringUtils.isEmpty(permissionId)){
                        //创建专项权限表
                        String permissionKey = permissionUtils.getPermissionKey(permissionId);
                        permissSpecificService.createPermissionTable("ebdf_data",permissionKey);
                    }

                }
            }
            // Set outside the emptiness check, so an empty or null record list is written back as
            // it was.
            ebPreTableInstallerServiceContext.setRecords(records);
        }
        return true;
    }

    /**
     * 按行处理，如果出现表名或者某个字段需要排除处理的可以去掉
     *
     * @param ebPreRowInstallerServiceContext 行迁入上下文
     * @return 始终为true
     */
    @Override
    public boolean preRowHandle(EbPreRowInstallerServiceContext ebPreRowInstallerServiceContext) {
        /* 处理每张表的一条数据，在insert之前操作  */
        String tableName = ebPreRowInstallerServiceContext.getTableName();
        Map<String, Object> record = ebPreRowInstallerServiceContext.getRecord();
        return true;
    }

    /**
     * 后置回调
     * @param ebPostInstallerServiceContext 后置迁入上下文
     * @return 始终为true
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean postHandle(EbPostInstallerServiceContext ebPostInstallerServiceContext) {
        // Delegates the whole post step to the shared form install API with an empty
        // extra-parameter map.
        formInstallHandleApiService.postHandleExtendHandle(ebPostInstallerServiceContext, new HashMap<>());
        return true;
    }

    @Override
    public boolean postFinalHandle(PostProcessContext postProcessContext) {
        // The first three steps are not guarded, so an exception in any of them aborts this hook
        // before the permission reset, cache clearing and the final update run.
        logger.info("表单迁入数据，postFinalHandle处理列表代码块js源码 开始");
        ebCommonebuilderFormCodeInstallerService.postFinalHandleInstallCode(postProcessContext);
        logger.info("表单迁入数据，postFinalHandle处理列表代码块js源码 结束");
        ebCommonformPostHandleService.postHandle(postProcessContext);

        logger.info("表单迁移数据，处理老应用包关联参数数据为关联动作参数开始");
        historyHandle.handleHistoryData(postProcessContext.getNewAppId());
        logger.info("表单迁移数据，处理老应用包关联参数数据为关联动作参数结束");

        // The permission reset and cache clearing each have their own try, so a failure in one is
        // logged and the rest still run.
        try {
            permissionUtils.resetAllPermissionByAppId(postProcessContext.getNewAppId(), postProcessContext.getEmployeeId(), postProcessContext.getTenantKey());
        } catch (Exception e) {
            logger.error("表单权限重构异常", e);
        }

        try {
            // The cache is cleared by the new app id turned into a string, with a null second
            // argument and true as the third.
            cacheOperateUtil.delCache(com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(postProcessContext.getNewAppId()),null,true);
        } catch (Exception e) {
            logger.error("缓存清理异常", e);
        }

        SimpleEmployee employee = new SimpleEmployee(postProcessContext.getEmployeeId());
        employee.setTenantKey(postProcessContext.getTenantKey());
        // The final update is tagged with the form service's application name from the handle
        // service enum.
        formInstallHandleApiService.updateNeedRestDataFormEbuilder(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName(), postProcessContext, employee);
        return true;
    }

    /**
     * 迁入完成后的回调：创建索引、数据日志表并初始化数据
     * @param finalResultContext 迁入结果上下文
     */
    @Override
    public void installerFinalResultCallback(InstallerFinalResultContext finalResultContext) {
        // The target app id falls back to the new export id when the new app id is null or
        // negative. For archives imports, a positive "appId" in the custom parameters overrides
        // both; for example, ietype "archives" with appId "88" makes 88 the target.
        Long appId = finalResultContext.getNewAppId();
        if(appId==null || appId<0){
            appId = Util.getLongValue(finalResultContext.getNewExportId());
        }
        if("archives".equals(finalResultContext.getIetype())){
            Map<String, Object> customParams = finalResultContext.getCustomParams();
            if(customParams.containsKey("appId")){
                Long archiveAppId = Util.getLongValue(customParams.get("appId"));
                if(archiveAppId>0)appId = archiveAppId;
            }
        }

        SimpleEmployee employee = new SimpleEmployee(finalResultContext.getTenantKey());
        employee.setId(finalResultContext.getEmployeeId());
        // Index creation, data-log table creation and data initialisation each have their own try,
        // so a failure in one is logged and does not stop the others.
        try {
            ebFormTableIndexManager.createIndexForPhysicalByAppId(appId,employee,finalResultContext);
        } catch (Exception e) {
            logger.error("installerFinalResultCallback:"+e.getMessage(),e);
        }

        try {
            ebFormDataLogComponent.createDatalogTableByAppIdWithThread(appId,employee);
        } catch (Exception e) {
            logger.error("installerFinalResultCallback:"+e.getMessage(),e);
        }

        //初始化数据方法
        try {
            postFinalCommonUtil.initData(appId,finalResultContext.getTaskId(),employee);
        } catch (Exception e) {
            logger.error("installerFinalResultCallback:"+e.getMessage(),e);
        }
    }

    @Override
    public void thirdPartyAppInit(EbPostInstallerServiceContext ebPostInstallerServiceContext) {
        // Any exception is caught and logged together with the whole context as JSON; the method
        // has no return value, so callers never see the failure.
        try {
            Map<String, List<Map<String, Object>>> dataMap = ebPostInstallerServiceContext.getDataMap();
            SimpleEmployee simpleEmployee = new SimpleEmployee();
            simpleEmployee.setTenantKey(ebPostInstallerServiceContext.getTenantKey());
            simpleEmployee.setId(ebPostInstallerServiceContext.getEmployeeId());
            List<Map<String, Object>> formMap = dataMap.get("form");
            boolean isInit = false;
            logger.info("表单迁入处理专项第三方表单 开始");
            if(Util.isNotEmpty(formMap)){
                for (Map<String, Object> formInfo : formMap) {
                    String physicalTable = Util.null2String(formInfo.get("physical_table"));
                    Object id = formInfo.get("id");
                    // The physical_table flag counts as set for the values "1", "true" and "t",
                    // compared on the string form of the field.
                    boolean isPhysicalTable = Util.equals("1",physicalTable) || Util.equals("true",physicalTable) || Util.equals(true,physicalTable) || Util.equals("t",physicalTable);
                    logger.info("表单迁入处理专项第三方表单 formId:{}, isPhysicalTable:{}", id, isPhysicalTable);
                    // Forms are checked in order, and the first physical form with an id that the
                    // service reports as third-party triggers both updates over the whole dataMap.
                    // The loop then breaks, so the updates run at most once per call.
                    if(isPhysicalTable && Util.isNotEmpty(formInfo.get("id"))){
                        Long formId = Util.getLongValue(formInfo.get("id"));
                        boolean isThirdPartyApp = thirdPartyAppService.isThirdPartyApp(formId,ebPostInstallerServiceContext.getTenantKey());
                        logger.info("isThirdPartyApp：" + isThirdPartyApp);
                        if(isThirdPartyApp){
                            logger.info("表单迁入处理专项第三方表单 执行");
                            //更新表单字段和系统布局
                            formInstallerHandleExtendService.updateFormTableFieldAndSystemLayout(dataMap,simpleEmployee);
                            //更新系统的模板信息
                            prtInstallerHandleCoreService.updateTemplateSystemTemplate(dataMap,simpleEmployee);
                            isInit = true;
                            break;
                        }
                    } else {
                        // Forms that are not physical or have no id log the whole context rather
                        // than the form row.
                        logger.info("formInfo: " + JSONUtil.stringify(ebPostInstallerServiceContext));
                    }
                }
            }
            // When no third-party form was found, the full context is logged for diagnosis.
            if(!isInit){
                logger.info("表单迁入处理专项第三方表单 参数" + JsonUtil.toJsonString(ebPostInstallerServiceContext));
            }
            logger.info("表单迁入处理专项第三方表单 结束");
        } catch (Exception e) {
            logger.error("thirdPartyAppInit init failed ",e);
            logger.info("表单迁入处理专项第三方表单 参数 " + JsonUtil.toJsonString(ebPostInstallerServiceContext));
        }
    }
    



}
