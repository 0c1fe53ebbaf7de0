/*
 * Imports custom multilingual labels from exported archives into the eteams i18n_cuslabel table
 * for one import task. extraModuleHandle runs the stages in order. It settles the language list,
 * and getRealData unzips each language's archive, found through a cache key.
 * dataValidateAndPartition then maps existing records by indexid and language, and reBuildI18nData
 * splits the rows into inserts and updates. Rollback info is registered before batches of 100 go
 * to the SQL service. Progress and a final "1" or "-1" flag are written to the shared cache under
 * the task and export ids.
 */
package com.zalmevel.ebuilder.common.installer.service.business.extra.sub;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ZipUtil;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.config.ExportConfigDetail;
import com.zalmevel.common.ei.config.RollbackConfig;
import com.zalmevel.common.ei.enums.ConstantEnum;
import com.zalmevel.common.ei.enums.PurchaseModuleEnum;
import com.zalmevel.common.ei.utils.EiMapUtils;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.common.installer.common.bean.ExtraModuleImportResultContext;
import com.zalmevel.ebuilder.common.installer.common.bean.ExtraModuleMessageContext;
import com.zalmevel.ebuilder.common.installer.common.consts.EbuilderInstallerConst;
import com.zalmevel.ebuilder.common.installer.common.rollback.InstallerRollBackHandler;
import com.zalmevel.ebuilder.common.installer.dao.ImportDatasMapper;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.service.InstallerExecuteSqlService;
import com.zalmevel.ebuilder.common.installer.service.business.extra.InstallerExtraModuleDataAbstractHandle;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;
import com.zalmevel.ebuilder.common.installer.utils.InstallerFileUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

@Slf4j
@Service("weaver_i18n_common_service_ExtraModule")
public class I18nDataHandle extends InstallerExtraModuleDataAbstractHandle {
    /**
     * Cache in the ebuilder-installer namespace. It is read for archive file ids and written with
     * progress and the final flag.
     */
    @Resource
    private BaseCache baseCache;
    @Resource
    private InstallerFileUtil installerFileUtil;
    @Resource
    private InstallerExecuteSqlService executeSqlService;
    /**
     * Supplies the target table's column list and looks up existing label ids by indexid.
     */
    @Resource
    private ImportDatasMapper importDatasMapper;
    @Resource
    private InstallerRollBackHandler rollBackHandler;

