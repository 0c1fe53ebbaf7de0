package com.zalmevel.ebuilder.common.installer.handle.data;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.ei.bean.submodule.EiTableGroup;
import com.zalmevel.common.ei.bean.submodule.ParseSubExportParam;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.config.ExportConfigDetail;
import com.zalmevel.common.ei.utils.EiSubTableUtils;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.common.exception.ExceptionLoggingTemplate;
import com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO;
import com.zalmevel.ebuilder.common.installer.handle.data.builder.UpdateDataHandleBuilder;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;

/**
 * 导入数据更新
 */
public final class EbInstallerDataUpdateHandle extends EbInstallerDataHandle<UpdateDataHandleBuilder> {

    Map<String, List<String>> tablePkList;
    private Map<String, List<Map<String, Object>>> updateMap;
    private Map<String, List<Map<String, Object>>> insertMap;
    private Map<String, List<Map<String, Object>>> deleteMap;
    private static DateTimeFormatter formatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private Map<String, List<IdMappingRecordDTO>> packageIdMapping;

    private Map<String, List<IdMappingRecordDTO>> currIdMapping;

    private Map<String, Set<String>> tableHandleRecord;

    // 异常信息记录模版
    private ExceptionLoggingTemplate exceptionLoggingTemplate;

    private void concatTimeSuffix(ExportConfig exportConfig, Map<String, Object> record, String timeStr) {
        try {
            ExportConfigDetail configDetailBean = exportConfig.getConfigDetailBean();
            if (Objects.nonNull(configDetailBean)
                    && Objects.nonNull(configDetailBean.getBackupConfig())
                    && StringUtils.isNotEmpty(configDetailBean.getBackupConfig().getUpdateSuffixField())) {
                String updateSuffixField = configDetailBean.getBackupConfig().getUpdateSuffixField();
                Object name = record.get(updateSuffixField);
                if (Objects.nonNull(name)) {
                    String nameStr = removeTimeSuffix(name, true);
                    record.put(updateSuffixField, nameStr + timeStr);
                }
            }
        } catch (Exception e) {
            logger.error("concatTimeSuffix异常,{}", e.getMessage(), e);
        }
    }

    /**
     * 移除时间后缀 (yyyy-MM-dd HH:mm:ss)
     */
    private String removeTimeSuffix(Object obj, boolean replace) {
        if (Objects.isNull(obj)) {
            return null;
        }
        if (!replace) {
            return (String) obj;
        }
        String str = obj.toString();
        if (StringUtils.isBlank(str)) {
            return str;
        }
        try {
            str = removeDateTimeByREGEX(str);
        } catch (Exception e) {
            // 正则处理失败时改用indexOf方式移除
            logger.error("removeDateTime" + e.getMessage(), e);
            str = removeDateTimeByIndexOf(str);
        }
        return str;
    }

