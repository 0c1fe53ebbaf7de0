/*
 * Prepares import rows before they are saved. The rows are held as a table name mapped to a list
 * of column maps. Rows from another tenant get one column reset, and ids stored in columns or
 * inside JSON text are swapped from old ids to new ones. preHandle runs fixed steps in order,
 * reads each table's old-id→new-id map from idMap and edits the row maps in place. The esb_formula
 * map is shared by the clue, SQL-execute, data-filter and data-merge steps: an id already mapped
 * is reused, and a missing one gets a fresh IdGenerator id that is recorded and put back into
 * idMap. Each step catches and logs its own exceptions instead of throwing.
 */
package com.zalmevel.ebuilder.common.installer.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.security.json.JSON;
import com.zalmevel.ebuilder.common.installer.dao.ActionFlowDataMapper;
import com.zalmevel.ebuilder.common.installer.service.PreHandleService;
import com.zalmevel.ebuilder.common.installer.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * <p>action和flow组件数据预处理
 */
@Deprecated
@Service("actionFlowPreHandleService")
public class ActionFlowPreHandleServiceImpl implements PreHandleService, ApplicationContextAware {
    /**
     * Spring context stored by setApplicationContext.
     */
    private ApplicationContext application;
    private static final Logger logger = LoggerFactory.getLogger(ActionFlowPreHandleServiceImpl.class);
    @Autowired
    protected ActionFlowDataMapper actionFlowDataMapper;

    /**
     * dataMap maps a table name to its rows, and each row maps a column name to its value; idMap
     * maps a table name to an old-id→new-id map. Rows are changed in place, so the caller's lists
     * hold the rewritten values after this returns. The three formula-id steps run one after
     * another on one formulaMap, so an old formula id seen in several tables gets the same new id.
     */
    @Override
    public void preHandle(Map<String, List<Map<String, Object>>> dataMap, Map<String, Map<Object, Object>> idMap, String importType, String tenantKey) {
        logger.info("ActionFlowPreHandleServiceImpl.preHandle已进入");
        // Application and constant rows need only the tenant check, not an id lookup, so they are
        // checked against the caller's tenantKey first.
        List<Map<String, Object>> application = dataMap.get("esb_application");
        if (CollectionUtils.isNotEmpty(application)) {
            //处理esb_application的组件数据
            resolveApplication(application, tenantKey);
        }

        List<Map<String, Object>> constant = dataMap.get("esb_constant");
        if (CollectionUtils.isNotEmpty(constant)) {
            //处理esb_constant的组件数据
            resolveConstant(constant, tenantKey);
        }

        // Fetched once and passed to all three formula-id steps, so a later step reuses an id
        // mapped by an earlier one. For example, old formula 500 seen first in a clue row and then
        // in a filter row ends up as the same new id in both.
        Map<Object, Object> formulaMap = Util.null2Map(idMap.get("esb_formula"));
        List<Map<String, Object>> wfrExpressionsComp = dataMap.get("wfr_expressions");
        if (CollectionUtils.isNotEmpty(wfrExpressionsComp)) {
            // expids of root expression rows are rewritten through the wfr_expressions id map.
            resolveWfrExpressionsComp(wfrExpressionsComp, Util.null2Map(idMap.get("wfr_expressions")));
        }
        List<Map<String, Object>> esbClueData = dataMap.get("esb_clue");
        List<Map<String, Object>> esbSqlExecuteData = dataMap.get("esb_sql_execute");
        resolveEsbJsonFormulaId(formulaMap, esbClueData, esbSqlExecuteData, dataMap, idMap);
        //处理过滤和合并组件里带公式的json
        String esbDataFilterTableName = "esb_action_data_filter";
        List<Map<String, Object>> esbDataFilterData = dataMap.get(esbDataFilterTableName);
        resolveEsbJsonForDataFilter(esbDataFilterTableName, formulaMap, esbDataFilterData, dataMap, idMap);
        String esbDataMergeTableName = "esb_action_data_merge";
        List<Map<String, Object>> esbDataMergeData = dataMap.get(esbDataMergeTableName);
        resolveEsbJsonForDataMerge(esbDataMergeTableName, formulaMap, esbDataMergeData, dataMap, idMap);

        List<Map<String, Object>> paramSettingComp = dataMap.get("esb_param_setting");
        // parent_id of a param-setting row points at another param-setting row, so it is mapped
        // through this table's own id map.
        Map<Object, Object> paramSettingMap = Util.null2Map(idMap.get("esb_param_setting"));
        if (CollectionUtils.isNotEmpty(paramSettingComp)) {
            resolveParamSetting(paramSettingComp, paramSettingMap);
        }
        List<Map<String, Object>> formulaDetailComp = dataMap.get("esb_formula_detail");
        Map<Object, Object> formulaDetailMap = Util.null2Map(idMap.get("esb_formula_detail"));
        // Depending on assign_type, data_value and data_source in formula-detail rows can refer to
        // constants, application variables, flow actions or application events, so all of those id
        // maps are passed.
        Map<Object, Object> constantMap = Util.null2Map(idMap.get("esb_constant"));
        Map<Object, Object> applicationVariableMap = Util.null2Map(idMap.get("esb_application_variable"));
        Map<Object, Object> flowActionMap = Util.null2Map(idMap.get("esb_flow_action"));
        Map<Object, Object> applicationEventMap = Util.null2Map(idMap.get("esb_application_event"));
        if (CollectionUtils.isNotEmpty(formulaDetailComp)) {
            resolveFormulaDetailComp(formulaDetailComp, formulaDetailMap, constantMap, applicationVariableMap, flowActionMap, applicationEventMap);
        }
    }

