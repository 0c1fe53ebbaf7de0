/*
 * Creates database indexes on the system columns of physical form tables and builds the names of
 * those indexes. batchCreateSysFieldIndexs removes the configured exclusions from
 * indexForSysFields. For each physical table it then requests two composite indexes. Finally it
 * passes every table's column list to syncHisObjSystemFieldIndex in one call.
 * createIndexForPhysicalByAppId loads an app's physical objects and runs that work on the shared
 * executor. When an installer result context is given, addEbFormIndex also sends ADD_INDEX DDL
 * through the installer service. Every name comes from indexName, which shortens known columns and
 * cuts names to 30 characters.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.tableindex;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.DbType;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.installer.common.enmus.CustomSqlTypeEnum;
import com.zalmevel.ebuilder.common.installer.common.sql.ddl.CustomDdlSqlContext;
import com.zalmevel.ebuilder.common.installer.common.sql.ddl.DdlIndexContext;
import com.zalmevel.ebuilder.common.installer.common.sql.ddl.DdlTableContext;
import com.zalmevel.ebuilder.common.installer.dto.InstallerFinalResultContext;
import com.zalmevel.ebuilder.common.installer.service.InstallerExecuteSqlService;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.ObjSystemFieldInitUtil;
import com.zalmevel.ebuilder.form.bean.ebform.entity.obj.ObjParam;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.ebform.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.core.ebform.service.obj.ObjBaseService;
import com.zalmevel.ebuilder.form.sdk.controller.bs.history.SyncHisObjFieldUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 定义表创建索引
 */
@Component
public class EbFormTableIndexManager {


    private static final Logger log = LoggerFactory.getLogger(EbFormTableIndexManager.class);

    /**
     * A single static pool is shared by every instance and is used for the asynchronous batch
     * work.
     */
    private static final Executor executor = EbuilderFormThreadPoolConfig.getThreadPool("EbFormBatchCreateIndexThreadPool", 20, 200, 300);

    /**
     * 需要创建索引的系统字段
     */
    public static final List<String> indexForSysFields = Arrays.asList("data_status", "is_flow","flow_status", "classification",
            "is_top", "eb_workflow_id", "add_batch_id", "update_batch_id","flow_id");

    /**
     * 给字段生成简称:
     */
    public static Map<String,String> columnToShortIndexNameMap = new HashMap<>();

    static {
        // These short forms keep index names short enough for the 30-character limit in indexName.
        // For example, flow_status uses 5 characters instead of 11.
        columnToShortIndexNameMap.put("data_status","dasta");
        columnToShortIndexNameMap.put("is_flow","isfl");
        columnToShortIndexNameMap.put("flow_status","flsta");
        columnToShortIndexNameMap.put("classification","class");
        columnToShortIndexNameMap.put("is_top","istop");
        columnToShortIndexNameMap.put("eb_workflow_id","ewi");
        columnToShortIndexNameMap.put("add_batch_id","abid");
        columnToShortIndexNameMap.put("update_batch_id","ubid");
        columnToShortIndexNameMap.put("flow_id","foid");
    }

    @Autowired
    private SyncHisObjFieldUtil syncHisObjFieldUtil;

    @Autowired
    private ObjBaseService objBaseService;

    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;

    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;

    @Autowired
    private InstallerExecuteSqlService executeSqlService;

    @Autowired
    private ObjSystemFieldInitUtil objSystemFieldInitUtil;

    /**
     * 异步批量创建系统字段索引
     *
     * @param objPOs
     */
    public void batchCreateSysFieldIndexsWithThread(List<ObjPO> objPOs) {
        // The lambda reads objPOs later on a pool thread, so callers should not change the list
        // after handing it over.
        executor.execute(() -> {
            batchCreateSysFieldIndexs(objPOs);
        });
    }

