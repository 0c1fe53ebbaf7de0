/*
 * Creates the physical database tables for imported forms, then renames the imported data so it
 * matches the tables that were actually created. addTableStructure walks the "ebdf_obj" rows whose
 * table_type is "physical" and turns each main and sub form table into a FormTableCreateDto. It
 * then creates the tables in parallel tasks, where each task picks a new table name and retries
 * when creation fails. It stores two maps in the context's transfer map: imported table name to
 * created name, and created name to that table's fixed-column index list. addPhysicalTable reads
 * those maps back under the same keys, so it depends on addTableStructure having filled them
 * first; it then rewrites table names in the form rows, the data and id maps and the export
 * configs. The static helpers build column definitions, system-column index definitions and index
 * names capped at 26 characters.
 */
package com.zalmevel.ebuilder.form.installer;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson.JSONArray;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.form.physical.entity.dto.create.table.FormTableColumnCreateDto;
import com.zalmevel.common.form.physical.entity.dto.create.table.FormTableCreateDto;
import com.zalmevel.common.form.physical.entity.dto.create.table.FormTableIndexCreateDto;
import com.zalmevel.common.form.physical.service.FormTableDynamicService;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreMainInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPrePrimaryKeyInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.utils.EIReportUtil;
import com.zalmevel.ebuilder.form.base.ebform.overwrite.EbuilderFormFormTableExtendServiceImpl;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.client.service.physicaltable.PhysicalTableInstallerService;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.installer.entity.CreateTableResult;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StopWatch;

/**
 * Each call keeps its working maps in locals or in the context passed to it, so the only state
 * shared between calls is the per-app counter held in BaseCache.
 */
@Component
public class EbuilderFormInstallerCreateTable {
    private static Logger logger = LoggerFactory.getLogger(EbuilderFormInstallerCreateTable.class);
    /**
     * Runs the table creation; addTableStructure hands it a single-element list of create DTOs on
     * each attempt.
     */
    @Autowired
    private FormTableDynamicService formTableDynamicService;
    /**
     * Supplies candidate table names whenever the special-package path is not taken.
     */
    @Autowired
    private PhysicalTableInstallerService physicalTableInstallerService;

    /**
     * Holds, in region "EBUILDER_FORM", the per-app counter used as a table-name suffix for
     * special packages.
     */
    @Autowired
    private BaseCache baseCache;

    /**
     * Cache key prefix, joined with "_" and the old app id. If that entry exists,
     * addTableStructure switches to special-package naming, and the entry's value is the last
     * suffix handed out.
     */
    public static final String physicalTableNameStartNum = "physicalTableNameStartNum";

    //备用key，第一个key丢失时使用
    public static final String physicalTableNameStartNum1 = "physicalTableNameStartNum1";