    /**
     * Only rows with isroot "1" and a non-empty expids are changed. expids holds one id or a
     * comma-separated list, and each id is looked up by its long value in wfr_expressions. Each
     * row has its own try, so a failing row is logged and the loop goes on to the next.
     */
    private void resolveWfrExpressionsComp(List<Map<String, Object>> wfrExpressionsComp, Map wfr_expressions) {
        logger.info("ActionFlowPreHandleServiceImpl.resolveWfrExpressionsComp:wfrExpressionsComp:{},wfr_expressions:{}", JSON.parseObjectToString(wfrExpressionsComp), JSON.parseObjectToString(wfr_expressions));
        for (Map<String, Object> comp : wfrExpressionsComp) {
            try {
                String isroot = Util.null2String(comp.get("isroot"));
                String expids = Util.null2String(comp.get("expids"));
                if ("1".equals(isroot) && !"".equals(expids)) {
                    String newExpids;
                    if (expids.indexOf(",") > -1) {//含多个
                        newExpids = expids;
                        List<String> ids = Util.splitString2List(expids, ",");
                        for (String id : ids) {
                            // Each listed id is swapped inside the string. For example, "12,34"
                            // with 12→901 and 34→902 becomes "901,902".
                            newExpids=newExpids.replace(id, Util.null2String(wfr_expressions.get(Util.getLongValue(id))));
                        }
                    } else {
                        // A single id is replaced whole; "12" with 12→901 gives "901".
                        newExpids = Util.null2String(wfr_expressions.get(Util.getLongValue(expids)));
                    }
                    logger.info("ActionFlowPreHandleServiceImpl.resolveWfrExpressionsComp:expids:{},replace:{}", expids, newExpids);
                    comp.replace("expids", newExpids);
                }
            } catch (Exception e) {
                logger.error("ActionFlowPreHandleServiceImpl.resolveWfrExpressionsComp:Exception:{}", e);
            }
        }
    }

    private void resolveDataFilterAndMergeComp(Map<String, List<Map<String, Object>>> dataMap, Map<Object, Object> formulaMap, Map<Object, Object> formulaDetailMap) {
    }

    /**
     * Rows whose tenant_key differs from the importing tenant, compared ignoring case, get
     * group_pk reset to 0L. Tenant "AbC" keeps a row with "abc" but resets a row with "xyz". A
     * null tenantKey throws inside the try, so each row is then logged as an error and left as it
     * is.
     */
    private void resolveConstant(List<Map<String, Object>> constant, String tenantKey) {
        logger.info("ActionFlowPreHandleServiceImpl.resolveConstant:constant:{},tenantKey:{}", JSON.parseObjectToString(constant), tenantKey);
        for (Map<String, Object> comp : constant) {
            try {
                String app_tenantKey = Util.null2String(comp.get("tenant_key"));
                if (!tenantKey.toLowerCase().equals(app_tenantKey.toLowerCase())) {
                    logger.info("ActionFlowPreHandleServiceImpl.resolveConstant:replace:{}", comp.get("group_pk"));
                    comp.replace("group_pk", 0L);
                }
            } catch (Exception e) {
                logger.error("ActionFlowPreHandleServiceImpl.resolveConstant:Exception:{}", e);
            }
        }
    }