    /**
     * 移除时间后缀 (yyyy-MM-dd HH:mm:ss)
     */
    private String removeDateTimeByIndexOf(String str) {
        int leftIndex = str.lastIndexOf("(");
        int rightIndex = str.lastIndexOf(")");
        if (leftIndex > 0 && rightIndex > 0) {
            try {
                formatter.parse(str.substring(leftIndex + 1, rightIndex));
                str = str.substring(0, leftIndex);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
        return str;
    }

    /**
     * 使用正则表达式移除时间后缀
     */
    public static String removeDateTimeByREGEX(String input) {
        // 定义正则表达式
        Pattern pattern = Pattern.compile("\\(\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\)");
        Matcher matcher = pattern.matcher(input);
        // 替换匹配的字符串为空
        return matcher.replaceAll("");
    }

    /**
     * 构建IdMapping记录
     */
    private void buildIdMappingIeRecord(Boolean updateSuccess, UpdateDataPartitionHandle partitionHandle,
            List<IdMappingRecordDTO> currUpdateIeRecord, List<String> allTargetExportList) {
        /**
         * 只有更新成功后当前record才能被写入到Idmaping,所以在SQL执行完毕后处理id Mapping.
         */
        if (updateSuccess) {
            Map<String, List<IdMappingRecordDTO>> importIeRecordDetailMap = this.packageIdMapping;
            Map<String, List<IdMappingRecordDTO>> currIeRecordDetailMap = this.currIdMapping;
            Map<String, List<Object>> notHandleRecordPkMap = new CaseInsensitiveMap<>();
            Map<String, List<IdMappingRecordDTO>> tmpCurrIeRecordDetailMap = new CaseInsensitiveMap<>();
            Map<String, Map<Object, Object>> revTableIdMap = new CaseInsensitiveMap<>();
            Map<String, Set<String>> cusIdmIdMap = new HashMap<>();
            for (ExportConfig config : configList) {
                String tableName = config.getEId();
                Set<String> cusIdmIdSet = cusIdmIdMap.computeIfAbsent(tableName, k -> new HashSet<>());
                List<Map<String, Object>> tableInsertDataList = filterNoHandleRecord(
                        Optional.ofNullable(this.insertMap.get(tableName)).orElse(new ArrayList<>()), tableName);
                List<Map<String, Object>> tableUpdateDataList = filterNoHandleRecord(
                        Optional.ofNullable(this.updateMap.get(tableName)).orElse(new ArrayList<>()), tableName);
                List<Map<String, Object>> tableDeleteDataList = filterNoHandleRecord(
                        Optional.ofNullable(this.deleteMap.get(tableName)).orElse(new ArrayList<>()), tableName);

                List<IdMappingRecordDTO> tableImportIeRecord =
                        Optional.ofNullable(importIeRecordDetailMap.get(tableName)).orElse(new ArrayList<>());
                List<String> noNewIdList =
                        Optional.ofNullable(config.getConfigDetailBean().getNotPriGenColumnConfig().getUpdateNoNewId())
                                .orElse(new ArrayList<>());
                if (CollectionUtils.isNotEmpty(noNewIdList)) {
                    String key = "ie_cus_idm\u0006" + tableName;
                    tableImportIeRecord.addAll(Optional.ofNullable(importIeRecordDetailMap.get(key)).orElse(new ArrayList<>()));
                }
                HashMap<Object, Object> tableImportIeImportIdMap = new HashMap<>();
                tableImportIeRecord.forEach(item -> tableImportIeImportIdMap.put(item.getImportId(), item.getSourceId()));

                List<IdMappingRecordDTO> tableCurrIeRecord =
                        Optional.ofNullable(currIeRecordDetailMap.get(tableName)).orElse(new ArrayList<>());
                if (CollectionUtils.isNotEmpty(noNewIdList)) {
                    String key = "ie_cus_idm\u0006" + tableName;
                    tableCurrIeRecord.addAll(Optional.ofNullable(currIeRecordDetailMap.get(key)).orElse(new ArrayList<>()));
                }
                HashMap<Object, IdMappingRecordDTO> tableCurrIeImportMap = new HashMap<>();
                tableCurrIeRecord.forEach(item -> tableCurrIeImportMap.put(item.getImportId(), item));

                Map<Object, Object> tableIdMap =
                        (Map<Object, Object>) Optional.ofNullable(this.idMap.get(tableName)).orElse(new HashMap<>());
                HashMap<Object, Object> tableReIdMap = new HashMap<>();
                tableIdMap.forEach((k, v) -> tableReIdMap.put(v, k));
                revTableIdMap.put(tableName, tableReIdMap);

                List<String> tablePkList = this.tablePkList.get(tableName);

                List<IdMappingRecordDTO> idMappingList = Optional
                        .ofNullable(tmpCurrIeRecordDetailMap.get(tableName)).orElse(new ArrayList<>(
                                tableInsertDataList.size() + tableUpdateDataList.size() + tableDeleteDataList.size()));

                Set<String> handleRecordList = Optional.ofNullable(this.tableHandleRecord.get(tableName)).orElse(new HashSet<>(0));
                // 插入数据处理
                idMappingList.addAll(buildInsertIdmList(tableInsertDataList, tableImportIeImportIdMap, tableReIdMap,
                        tableCurrIeImportMap, tablePkList, config, cusIdmIdSet));
                // 更新数据处理
                idMappingList.addAll(buildUpdateIdmList(tableName, tableUpdateDataList, tableImportIeImportIdMap,
                        tableCurrIeImportMap, tableReIdMap, tablePkList, config, cusIdmIdSet));
                // 删除数据处理
                idMappingList.addAll(buildDeleteIdmList(tableName, tableDeleteDataList, tableCurrIeImportMap, tablePkList));
                // 未处理数据处理
                List<Object> notHandleRecordPk = new ArrayList<>();
                if (CollectionUtils.isNotEmpty(tableCurrIeRecord)) {
                    buildNotHandleIdmList(tableCurrIeRecord, idMappingList, notHandleRecordPk);
                }
                // 去除处理失败数据id
                idMappingList = idMappingList.stream().filter(item -> {
                    String itemTbName = Util.null2String(item.getTableName());
                    String itemImportId = Util.null2String(item.getImportId());
                    return (itemTbName.startsWith("ie_cus_idm")
                            && StringUtils.isNotBlank(itemImportId)) ||
                            handleRecordList.contains(itemImportId);
                }).collect(Collectors.toList());

                notHandleRecordPkMap.put(tableName, notHandleRecordPk);
                tmpCurrIeRecordDetailMap.put(tableName, idMappingList);
            }

            // 提取EXPORT ID 的主键值.
            ParseSubExportParam param = buildDataMapPkValueParam(
                    partitionHandle, notHandleRecordPkMap, revTableIdMap);
            Map<String, Map<String, List<Object>>> dataMapPkValueMap =
                    EiSubTableUtils.parseModuleDataPkValue(param);
            if (CollectionUtils.isNotEmpty(param.getIgnoreParseErrorInfo())) {
                String exportId = param.getMainExportId();
                String uniqueKey = "IgnoreErrorInfo(update)[" + exportId + "][" + this.installerContext.getTaskId() + "]";
                this.exceptionLoggingTemplate.insertExceptionMessage(
                        String.valueOf(this.installerContext.getTaskId()), this.installerContext.getServiceName(), uniqueKey,
                        "", "", JSON.toJSONString(param.getIgnoreParseErrorInfo()), "");
            }
            Map<String, EiTableGroup> tableGroupMap = EiSubTableUtils.parseModuleTableGroup(param);
            perfectAllIdm(dataMapPkValueMap, tmpCurrIeRecordDetailMap, allTargetExportList, tableGroupMap, currUpdateIeRecord);
        }
    }

    /**
     * 构造插入数据 IdMapping
     */
    private List<IdMappingRecordDTO> buildInsertIdmList(List<Map<String, Object>> tableInsertDataList,
            HashMap<Object, Object> tableImportIeImportIdMap, HashMap<Object, Object> tableReIdMap,
            HashMap<Object, IdMappingRecordDTO> tableCurrIeImportMap, List<String> tablePkList, ExportConfig config,
            Set<String> cusIdmIdSet) {
        String newExportId = installerStatus.getNewAppId() == null ? installerStatus.getNewExportId()
                : String.valueOf(installerStatus.getNewAppId());
        List<IdMappingRecordDTO> result = new ArrayList<>();

        List<String> noNewIdList =
                Optional.ofNullable(config.getConfigDetailBean().getNotPriGenColumnConfig().getUpdateNoNewId())
                        .orElse(new ArrayList<>());
        Set<String> notPriColumnSet = new HashSet<>();
        if (CollectionUtils.isNotEmpty(noNewIdList)) {
            String notPriGenColumn = config.getNotPriGenColumn();
            String updateNotPriGenColumn = config.getUpdateNotPriGenColumn();
            notPriColumnSet.addAll(Util.parseNotPriGenColumnField(notPriGenColumn));
            notPriColumnSet.addAll(Util.parseNotPriGenColumnField(updateNotPriGenColumn));
        }

        tableInsertDataList.forEach(insertRecord -> {
            Object newPkValue = ImportUtils.getPkValueMatchKey(tablePkList, insertRecord);
            // 获取record原始 版本id
            Object oldPkValue = Optional.ofNullable(tableReIdMap.get(newPkValue)).orElse(newPkValue);
            IdMappingRecordDTO insertIdmItem = new IdMappingRecordDTO();
            // 存在上一级导出数据则采用上一级的sourceId
            Object sourcePkValue = Objects.nonNull(
                    tableImportIeImportIdMap.get(String.valueOf(oldPkValue)))
                            ? tableImportIeImportIdMap.get(String.valueOf(oldPkValue))
                            : oldPkValue;
            insertIdmItem.setSourceId(Util.null2String(sourcePkValue));
            insertIdmItem.setExportId(Util.null2String(oldPkValue));
            insertIdmItem.setImportId(Util.null2String(newPkValue));
            insertIdmItem.setImportTargetId(newExportId);
            insertIdmItem.setProcessMode(1); // 插入数据
            buildNotPriNoNewIdIdm(tableImportIeImportIdMap, tableCurrIeImportMap, tableReIdMap,
                    insertRecord, notPriColumnSet, noNewIdList, newExportId, result, cusIdmIdSet);
            result.add(insertIdmItem);
        });
        return result;
    }

    /**
     * 构造更新数据 IdMapping
     */
    private List<IdMappingRecordDTO> buildUpdateIdmList(String tableName, List<Map<String, Object>> tableUpdateDataList,
            HashMap<Object, Object> tableImportIeImportIdMap, HashMap<Object, IdMappingRecordDTO> tableCurrIeImportMap,
            HashMap<Object, Object> tableReIdMap, List<String> tablePkList, ExportConfig config,
            Set<String> cusIdmIdSet) {
        String newExportId = installerStatus.getNewAppId() == null ? installerStatus.getNewExportId()
                : String.valueOf(installerStatus.getNewAppId());
        List<IdMappingRecordDTO> result = new ArrayList<>();

        List<String> noNewIdList =
                Optional.ofNullable(config.getConfigDetailBean().getNotPriGenColumnConfig().getUpdateNoNewId())
                        .orElse(new ArrayList<>());
        Set<String> notPriColumnSet = new HashSet<>();
        if (CollectionUtils.isNotEmpty(noNewIdList)) {
            String notPriGenColumn = config.getNotPriGenColumn();
            String updateNotPriGenColumn = config.getUpdateNotPriGenColumn();
            notPriColumnSet.addAll(Util.parseNotPriGenColumnField(notPriGenColumn));
            notPriColumnSet.addAll(Util.parseNotPriGenColumnField(updateNotPriGenColumn));
        }

        tableUpdateDataList.forEach(updateRecord -> {
            Object newPkValue = ImportUtils.getPkValueMatchKey(tablePkList, updateRecord);
            // 获取record原始 版本id
            Object oldPkValue = Optional.ofNullable(tableReIdMap.get(newPkValue)).orElse(newPkValue);
            // 更新操作需根据导出版本获取本版本记录信息
            IdMappingRecordDTO recordCurrIeInfo =
                    tableCurrIeImportMap.get(String.valueOf(newPkValue));
            // currUpdateIeRecordList中必定存在更新数据id,若不存在则表示id场景错误
            if (Objects.isNull(recordCurrIeInfo)) {
                throw new RuntimeException("tableName:" + tableName + " newPkValue:" + newPkValue
                        + " update record must has ieInfo in currUpdateIeRecordList ");
            }
            IdMappingRecordDTO updateIdmItem = new IdMappingRecordDTO();
            updateIdmItem.setId(recordCurrIeInfo.getId());
            updateIdmItem.setSourceId(recordCurrIeInfo.getSourceId());
            updateIdmItem.setExportId(Util.null2String(oldPkValue));
            updateIdmItem.setImportId(Util.null2String(newPkValue));
            updateIdmItem.setImportTargetId(newExportId);
            updateIdmItem.setProcessMode(0);// 更新数据
            result.add(updateIdmItem);

            buildNotPriNoNewIdIdm(tableImportIeImportIdMap, tableCurrIeImportMap, tableReIdMap,
                    updateRecord, notPriColumnSet, noNewIdList, newExportId, result, cusIdmIdSet);
        });
        return result;
    }

    /**
     * 构建非主键不新生成idmaping
     */
    private static void buildNotPriNoNewIdIdm(HashMap<Object, Object> tableImportIeImportIdMap,
            HashMap<Object, IdMappingRecordDTO> tableCurrIeImportMap, HashMap<Object, Object> tableReIdMap,
            Map<String, Object> record, Set<String> notPriColumnSet, List<String> noNewIdList, String newExportId,
            List<IdMappingRecordDTO> result, Set<String> cusIdmIdSet) {
        for (String field : notPriColumnSet) {
            if (!noNewIdList.contains(field)) {
                continue;
            }
            Object fieldNewVal = record.get(field);
            // 重复出现的担CUS_IDM不需要再生成
            if (cusIdmIdSet.contains(Util.null2String(fieldNewVal))) {
                break;
            } else {
                cusIdmIdSet.add(Util.null2String(fieldNewVal));
            }
            // 获取来源表version id
            Object fieldOldVal = Optional.ofNullable(tableReIdMap.get(fieldNewVal)).orElse(fieldNewVal);
            // 更新操作需根据导出版本获取本版本记录信息
            IdMappingRecordDTO noNewIdCurrIeInfo =
                    tableCurrIeImportMap.get(String.valueOf(fieldNewVal));
            // 一般是之前版本未新生成的值
            if (Objects.isNull(noNewIdCurrIeInfo)) {
                IdMappingRecordDTO noNewIdIdmItem = new IdMappingRecordDTO();
                Object fieldSourceVal = Objects.nonNull(tableImportIeImportIdMap.get(String.valueOf(fieldOldVal)))
                                ? tableImportIeImportIdMap.get(String.valueOf(fieldOldVal))
                                : fieldOldVal;
                noNewIdIdmItem.setSourceId(Util.null2String(fieldSourceVal));
                noNewIdIdmItem.setExportId(Util.null2String(fieldOldVal));
                noNewIdIdmItem.setImportId(Util.null2String(fieldNewVal));
                noNewIdIdmItem.setImportTargetId(newExportId);
                noNewIdIdmItem.setProcessMode(1);// 插入数据
                noNewIdIdmItem.setTableName("ie_cus_idm");
                result.add(noNewIdIdmItem);
            } else {
                IdMappingRecordDTO noNewIdIdmItem = new IdMappingRecordDTO();
                noNewIdIdmItem.setId(noNewIdCurrIeInfo.getId());
                noNewIdIdmItem.setSourceId(noNewIdCurrIeInfo.getSourceId());
                noNewIdIdmItem.setExportId(Util.null2String(fieldOldVal));
                noNewIdIdmItem.setImportId(Util.null2String(fieldNewVal));
                noNewIdIdmItem.setImportTargetId(newExportId);
                noNewIdIdmItem.setProcessMode(0);// 更新数据
                noNewIdIdmItem.setTableName(noNewIdCurrIeInfo.getTableName());
                result.add(noNewIdIdmItem);
            }
        }
    }

    /**
     * 构造删除数据 IdMapping
     */
    private List<IdMappingRecordDTO> buildDeleteIdmList(String tableName,
            List<Map<String, Object>> tableDeleteDataList,
            Map<Object, IdMappingRecordDTO> tableCurrIeImportMap, List<String> tablePkList) {
        List<IdMappingRecordDTO> result = new ArrayList<>();

        tableDeleteDataList.forEach(deleteRecord -> {
            Object newPkValue = ImportUtils.getPkValueMatchKey(tablePkList, deleteRecord);
            // 更新操作需根据导出版本获取本版本记录信息
            IdMappingRecordDTO recordCurrIeInfo = tableCurrIeImportMap.get(String.valueOf(newPkValue));
            if (Objects.isNull(recordCurrIeInfo)) {
                throw new RuntimeException("tableName:" + tableName + " dataId:" + newPkValue
                        + " delete record must has ieInfo in currUpdateIeRecordList ");
            }
            // 为后续删除操作保留原始exportId
            recordCurrIeInfo.setExportId(Util.null2String(recordCurrIeInfo.getExportId()));
            recordCurrIeInfo.setProcessMode(-1);// 删除数据
            result.add(recordCurrIeInfo);
        });
        return result;
    }

    /**
     * 未处理数据处理 更新对应id map信息
     */
    private void buildNotHandleIdmList(List<IdMappingRecordDTO> tableCurrIeRecord,
            List<IdMappingRecordDTO> idMappingList, List<Object> notHandleCurrPkList) {
        Set<String> tableCurrAllSourceIdSet = idMappingList.stream()
                .map(item -> Util.null2String(item.getSourceId())).collect(Collectors.toSet());
        tableCurrIeRecord.forEach(item -> {
            String itemSourceId = Util.null2String(item.getSourceId());
            if (!tableCurrAllSourceIdSet.contains(itemSourceId)) {
                tableCurrAllSourceIdSet.add(itemSourceId);
                item.setProcessMode(2);// 未处理数据不进行重复同步
                idMappingList.add(item);
                notHandleCurrPkList.add(Util.null2String(item.getImportId()));
            }
        });
    }
}