    /**
     * 根据导入数据创建物理表结构，并记录新旧表名映射及索引映射。
     * @param primaryKeyInsallerServiceContext 安装服务上下文，包含安装过程中需要的各种数据和信息
     * @param simpleEmployee 员工信息，用于设置租户信息及建表
     */
    public void addTableStructure(EbPrePrimaryKeyInstallerServiceContext primaryKeyInsallerServiceContext, SimpleEmployee simpleEmployee){
        // dataMap maps a table name such as "ebdf_obj" to the rows imported for it, each row a
        // column-to-value map.
        Map<String, List<Map<String, Object>>> dataMap = primaryKeyInsallerServiceContext.getDataMap();
        Long taskid = primaryKeyInsallerServiceContext.getTaskId();

        Long oldAppId = primaryKeyInsallerServiceContext.getOldAppId();
        // The counter is advanced at most once per call and written back to both keys, so every
        // table created in one call gets the same suffix. Example: the cache holds 2, so both keys
        // are set to 3 and every table name here ends in "_3".
        Integer specialZipTableNum = 0;
        Boolean isSpecialZip = false;
        String specialCacheKey = physicalTableNameStartNum + "_" + oldAppId;
        String specialCacheKey1 = physicalTableNameStartNum1 + "_" + oldAppId;
        if(baseCache.containsKey("EBUILDER_FORM", specialCacheKey)
        || baseCache.containsKey("EBUILDER_FORM", specialCacheKey1)){
            isSpecialZip = true;
            if(baseCache.containsKey("EBUILDER_FORM", specialCacheKey)){
                specialZipTableNum = Util.getIntValue((Object) baseCache.get("EBUILDER_FORM", specialCacheKey)) + 1;
            }else if(baseCache.containsKey("EBUILDER_FORM", specialCacheKey1)){
                // Reached only when the primary key is gone but the backup remains; the value
                // comes from the backup, and the writes below restore the primary key.
                logger.error("taskid:" + taskid + ",在导入时发生第一个key丢失的情况，现在开始使用第二个key", taskid);
                specialZipTableNum = Util.getIntValue((Object) baseCache.get("EBUILDER_FORM", specialCacheKey1)) + 1;
            }
            baseCache.set("EBUILDER_FORM", specialCacheKey, specialZipTableNum);
            baseCache.set("EBUILDER_FORM", specialCacheKey1, specialZipTableNum);
        }

        // Concurrent collections, because the creation tasks write to them from several threads.
        // Both are published to the context in the finally block even when creation fails partway,
        // so later steps see whatever was created.
        Map<Object, Object>  oldTableNameToNewTableNameMap = new ConcurrentHashMap<>();
         Map<String, List<Map<String, String>>> newTableNameToIndexMap = Collections.synchronizedMap(new HashMap<>());
        try{
            // When there are no "ebdf_obj" rows, nothing is created, yet the two empty maps are
            // still stored in the context.
            if(dataMap.containsKey("ebdf_obj") && dataMap.get("ebdf_obj").size() > 0){
                List<FormTableCreateDto> tableCreateDtos = new ArrayList<>();
                List<Long> mainTableFormIds = new ArrayList<>();
                for(Map<String, Object> objMap : dataMap.get("ebdf_obj")){
                    // Only objects whose table_type is "physical" get tables; all other object
                    // rows are skipped here.
                    if("physical".equals(Util.null2String(objMap.get("table_type")))){
                        String objId = Util.null2String(objMap.get("id"));
                        // 获取到数据
                        Map<String, Object> formMap = EbCommonEbuilderFormPhysicalTableUtils.getFormFromDataMap(dataMap,objId);
                        String formId = Util.null2String(formMap.get("id"));
                        // 获取到表单数据库字段
                        Map<String, Map<String, Object>> formFieldMap = EbCommonEbuilderFormPhysicalTableUtils.getMainFormFieldMapFromDataMap(dataMap,formId);

                        // 获取到表单数据库字段
                        List<Map<String, Object>> formTableFields = EbCommonEbuilderFormPhysicalTableUtils.getFormTableFieldFromDataMap(dataMap,formFieldMap.keySet());

                        //获取到所有表数据
                        List<Map<String, Object>> formTables = EbCommonEbuilderFormPhysicalTableUtils.getFormTableFromDataMaps(dataMap,Util.null2String(formId));
                        // Each form table of the form becomes one create DTO; a row with an empty
                        // table_name is logged and produces no table.
                        for (Map<String, Object> formTable:formTables) {
                            String tableName = Util.null2String(formTable.get("table_name"));
                            String id = Util.null2String(formTable.get("id"));
                            String tableType = Util.null2String(formTable.get("table_type"));
                            if(Util.isEmpty(tableName)){
                                logger.info("表名为空:" + JSONObject.fromObject(formTable).toString() + ",taskid:" + taskid);
                                continue;
                            }
                            FormTableCreateDto formTableCreateDto = new FormTableCreateDto();
                            List<Map<String, Object>> realFormTableFields = new ArrayList<>();
                            for (Map<String, Object> formTableField:formTableFields) {
                                // A field belongs to this table when its form_table_id, compared
                                // as a string, equals the table's id.
                                if(formTableField.containsKey("form_table_id") && Util.null2String(formTableField.get("form_table_id")).equals(Util.null2String(formTable.get("id")))){
                                    realFormTableFields.add(formTableField);
                                }
                            }
                            // A main table (type "0") with no field tied to it by id falls back to
                            // every database field of the form.
                            if(realFormTableFields.size() == 0 && "0".equals(tableType)){
                                realFormTableFields = formTableFields;
                            }
                            //取跟主表相关的字段
                            formTableCreateDto.setFieldList(EbuilderFormInstallerCreateTable.constractFieldList(realFormTableFields,formFieldMap));
                            formTableCreateDto.setTableName(tableName);
                            formTableCreateDto.setFormId(Util.getLongValue(formId));
                            formTableCreateDto.setFormTableId(Util.getLongValue(id));
                            // Only main tables get the system columns appended; the sub-table DTOs
                            // built below get none.
                            if("0".equals(tableType)){
                                formTableCreateDto.getFieldList().addAll(EbuilderFormFormTableExtendServiceImpl.constractSystemFieldList());
                            }
                            tableCreateDtos.add(formTableCreateDto);
                            mainTableFormIds.add(Util.getLongValue(formId));
                        }

                        // Each sub form gets its own DTO, with the sub-form id as formId and
                        // columns taken from the sub-form field map.
                        List<String> subFormIds = EbCommonEbuilderFormPhysicalTableUtils.getSubFormIds(dataMap,formId);
                        for (String subFormId:subFormIds) {
                            // 获取到数据
                            Map<String, Object> subFormTableMap = EbCommonEbuilderFormPhysicalTableUtils.getFormTableFromDataMap(dataMap,subFormId);
                            // 获取到明细表单数据库字段
                            Map<String, Map<String, Object>> subFormFieldMap = EbCommonEbuilderFormPhysicalTableUtils.getSubFormFieldMapFromDataMap(dataMap,formId,subFormId);

                            // 获取到表单数据库字段
                            List<Map<String, Object>> subFormTableFields = EbCommonEbuilderFormPhysicalTableUtils.getFormTableFieldFromDataMap(dataMap,subFormFieldMap.keySet());

                            //获取到所有表数据
                            String subTableName = Util.null2String(subFormTableMap.get("table_name"));
                            String id = Util.null2String(subFormTableMap.get("id"));
                            if(Util.isEmpty(subTableName)){
                                logger.info("明细表名为空:" + JSONObject.fromObject(subFormTableMap).toString() + ",taskid:" + taskid);
                                continue;
                            }
                            FormTableCreateDto subFormTableCreateDto = new FormTableCreateDto();
                            //取跟主表相关的字段
                            subFormTableCreateDto.setFieldList(EbuilderFormInstallerCreateTable.constractFieldList(subFormTableFields,subFormFieldMap));
                            subFormTableCreateDto.setTableName(subTableName);
                            subFormTableCreateDto.setFormId(Util.getLongValue(subFormId));
                            subFormTableCreateDto.setFormTableId(Util.getLongValue(id));
                            tableCreateDtos.add(subFormTableCreateDto);
                        }
                    }
                }

                if(tableCreateDtos.size() > 0){
                    // These locals are copied into variables that are never reassigned, because
                    // specialZipTableNum and isSpecialZip are reassigned above and a Java lambda
                    // can only capture effectively final variables.
                    FormTableDynamicService dynamicService = formTableDynamicService;
                    PhysicalTableInstallerService installerService = physicalTableInstallerService;
                    Integer specialTableNum = specialZipTableNum;
                    Boolean specialZip = isSpecialZip;
                    //并发建表
                    CompletableFutureUtil<Void> futureUtil = new CompletableFutureUtil<>("addPhysicalTable");
                    // A single synchronized list shared by every task of this call and passed to
                    // each name-generation request.
                    List<String> addedTableNames = Collections.synchronizedList(new ArrayList<>());
                    // The report flag and key live in thread locals of the calling thread, so they
                    // are read here and set again inside each worker before it writes to the
                    // import report.
                    Boolean doReport = EIReportUtil.isWriteReport();
                    String uniqueKey = EIReportUtil.getUniqueKey();
                    for (FormTableCreateDto formTableCreateDto : tableCreateDtos){

                        // One task per DTO. Each task builds tenant info from simpleEmployee
                        // before doing anything else, then picks a name and creates the table.
                        futureUtil.addRunnableFuture(()->{
                            try {
                                UserUtils.buildTenantInfo(simpleEmployee);
                                String newTableName = null;
                                boolean isSuccess = false;
                                //建表失败时重试
                                int tryMaxTimes = 5;
                                formTableCreateDto.getTableName();
                                // i runs from 0 to 5, so a table gets up to six attempts, and the
                                // loop stops at the first success. Attempts 4 and 5 pass true as
                                // the third argument of getNewTableName. A failure at attempt 5 is
                                // rethrown and ends the task.
                                for(int i = 0; i<= tryMaxTimes && !isSuccess; i++){
                                    StopWatch stopWatch = new StopWatch();
                                    try {
                                        // Special package: forcing i to tryMaxTimes makes this the
                                        // only attempt, so any creation failure is rethrown at
                                        // once. Example: "demo_3024" with suffix 3 becomes
                                        // "demo8_3".
                                        if(specialZip){
                                            i = tryMaxTimes;
                                            //表名中的_3024替换为8，并追加编号
                                            newTableName =  formTableCreateDto.getTableName().replace("_3024", "8") + "_" + specialTableNum;
                                        }else {
                                            newTableName = installerService.getNewTableName(formTableCreateDto.getTableName(),addedTableNames,i > 3, stopWatch);
                                        }
                                    } catch (Exception e) {
                                        // Failures while generating a name are not retried; they
                                        // leave the task wrapped in a RuntimeException.
                                        throw new RuntimeException(e);
                                    }
                                    logger.info("物理表表名生成：老表名:" + formTableCreateDto.getTableName() + ",新表名:"+  newTableName + ",次数：" + i);
                                    logger.info("物理表批量建表入参:" + JSONObject.fromObject(formTableCreateDto).toString());
                                    try {
                                        // Every attempt gives the DTO a fresh formTableId from
                                        // IdGenerator, replacing the imported id, and the copy
                                        // below inherits it.
                                        Long indexId = IdGenerator.generate();
                                        formTableCreateDto.setFormTableId(indexId);
                                        // The copy carries the candidate name while the original
                                        // keeps the imported name. The imported name stays the key
                                        // in oldTableNameToNewTableNameMap and is the input when
                                        // the next attempt asks for a name.
                                        FormTableCreateDto formTableCreateDtoCopy = BeanUtil.copyProperties(formTableCreateDto, FormTableCreateDto.class);
                                        formTableCreateDtoCopy.setTableName(newTableName);
                                        // The index list is recorded under the candidate name
                                        // before creation is attempted. A failed attempt therefore
                                        // leaves its entry in this map too. newTableNameToIndexMap
                                        // is a synchronized map written from several worker threads.
                                        newTableNameToIndexMap.put(newTableName, formTableCreateDtoCopy.getFixColumnIndexList());
                                        stopWatch.start("表名:"+formTableCreateDtoCopy.getTableName()+"创建表结构");
                                        // Creates one table per call, so a failure only affects
                                        // this DTO's own retries.
                                        dynamicService.batchCreatePhysicalTables(Arrays.asList(formTableCreateDtoCopy), simpleEmployee);
                                        // Recorded only after creation returns without an
                                        // exception, so this map lists just the tables that were
                                        // created.
                                        oldTableNameToNewTableNameMap.put(formTableCreateDto.getTableName(),newTableName);
                                        isSuccess = true;
                                    }catch (Exception e1){
                                        logger.error("迁入迁出物理表建表失败第" + i + "次taskid:" + taskid, e1);
                                        // Earlier failures are logged and swallowed, so the loop
                                        // tries again with a newly generated name.
                                        if(i >= tryMaxTimes){
                                            throw e1;
                                        }
                                    } finally {
                                        stopWatch.stop();
                                    }
                                    // Re-applied on every attempt, and the timing for that attempt
                                    // is then written to the import report under the caller's key.
                                    EIReportUtil.setWriteReportThreadLocal(doReport);
                                    EIReportUtil.setUniqueKeyThreadLocal(uniqueKey);
                                    EIReportUtil.importLog("创建物理表结构耗时分析,创建表数量:" + tableCreateDtos.size() + ",addTableStructure", stopWatch.prettyPrint());
                                }
                            }finally {
                                // Clears the report thread locals so they do not remain on the
                                // worker thread after the task ends.
                                EIReportUtil.removeReportThreadLocal();
                            }
                        });
                    }
                    futureUtil.doAll();
                }
            }
        }catch (Exception e1){
            logger.error("迁入迁出新建物理表报错:", e1);
            throw new AppException(e1.getMessage());
        }finally {
            // Runs on success and on failure. It creates the transfer map if it is absent, then
            // stores both maps under the keys addPhysicalTable reads.
            primaryKeyInsallerServiceContext.setDynamicTableMap(oldTableNameToNewTableNameMap);
            if(primaryKeyInsallerServiceContext.getTransferMap() == null){
                primaryKeyInsallerServiceContext.setTransferMap(new HashMap<>());
            }
            primaryKeyInsallerServiceContext.getTransferMap().put("oldTableNameToNewTableNameMap", oldTableNameToNewTableNameMap);
            primaryKeyInsallerServiceContext.getTransferMap().put("newTableNameToIndexMap", newTableNameToIndexMap);

        }
        return;
    }