    /**
     * Swaps formula ids stored inside JSON text. For esb_clue these are the five named keys of
     * each config_params object; for esb_sql_execute they are the ids in each field_info entry's
     * formulaIds array. For each old id, getNewFormulaId returns the existing mapping or a fresh
     * id, and the pair is written to formulaMap so repeats map the same way. One try wraps both
     * tables, so an exception stops the rest of this step, including the final idMap.put.
     */
    private void resolveEsbJsonFormulaId(
            Map<Object, Object> formulaMap, List<Map<String, Object>> esbClueData,
            List<Map<String, Object>> esbSqlExecuteData, Map<String, List<Map<String, Object>>> dataMap, Map<String, Map<Object, Object>> idMap) {
        try {
            if (CollectionUtils.isNotEmpty(esbClueData)) {
                for (Map<String, Object> esbClue : esbClueData) {
                    // Rows without config_params are left unchanged.
                    if (!esbClue.containsKey("config_params")) {
                        continue;
                    }
                    String configParams = (String) esbClue.get("config_params");
                    JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(configParams);
                    if (jsonObject.containsKey("clueFormulaId")) {
                        // fastjson's getLongValue yields 0 when the key's value is null, so a key
                        // that is present with a null value is mapped as id 0.
                        Long clueFormulaId = jsonObject.getLongValue("clueFormulaId");
                        long generate = getNewFormulaId(formulaMap, clueFormulaId);
                        formulaMap.put(clueFormulaId, generate);
                        jsonObject.put("clueFormulaId", generate);
                    }
                    if (jsonObject.containsKey("operateUserFormulaId")) {
                        Long operateUserFormulaId = jsonObject.getLongValue("operateUserFormulaId");
                        long generate = getNewFormulaId(formulaMap, operateUserFormulaId);
                        formulaMap.put(operateUserFormulaId, generate);
                        jsonObject.put("operateUserFormulaId", generate);
                    }
                    if (jsonObject.containsKey("followUpStatusFormulaId")) {
                        Long followUpStatusFormulaId = jsonObject.getLongValue("followUpStatusFormulaId");
                        long generate = getNewFormulaId(formulaMap, followUpStatusFormulaId);
                        formulaMap.put(followUpStatusFormulaId, generate);
                        jsonObject.put("followUpStatusFormulaId", generate);
                    }
                    if (jsonObject.containsKey("handleResultFormulaId")) {
                        Long handleResultFormulaId = jsonObject.getLongValue("handleResultFormulaId");
                        long generate = getNewFormulaId(formulaMap, handleResultFormulaId);
                        formulaMap.put(handleResultFormulaId, generate);
                        jsonObject.put("handleResultFormulaId", generate);
                    }
                    if (jsonObject.containsKey("clueNameFormulaId")) {
                        Long clueNameFormulaId = jsonObject.getLongValue("clueNameFormulaId");
                        long generate = getNewFormulaId(formulaMap, clueNameFormulaId);
                        formulaMap.put(clueNameFormulaId, generate);
                        jsonObject.put("clueNameFormulaId", generate);
                    }
                    // The parsed object is separate from the column text, so the edits take effect
                    // only once the object is serialized back into the column.
                    esbClue.put("config_params", jsonObject.toJSONString());
                }
                // esbClueData came from dataMap under this key, so this re-put leaves the same
                // edited list in place.
                dataMap.put("esb_clue", esbClueData);
            }

            if (CollectionUtils.isNotEmpty(esbSqlExecuteData)) {
                for (Map<String, Object> esbSqlExecute : esbSqlExecuteData) {
                    if (!esbSqlExecute.containsKey("field_info")) {
                        continue;
                    }
                    String fieldInfoJSON = (String) esbSqlExecute.get("field_info");
                    JSONArray fieldInfoList = com.alibaba.fastjson.JSON.parseArray(fieldInfoJSON);
                    // field_info is a JSON array of objects; entries without formulaIds, or with
                    // an empty formulaIds, are skipped.
                    for (Object fieldInfo : fieldInfoList) {
                        JSONObject field = (JSONObject) fieldInfo;
                        if (!field.containsKey("formulaIds")) {
                            continue;
                        }
                        String formulaIds = field.getString("formulaIds");
                        if (StringUtils.isEmpty(formulaIds)) {
                            continue;
                        }
                        // formulaIds is itself a JSON array of numbers. "[11,12]" with 11→801
                        // already in formulaMap becomes [801, g], where g is freshly generated and
                        // recorded for 12; order is kept.
                        List<Long> formulaIdList = com.alibaba.fastjson.JSON.parseArray(formulaIds, Long.class);
                        if (CollectionUtils.isEmpty(formulaIdList)) {
                            continue;
                        }
                        List<Long> newIds = new ArrayList<>(1);
                        for (Long formulaId : formulaIdList) {
                            long generate = getNewFormulaId(formulaMap, formulaId);
                            formulaMap.put(formulaId, generate);
                            newIds.add(generate);
                        }
                        // Stored as a list, so when field_info is serialized, formulaIds is
                        // written as a JSON array of numbers.
                        field.put("formulaIds", newIds);
                    }
                    esbSqlExecute.put("field_info", fieldInfoList.toJSONString());
                }
                dataMap.put("esb_sql_execute", esbSqlExecuteData);
            }
            // Puts the grown formulaMap under esb_formula; the filter and merge steps later put
            // the same map again.
            idMap.put("esb_formula", formulaMap);

        } catch (Exception e) {
            logger.error("ActionFlowPreHandleServiceImpl.resolveEsbJsonFormulaId:Exception:{}", e);
        }
    }