    /**
     * 批量生成索引：
     *
     * @param objPOs
     */
    public void batchCreateSysFieldIndexs(List<ObjPO> objPOs) {
        // Each physical table is mapped to the same filtered column list instance.
        Map<String, List<String>> tableName2SystemFields = new HashMap<>();

        // The setting is split on commas without trimming, so an entry only excludes a column when
        // it matches that column's name exactly.
        String tableIndexExcludeFields = ebuilderConfiguration.getTableIndexExcludeFields();
        Set<String> excludeFields = new HashSet<>();
        if (Util.isNotEmpty(tableIndexExcludeFields)) {
            excludeFields.addAll(Arrays.stream(tableIndexExcludeFields.split(",")).collect(Collectors.toSet()));
        }

        List<String> allowedCreateIndexSysFields = indexForSysFields.stream().filter(e -> {
            return !excludeFields.contains(e);
        }).collect(Collectors.toList());

        Map<String, String> tableName2ObjIdMap = new HashMap<>();
        for (ObjPO objPO : objPOs) {
            // Only objects whose table type is "physical" get indexes. Other objects are left out
            // of both maps.
            if (!"physical".equals(objPO.getTableType())) {
               continue;
            }
            log.info("物理表开始创建系统字段索引:" + objPO.getTableName());
            tableName2SystemFields.put(objPO.getTableName(), allowedCreateIndexSysFields);
            tableName2ObjIdMap.put(objPO.getTableName(), Util.null2String(objPO.getId()));
            // The composite indexes are requested table by table here. The single-column lists are
            // handed over together in one call after the loop.
            objSystemFieldInitUtil.addCompositeIndexToUfTable(objPO.getTableName(), indexName(Util.null2String(objPO.getId()), "isfcr"), "is_flow,creator");

            objSystemFieldInitUtil.addCompositeIndexToUfTable(objPO.getTableName(), indexName(Util.null2String(objPO.getId()), "tddi"), "tenant_key, data_status, delete_type, is_flow");
        }
        // This call still runs when no physical table was found, with both maps empty.
        syncHisObjFieldUtil.syncHisObjSystemFieldIndex(tableName2SystemFields, tableName2ObjIdMap);
    }

    /**
     * This runs synchronously on the caller's thread, and only when the tenant is within the
     * configured range.
     */
    public void createSysFieldIndexs(Obj obj, String tenantKey) {
        if (checkIsNeedCreateTableIndex(tenantKey)) {
            ObjPO objPO = ObjPO.convert(obj, ObjPO.class);
            batchCreateSysFieldIndexs(Arrays.asList(objPO));
        }
    }


    public void createIndexForPhysicalByAppId(Long appId, SimpleEmployee employee) {
        createIndexForPhysicalByAppId(appId,employee,null);
    }


    /**
     * With a context present, the same objects take both paths: the asynchronous batch on the
     * executor, then addEbFormIndex on this thread.
     */
    public void createIndexForPhysicalByAppId(Long appId, SimpleEmployee employee, InstallerFinalResultContext finalResultContext) {
        ObjParam objParam = new ObjParam();
        objParam.setTableType("physical");
        objParam.setAppId(appId);
        List<ObjPO> objPOs = objBaseService.getByObjParam(objParam, employee);
        // A null or empty result does nothing.
        if (objPOs != null && objPOs.size() > 0) {
            batchCreateSysFieldIndexsWithThread(objPOs);
            if (finalResultContext != null) {
                addEbFormIndex(objPOs,employee,finalResultContext);
            }

        }

    }

    /**
     * Each object gets one ADD_INDEX context holding a single-column index for every entry in
     * indexForSysFields, plus the isfcr composite. The exclude setting is not applied on this
     * path. The tddi composite is not added here.
     */
    public void addEbFormIndex(List<ObjPO> objPOs, SimpleEmployee employee,InstallerFinalResultContext finalResultContext) {
        for (ObjPO objPO: objPOs) {
            if (objPO == null || "".equals(objPO)) {
                continue;
            }
            CustomDdlSqlContext createTableOperation = new CustomDdlSqlContext();
            createTableOperation.setCustomSqlType(CustomSqlTypeEnum.ADD_INDEX);
            createTableOperation.setInstallerFinalResultContext(finalResultContext);

            DdlTableContext ddlTableContext = new DdlTableContext();
            ddlTableContext.setTableName(objPO.getTableName());
            List<DdlIndexContext> indexContexts = new ArrayList<>();
            for (String columnName:indexForSysFields) {
                DdlIndexContext ddlIndexContext = new DdlIndexContext();
                ddlIndexContext.setIndexName(indexName(Util.null2String(objPO.getId()), columnName));
                ddlIndexContext.setColumns(Arrays.asList(columnName));
                indexContexts.add(ddlIndexContext);
            }
            DdlIndexContext ddlIndexContext = new DdlIndexContext();
            ddlIndexContext.setIndexName(indexName(Util.null2String(objPO.getId()), "isfcr"));
            // The two columns go in as one comma-joined entry, the same text that is passed to
            // addCompositeIndexToUfTable.
            ddlIndexContext.setColumns(Arrays.asList("is_flow,creator"));
            indexContexts.add(ddlIndexContext);
            // The log line reads finalResultContext.getTaskId(), so this method expects a non-null
            // context.
            log.info("迁入迁出索引测试addEbFormIndex："+JSONObject.toJSONString(indexContexts)+",tableName:"+objPO.getTableName()+",taskid:"+finalResultContext.getTaskId());
            ddlTableContext.setIndexContexts(indexContexts);
            createTableOperation.setDdlTableContext(ddlTableContext);
            executeSqlService.executeCustomDdlSql(createTableOperation);
        }
    }