    /**
     * 根据新旧表名映射替换导入数据中的物理表名
     */
    public CreateTableResult addPhysicalTable(EbPreMainInstallerServiceContext ebPreMainInstallerServiceContext, List<String> importDataTableNames){
        // Written by addTableStructure under this key; its keys are imported table names and its
        // values are the created names.
        Map<Object, Object> oldTableNameToNewTableNameMap = (Map<Object, Object>) ebPreMainInstallerServiceContext.getTransferMap().get("oldTableNameToNewTableNameMap");
        if(logger.isInfoEnabled()) {
            logger.info(ebPreMainInstallerServiceContext.getTaskId() + ",addPhysicalTable oldTableNameToNewTableNameMap信息:" + com.alibaba.fastjson.JSONObject.toJSONString(oldTableNameToNewTableNameMap));
        }

        // Not used for renaming here; it is only passed through into the returned result.
        Map<String, List<Map<String, String>>> newTableNameToIndexMap  = (Map<String, List<Map<String, String>>>) ebPreMainInstallerServiceContext.getTransferMap().get("newTableNameToIndexMap");
        if(logger.isInfoEnabled()) {
            logger.info(ebPreMainInstallerServiceContext.getTaskId() + ",addPhysicalTable oldTableNameToNewTableNameMap信息:" + com.alibaba.fastjson.JSONObject.toJSONString(oldTableNameToNewTableNameMap));
        }

        Map<String, List<Map<String, Object>>> dataMap = ebPreMainInstallerServiceContext.getDataMap();
        Map<String, Map<Object, Object>> idMap = ebPreMainInstallerServiceContext.getIdMap();
        Long taskid = ebPreMainInstallerServiceContext.getTaskId();
        List<ExportConfig> configList = ebPreMainInstallerServiceContext.getExportConfigs();
        importDataTableNames = new ArrayList<>();
        // A string-typed copy of the created-name map. It grows as tables are renamed below and is
        // finally applied to the export configs.
        Map<String, String> oldTableToNewTable = new HashMap<>();
        if(oldTableNameToNewTableNameMap != null && oldTableNameToNewTableNameMap.size() > 0){
            for (Object key:oldTableNameToNewTableNameMap.keySet()) {
                oldTableToNewTable.put(Util.null2String(key), Util.null2String(oldTableNameToNewTableNameMap.get(key)));
            }
        }
        // Maps a form-table id to its created table name. It is filled in the first pass, and the
        // second pass only touches tables whose id appears in it.
        ConcurrentHashMap<String, String> formTableIdToTableName = new ConcurrentHashMap<>();
        try{
            // First pass: records the created name for each main table and, inside each main
            // table's iteration, for each of that form's sub tables.
            if(dataMap.containsKey("ebdf_obj") && dataMap.get("ebdf_obj").size() > 0){
                for(Map<String, Object> objMap : dataMap.get("ebdf_obj")){
                    if("physical".equals(Util.null2String(objMap.get("table_type")))){
                        String objId = Util.null2String(objMap.get("id"));
                        // 获取到数据
                        Map<String, Object> formMap = EbCommonEbuilderFormPhysicalTableUtils.getFormFromDataMap(dataMap,objId);
                        String formId = Util.null2String(formMap.get("id"));
                        // 获取到表单数据库字段
                        Map<String, Map<String, Object>> formFieldMap = EbCommonEbuilderFormPhysicalTableUtils.getMainFormFieldMapFromDataMap(dataMap,formId);

                        EbCommonEbuilderFormPhysicalTableUtils.getFormTableFieldFromDataMap(dataMap,formFieldMap.keySet());

                        //获取到所有表数据
                        List<Map<String, Object>> formTables = EbCommonEbuilderFormPhysicalTableUtils.getFormTableFromDataMaps(dataMap,Util.null2String(formId));
                        for (Map<String, Object> formTable:formTables) {
                            String tableName = Util.null2String(formTable.get("table_name"));
                            String id = Util.null2String(formTable.get("id"));
                            if(Util.isEmpty(tableName)){
                                logger.info("表名为空:" + JSONObject.fromObject(formTable).toString() + ",taskid:" + taskid);
                                continue;
                            }

                            formTableIdToTableName.put(id, oldTableToNewTable.get(tableName));

                            List<String> subFormIds = EbCommonEbuilderFormPhysicalTableUtils.getSubFormIds(dataMap,formId);
                            for (String subFormId:subFormIds) {
                                // 获取到数据
                                Map<String, Object> subFormTableMap = EbCommonEbuilderFormPhysicalTableUtils.getFormTableFromDataMap(dataMap,subFormId);
                                //获取到所有表数据
                                String subTableName = Util.null2String(subFormTableMap.get("table_name"));
                                String subid = Util.null2String(subFormTableMap.get("id"));
                                if(Util.isEmpty(subTableName)){
                                    logger.info("明细表名为空:" + JSONObject.fromObject(subFormTableMap).toString() + ",taskid:" + taskid);
                                    continue;
                                }
                                formTableIdToTableName.put(subid, oldTableToNewTable.get(subTableName));
                            }
                        }
                    }
                }

                // Second pass: for each recorded table, its rows are moved to the created name and
                // the data that refers to it is rewritten.
                for(Map<String, Object> objMap : dataMap.get("ebdf_obj")){
                    if("physical".equals(Util.null2String(objMap.get("table_type")))){
                        String objId = Util.null2String(objMap.get("id"));
                        // 获取到数据
                        Map<String, Object> formMap = EbCommonEbuilderFormPhysicalTableUtils.getFormFromDataMap(dataMap,objId);
                        String formId = Util.null2String(formMap.get("id"));

                        //获取到所有表数据
                        List<Map<String, Object>> formTableMaps = EbCommonEbuilderFormPhysicalTableUtils.getFormTableFromDataMaps(dataMap,Util.null2String(formId));
                        for (Map<String, Object> formTableMap:formTableMaps) {
                            String formTableId = Util.null2String(formTableMap.get("id"));
                            // 获取到表单数据库字段
                            Map<String, Map<String, Object>> formFieldMap = EbCommonEbuilderFormPhysicalTableUtils.getMainFormFieldMapFromDataMap(dataMap,formId);
                            List<Map<String, Object>> formTableFields = EbCommonEbuilderFormPhysicalTableUtils.getFormTableFieldFromDataMap(dataMap,formFieldMap.keySet());
                            if(!formTableIdToTableName.containsKey(formTableId)){
                                continue;
                            }
                            String tableName = Util.null2String(formTableMap.get("table_name"));
                            String tableType = Util.null2String(formTableMap.get("table_type"));
                            String newTableName = Util.null2String(formTableIdToTableName.get(formTableId));
                            // Only when the name changed does the form-table row take the new name
                            // and the dataMap and idMap entries get re-keyed, putting before
                            // removing. Example: "uf_a" created as "uf_a_1" moves the rows for
                            // "uf_a" to key "uf_a_1" and drops "uf_a". Without this guard, equal
                            // names would make the remove delete the entry just put.
                            if(!newTableName.equals(tableName)){
                                //必须重新设置新表名，主表单独处理
                                formTableMap.put("table_name", newTableName);
                                dataMap.put(newTableName, dataMap.get(tableName));
                                dataMap.remove(tableName);
                                idMap.put(newTableName, idMap.get(tableName));
                                idMap.remove(tableName);
                                oldTableToNewTable.put(tableName, newTableName);

                                // For a main table, the object row in "ebdf_obj" is also given the
                                // new name.
                                if("0".equals(tableType)){
                                    objMap.put("table_name", newTableName);
                                }
                            }
                            // Runs whether or not the name changed, and uses the current name, so
                            // it reads the rows under the key they now live at.
                            EbCommonEbuilderFormPhysicalTableUtils.replaceRefFields(dataMap,newTableName ,formFieldMap,formTableFields,idMap);
                            //兼容历史老版本日期时间数据格式化
                            EbCommonEbuilderFormPhysicalTableUtils.dateTimeCompFormatDataHandler(newTableName, dataMap,formFieldMap,formTableFields);
                            // Collects the name of every table whose rows were processed in this
                            // pass, sub tables included.
                            importDataTableNames.add(newTableName);
                        }

                        List<String> subFormIds = EbCommonEbuilderFormPhysicalTableUtils.getSubFormIds(dataMap,formId);
                        for (String subFormId:subFormIds) {
                            Map<String, Object> subFormTableMap = EbCommonEbuilderFormPhysicalTableUtils.getFormTableFromDataMap(dataMap,subFormId);
                            String formTableId = Util.null2String(subFormTableMap.get("id"));
                            // 获取到明细表单数据库字段
                            Map<String, Map<String, Object>> subFormFieldMap = EbCommonEbuilderFormPhysicalTableUtils.getSubFormFieldMapFromDataMap(dataMap,formId,subFormId);

                            // 获取到表单数据库字段
                            List<Map<String, Object>> subFormTableFields = EbCommonEbuilderFormPhysicalTableUtils.getFormTableFieldFromDataMap(dataMap,subFormFieldMap.keySet());

                            //获取到所有表数据
                            String subTableName = Util.null2String(subFormTableMap.get("table_name"));
                            if(!formTableIdToTableName.containsKey(formTableId)){
                                continue;
                            }
                            String newSubTableName = Util.null2String(formTableIdToTableName.get(formTableId));
                            // The same re-keying for a sub table; the object row is left alone
                            // because that row names the main table.
                            if(!newSubTableName.equals(subTableName)){
                                //必须重新设置新表名
                                subFormTableMap.put("table_name", newSubTableName);
                                dataMap.put(newSubTableName, dataMap.get(subTableName));
                                dataMap.remove(subTableName);
                                idMap.put(newSubTableName, idMap.get(subTableName));
                                idMap.remove(subTableName);
                                oldTableToNewTable.put(subTableName, newSubTableName);
                            }

                            EbCommonEbuilderFormPhysicalTableUtils.replaceRefFields(dataMap, newSubTableName, subFormFieldMap, subFormTableFields,idMap);
                            //兼容历史老版本日期时间数据格式化
                            EbCommonEbuilderFormPhysicalTableUtils.dateTimeCompFormatDataHandler(newSubTableName, dataMap, subFormFieldMap, subFormTableFields);
                            importDataTableNames.add(newSubTableName);
                        }
                    }
                }

                // Rewrites table names in the export configs using every old-to-new pair gathered
                // above.
                EbCommonEbuilderFormPhysicalTableUtils.changeConfigPhysicalTableName(configList, oldTableToNewTable);
                if(logger.isInfoEnabled()) {
                    logger.info(taskid + ",oldTableToNewTable信息:" + com.alibaba.fastjson.JSONObject.toJSONString(oldTableToNewTable));
                }

                if(logger.isInfoEnabled()) {
                    // Logs only the configs whose table name starts with "uf_".
                    logger.info(taskid + ",config信息:" + JSONArray.toJSONString(configList.stream().filter(e-> Util.null2String(e.getTableName()).startsWith("uf_")).collect(Collectors.toList())));
                }
            }
        }catch (Exception e1){
            logger.error("迁入迁出新建物理表报错:", e1);
            throw new AppException(e1.getMessage());
        }

        // The result carries the two maps exactly as read from the transfer map, not the extended
        // oldTableToNewTable.
        CreateTableResult createTableResult = new CreateTableResult();
        createTableResult.setOldTableNameToNewTableNameMap(oldTableNameToNewTableNameMap);
        createTableResult.setNewTableNameToIndexMap(newTableNameToIndexMap);
        return createTableResult;
    }
    /**
     * 构建系统字段索引
     * @param formId
     * @param tableName
     */
    public static List<FormTableIndexCreateDto> constractSystemFieldIndex(String formId, String tableName) {
        // Builds thirteen single-column index definitions, one per system column, in a fixed
        // order. The number at the front of each column name keeps the indexes of one table
        // distinct even after getColumnIndexName cuts the column part to 3 or 5 characters ("1na"
        // through "13f", or "1name" through "13flo"). Only tableName and the column name shape the
        // index name; formId is passed along but not used in it. Example: table "uf_demo" gives
        // "uf_demo_1name".
        List<FormTableIndexCreateDto> formTableIndexCreateDtos = new ArrayList<>();

        FormTableIndexCreateDto name = new FormTableIndexCreateDto();
        name.setColumnNames(Arrays.asList("name"));
        name.setIndexName(getColumnIndexName(tableName, formId,"1name"));
        formTableIndexCreateDtos.add(name);

        FormTableIndexCreateDto is_flow = new FormTableIndexCreateDto();
        is_flow.setColumnNames(Arrays.asList("is_flow"));
        is_flow.setIndexName(getColumnIndexName(tableName, formId,"2is_flow"));
        formTableIndexCreateDtos.add(is_flow);

        FormTableIndexCreateDto flow_id = new FormTableIndexCreateDto();
        flow_id.setColumnNames(Arrays.asList("flow_id"));
        flow_id.setIndexName(getColumnIndexName(tableName, formId,"3flow_id"));
        formTableIndexCreateDtos.add(flow_id);

        FormTableIndexCreateDto data_status = new FormTableIndexCreateDto();
        data_status.setColumnNames(Arrays.asList("data_status"));
        data_status.setIndexName(getColumnIndexName(tableName, formId,"4data_status"));
        formTableIndexCreateDtos.add(data_status);

        FormTableIndexCreateDto current_step = new FormTableIndexCreateDto();
        current_step.setColumnNames(Arrays.asList("current_step"));
        current_step.setIndexName(getColumnIndexName(tableName, formId,"5current_step"));
        formTableIndexCreateDtos.add(current_step);

        FormTableIndexCreateDto flow_status = new FormTableIndexCreateDto();
        flow_status.setColumnNames(Arrays.asList("flow_status"));
        flow_status.setIndexName(getColumnIndexName(tableName, formId,"6flow_status"));
        formTableIndexCreateDtos.add(flow_status);

        FormTableIndexCreateDto is_top = new FormTableIndexCreateDto();
        is_top.setColumnNames(Arrays.asList("is_top"));
        is_top.setIndexName(getColumnIndexName(tableName, formId,"7is_top"));
        formTableIndexCreateDtos.add(is_top);

        FormTableIndexCreateDto classification = new FormTableIndexCreateDto();
        classification.setColumnNames(Arrays.asList("classification"));
        classification.setIndexName(getColumnIndexName(tableName, formId,"8classification"));
        formTableIndexCreateDtos.add(classification);

        FormTableIndexCreateDto classification_expire = new FormTableIndexCreateDto();
        classification_expire.setColumnNames(Arrays.asList("classification_expire"));
        classification_expire.setIndexName(getColumnIndexName(tableName, formId,"9classification_expire"));
        formTableIndexCreateDtos.add(classification_expire);

        FormTableIndexCreateDto dn_first = new FormTableIndexCreateDto();
        dn_first.setColumnNames(Arrays.asList("dn_first"));
        dn_first.setIndexName(getColumnIndexName(tableName, formId,"10dn_first"));
        formTableIndexCreateDtos.add(dn_first);

        FormTableIndexCreateDto multi_path_id = new FormTableIndexCreateDto();
        multi_path_id.setColumnNames(Arrays.asList("multi_path_id"));
        multi_path_id.setIndexName(getColumnIndexName(tableName, formId,"11multi_path_id"));
        formTableIndexCreateDtos.add(multi_path_id);

        FormTableIndexCreateDto multi_task_id = new FormTableIndexCreateDto();
        multi_task_id.setColumnNames(Arrays.asList("multi_task_id"));
        multi_task_id.setIndexName(getColumnIndexName(tableName, formId,"12multi_task_id"));
        formTableIndexCreateDtos.add(multi_task_id);

        FormTableIndexCreateDto flow_system_number = new FormTableIndexCreateDto();
        flow_system_number.setColumnNames(Arrays.asList("flow_system_number"));
        flow_system_number.setIndexName(getColumnIndexName(tableName, formId,"13flow_system_number"));
        formTableIndexCreateDtos.add(flow_system_number);

        return formTableIndexCreateDtos;
    }