    /**
     * Returns the mapped id when the old id is already in the map, otherwise a fresh IdGenerator
     * id; with a null map, every call generates a new id. The map is not changed here, and each
     * caller records the pair itself.
     */
    private Long getNewFormulaId(Map<Object, Object> idMap, Long followUpStatusFormulaId) {
        if (null != idMap && idMap.containsKey(followUpStatusFormulaId)) {
            return Util.getLongValue(idMap.get(followUpStatusFormulaId));
        } else {
            return IdGenerator.generate();
        }
    }

    /**
     * Same tenant rule as resolveConstant, but a row from another tenant gets type reset to 0L
     * instead of group_pk.
     */
    private void resolveApplication(List<Map<String, Object>> application, String tenantKey) {
        logger.info("ActionFlowPreHandleServiceImpl.resolveApplication:application:{},tenantKey:{}", JSON.parseObjectToString(application), tenantKey);
        for (Map<String, Object> comp : application) {
            try {
                String app_tenantKey = Util.null2String(comp.get("tenant_key"));
                if (!tenantKey.toLowerCase().equals(app_tenantKey.toLowerCase())) {
                    logger.info("ActionFlowPreHandleServiceImpl.resolveApplication:replace:{}", comp.get("type"));
                    comp.replace("type", 0L);
                }
            } catch (Exception e) {
                logger.error("ActionFlowPreHandleServiceImpl.resolveApplication:Exception:{}", e);
            }
        }
    }

    /**
     * parent_id "0" or empty means no parent and is left as it is. Any other value is looked up by
     * its long value: parent 15 with 15→7001 becomes 7001. Each row fails on its own without
     * stopping the loop.
     */
    private void resolveParamSetting(List<Map<String, Object>> paramSettingComp, Map<Object, Object> paramSettingMap) {
        logger.info("ActionFlowPreHandleServiceImpl.resolveParamSetting:paramSettingComp:{},paramSettingMap:{}", JSON.parseObjectToString(paramSettingComp), JSON.parseObjectToString(paramSettingMap));
        for (Map<String, Object> comp : paramSettingComp) {
            try {
                String colValue = Util.null2String(comp.get("parent_id"));
                if ("0".equals(colValue) || "".equals(colValue)) {
                    continue;
                }
                Long newVal = Util.getLongValue(paramSettingMap.get(Util.getLongValue(colValue)));
                logger.info("ActionFlowPreHandleServiceImpl.resolveParamSetting:colValue:{},newVal:{}", colValue, newVal);
                comp.replace("parent_id", newVal);
            } catch (Exception e) {
                logger.error("ActionFlowPreHandleServiceImpl.resolveParamSetting:Exception:{}", e);
            }
        }
    }