    /**
     * A blank tenant key falls back to the current user's tenant. An empty tenant setting enables
     * indexing for all tenants.
     */
    public boolean checkIsNeedCreateTableIndex(String tenantKey) {
        if (Util.isEmpty(tenantKey)) {
            tenantKey = UserUtils.getCurrentTenantKey();
        }
        String tenantKeys = Util.null2String(ebuilderConfiguration.getTableIndexTenantkeys());
        if (Util.isEmpty(tenantKeys)) {
            return true;
        }
        //生效配置生效范围
        if (tenantKeys.toLowerCase().contains(Util.null2String(tenantKey).toLowerCase())) {
            return true;
        }
        return false;
    }

    /**
     * 根据id生成索引名称
     *
     * @param id
     * @param fields
     * @return
     */
    public List<TableIndexEntity> generateIndexNames(String id, List<String> fields) {
        // The result has one entry per field, in input order, and duplicates are kept.
        List<TableIndexEntity> result = new ArrayList<>();
        for (String field : fields) {
            TableIndexEntity tableIndexEntity = new TableIndexEntity();
            tableIndexEntity.setFieldColumnName(field);
            tableIndexEntity.setTableIndexName(indexName(id, field));
            result.add(tableIndexEntity);
        }
        return result;
    }


    /**
     * Known system columns are first swapped for their short forms. Example: id "123" and field
     * "data_status" become "dasta", giving a prefix limit of 30 - 5 - 1 = 24. "idx_123" fits
     * within that limit, so the result is "idx_123_dasta".
     */
    public String indexName(String id, String fieldColumnName) {

        if(columnToShortIndexNameMap.containsKey(fieldColumnName)) {
            fieldColumnName = columnToShortIndexNameMap.get(fieldColumnName);
        }
        String indexTag = "";
        // The configured tag is only read on MySQL or SQL Server. On other databases indexTag
        // stays empty, so the id or a generated id is used.
        if (ebuilderDBUtil.getDataBaseId().equalsIgnoreCase(DbType.MYSQL.getDb()) || ebuilderDBUtil.getDataBaseId().equalsIgnoreCase(DbType.SQL_SERVER.getDb())) {
            indexTag = Util.null2String(ebuilderConfiguration.getTableIndexTag());

        }
        String indexPreStr = "idx_";
        // A tag of "null" in any letter case drops the id part completely. Example: "idx_dasta".
        // This return happens before the length limits are applied.
        if (indexTag.toLowerCase().equals("null")) {
            return indexPreStr + fieldColumnName;
        }

        // Precedence is tag, then id, then a freshly generated id. The generated case gives a
        // different name on each call.
        if (Util.isNotEmpty(indexTag)) {
            indexPreStr = indexPreStr + indexTag;
        } else if (Util.isNotEmpty(id)) {
            indexPreStr = indexPreStr + id;
        } else {
            indexPreStr = indexPreStr + IdGenerator.generate();
        }
        // The prefix is cut so that prefix, underscore and column fit in 30 characters. Example: a
        // 19-digit id gives "idx_" plus 19 = 23 characters, which fits under 24 for "dasta". The
        // result is 29 characters.
        int maxPreFixLength = 30 - fieldColumnName.length() - 1;
        if (indexPreStr.length() > maxPreFixLength) {
            indexPreStr = indexPreStr.substring(0, maxPreFixLength);
        }
        String indexName = indexPreStr + "_" + fieldColumnName;
        if (indexName.length() > 30) {
            indexName = indexName.substring(0, 30);
        }
        return indexName;
    }


}