    /**
     * 构建物理表字段
     * @param formTableFields
     * @param formFieldMap
     * @return
     */
    public static List<FormTableColumnCreateDto> constractFieldList(List<Map<String, Object>> formTableFields,Map<String, Map<String, Object>> formFieldMap) {
        // Returns a new list, empty for null or empty input; otherwise it holds one column per
        // field row, in input order.
        List<FormTableColumnCreateDto> fieldList = new ArrayList<>();
        if(formTableFields == null || formTableFields.size() == 0){
            return fieldList;
        }
        for (Map<String, Object> formTableFieldMap : formTableFields) {
            // The "dynamic" value becomes the column scale, defaulting to 0 when it is absent.
            Integer dynamic = Util.getIntValue(Util.null2String(formTableFieldMap.get("dynamic")), 0);
            String columnName = Util.null2String(formTableFieldMap.get("column_name"));
            String columnType = Util.null2String(formTableFieldMap.get("column_type"));
            Integer columnLen = Util.getIntValue(Util.null2String(formTableFieldMap.get("type_len")));
            String fieldId = Util.null2String(formTableFieldMap.get("field_id"));
            //判断时间日期字段，为导入服务端跟迁出不一致的情况
            Map<String, Object> fieldMap = formFieldMap.get(fieldId);
            String componentKey = Util.null2String(fieldMap.get("component_key"));
            // Date and time fields stored as BIGINT or TIME are created as VARCHAR instead. The
            // date component gets length 25, the time component gets 12, and any other date-time
            // key keeps its type_len.
            if(ComponentKeyAndDesc.isDateTimeKey(componentKey)){
                if("BIGINT".equalsIgnoreCase(columnType) || "TIME".equalsIgnoreCase(columnType)){
                    columnType = "VARCHAR";
                    if(ComponentKeyAndDesc.DateComponent.getComponentKey().equalsIgnoreCase(componentKey)){
                        columnLen = 25;
                    }else if(ComponentKeyAndDesc.TimeComponent.getComponentKey().equalsIgnoreCase(componentKey)){
                        columnLen = 12;
                    }
                }
            }

            FormTableColumnCreateDto formTableColumnCreateDto = new FormTableColumnCreateDto();
            formTableColumnCreateDto.setColumnScale(dynamic);
            formTableColumnCreateDto.setColumnName(columnName);
            formTableColumnCreateDto.setColumnType(columnType);
            formTableColumnCreateDto.setColumnLen(columnLen);
            formTableColumnCreateDto.setFieldType(componentKey);
            fieldList.add(formTableColumnCreateDto);
        }
        return fieldList;
    }

    /**
     * Tries up to four forms of the name, keeping the first one that is at most 26 characters;
     * each later form is built from the inputs again, not from the previous result. Example: table
     * "uf_form_table_0123456789" (24 chars) with "1name" gives 30, then 28 with "1na", then
     * "uf_form_table_012345_1name" at 26, which is kept.
     */
    public static String getColumnIndexName(String tableName, String formId,String columnName){
        String indexName;
        indexName = tableName + "_" + columnName;
        if(indexName.length() > 26){
            // Second form: the full table name plus only the first three characters of the column
            // name.
            indexName = tableName + "_" + columnName.substring(0, columnName.length() > 3?3:columnName.length());
        }
        if(indexName.length() > 26){
            // Third form: at most the first 20 characters of the table name plus the full column
            // name.
            indexName = tableName.substring(0, tableName.length() > 20?20:tableName.length()) + "_" + columnName;
        }
        if(indexName.length() > 26){
            // Last form: at most 20 table characters plus the first five characters of the column
            // name. This result is returned without a further length check.
            indexName = tableName.substring(0, tableName.length() > 20?20:tableName.length()) + "_" + columnName.substring(0,5);
        }

        return indexName;
    }
}