    /**
     * Makes two passes over the formula-detail rows. The first pass remaps parent_id, data_value
     * and data_source in each row and gives each distinct position other than empty or 0 a fresh
     * id. The second pass rewrites position and data_value text using those position ids. In the
     * first pass each row has its own try, so a failure skips only that row's remaining steps.
     */
    private void resolveFormulaDetailComp(List<Map<String, Object>> formulaDetailComp, Map<Object, Object> formulaDetailMap, Map<Object, Object> constantMap, Map<Object, Object> applicationVariableMap,
                                          Map<Object, Object> flowActionMap, Map<Object, Object> applicationEventMap) {
        logger.info("ActionFlowPreHandleServiceImpl.resolveFormulaDetailComp:formulaDetailComp:{},formulaDetailMap:{},constantMap:{},applicationVariableMap:{},flowActionMap:{},applicationEventMap:{}",
                JSON.parseObjectToString(formulaDetailComp), JSON.parseObjectToString(formulaDetailMap), JSON.parseObjectToString(constantMap),
                JSON.parseObjectToString(applicationVariableMap), JSON.parseObjectToString(flowActionMap), JSON.parseObjectToString(applicationEventMap));
        if (CollectionUtils.isEmpty(formulaDetailComp)) {
            return;
        }
        Map<String, Long> positionMap = new HashMap<>();
        for (Map<String, Object> comp : formulaDetailComp) {
            try {
                String colValue = Util.null2String(comp.get("parent_id"));
                // 0, empty and -1 are the no-parent markers and keep their value.
                if ("0".equals(colValue) || "".equals(colValue) || "-1".equals(colValue)) {
                    //do nothing
                } else {
                    Long newVal = Util.getLongValue(formulaDetailMap.get(Util.getLongValue(colValue)));
                    logger.info("ActionFlowPreHandleServiceImpl.resolveFormulaDetailMap-parent_id:colValue:{},newVal:{}", colValue, newVal);
                    comp.replace("parent_id", newVal);
                }

                String assignType = Util.null2String(comp.get("assign_type"));
                Object dataValueObj = comp.get("data_value");
                String dataValue = Util.null2String(dataValueObj);
                // A data_value of -1 means no reference. Otherwise assign_type picks the id map: 5
                // uses constants, 7 uses application variables, and any other type is left here,
                // though the position pass below may still rewrite it.
                if (Util.getLongValue(dataValue) != -1L) {
                    switch (assignType) {
                        case "5"://常量
                            Long newDataValue = Util.getLongValue(constantMap.get(Util.getLongValue(dataValue)));
                            comp.replace("data_value", newDataValue);
                            logger.info("ActionFlowPreHandleServiceImpl.resolveFormulaDetailMap-data_value5:dataValue:{},newVal:{}", dataValue, newDataValue);
                            break;
                        case "7"://应用变量
                            Long newDataValue2 = Util.getLongValue(applicationVariableMap.get(Util.getLongValue(dataValue)));
                            logger.info("ActionFlowPreHandleServiceImpl.resolveFormulaDetailMap-data_value7:dataValue:{},newVal:{}", dataValue, newDataValue2);
                            comp.replace("data_value", newDataValue2);
                            break;
                        default:
                            break;
                    }
                }
                String dataSource = Util.null2String(comp.get("data_source"));//-1时默认
                // data_source -1 is the default and is left as it is. Other ids are tried as a
                // flow action first and then as an application event; if neither maps, the old
                // value stays.
                if (Util.getLongValue(dataSource) != -1L) {
                    logger.info("ActionFlowPreHandleServiceImpl.resolveFormulaDetailMap-data_source:dataSource:{}", dataSource);
                    String newDataSource = Util.null2String(flowActionMap.get(Util.getLongValue(dataSource)));
                    if ("".equals(newDataSource)) {
                        newDataSource = Util.null2String(applicationEventMap.get(Util.getLongValue(dataSource)));
                        logger.info("ActionFlowPreHandleServiceImpl.resolveFormulaDetailMap-data_source:newDataSource1:{}", newDataSource);
                    }
                    if (!"".equals(newDataSource)) {
                        logger.info("ActionFlowPreHandleServiceImpl.resolveFormulaDetailMap-data_source:newDataSource2:{}", newDataSource);
                        // Long.valueOf throws if the mapped value is not numeric text, and the
                        // row's try catches that.
                        comp.replace("data_source", Long.valueOf(newDataSource));
                        if ("3".equals(assignType)) {//关联组件（由于json不能直接替换，需要转换成字符串）
                            String config = Util.null2String(comp.get("config"));
                            logger.info("ActionFlowPreHandleServiceImpl.resolveFormulaDetailMap-data_source:config:{}", config);
                            // config holds JSON text, so the old data_source id is swapped as a
                            // substring, and every occurrence is replaced. For example, {"src":88}
                            // with 88→9001 becomes {"src":9001}.
                            config = config.replace(dataSource, newDataSource);
                            logger.info("ActionFlowPreHandleServiceImpl.resolveFormulaDetailMap-data_source:config:{}", config);
                            comp.replace("config", config);
                        }
                    }
                }

                String position = Util.null2String(comp.get("position"));
                // Empty and 0 positions get no new id and skip the rest of this row.
                if ("".equals(position) || "0".equals(position)) {
                    continue;
                }

                logger.info("ActionFlowPreHandleServiceImpl.positionMap:positionObj:{},newPositionIds:{}", position, IdGenerator.generate());
                //为每个position生成新的id
                positionMap.put(position, IdGenerator.generate());
            } catch (Exception e) {
                logger.error("ActionFlowPreHandleServiceImpl.resolveFormulaDetailMap:Exception:{}", e);
            }
        }
        logger.info("ActionFlowPreHandleServiceImpl.positionMap:{}", positionMap);
        // For each distinct old position, every row is scanned. Rows are matched by text, since
        // position keeps its original value until it is replaced here.
        for (String po : positionMap.keySet()) {
            for (Map<String, Object> compNew : formulaDetailComp) {
                String position = Util.null2String(compNew.get("position"));
                if (!"".equals(position) && position.equals(po)) {
                    logger.info("ActionFlowPreHandleServiceImpl.positionMap:positionMap.get(po):{}", positionMap.get(po));
                    compNew.replace("position", positionMap.get(po));
                }
                String dataValue = Util.null2String(compNew.get("data_value"));//{"24313":"$24313"}->{"new":"$new"},{"new":"$24313"}...
                // replaceFirst treats po as a regular expression, which matches a plain number
                // literally. Only the first occurrence in a row's data_value is changed for each
                // key.
                if (!"".equals(dataValue)&&dataValue.indexOf(po) > -1) {
                    logger.info("ActionFlowPreHandleServiceImpl.positionMap:dataValue:{},pc:{},getpo:{}", dataValue,po, Util.null2String(positionMap.get(po)));
                    compNew.replace("data_value", dataValue.replaceFirst(po, Util.null2String(positionMap.get(po))));
                }
            }
        }
    }

