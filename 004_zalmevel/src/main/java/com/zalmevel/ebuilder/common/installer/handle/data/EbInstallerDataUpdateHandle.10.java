package com.zalmevel.ebuilder.common.installer.handle.data;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.config.UpdateCompareConfig;
import com.zalmevel.common.ei.strategy.WhereContextService;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.common.ei.utils.SpringUtil;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO;
import com.zalmevel.ebuilder.common.installer.handle.data.builder.UpdateDataHandleBuilder;
import com.zalmevel.ebuilder.common.installer.service.InstallerExecuteSqlService;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

public final class EbInstallerDataUpdateHandle extends EbInstallerDataHandle<UpdateDataHandleBuilder> {

    Map<String, List<String>> tablePkList;

    Map<String,Map<String,String>> tablePkMap;

    BaseCache baseCache;

    InstallerExecuteSqlService executeSqlService;

    private Map<String, List<Map<String, Object>>> updateMap;

    private Map<String, List<Map<String, Object>>> insertMap;

    private Map<String, List<Map<String, Object>>> deleteMap;

    private Map<String, List<IdMappingRecordDTO>> packageIdMapping;

    private Map<String, List<IdMappingRecordDTO>> currIdMapping;

    private Map<String, String> updateTargetMap;

    // 对比主键处理
    /**
     * type 1.更新数据对比自定义校验字段逻辑处理 历史数据更新 - 记录历史数据中需要对比的字段信息，后端过滤 - 每一个eid都处理一次即可 2.新增对比逻辑处理 -
     * 后端校验处理
     *
     * @param partitionHandle
     * @param compareColumnNoFkField 为 true 时 idMap 以旧pk作为映射键
     * @param config
     * @param tableNeedCompareData
     * @param compareColumnList
     * @param targetTableList
     * @param insertCompareRecordPkList
     * @param noNeedDeletePkList
     * @param reverseForeignTableMap
     * @param trueUpdateMap
     * @param targetUpdatePkValueList
     * @param updatePkMap
     * @param trueInsertMap
     * @param oldUpdatePkMap
     * @param targetDeletePkValueList
     * @param tmpIdMap
     */
    private void updateCompareDataHandle(
            UpdateDataPartitionHandle partitionHandle,
            boolean compareColumnNoFkField,
            ExportConfig config,
            List<Map<String, Object>> tableNeedCompareData, List<String> compareColumnList,
            List<Map<String, Object>> targetTableList,
            List<Object> insertCompareRecordPkList,
            List<String> noNeedDeletePkList,
            Map<String, List<String>> reverseForeignTableMap,
            List<Map<String, Object>> trueUpdateMap,
            List<Object> targetUpdatePkValueList,
            Map<String, String> updatePkMap,
            List<Map<String, Object>> trueInsertMap,
            Map<String, String> oldUpdatePkMap,
            List<Object> targetDeletePkValueList,
            Map<Object, Object> tmpIdMap) {

        String eid = config.getEId();
        List<String> pkList = tablePkList.get(eid);

        // 更新对比配置信息
        UpdateCompareConfig updateCompareConfig = config.getConfigDetailBean().getUpdateCompareConfig();
        // 默认是非严谨模式
        //  唯一性验证规则
        boolean useStrict =  "1".equalsIgnoreCase(updateCompareConfig.getUseStrict());

        // 用户传入  的原始  的数据信息
        Map<Object, Map<String, Object>> userData = buildCompareDataMap(config, tableNeedCompareData, compareColumnList, "pack", useStrict);
        // 当前服务器当中  最新的数据信息
        Map<Object, Map<String, Object>> targetData = buildCompareDataMap(config, targetTableList, compareColumnList, "curr", useStrict);


        // 当前表的ie记录
        List<IdMappingRecordDTO> tableIdMappingRecordList = Optional.ofNullable(currIdMapping.get(eid)).orElse(new ArrayList<>());

        List<IdMappingRecordDTO> packIdMappingRecordList = Optional.ofNullable(packageIdMapping.get(eid)).orElse(new ArrayList<>());

        HashMap<String, String> importTableIeImportIdMap = new HashMap<>(packIdMappingRecordList.size());
        packIdMappingRecordList.forEach(item -> {
            String sourceInfo = item.getSourceId() + ":" + item.getImportTargetId();
            importTableIeImportIdMap.put(String.valueOf(item.getImportId()), sourceInfo);
        });

        Map<String, Map<String, Object>> tbCurrUpdateRecordMap = Optional.ofNullable(partitionHandle.getUpdateCurrDataMap().get(eid)).orElse(new HashMap<>());

        // idMap 反向映射: 新pk -> 旧pk
        Map<Object, Object> tableReverseIdMap = new HashMap<>();
        idMap.get(eid).forEach((k, v) -> {
            tableReverseIdMap.put(v, k);
        });

        // 遍历用户数据
        for (Object match : userData.keySet()) {
            // 为了剥离 pk
            Map<String, Object> tempUserData = userData.get(match);
            // 服务器本地数据
            Map<String, Object> tempTargetData = targetData.get(match);

            String matchKey = Util.null2String(match);
            // 用户传递的  ID信息
            Object tmpUseDataNewPkValue = ImportUtils.getPkValueMatchKey(pkList, tempUserData);
            // targetData
            Object tmpTargetDataPkValue = Objects.isNull(tempTargetData) ? null : ImportUtils.getPkValueMatchKey(pkList, tempTargetData);

            //  用户传递的一些  更新的字段信息与  targetId 不一致
            if (MapUtils.isNotEmpty(tempTargetData) && !tmpUseDataNewPkValue.toString().equalsIgnoreCase(tmpTargetDataPkValue.toString())) {

                logger.info(" taskId:{} importData:{} compareColumn currData:{} targetData:{}",
                        installerContext.getTaskId(), ImportUtils.getPkValueMatchKey(pkList, tempUserData),
                        tmpUseDataNewPkValue, tmpTargetDataPkValue);

                // 以当前包作为物料来源 扫描 currIdMapping 寻找 targetId
                // import ID - IdMappingRecordDTO
                Map<Object, IdMappingRecordDTO> currImportIdMap = tableIdMappingRecordList.stream().collect(Collectors.toMap(IdMappingRecordDTO::getImportId, item -> item, (key1, key2) -> key2));

                // 如果 pkList.size = 1则 直接替换 targetId
                if (pkList.size() == 1) {

                    String pk = pkList.get(0);

                    tempUserData.put(pk, tmpTargetDataPkValue);

                } else {

                    // 联合主键
                    String[] split = tmpTargetDataPkValue.toString().split(",");
                    if (split.length == pkList.size()) {

                        for (int i = 0; i < pkList.size(); i++) {
                            String s = split[i];
                            Object o = ImportUtils.convertKey(s, tmpUseDataNewPkValue.getClass());
                            tempUserData.put(pkList.get(i), o);
                        }

                    }
                }

                // 当前数据表比对新增
                if (insertCompareRecordPkList.contains(tmpUseDataNewPkValue)) {

                    // 当前数据表 currImportIdMap 在 currIdMapping 中 没有映射关系 则 新增映射
                    if (!currImportIdMap.containsKey(Util.null2String(tmpTargetDataPkValue))) {
                        IdMappingRecordDTO idMappingRecordDTO = new IdMappingRecordDTO();
                        idMappingRecordDTO.setSourceId(Util.null2String(tmpTargetDataPkValue));
                        idMappingRecordDTO.setExportId(Util.null2String(tmpUseDataNewPkValue));
                        idMappingRecordDTO.setImportId(Util.null2String(tmpTargetDataPkValue));

                        // 反向 查询  旧的
                        Object tmpUseDataOldPkValue = tableReverseIdMap.get(tmpUseDataNewPkValue);
                        String sourceInfo = importTableIeImportIdMap.get(String.valueOf(tmpUseDataOldPkValue));
                        // 旧的  exportId
                        String oldExportId = sourceInfo.split(":")[1];
                        idMappingRecordDTO.setImportTargetId(updateTargetMap.get(oldExportId));

                        tableIdMappingRecordList.add(idMappingRecordDTO);

                    } else {
                        noNeedDeletePkList.add(Util.null2String(tmpTargetDataPkValue));
                    }
                } else { // 修改

                    // 修改记录必须已有映射关系
                    IdMappingRecordDTO idMappingRecord = currImportIdMap.get(Util.null2String(tmpUseDataNewPkValue));

                    if (Objects.isNull(idMappingRecord)) {
                        throw new RuntimeException(" update compare importData:" + tmpUseDataNewPkValue + " update record must has ieInfo in currUpdateIeRecordList ");
                    }
                    idMappingRecord.setImportId(Util.null2String(tmpTargetDataPkValue));
                }

                // 缓存idMap
                Object trueOldPkVal = tableReverseIdMap.get(tmpUseDataNewPkValue);

                // 映射关系的id以旧pk作为主
                if (compareColumnNoFkField) {
                    idMap.get(eid).put(trueOldPkVal, tmpTargetDataPkValue);
                } else { // 其余的  则是 校验字段的 ID值 作为前提区分
                    idMap.get(eid).remove(trueOldPkVal);
                    idMap.get(eid).put(tmpUseDataNewPkValue, tmpTargetDataPkValue);
                }

                tmpIdMap.put(tmpTargetDataPkValue, tmpUseDataNewPkValue);

                existsForeignUpdateRelEid.addAll(Optional.ofNullable(reverseForeignTableMap.get(eid)).orElse(new ArrayList<>()));

                trueUpdateMap.add(tempUserData);
                targetUpdatePkValueList.add(tmpTargetDataPkValue);

                // 记录更新前的targetDataMap
                if (!tbCurrUpdateRecordMap.containsKey(String.valueOf(tmpTargetDataPkValue))) {
                    tbCurrUpdateRecordMap.put(String.valueOf(tmpTargetDataPkValue), tempTargetData);
                }

                // 记录更新主键映射
                updatePkMap.put(String.valueOf(tmpUseDataNewPkValue), String.valueOf(tmpTargetDataPkValue));
                continue;
            }

            // 当前数据表比对新增
            if (insertCompareRecordPkList.contains(tmpUseDataNewPkValue)) {

                // 缓存数据 是否存在用于 规避 同一批次中 存在两个相同key数据的情况处理
                String newCacheId = Util.null2String(baseCache.get("ebuilder-installer",
                        eid + ":" + config.getUpdateCompareColumn() + ":" + matchKey + ":" + installerContext.getTaskId()));

                // 本地已存在 该数据  替换 mainKey
                if (StringUtils.isNotBlank(newCacheId)) {
                    Object newPkVal = ImportUtils.convertKey(newCacheId, tmpUseDataNewPkValue.getClass());

                    // 如果 pkList.size = 1则 直接替换 targetId
                    if (pkList.size() == 1) {

                        String pk = pkList.get(0);

                        tempUserData.put(pk, newPkVal);

                    } else {

                        // 联合主键
                        String[] split = newCacheId.split(",");
                        if (split.length == pkList.size()) {

                            for (int i = 0; i < pkList.size(); i++) {
                                String s = split[i];
                                Object o = ImportUtils.convertKey(s, tmpUseDataNewPkValue.getClass());
                                tempUserData.put(pkList.get(i), o);
                            }

                        }
                    }

                    Object trueOldPkVal = tableReverseIdMap.get(tmpUseDataNewPkValue);
                    // 映射关系的id以旧pk作为主
                    if (compareColumnNoFkField) {
                        idMap.get(eid).put(trueOldPkVal, newPkVal);
                    } else { // 其余的  则是 校验字段的 ID值 作为前提区分
                        idMap.get(eid).remove(trueOldPkVal);
                        idMap.get(eid).put(tmpUseDataNewPkValue, newPkVal);
                    }
                    tmpIdMap.put(newPkVal, tmpUseDataNewPkValue);

                    existsForeignUpdateRelEid.addAll(Optional.ofNullable(reverseForeignTableMap.get(eid)).orElse(new ArrayList<>()));
                } else { // 缓存中不存在 则新增

                    // 服务器本地 新增对象
                    trueInsertMap.add(tempUserData);

                    // 没有就执行
                    EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer",
                            eid + ":" + config.getUpdateCompareColumn() + ":" + matchKey + ":"
                                    + installerContext.getTaskId(), String.valueOf(tmpUseDataNewPkValue), "" + installerContext.getTaskId());
                }

                continue;
            }

            // 目标数据不存在 且开启 noIdm
            if (MapUtils.isEmpty(tempTargetData) && "1".equalsIgnoreCase(updateCompareConfig.getNoIdm())){

                // 缓存数据 是否存在用于 规避 同一批次中 存在两个相同key数据的情况处理
                String newCacheId = Util.null2String(baseCache.get("ebuilder-installer",
                        eid + ":" + config.getUpdateCompareColumn() + ":" + matchKey + ":" + installerContext.getTaskId()));

                // 本地已存在 该数据  替换 mainKey
                Object newPkVal = null;
                if (StringUtils.isNotBlank(newCacheId)) {
                    newPkVal = ImportUtils.convertKey(newCacheId, tmpUseDataNewPkValue.getClass());

                    // 如果 pkList.size = 1则 直接替换 targetId
                    if (pkList.size() == 1) {

                        String pk = pkList.get(0);

                        tempUserData.put(pk, newPkVal);

                    } else {

                        // 联合主键
                        String[] split = newCacheId.split(",");
                        if (split.length == pkList.size()) {

                            for (int i = 0; i < pkList.size(); i++) {
                                String s = split[i];
                                Object o = ImportUtils.convertKey(s, tmpUseDataNewPkValue.getClass());
                                tempUserData.put(pkList.get(i), o);
                            }

                        }

                    }

                } else {
                    Map<String, String> tablePkMap = this.tablePkMap.get(eid);
                    // 获取真实新增的主键值
                    newPkVal = ImportUtils.getInsertNewPkValue(config.getPrimaryKeyRule(),
                            installerContext.getTenantKey(), tablePkMap, tempUserData,
                            new HashMap<>(), idMap);
                    // 服务器本地 新增对象
                    trueInsertMap.add(tempUserData);

                    // 没有就执行
                    EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer",
                            eid + ":" + config.getUpdateCompareColumn() + ":" + matchKey + ":"
                                    + installerContext.getTaskId(), String.valueOf(newPkVal), "" + installerContext.getTaskId());
                }

                Object trueOldPkVal = tableReverseIdMap.get(tmpUseDataNewPkValue);
                // 映射关系的id以旧pk作为主
                if (compareColumnNoFkField) {
                    idMap.get(eid).put(trueOldPkVal, newPkVal);
                } else { // 其余的  则是 校验字段的 ID值 作为前提区分
                    idMap.get(eid).remove(trueOldPkVal);
                    idMap.get(eid).put(tmpUseDataNewPkValue, newPkVal);
                }
                tmpIdMap.put(newPkVal, tmpUseDataNewPkValue);

                existsForeignUpdateRelEid.addAll(Optional.ofNullable(reverseForeignTableMap.get(eid)).orElse(new ArrayList<>()));
                continue;
            }