    /**
     * Returns a result context whose ieType is always "i18n_plugin". On a full run the status is
     * "success" and the handle count is the rows written. Any exception sets "fail" and the "-1"
     * cache flag. The two early returns, for no languages or no archive data, leave the status
     * unset.
     */
    @Override
    public ExtraModuleImportResultContext extraModuleHandle(ExtraModuleMessageContext extraModuleMessageContext) {
        ExtraModuleImportResultContext extraModuleImportResultContext = super.builderExtraModuleResultContext(extraModuleMessageContext);
        try {
            String mainTaskId = extraModuleMessageContext.getMainTaskId();
            // A null language list becomes an empty list, so the emptiness check below handles
            // both cases alike.
            List<Integer> importLanguagesSet = Optional.ofNullable(extraModuleMessageContext.getImportLanguagesSet()).orElse(new ArrayList<>());
            extraModuleImportResultContext.setIeType("i18n_plugin");
            log.info("extraModuleHandle====------TaskId:{},importLanguagesSet:{}",mainTaskId,importLanguagesSet);
            if (CollectionUtils.isEmpty(importLanguagesSet)){
              // When no languages were requested, the tenant's active language ids are parsed as
              // integers. Integer.valueOf throws on a non-numeric id, which ends in the "fail"
              // branch.
              List<String> activeLanguageIds = Optional.of(I18nLanguageUtil.getActiveLanguageIds(extraModuleMessageContext.getTenantKey())).orElse(new ArrayList<>());
              List<Integer> list = activeLanguageIds.stream().map(Integer::valueOf).collect(Collectors.toList());
              if (CollectionUtils.isEmpty(list)) {
                return extraModuleImportResultContext;
              }
              // The fallback ids go into the same list object. When the context held a non-null
              // empty list, that list is the one filled.
              importLanguagesSet.addAll(list);
            }
            StopWatch stopWatch = new StopWatch("I18n迁入耗时统计:");
            String exportId = extraModuleMessageContext.getExportId();
            String taskId = extraModuleMessageContext.getMainTaskId();
            // 获取数据redis key
            String mainTaskId1 = extraModuleMessageContext.getMainTaskId();
            // getRealData appends the language id to this prefix. For example, main task 7, export
            // 9 and language 8 give "MULTILINGUALISM_FILE_ID_CACHE_FLAG-7-9-8".
            String redisKey = "MULTILINGUALISM_FILE_ID_CACHE_FLAG-" + mainTaskId1 + "-" + exportId + "-";
            stopWatch.start("获取多语言文件并解析数据");
            List<Map<String, Object>> realData = getRealData(importLanguagesSet, redisKey);
            if (CollectionUtils.isEmpty(realData)) {
                log.error("TaskId:{},importI18nData-->realData is null!", taskId);
                stopWatch.stop();
                return extraModuleImportResultContext;
            }
            stopWatch.stop();
            // 生成数据校验(是否需要新增还是修改)
            stopWatch.start("数据校验和分区");
            // The map is indexid, then language id, then existing row id. reBuildI18nData uses it
            // to decide between update and insert.
            Map<Long, Map<Integer, Long>> idByIndexId = dataValidateAndPartition(extraModuleMessageContext, taskId, realData);
            log.info("extraModuleHandle====------TaskId:{},idByIndexId:{}", mainTaskId, idByIndexId);
            if (idByIndexId == null) {
                stopWatch.stop();
                log.error("TaskId:{},importI18nData-->idByIndexId is null!", taskId);
            }
            stopWatch.stop();
            // reBuildI18nData fills these two lists. Every archive row lands in exactly one of
            // them.
            List<Map<String, Object>> insertData = new ArrayList<>();
            List<Map<String, Object>> updateData = new ArrayList<>();
            stopWatch.start("重新数据替换和分区");
            reBuildI18nData(realData, idByIndexId, insertData, updateData, extraModuleMessageContext);
            stopWatch.stop();
            log.error("extraModuleHandle====------TaskId:{},insertData size :{},updateData size :{}", mainTaskId, insertData.size(), updateData.size());
            // 获取字段并插入或更新
            stopWatch.start("获取字段");
            // Column metadata for eteams.i18n_cuslabel is passed to both the insert and update
            // SQL. An empty result throws, and the catch turns that into a "fail" status.
            List<Map<String, String>> fieldsByTableName = importDatasMapper.getFieldsByTablename("eteams","i18n_cuslabel");
            if (CollectionUtils.isEmpty(fieldsByTableName)) {
                log.error("extraModuleHandle====------TaskId:{},idByIndexId:{}", mainTaskId, fieldsByTableName);
                throw new RuntimeException("importI18nData get fields is null,please check!");
            }
            stopWatch.stop();
            // Every row is in one of the two lists, so totalCount equals the realData size. It is
            // non-zero whenever a batch loop runs, so the progress division never divides by zero.
            int totalCount = insertData.size() + updateData.size();
            // 数据处理的时候,按照100条为单位分批处理
            int splitUnit = 100;
            int initCount = 0;
            // 百分比格式化
            NumberFormat numberFormat = NumberFormat.getPercentInstance();
            numberFormat.setMinimumFractionDigits(2);
            // 构建installer上下线文
            EbuilderInstallerContext installerContext = builderInstallerContext(extraModuleMessageContext);
            // 构建i18n配置
            ExportConfig exportConfig = buildI18nExportConfig();
            // Rollback info for this task and table is registered before any row is written.
            rollBackHandler.initRollBackBaseInfo(installerContext, Collections.singletonList(exportConfig));
            List<List<Map<String, Object>>> insertSplit = CollectionUtil.split(insertData, splitUnit);
            stopWatch.start("新增数据插入");
            for (int i = 0; i < insertSplit.size(); i++) {
                List<Map<String, Object>> list = insertSplit.get(i);
                executeSqlService.executeInsertSql(installerContext, exportConfig, fieldsByTableName, list);
                initCount = initCount + list.size();
                // The counter runs across inserts and then updates, so progress keeps climbing.
                // For example, 250 inserts and 50 updates give 300 rows, and after the first
                // insert batch 100/300 formats as "33.33%" in an English locale.
                String progress = numberFormat.format((double) initCount / (double) totalCount);
                updateI18nImportProgress(progress, mainTaskId, exportId);
            }
            stopWatch.stop();
            List<List<Map<String, Object>>> updateSplit = CollectionUtil.split(updateData, splitUnit);
            stopWatch.start("更新数据插入");
            // Updates are written only after all insert batches, using the same 100-row split.
            for (int i = 0; i < updateSplit.size(); i++) {
                List<Map<String, Object>> list = updateSplit.get(i);
                executeSqlService.executeUpdateSql(installerContext, exportConfig, fieldsByTableName, list);
                initCount = initCount + list.size();
                String progress = numberFormat.format((double) initCount / (double) totalCount);
                updateI18nImportProgress(progress, mainTaskId, exportId);
            }
            stopWatch.stop();
            // 100.00% is written explicitly, so the bar is set even when formatting or rounding of
            // the last batch stops short.
            updateI18nImportProgress("100.00%", mainTaskId, exportId);
            extraModuleImportResultContext.setHandleCount(totalCount);
            // The completion flag "1" uses a different key layout from the progress key and
            // expires after the half-hour constant.
            baseCache.set("ebuilder-installer", "MULTILINGUALISM_PROCESS_BAR_FINALLY_FLAG:" + extraModuleMessageContext.getMainTaskId() + ":" + extraModuleMessageContext.getExportId(), "1", GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
            log.info(stopWatch.prettyPrint());
        } catch (Exception e) {
            // On failure the same key is set to "-1", so a reader can tell a finished run from a
            // failed one.
            baseCache.set("ebuilder-installer", "MULTILINGUALISM_PROCESS_BAR_FINALLY_FLAG:" + extraModuleMessageContext.getMainTaskId() + ":" + extraModuleMessageContext.getExportId(), "-1", GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
            extraModuleImportResultContext.setStatus("fail");
            return extraModuleImportResultContext;
        }
        extraModuleImportResultContext.setStatus("success");
        return extraModuleImportResultContext;
    }

    /**
     * Collects the i18n_cuslabel rows from each language's archive and concatenates them in
     * language order. A language with no cached file id is logged and skipped. A download, unzip
     * or parse error propagates after the temporary files are removed.
     */
    private List<Map<String, Object>> getRealData(List<Integer> importLanguagesSet, String redisKey) {
        List<Map<String, Object>> realData = new ArrayList<>();

        log.info("extraModuleHandle-->getRealData-->redisKey:{}", redisKey);
        for (Integer type : importLanguagesSet) {
            // 拼接数据redisKey
            Long dataFileId = (Long) baseCache.get("ebuilder-installer", redisKey + type);
            if (Objects.nonNull(dataFileId)) {
                File file = null;
                File unzip = null;
                try {
                    file = installerFileUtil.downloadFile(dataFileId);
                    // The archive name without its extension names the temporary directory. For
                    // example, "labels.zip" unzips into SYS_TMP_DIR/labels.
                    String fileName = StringUtils.substring(file.getName(), 0, file.getName().lastIndexOf("."));
                    log.info("getRealData-->tempLog,fileName is :{}", fileName);
                    File tempFile = InstallerFileUtil.newFile(EbuilderInstallerConst.SYS_TMP_DIR, fileName);
                    log.info("getRealData-->tempLog,tempFile is :{}", tempFile);
                    unzip = ZipUtil.unzip(file, tempFile, StandardCharsets.UTF_8);
                    log.info("getRealData-->tempLog,unzip is :{}", unzip);
                    // Walks the unzipped tree recursively, so data files in subdirectories are
                    // read too.
                    List<File> fileList = FileUtil.loopFiles(unzip);
                    log.info("getRealData-->tempLog,unzip is :{}", fileList);
                    if (CollectionUtils.isNotEmpty(fileList)) {
                        for (File sonFile : fileList) {
                            // Each data file parses into a map from table name to rows. Only the
                            // i18n_cuslabel entry is kept.
                            Map<String, List<Map<String, Object>>> mergeByteMap = EiMapUtils.toMergeByteFile(sonFile);
                            List<Map<String, Object>> dataList = mergeByteMap.get("i18n_cuslabel");
                            if (CollectionUtils.isNotEmpty(dataList)) {
                                realData.addAll(dataList);
                            }
                        }
                    }
                } catch (Exception e) {
                    throw e;
                } finally {
                    // Both the downloaded archive and the unzipped directory are deleted on
                    // success and on failure, so nothing is left in the temporary directory.
                    if (file != null) {
                        FileUtil.del(file);
                    }
                    if (unzip != null) {
                        FileUtil.del(unzip);
                    }
                }
            } else {
                log.info("Get fileId is null!");
            }
        }

        return realData;
    }

    /**
     * Builds indexid, then language id, then existing record id, for the tenant. It returns an
     * empty map, not null, when the rows carry no indexid, nothing matches, or every matched
     * record lacks a field.
     */
    private Map<Long, Map<Integer, Long>> dataValidateAndPartition(ExtraModuleMessageContext extraModuleMessageContext, String taskId, List<Map<String, Object>> realData) {
        Set<Long> indexIds = new HashSet<>();
        realData.forEach(map -> {
            if (Objects.nonNull(map.get("indexid"))) {
                Long indexid = (Long) map.get("indexid");
                indexIds.add(indexid);
            }
        });
        if (CollectionUtils.isEmpty(indexIds)) {
            log.error("TaskId:{},importI18nData-->indexIds is null!", taskId);
            return new HashMap<>();
        }
        List<Map<String, Object>> dataList = new ArrayList<>();
        // Distinct indexids are queried in chunks of 1000. For example, 2500 ids take three
        // queries of 1000, 1000 and 500.
        List<List<Long>> lists = CollectionUtil.split(indexIds, 1000);
        for (List<Long> list : lists) {
            List<Map<String, Object>> currentList = importDatasMapper.batchQueryI18nIdByIndexId(list,extraModuleMessageContext.getTenantKey());
            if (CollectionUtils.isNotEmpty(currentList)) {
                dataList.addAll(currentList);
            }
        }
        if (CollectionUtils.isEmpty(dataList)) {
            return new HashMap<>();
        }
        Map<Long, Map<Integer, Long>> idByIndexId = new HashMap<>();
        for (Map<String, Object> data : dataList) {
            Long id = (Long) data.get("id");
            Long indexId = (Long) data.get("indexid");
            Integer languageId = (Integer) data.get("languageid");
            // Records missing id, indexid or languageid are ignored, because they cannot identify
            // a target row.
            if (Objects.nonNull(id) && Objects.nonNull(indexId) && Objects.nonNull(languageId)) {
                Map<Integer, Long> typeToId = idByIndexId.get(indexId);
                // When several records share an indexid and language, the first one returned wins
                // and later ones are ignored.
                if (MapUtils.isNotEmpty(typeToId)) {
                    Long realId = typeToId.get(languageId);
                    if (Objects.isNull(realId)) {
                        typeToId.put(languageId, id);
                        idByIndexId.put(indexId, typeToId);
                    }
                } else {
                    Map<Integer, Long> tempMap = new HashMap<>();
                    tempMap.put(languageId, id);
                    idByIndexId.put(indexId, tempMap);
                }
            }
        }
        if (MapUtils.isEmpty(idByIndexId)) {
            log.error("TaskId:{},importI18nData-->idByIndexId is null!", taskId);
            return new HashMap<>();
        }
        return idByIndexId;
    }

    /**
     * Routes each archive row to the update list only when both its indexid and languageid match
     * an existing record. Every other case is an insert. For example, with existing {5: {8: 100}},
     * a row (5, 8) is an update, while (5, 7) or (6, 8) is an insert.
     */
    private void reBuildI18nData(List<Map<String, Object>> realData, Map<Long, Map<Integer, Long>> idByIndexId, List<Map<String, Object>> insertData, List<Map<String, Object>> updateData, ExtraModuleMessageContext extraModuleMessageContext) {
        for (Map<String, Object> realMap : realData) {
            Long indexId = (Long) realMap.get("indexid");
            if (Objects.nonNull(indexId)) {
                Map<Integer, Long> checkMap = idByIndexId.get(indexId);
                if (MapUtils.isNotEmpty(checkMap)) {
                    Integer type = (Integer) realMap.get("languageid");
                    Long id = checkMap.get(type);
                    if (Objects.nonNull(id)) {
                        updateData.add(reBuildI18nMapData(realMap, id, extraModuleMessageContext));
                    } else {
                        insertData.add(reBuildI18nMapData(realMap, null, extraModuleMessageContext));
                    }
                } else {
                    insertData.add(reBuildI18nMapData(realMap, null, extraModuleMessageContext));
                }
            } else {
                insertData.add(reBuildI18nMapData(realMap, null, extraModuleMessageContext));
            }
        }
    }

    /**
     * Writes a newly generated id, creator, create and update times, delete_type 0 and the tenant
     * key into the row map itself. It returns that same map, so the realData entries are changed
     * too.
     */
    private Map<String, Object> reBuildI18nMapData(Map<String, Object> realMap, Long id, ExtraModuleMessageContext extraModuleMessageContext) {
        realMap.put("id", IdGenerator.generate());
        // Long.valueOf throws on a non-numeric employee id, which surfaces as the "fail" status.
        realMap.put("creator", Long.valueOf(extraModuleMessageContext.getEmployeeId()));
        realMap.put("create_time", new Date());
        realMap.put("update_time", new Date());
        realMap.put("delete_type", 0);
        realMap.put("tenant_key", extraModuleMessageContext.getTenantKey());
        return realMap;
    }

    /**
     * Describes eteams.i18n_cuslabel for the SQL and rollback services: id is the primary key,
     * delete_type the soft-delete column and tenant_key the tenant column.
     */
    private ExportConfig buildI18nExportConfig() {
        ExportConfig exportConfig = new ExportConfig();
        exportConfig.setEId("i18n_cuslabel");
        exportConfig.setTableName("i18n_cuslabel");
        exportConfig.setSqlTablePrefix("eteams.");
        exportConfig.setServiceName(PurchaseModuleEnum.WEAVER_I18_COMMON.getService());
        exportConfig.setSchema("eteams");
        exportConfig.setPrimaryKey("id");
        exportConfig.setDeleteTypeColumn("delete_type");
        exportConfig.setTenantKeyColumn("tenant_key");
        ExportConfigDetail exportConfigDetail = new ExportConfigDetail();
        RollbackConfig rollbackConfig = new RollbackConfig();
        // The rollback setting for inserted rows names the indexid column with the
        // NEGATIVE_IDGENERATOR value.
        rollbackConfig.setInsertRollOtherField("indexid=NEGATIVE_IDGENERATOR");
        exportConfigDetail.setRollbackConfig(rollbackConfig);
        exportConfig.setConfigDetailBean(exportConfigDetail);
        // The detail is stored both as a bean and as a JSON string, so readers of either form see
        // the same rollback setting.
        String jsonString = JSON.toJSONString(exportConfigDetail);
        exportConfig.setConfigDetail(jsonString);
        return exportConfig;
    }

    /**
     * Builds the installer context for the SQL and rollback services. The main task id becomes the
     * task id, and the service name is always the i18n common service. Non-numeric task or
     * employee ids throw here.
     */
    private EbuilderInstallerContext builderInstallerContext(ExtraModuleMessageContext extraModuleMessageContext) {
        EbuilderInstallerContext installerContext = new EbuilderInstallerContext();
        installerContext.setTaskId(Long.valueOf(extraModuleMessageContext.getMainTaskId()));
        installerContext.setNewExportId(extraModuleMessageContext.getExportId());
        installerContext.setOldExportId(extraModuleMessageContext.getOldExportId());
        installerContext.setTenantKey(extraModuleMessageContext.getTenantKey());
        installerContext.setEmployeeId(Long.valueOf(extraModuleMessageContext.getEmployeeId()));
        installerContext.setIetype(extraModuleMessageContext.getIeType());
        installerContext.setServiceName(PurchaseModuleEnum.WEAVER_I18_COMMON.getService());
        return installerContext;
    }

    /**
     * Stores a formatted percentage such as "33.33%" under
     * "<taskId>:<exportId>:MULTILINGUALISM_PROCESS_BAR_FLAG" with the half-hour expiry. Each call
     * overwrites the previous value.
     */
    private void updateI18nImportProgress(String progress, String taskId, String exportId) {
        baseCache.set("ebuilder-installer",
                taskId + ":" + exportId + ":"
                        + "MULTILINGUALISM_PROCESS_BAR_FLAG",
        progress,
                GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
    }

}