    /**
     * 处理过滤数据的json构成
     */
    private void resolveEsbJsonForDataFilter(String tableName, Map<Object, Object> formulaMap,
                                             List<Map<String, Object>> esbComponentData, Map<String, List<Map<String, Object>>> dataMap,
                                             Map<String, Map<Object, Object>> idMap) {
        //记录此处生成的新旧公式id
        Map<Long,Long> newDataFormulaMap = new HashMap<>();
        try {
            if (CollectionUtils.isNotEmpty(esbComponentData)) {
                {
                    // filter_input holds a JSON array of condition objects; valueTwoId and
                    // valueFourId in each object carry formula ids.
                    String formulaCol = "filter_input";
                    String formulaKey1 = "valueTwoId";
                    String formulaKey2 = "valueFourId";
                    for (Map<String, Object> ecd : esbComponentData) {
                        if (!ecd.containsKey(formulaCol)) {
                            continue;
                        }
                        //公式id所在列处理
                        String filterInputStr = (String) ecd.get(formulaCol);
                        // A column value that is not a JSON array of objects throws. Because one
                        // try wraps the whole method, the later rows and the idMap.put are then
                        // not done.
                        JSONArray filterInputArr = com.alibaba.fastjson.JSON.parseArray(filterInputStr);
                        for (Object filterInput : filterInputArr) {
                            JSONObject jsonObject = (JSONObject) filterInput;
                            // Each id goes through the shared formulaMap, so an id already mapped
                            // in a clue row, a SQL field or an earlier filter row is reused, not
                            // regenerated. For example, a valueTwoId of 722321054367891456 mapped
                            // earlier keeps that earlier new id.
                            if (jsonObject.containsKey(formulaKey1)) {
                                Long formulaId = jsonObject.getLongValue(formulaKey1);
                                long formulaIdNew = getNewFormulaId(formulaMap, formulaId);
                                formulaMap.put(formulaId, formulaIdNew);
                                jsonObject.put(formulaKey1, formulaIdNew);
                                newDataFormulaMap.put(formulaId, formulaIdNew);
                            }
                            if (jsonObject.containsKey(formulaKey2)) {
                                Long formulaId = jsonObject.getLongValue(formulaKey2);
                                long formulaIdNew = getNewFormulaId(formulaMap, formulaId);
                                formulaMap.put(formulaId, formulaIdNew);
                                jsonObject.put(formulaKey2, formulaIdNew);
                                newDataFormulaMap.put(formulaId, formulaIdNew);
                            }
                        }
                        //因为foreach不能直接为覆盖，所以直接替换成字符串
                        ecd.put(formulaCol, filterInputArr.toJSONString());
                    }
                    // The list already sits in dataMap under tableName, so this put keeps the same
                    // edited rows.
                    dataMap.put(tableName, esbComponentData);
                }
            }
            //把进行过的修改公式的hash集合丢入映射列表供后续保存
            idMap.put("esb_formula", formulaMap);
        } catch (Exception e) {
            logger.error("ActionFlowPreHandleServiceImpl.resolveEsbJsonForDataFilter:Exception:{}", e);
        }
    }