            // 普通更新记录
            trueUpdateMap.add(tempUserData);
            String trueOldDataPkValue = oldUpdatePkMap.get(String.valueOf(tmpUseDataNewPkValue));
            targetUpdatePkValueList.add(tmpUseDataNewPkValue);
            updatePkMap.put(trueOldDataPkValue, String.valueOf(tmpUseDataNewPkValue));

        }

        insertMap.put(eid, trueInsertMap);
        updateMap.put(eid, trueUpdateMap);
        if (CollectionUtils.isNotEmpty(noNeedDeletePkList)) {
            List<Map<String, Object>> trueDeleteMap = new ArrayList<>();
            Optional.ofNullable(deleteMap.get(eid)).orElse(new ArrayList<>()).forEach(item -> {
                String deleteRecordPkValue = Util.null2String(ImportUtils.getPkValueMatchKey(pkList, item));
                if (!noNeedDeletePkList.contains(deleteRecordPkValue)) {
                    trueDeleteMap.add(item);
                    targetDeletePkValueList.add(deleteRecordPkValue);
                }
            });
            deleteMap.put(eid, trueDeleteMap);
            partitionHandle.getTargetDeletePkValueMap().put(eid, targetDeletePkValueList);
        }

        currIdMapping.put(eid, tableIdMappingRecordList);
        partitionHandle.getTargetUpdatePkValueMap().put(eid, targetUpdatePkValueList);
        partitionHandle.getUpdateRecordPkMap().put(eid, updatePkMap);

        logger.error("testLog jdoeTest1108 taskId:{} eid:{} 008 trueInsertMap:{} trueUpdateMap:{} tmpIdMap:{}",
                installerContext.getTaskId(), eid,
                JSON.toJSONString(trueInsertMap), JSON.toJSONString(trueUpdateMap), JSON.toJSONString(tmpIdMap));
    }




    private List<String> needAgainFkHandle(Map<String, List<String>> reverseForeignTableMap, String compareEid) {
        List<String> result = new ArrayList<>();
        for (String eid : reverseForeignTableMap.keySet()) {
            // 如果出现过说明更新了
            if (reverseForeignTableMap.get(eid).contains(compareEid)){
                logger.error("jdoeTest001 needAgainFkHandle taskId:{} compareEid:{} eid:{}", installerContext.getTaskId(), compareEid, eid);
                result.add(eid);
            }
        }
        return result;
    }

    /**
     * 每批次组装的 where context 的大小
     */
    private final static int HALF_CRUCIAL_NUM = 30;

    /**
     * 查询比对字段数据：通过给定值与 检查表字段比对 存在关系取 检查表字段值
     *
     * @param tableNeedCompareData
     * @return
     */
    private List<Map<String, Object>> queryCompareRecord(ExportConfig config,
                                                         List<Map<String, Object>> tableNeedCompareData) {

        List<Map<String, Object>> result = new ArrayList<>();

        String updateCompareColumns = config.getUpdateCompareColumn();
        String tenantKeyColumn = config.getTenantKeyColumn();
        // 假删表的删除字段
        String deleteTypeColumn = config.getDeleteTypeColumn();

        if (StringUtils.isBlank(deleteTypeColumn)){
            deleteTypeColumn = "delete_type";
        }else if ("no".equalsIgnoreCase(deleteTypeColumn)){
            deleteTypeColumn = null;
        }

        // key是原数据列名，value是固定值
        Map<String, String> compareColumnMap = ImportUtils.getPkMap(updateCompareColumns);
        List<Map<String, Object>> compareColumnValueList = new ArrayList<>(tableNeedCompareData.size());

        // 根据compareColumnMap中的键从每条数据中获取对应的值，以便进行后续的查询操作
        tableNeedCompareData.forEach(item -> {
            Map<String, Object> compareColumnValueMap = new HashMap<>(compareColumnMap.size());
            for (String key : compareColumnMap.keySet()) {
                Object value = item.get(key);

                // 固定值处理
                String staticValue = compareColumnMap.get(key);
                if (StringUtils.isNotBlank(staticValue)){
                    value = ImportUtils.convertKey(staticValue, value.getClass());
                }

                compareColumnValueMap.put(key, value);
            }
            compareColumnValueList.add(compareColumnValueMap);
        });
        int bout = compareColumnValueList.size() / HALF_CRUCIAL_NUM;
        int boutVar = compareColumnValueList.size() % HALF_CRUCIAL_NUM;
        bout = boutVar == 0 ? bout : bout + 1;
        for (int i = 0; i < bout; i++) {
            int size = compareColumnValueList.size();
            List<Map<String, Object>> batchPkMapValueList = compareColumnValueList.subList(i * HALF_CRUCIAL_NUM, Math.min((i + 1) * HALF_CRUCIAL_NUM, size));
            List<String> whereContextItemList = new ArrayList<>(batchPkMapValueList.size());
            batchPkMapValueList.forEach(item -> {
                StringBuilder temp = new StringBuilder(" ( ");
                for (Map.Entry<String, Object> entry : item.entrySet()) {
                    if (entry.getValue() != null) {
                        String field = entry.getKey();

                        WhereContextService whereContextService = SpringUtil.getBeanByFactory(WhereContextService.class);
                        if (ObjectUtil.isNotNull(whereContextService)) {
                            field = whereContextService.chooseStrategyExecuteGenField(config.getConfigDetailBean(), field);
                        }
                        String realValue = getRealValue(entry.getValue()).toString();
                        temp.append(field).append(" = ").append(realValue).append(" and ");
                    }
                }

                if (temp.length() > 5) {
                    temp = new StringBuilder(temp.substring(0, temp.length() - 5));
                    temp.append(" ) ");
                    whereContextItemList.add(temp.toString());
                }
            });
            String whereContext = " ( " + String.join(" or ", whereContextItemList) + " ) ";
            // 是否开启多租户key
            if (!tenantKeyColumn.equalsIgnoreCase("no")) {
                whereContext = whereContext + " and " + tenantKeyColumn + " = " + "'" + installerContext.getTenantKey() + "'";
            }

            // 排出脏物料 逻辑删除的 (不同的物料类型存在删除字段不同)
            if (StringUtils.isNotBlank(deleteTypeColumn)){
                whereContext = whereContext + " and " + deleteTypeColumn + " ='0'";
            }


            List<Map<String, Object>> tempData = executeSqlService.executeQueryDataSql(installerContext, config, whereContext);
            logger.info(" taskId: {} 更新对比字段查询结果 eid is [{}] , where is [{}] , result is [{}]", installerContext.getTaskId(), config.getEId(), whereContext, JSONObject.toJSONString(tempData));
            logger.error(" taskId: {} 更新对比字段查询结果 eid is [{}] , where is [{}] , result is [{}]", installerContext.getTaskId(), config.getEId(), whereContext, JSONObject.toJSONString(tempData));
            result.addAll(tempData);
        }

        return result;
    }

    /**
     * 	构建比对数据的 Map 表示
     * @param config
     * @param recordList 待转换的记录列表
     * @param compareColumnList 比对列名列表
     * @param type 数据类型(pack:新数据/curr：数据库已有的)
     * @param useStrict 是否使用严格模式(true 存在相同key,抛出异常,false 保留最后一个)
     * @return 构建并返回的比对数据的 Map 结构
     * @throws IllegalArgumentException 如果在严格模式下找到相同matchKey的记录，抛出此异常
     */
    private Map<Object, Map<String, Object>> buildCompareDataMap(ExportConfig config,
                                                                 List<Map<String, Object>> recordList,
                                                                 List<String> compareColumnList,
                                                                 String type,
                                                                 boolean useStrict) {
        Map<Object, Map<String, Object>> result = new HashMap<>();
        for (Map<String, Object> record : recordList) {
            Object matchKey = ImportUtils.getPkValueMatchKey(compareColumnList, record);
            if (useStrict && Objects.nonNull(result.get(matchKey))) {
                String eId = config.getEId();
                throw new IllegalArgumentException("table:{" + eId + "} update compare with same matchKey:{" + matchKey + "} in {" + type + "} compareColumnList:" + JSON.toJSONString(compareColumnList));
            }
            result.put(matchKey, record);

        }
        return result;
    }

    /**
     * 根据值的类型返回正确的字符串表示
     * @param value
     * @return
     */
    public StringBuilder getRealValue(Object value){
        StringBuilder sb = new StringBuilder();
        if (value instanceof String){
            // 转义单引号 防止拼接的 SQL 被破坏
            sb.append("'").append(((String) value).replace("'", "''")).append("'");
        }else {
            sb.append(value);
        }
        return sb;
    }

    /**
     * 拦截器自定义参数处理 新增流程版本
     */
    @Deprecated
    private void interceptCustomParamHandle(){
        Map<String, Object> customParams = installerContext.getCustomParams();
        if (Objects.nonNull(customParams)) {
            if ("workflow".equalsIgnoreCase(installerContext.getIetype()) && (boolean) customParams.get("add_wfp_version")) {
                // 获取wfp_base表 被重新生成的  脚本的pk值
                List<Map<String, Object>> wfp_base = dataMap.get("wfp_base");
                if (CollectionUtils.isEmpty(wfp_base) || wfp_base.size() != 1){
                    throw new RuntimeException(" taskId:" + installerContext.getTaskId() + " 流程新增版本数据异常 新版本数据不存在或数量异常");
                }

                List<String> tbPkList = tablePkList.get("wfp_base");
                Object trueNewExportId = ImportUtils.getPkValueMatchKey(tbPkList, wfp_base.get(0));
                // 暂存重新生成pkVal的值
                customParams.put("workFlowNewVersionId", trueNewExportId);
            }
            installerStatus.setCustomParams(customParams);
        }
    }

}