    /**
     * Applies the same formula-id swap as the filter step to paramContentId in each object of
     * append_content's JSON array, using the same formulaMap. Null or empty append_content is
     * skipped before parsing. One try wraps the whole method, so an exception stops the remaining
     * rows and the idMap.put.
     */
    private void resolveEsbJsonForDataMerge(String tableName, Map<Object, Object> formulaMap,
                                            List<Map<String, Object>> esbComponentData, Map<String, List<Map<String, Object>>> dataMap,
                                            Map<String, Map<Object, Object>> idMap) {
        try {
            if (CollectionUtils.isNotEmpty(esbComponentData)) {
                {
                    String formulaCol = "append_content";
                    String formulaKey = "paramContentId";
                    for (Map<String, Object> fieldData : esbComponentData) {
                        if (!fieldData.containsKey(formulaCol)) {
                            continue;
                        }
                        // getOrDefault still returns null when the key holds null, so the next
                        // line checks for null as well.
                        Object initJ = fieldData.getOrDefault(formulaCol, "");
                        String appendContent = initJ == null ? "" : String.valueOf(initJ);
                        if ("".equals(appendContent)) {
                            continue;
                        }
                        JSONArray appendContentArr = com.alibaba.fastjson.JSON.parseArray(appendContent);
                        for (Object content : appendContentArr) {
                            JSONObject jsonObject = (JSONObject) content;
                            // Objects without paramContentId are kept as they are; the others get
                            // their id mapped through formulaMap.
                            if (jsonObject.containsKey(formulaKey)) {
                                Long formulaId = jsonObject.getLongValue(formulaKey);
                                long formulaIdNew = getNewFormulaId(formulaMap, formulaId);
                                formulaMap.put(formulaId, formulaIdNew);
                                jsonObject.put(formulaKey, formulaIdNew);
                            }
                        }
                        //因为foreach不能直接为覆盖，所以直接替换成字符串
                        fieldData.put(formulaCol, appendContentArr.toJSONString());
                    }
                    dataMap.put(tableName, esbComponentData);
                }
            }

            // Puts the shared formulaMap under esb_formula again, now with the ids from this step
            // included.
            idMap.put("esb_formula", formulaMap);
        } catch (Exception e) {
            logger.error("ActionFlowPreHandleServiceImpl.resolveEsbJsonForDataMerge:Exception:{}", e);
        }
    }

    /**
     * Called by Spring because the class implements ApplicationContextAware; it only stores the
     * context.
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        application = applicationContext;
    }

    /**
     * Parses a sample filter_input array, the shape resolveEsbJsonForDataFilter reads, and prints
     * it; none of the service methods call it.
     */
    public static void main(String[] args) {
        String contents = "[{\"valueOneType\":\"string\",\"valueOne\":\"1\",\"valueThree\":\"equal\",\"valueTwoId\":722321054367891456}]";
        JSONArray jsonObject = com.alibaba.fastjson.JSON.parseArray(contents);
        System.out.println("newVal = " + jsonObject);
    }
}
