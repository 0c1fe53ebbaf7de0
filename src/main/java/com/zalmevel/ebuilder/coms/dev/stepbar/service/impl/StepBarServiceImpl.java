/*
 * Serves step-bar component data by querying a configured dataset through DataSetService and
 * turning each returned row into a step map for the page. Optionally, the rows are woven into a
 * per-component step order persisted via StepBarSortDao. Both getData overloads and saveMoveConfig
 * call getSourceData, which resolves query fields and runs the main list query through
 * getFilterDatas. It then re-queries with the page's primary keys to flag current steps, attach
 * custom style sets and fill hover content. getPersonalStepBar then either builds title and
 * description maps straight from the rows, when sourceName is a list, or merges the rows with the
 * saved EbddStepbarSort rows. Each query rewrites the component config map and the shared
 * JSONObject params in turn, so the order of these calls matters.
 */
package com.zalmevel.ebuilder.coms.dev.stepbar.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.exception.BusinessException;
import com.zalmevel.ebuilder.common.proxy.DataSetServiceProxy;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.NumberUtil;
import com.zalmevel.ebuilder.common.util.StringUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.dev.stepbar.dao.StepBarSortDao;
import com.zalmevel.ebuilder.coms.dev.stepbar.entity.EbddStepbarSort;
import com.zalmevel.ebuilder.coms.dev.stepbar.entity.EbddStepbarSortDto;
import com.zalmevel.ebuilder.coms.dev.stepbar.service.StepBarService;
import com.zalmevel.ebuilder.coms.dev.stepbar.utils.CommonViewHelper;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.coms.sdk.enums.EtFieldType;
import com.zalmevel.ebuilder.coms.sdk.enums.FuncType;
import com.zalmevel.ebuilder.coms.sdk.service.impl.BaseServiceImpl;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.DwQueryBuilder;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DynamicParamDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class StepBarServiceImpl extends BaseServiceImpl implements StepBarService {
    private static final Logger logger = LoggerFactory.getLogger(StepBarServiceImpl.class);

    @Autowired
    StepBarSortDao stepBarSortDao;
    @Autowired
    private CommonViewHelper commonViewHelper;
    /**
     * Assigned once in the constructor from the proxy; every field-definition lookup and list
     * query in this class goes through it.
     */
    private DataSetService dataSetService;

    public StepBarServiceImpl(DataSetServiceProxy dataSetServiceProxy){
        this.dataSetService = dataSetServiceProxy.getProxy();
    }


    /**
     * Takes the full component config directly and fetches rows through getSourceData with the
     * caller's paging. The type of sourceName picks the output shape: a List sends the rows
     * through fillResultData, anything else merges them with the saved step order for pageId and
     * compId.
     */
    @Override
    public Map<String, Object> getData(Map<String, Object> componentConfig, Long pageId, String compId, int pageNo, int pageSize) {
        Map<String, Object> result = getSourceData(componentConfig, pageNo, pageSize);
        // 封装结果
        boolean dataSetReturn = false;
        // Only sourceName and sourceDesc are forwarded, so getPersonalStepBar and getTargetMap see
        // no other config keys when reached from this overload.
        Map<String, Object> configMap = new HashMap<>();
        configMap.put("sourceName", componentConfig.get("sourceName"));
        configMap.put("sourceDesc", componentConfig.get("sourceDesc"));
        if (null != configMap.get("sourceName") && configMap.get("sourceName") instanceof List) {
            dataSetReturn = true;
        }
        return getPersonalStepBar(dataSetReturn, result, configMap,pageId,compId);
    }

    /**
     * Rebuilds the component config from the stored page definition instead of taking it from the
     * caller, then overlays only the caller's field selection; configMap still decides the output
     * shape and supplies titles and descriptions.
     */
    @Override
    public Map<String, Object> getData(Long pageId, String compId, String parentCompId, Map<String, Object> configMap,
                                       int pageNo, int pageSize) {
        boolean dataSetReturn = false;
        if (null != configMap.get("sourceName") && configMap.get("sourceName") instanceof List) {
            dataSetReturn = true;
        }
        Map<String, Object> componentConfig = this.getComponentConfigByParentCompId(pageId, compId, parentCompId);
        // getSourceData casts "field" to a List and appends primary-key and hover fields to it. An
        // empty ArrayList therefore replaces a missing value, so that addAll does not fail on
        // null.
        componentConfig.put("field", Util.isEmpty(configMap.get("field")) ? new ArrayList<>() : configMap.get("field"));
        Map<String, Object> data = this.getSourceData(componentConfig, pageNo, pageSize);
        return getPersonalStepBar(dataSetReturn, data, configMap,pageId,compId);
    }

    /**
     * Reports whether the configured dataset yields at least one row under the component's
     * filters. It runs the filter pipeline with no query fields and no sort, asks for page 1 of up
     * to 100000 rows, and returns TRUE when the reported count is above zero.
     */
    @Override
    public Boolean checkHasStep(Map<String, Object> configMap) {
        JSONObject baseParams = getBaseParams(configMap);
        Map<String, Object> dataset = (Map<String, Object>) configMap.get("dataset");
        String datasetId = Util.null2String(dataset.get("mainId"));
        String groupId = Util.null2String(dataset.get("groupId"));
        // dataset.type must name a SourceType constant exactly; a missing or unknown value makes
        // valueOf throw before any query runs.
        SourceType sourceType = SourceType.valueOf(Util.null2String(dataset.get("type")));
        List<Map<String, Object>> filterFields = new ArrayList<>();
        Map<String, Object> filterTree = new HashMap<>();
        Map<String, Object> conditionFilter = new HashMap<>();
        // Three empty holders go to the inherited fillFilter to be populated from configMap, the
        // dataset id, group and source type.
        this.fillFilter(filterFields, filterTree, conditionFilter, configMap, null, datasetId, false, sourceType,
                groupId, baseParams);
        setParamsFilter(baseParams, filterFields, filterTree, null);
        // getFilterDatas reads the config again itself, so any "dataFilter" in configMap is copied
        // to "filter" and rebuilt into the query there as well.
        Map<String, Object> filterDatas = getFilterDatas(configMap, baseParams, new ArrayList<>(), new ArrayList<>(),
                null, new ArrayList<>(), 1, 100000);
        int count = Util.getIntValue(filterDatas.get("count"));
        if (count > 0) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Replaces the saved step order of one component in three moves. Live rows for the component
     * id are soft-deleted, the given DTOs are inserted as new rows numbered 1..n by list position,
     * and the step bar is re-read and rendered against the rows just inserted. The first DTO
     * supplies the component id, page id and source config for the whole batch, so an empty list
     * fails at get(0).
     */
    @Override
    public Map<String, Object> saveMoveConfig(List<EbddStepbarSortDto> ebddStepbarSortDtos, SimpleEmployee user) {
        List<EbddStepbarSort> ebddStepbarSorts = new ArrayList<>();
        String compId = ebddStepbarSortDtos.get(0).getComsId();
        Long pageId = ebddStepbarSortDtos.get(0).getPageId();
        // sourceConfig is JSON text. When it parses to null the code continues with an empty map,
        // which has no "field" key, so the reloaded config keeps its own field entry.
        Map<String, Object> configMap = (Map<String, Object>) JSONUtil.parse(ebddStepbarSortDtos.get(0).getSourceConfig(), Map.class);
        if (configMap == null) {
            configMap = new HashMap<>();
        }
        // 保存顺序
        LambdaUpdateWrapper<EbddStepbarSort> updateWrapper = new LambdaUpdateWrapper<>();
        // The soft delete matches only on component id and deleteType 0, not on page or user.
        // Every live row of this component is therefore retired before the new set is written, and
        // readers filtering on deleteType 0 then see only the fresh rows.
        updateWrapper.eq(EbddStepbarSort::getComsId, compId);
        updateWrapper.eq(EbddStepbarSort::getDeleteType, 0);
        updateWrapper.set(EbddStepbarSort::getDeleteType, 1);
        stepBarSortDao.update(null, updateWrapper);
        // Each DTO is copied property by property into a new entity. Tenant and user come from the
        // caller, the component id is forced to the first DTO's, and each row gets a freshly
        // generated id.
        ebddStepbarSortDtos.forEach(item -> {
            EbddStepbarSort ebddStepbarSort = new EbddStepbarSort();
            BeanUtils.copyProperties(item, ebddStepbarSort);
            ebddStepbarSort.setTenantKey(user.getTenantKey());
            ebddStepbarSort.setUserId(user.getUserId());
            ebddStepbarSort.setComsId(compId);
            // The DTO's source-data flag overrides sourceType only when it is non-null; otherwise
            // sourceType keeps whatever copyProperties left there.
            if (null != item.getStepComsIsSourceData_RPiJOfPOqi()) {
                ebddStepbarSort.setSourceType(item.getStepComsIsSourceData_RPiJOfPOqi());
            }
            ebddStepbarSort.setId(IdGenerator.generate());
            ebddStepbarSorts.add(ebddStepbarSort);
        });
        // stepSort follows list position starting at 1: three DTOs become 1, 2 and 3, the
        // ascending order in which getPersonalStepBar later reads them back.
        int sort = 1;
        for (EbddStepbarSort ebddStepbarSort : ebddStepbarSorts) {
            ebddStepbarSort.setStepSort(sort);
            sort++;
        }
        // Written after the update above, so a later read filtered on deleteType 0 returns these
        // rows in place of the retired ones.
        stepBarSortDao.batchInsert(ebddStepbarSorts);
        // 保存后重新返回数据
        Map<String, Object> componentConfig = getComponentConfigByParentCompId(pageId, compId, null);
        // When the saved source config has a field selection, it replaces the reloaded config's
        // own, so the returned data uses the columns the client saved with.
        if (Util.isNotEmpty(configMap) && configMap.containsKey("field")) {
            componentConfig.put("field", configMap.get("field"));
        }
        // 参数固定50
        Map<String, Object> sourceData = getSourceData(componentConfig, 1, 50);
        // The reload is fixed at page 1 with 50 rows. The merge uses the in-memory inserted list,
        // already in stepSort order, instead of querying the rows back.
        SimpleEmployee currentUser = UserContext.getCurrentUser();
        return getPersonalStepBar(ebddStepbarSorts, sourceData, configMap, currentUser);
    }

    /**
     * Resolves the requested columns against the dataset's current fields and runs the main list
     * query filtered by stepFilter. Each raw row becomes a map keyed by field id, carrying id,
     * currentStep, style and hover data. Returns count, pageSize, dataSet (the dataset id), list
     * and needFields (the surviving query fields). getPersonalStepBar relies on pageSize and
     * dataSet being present.
     */
    private Map<String, Object> getSourceData(Map<String, Object> componentConfig, int pageNo, int pageSize) {
        // A config with no dataset returns only the "pageSize" and "dataSet" keys that
        // getPersonalStepBar expects, with no list.
        if (Util.isEmpty(componentConfig.get("dataset"))) {
            Map<String, Object> emptyResult = new HashMap<>();
            emptyResult.put("pageSize", pageSize);
            emptyResult.put("dataSet", "");
            return emptyResult;
        }
        Map<String, Object> dataset = (Map<String, Object>) componentConfig.get("dataset");
        // params comes from the inherited getBaseParams and is one JSONObject reused by the main
        // query and every follow-up query below, each overwriting its fields, order and filters.
        // The dataset id is read from params "mainId", while groupId and type come from the
        // dataset map.
        JSONObject params = getBaseParams(componentConfig);
        String datasetId = Util.null2String(params.get("mainId"));
        String groupId = Util.null2String(dataset.get("groupId"));

        // A pageSize of -1 asks for everything, so params carry page 1 and 100000 rows.
        if (pageSize == -1) {
            params.put("pageNo", 1);
            params.put("pageSize", 100000);
        } else {
            params.put("pageNo", pageNo);
            params.put("pageSize", pageSize);
        }

        // queryFields are the columns of the main query and of the row mapping below;
        // floatFieldString gathers hover fields for the dataSource hover query only.
        List<Map<String, String>> queryFields = new ArrayList<>();
        List<Map<String, String>> floatFieldString = new ArrayList<>();

        // existFields is the dataset's current field list. It resolves id-less fields by name,
        // prunes stale query fields, yields the main primary key name and resolves sort settings.
        List<Map<String, Object>> existFields = getMapFieldList(dataset, datasetId, groupId);
        // This is the list stored in componentConfig, and the addAll calls below append to it in
        // place. The config's own field list thus gains the primary-key and hover entries, which
        // getFilterDatas later passes to setParamsFilter.
        List<Map<String, Object>> fields = (List<Map<String, Object>>) componentConfig.get("field");
        // 主表主键字段
        List<Map<String, Object>> primaryField = getPrimaryField(componentConfig, null);
        // Primary-key fields are appended so rows carry their key, which the id fallback, the
        // current-step check and the icon and hover lookups all match on.
        fields.addAll(primaryField);
        // 浮层
        String contentSelect = getContentSelect(componentConfig);
        // Hover fields join the query only in dataSource hover mode. getContentSelect returns
        // "dataSource" only when floatOpen is true, which is what makes getFloatField return the
        // configured field entry here rather than "".
        if ("dataSource".equals(contentSelect)) {
            List<Map<String, Object>> floatFields = (List<Map<String, Object>>) getFloatField(componentConfig);
            if (!CollectionUtils.isEmpty(floatFields)) {
                for (Map<String, Object> field : floatFields) {
                    String fieldId = Util.null2String(field.get("id"));
                    // Fields whose id is "-1" or "-3" are skipped and never become query fields.
                    if ("-1".equals(fieldId) || "-3".equals(fieldId)) {
                        continue;
                    }
                    Map<String, String> queryField = this.getQueryField(field, false);
                    if (queryField == null) {
                        continue;
                    }
                    floatFieldString.add(queryField);
                }
                // Hover fields are also appended to fields, so those carrying an id are requested
                // again in the main query by the loop below.
                fields.addAll(floatFields);
            }
        }

        // Fields with an id are converted directly. Id-less fields are looked up in existFields by
        // name, converted from the first dataset definition with that name, and dropped when no
        // name matches. Each id-less field and each existing field needs a "name", or toString
        // throws.
        if (fields != null && fields.size() > 0) {
            List<Map<String, Object>> withoutIdFields =
                    fields.stream().filter(item -> null == item.get("id")).collect(Collectors.toList());
            List<Map<String, Object>> commonFields =
                    fields.stream().filter(item -> null != item.get("id")).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(commonFields)) {
                for (Map<String, Object> field : commonFields) {
                    String fieldId = Util.null2String(field.get("id"));
                    if ("-1".equals(fieldId) || "-3".equals(fieldId)) {
                        continue;
                    }
                    Map<String, String> queryField = this.getQueryField(field, false);
                    if (queryField == null) {
                        continue;
                    }
                    queryFields.add(queryField);
                }
            }
            if (!CollectionUtils.isEmpty(withoutIdFields)) {
                for (Map<String, Object> field : withoutIdFields) {
                    List<Map<String, Object>> filterFields = existFields.stream()
                            .filter(item -> item.get("name").toString().equals(field.get("name").toString()))
                            .collect(Collectors.toList());
                    if (!CollectionUtils.isEmpty(filterFields)) {
                        Map<String, Object> filterField = filterFields.get(0);
                        Map<String, String> queryField = this.getQueryField(filterField, false);
                        if (queryField == null) {
                            continue;
                        }
                        queryFields.add(queryField);
                    }
                }
            }
        }

        // subPageNo is fixed to 1 for every query built from these params.
        params.put("subPageNo", 1);

        List<Map<String, Object>> originDatas = new ArrayList<>();
        Map<String, Object> result = new HashMap<>();
        List<Map<String, Object>> datas = new ArrayList<>();
        int count = 0;

        // Same rule as elsewhere: dataset.type must match a SourceType constant name or valueOf
        // throws.
        SourceType sourceType = SourceType.valueOf(Util.null2String(dataset.get("type")));

        // Prunes query fields that no longer exist in the dataset, in place, so a column removed
        // after configuration is not requested.
        removeNoExistQueryFields(existFields, queryFields);
        // Name of the main-table primary-key column. Raw rows are read by this name for row ids,
        // and the follow-up queries filter on it.
        String mainPrimaryKey = getMainPrimaryKey(existFields);

        // "sortField" takes priority; "order" is consulted only when sortField is absent or none
        // of its entries resolve to an existing field.
        List<Map<String, String>> orderFields = getOrderFields((List<Map<String, Object>>) componentConfig.get("sortField"),
                existFields);
        if (CollectionUtils.isEmpty(orderFields)) {
            orderFields = getOrderFields((List<Map<String, Object>>) componentConfig.get("order"), existFields);
        }

        // The main query filters with stepFilter. getFilterDatas copies dataFilter into "filter",
        // and later helpers overwrite dataFilter with their own conditions, so this assignment
        // must come before the main query.
        componentConfig.put("dataFilter", componentConfig.get("stepFilter"));
        // No explicit filter object and no extra conditions: only the configured filters and the
        // paging narrow this query.
        Map<String, Object> filterDatas = getFilterDatas(componentConfig, params, queryFields, orderFields, null,
                new ArrayList<>(), pageNo, pageSize);
        originDatas = (List<Map<String, Object>>) filterDatas.get("list");
        count = Util.getIntValue(filterDatas.get("count"));
        // Follow-up queries run only when the main query returned rows, since each of them is
        // restricted to the keys of those rows.
        if (originDatas != null && originDatas.size() > 0) {
            // Keeps only the fields flagged as main primary key. These are the sole columns of the
            // current-step, icon and hover queries, which need nothing but keys to match rows.
            List<Map<String, String>> onlyPriFields = queryFields.stream().filter(item -> "true".equals(item.get("mainPrimaryKey")))
                    .collect(Collectors.toList());
            // The page's key values are joined with commas: keys 11, 12 and 15 give "11,12,15".
            // This is sent as an AGGREGATE condition on the primary key so follow-up queries see
            // only these rows. Each row must carry a non-null key, or toString throws.
            List<String> driveDatas = originDatas.stream().map(item -> item.get(mainPrimaryKey).toString())
                    .collect(Collectors.toList());
            String driveDataString = driveDatas.stream().collect(Collectors.joining(","));
            List<Map<String, Object>> otherConditions = new ArrayList<>();
            Map<String, Object> driveCondition = new HashMap<>();
            driveCondition.put("fieldId", mainPrimaryKey);
            driveCondition.put("operateName", FuncType.AGGREGATE.value());
            driveCondition.put("conditionValue", driveDataString);
            otherConditions.add(driveCondition);

            // 获取当前节点
            List<String> currentStepIds =
                    getCurrentSteps(componentConfig, params, onlyPriFields, otherConditions, mainPrimaryKey, 1, pageSize);

            // userIds and transAvatarFields accumulate across all rows, so transAvatar runs once
            // after the whole page is mapped. currentStepIds comes from getCurrentSteps just above
            // and is empty when no "currentSteps" filter is configured.
            List<Object> userIds = new ArrayList<>();
            List<Object> transAvatarFields = new ArrayList<>();
            for (Map<String, Object> originData : originDatas) {
                Map<String, Object> data = new HashMap<>();
                // The row id falls back in order: the "id" column, then the main primary key
                // column, then unique_key, so a row with no id but key 42 gets "42". The result is
                // a String, which the id comparisons later rely on.
                String id = Util.null2String(originData.get("id"));
                // 没有id时，取主表主键字段的值作为id
                if (StringUtils.isEmpty(id) && !StringUtils.isEmpty(mainPrimaryKey)) {
                    id = Util.null2String(originData.get(mainPrimaryKey));
                }

                if (StringUtils.isEmpty(id) && !StringUtils.isEmpty(Util.null2String(originData.get("unique_key")))) {
                    id = Util.null2String(originData.get("unique_key"));
                }

                data.put("id", id);
                // Ids are compared as text, so a row is the current step only when its id string
                // equals one of the keys returned by the current-step query.
                data.put("currentStep", currentStepIds.contains(id));
                data.put("sub_obj_id", Util.null2String(originData.get("sub_obj_id")));
                data.put("unique_key", Util.null2String(originData.get("unique_key")));
                String dataReadState = Util.null2String(originData.get("dataReadState"));
                // dataReadState is stored as a long only when non-empty; otherwise the key is
                // absent from the output row.
                if (Util.isNotEmpty(dataReadState)) data.put("dataReadState", Util.getLongValue(dataReadState));
                // Records the raw keys consumed by some query field, so the passthrough branch
                // below copies only the remaining columns.
                List<String> originDataKeys = new ArrayList<>();
                for (Map<String, String> queryField : queryFields) {
                    String objId = queryField.get("objId");
                    String fieldId = queryField.get("fieldId");
                    String fieldName = queryField.get("fieldName");
                    String fieldType = queryField.get("fieldType");
                    String decimalLength = queryField.get("decimalLength");
                    String isTransAvatar = queryField.get("isTransAvatar");
                    String keyWithObjId = queryField.get("keyWithObjId");
                    // Without an explicit keyWithObjId, the prefixed column name is assembled:
                    // objId 7 and fieldName title give "o_7_title".
                    if (Util.isEmpty(keyWithObjId)) {
                        keyWithObjId = "o_" + objId + "_" + fieldName;
                    }
                    // The output key is fieldKey if set, else the field id. It is preset to "" so
                    // every requested field appears in the row, even when the raw data lacks it or
                    // holds null.
                    String fieldKey = queryField.getOrDefault("fieldKey", fieldId);
                    data.put(fieldKey, "");
                    boolean isKeyWithObjId = false;
                    // First pass: a case-insensitive match on the prefixed name, where the first
                    // matching entry wins and ends the scan. A match holding null still counts as
                    // found and leaves "".
                    for (Map.Entry<String, Object> originEntry : originData.entrySet()) {
                        if (originEntry.getKey().equalsIgnoreCase(keyWithObjId)) {
                            if (originEntry.getValue() != null) {
                                // Numbers with a configured decimal length are formatted by
                                // NumberUtil.handleDecimalLength; a decimalLength that does not
                                // parse becomes -1.
                                if (EtFieldType.NUMBER.value().equalsIgnoreCase(fieldType) && Util.isNotEmpty(decimalLength)) {
                                    data.put(fieldKey,
                                            NumberUtil.handleDecimalLength(Util.null2String(originEntry.getValue()),
                                                    Util.getIntValue(decimalLength, -1)));
                                } else if ("true".equals(isTransAvatar) && "Employee".equals(fieldType)) {
                                    // Employee fields marked for avatars record their key and
                                    // every employee id for transAvatar. This pass stores the raw
                                    // value and lets a parse error propagate. The second pass
                                    // instead stores the parsed list and falls back to the raw
                                    // value.
                                    transAvatarFields.add(fieldKey);
                                    Object value = originEntry.getValue();
                                    List<Map> employees = JSONUtil.parseToList(JSONUtil.stringify(value), Map.class);
                                    employees.forEach(e -> userIds.add(Util.null2String(e.get("id"))));
                                    data.put(fieldKey, value);
                                } else {
                                    data.put(fieldKey, originEntry.getValue());
                                }
                            }
                            // 处理字段
                            isKeyWithObjId = true;
                            originDataKeys.add(originEntry.getKey());
                            break;
                        }
                    }
                    // Second pass, run only when the prefixed name was not found: a
                    // case-insensitive match on the bare field name with the same value rules.
                    if (!isKeyWithObjId) {
                        for (Map.Entry<String, Object> originEntry : originData.entrySet()) {
                            if (originEntry.getKey().equalsIgnoreCase(fieldName)) {
                                if (originEntry.getValue() != null) {
                                    if (EtFieldType.NUMBER.value().equalsIgnoreCase(fieldType) && Util.isNotEmpty(decimalLength)) {
                                        data.put(fieldKey, NumberUtil.handleDecimalLength(
                                                Util.null2String(originEntry.getValue()), Util.getIntValue(decimalLength, -1)));
                                    } else if ("true".equals(isTransAvatar) && "Employee".equals(fieldType)) {
                                        transAvatarFields.add(fieldKey);
                                        Object value = originEntry.getValue();
                                        try {
                                            List<Map> employees =
                                                    JSONUtil.parseToList(JSONUtil.stringify(value), Map.class);
                                            employees.forEach(employee -> userIds.add(Util.null2String(employee.get("id"))));
                                            data.put(fieldKey, employees);
                                        } catch (Exception e) {
                                            // When the value cannot be parsed as employee maps,
                                            // the raw value is kept and the error logged, so one
                                            // bad row does not stop the page.
                                            data.put(fieldKey, value);
                                            logger.error("error", e);
                                        }
                                    } else {
                                        data.put(fieldKey, originEntry.getValue());
                                    }
                                }
                                // 处理字段
                                originDataKeys.add(originEntry.getKey());
                                break;
                            }
                        }
                    }
                    try {
                        // Any List value is round-tripped through JSON into maps whose "id"
                        // becomes a String, so {id:5} turns into {id:"5"} and ids compare as text
                        // downstream. A failure is logged and leaves the value as stored.
                        if (data.get(fieldKey) instanceof List) {
                            List<Map> entryValue =
                                    JSONUtil.parseToList(JSONUtil.stringify(data.get(fieldKey)), Map.class);
                            entryValue.forEach(valueObj -> {
                                if (valueObj.containsKey("id")) {
                                    valueObj.put("id", Util.null2String(valueObj.get("id")));
                                }
                            });
                            data.put(fieldKey, entryValue);
                        }
                    } catch (Exception e) {
                        logger.error("err", e);
                    }
                }
                // For a LOGIC source with this particular group and dataset id, every raw column
                // not consumed by a query field is copied into the row unchanged.
                if (sourceType == SourceType.LOGIC && groupId.equals("weaver-workflow-list-service")
                        && datasetId.equals("5")) {
                    for (Map.Entry<String, Object> originEntry : originData.entrySet()) {
                        if (!originDataKeys.contains(originEntry.getKey())) {
                            data.put(originEntry.getKey(), originEntry.getValue());
                        }
                    }
                }
                datas.add(data);
            }
            // 设置人员
            if (userIds.size() > 0) {
                // Runs only when at least one employee id was collected; transAvatarFields can
                // hold the same key once per row.
                transAvatar(datas, userIds, transAvatarFields);
            }
            // 获取流程状态 自定义样式根据筛选获取
            this.getIconDataMap(componentConfig, params, onlyPriFields, otherConditions, datas, mainPrimaryKey, 1, pageSize);
            // 获取流程浮层
            floatFieldString.addAll(onlyPriFields);
            // floatFieldString now also holds the primary-key fields, so the hover query returns
            // keys to match on. The icon pass above and this hover pass both run after datas is
            // complete, because they attach results by matching each row's "id".
            this.getFloatDataMap(componentConfig, params, floatFieldString, otherConditions, datas, mainPrimaryKey, 1,
                    pageSize);
        }
        // count is the main query's total, while list holds only this page; needFields lists the
        // surviving query fields that getPersonalStepBar copies from each row.
        result.put("count", count);
        result.put("pageSize", pageSize);
        result.put("dataSet", datasetId);
        result.put("list", datas);
        result.put("needFields", queryFields);

        return result;

    }

    /**
     * 获取主表主键字段
     *
     * @param needAddFields 需要固定加的字段
     */
    private List<Map<String, Object>> getPrimaryField(Map<String, Object> config, List<String> needAddFields) {
        // Looks up field definitions using dataset "id" as the source id. From the first group it
        // keeps fields whose mainPrimaryKey is true or whose id is listed in needAddFields; an
        // empty or missing result gives an empty list.
        List<Map<String, Object>> mainField = new ArrayList<>();
        Map<String, Object> dataset = (Map<String, Object>) config.get("dataset");
        String datasetId = Util.null2String(dataset.get("id"));
        String groupId = Util.null2String(dataset.get("groupId"));
        SourceType sourceType = SourceType.valueOf(Util.null2String(dataset.get("type")));
        List<Map<String, Object>> filedList = new ArrayList<>();

        // 查询多维组件的字段
        FieldQuery fieldQuery = new FieldQuery();
        fieldQuery.setSourceId(datasetId);
        fieldQuery.setGroupId(groupId);
        fieldQuery.setSourceType(sourceType);
        fieldQuery.setFilter(false);
        fieldQuery.setEnableMerge(false);
        fieldQuery.setDetailGroup(true);
        fieldQuery.setNeedChild(false);
        fieldQuery.setFormatType("1");
        List<Map<String, Object>> objFields = dataSetService.getFields(fieldQuery);
        if (org.apache.commons.collections.CollectionUtils.isNotEmpty(objFields)) {
            // 查找主表字段
            if (Util.isNotEmpty(objFields.get(0).get("fields"))) {
                // && binds tighter than ||, so a field qualifies as (mainPrimaryKey present and
                // true) or (its id is in needAddFields). A present mainPrimaryKey must be a
                // Boolean, or the cast throws.
                mainField = ((List<Map<String, Object>>) objFields.get(0).get("fields")).stream()
                        .filter(item -> null != item.get("mainPrimaryKey") && (Boolean) item.get("mainPrimaryKey")
                                || (!CollectionUtils.isEmpty(needAddFields) && needAddFields.contains(item.get("id").toString())))
                        .collect(Collectors.toList());
            }
        }
        return mainField;
    }

    /**
     * Applies custom status styles, and does nothing unless statusSet.statusType is "custom". For
     * each style entry with a non-empty condition, it runs a key-only query restricted to the
     * page's rows. It then puts the matching style entry under "styleSet" on each row whose id is
     * among the returned keys.
     */
    private void getIconDataMap(Map<String, Object> componentConfig, JSONObject params,
                                List<Map<String, String>> onlyPriFields, List<Map<String, Object>> otherConditions, List<Map<String, Object>> datas,
                                String mainPrimaryKey, int pageNo, int pageSize) {

        Map<String, List<Map<String, Object>>> iconFilterDataMap = new HashMap<>();

        // A missing statusSet becomes an empty map, so the statusType check fails and the method
        // returns without querying.
        Map<String, Object> statusSet = componentConfig.containsKey("statusSet") ? (Map<String, Object>) componentConfig.get("statusSet") : new HashMap<>();
        if (statusSet.containsKey("statusType") && "custom".equals(statusSet.get("statusType").toString())) {
            List<Map<String, Object>> styleSets = statusSet.containsKey("styleSet") ? (List<Map<String, Object>>) statusSet.get("styleSet") : new ArrayList<>();
            if (CollectionUtils.isEmpty(styleSets)) return;
            for (Map<String, Object> item : styleSets) {
                if (!item.containsKey("condition")) continue;
                Map<String, Object> condition = (Map<String, Object>) item.get("condition");
                if (MapUtils.isEmpty(condition)) continue;
                // Each style condition overwrites componentConfig "dataFilter" in turn; after the
                // loop it holds the last style's condition.
                componentConfig.put("dataFilter", item.get("condition"));
                Map<String, Object> iconOriginResult = this.getFilterDatas(componentConfig, params, onlyPriFields, new ArrayList<>(), null, otherConditions, pageNo, pageSize);
                // Results are keyed by the style's id, which every style entry needs. Two styles
                // sharing an id keep only the later query's rows.
                iconFilterDataMap.put(item.get("id").toString(), (List<Map<String, Object>>) iconOriginResult.get("list"));
            }
            // A row matched by several styles keeps the first style applied, because the
            // containsKey check blocks later writes. Application follows HashMap key order, not
            // the styleSet list order.
            iconFilterDataMap.keySet().forEach(item -> {
                List<Map<String, Object>> itemDatas = iconFilterDataMap.get(item);
                List<String> ids = itemDatas.stream().map(itemData -> itemData.get(mainPrimaryKey).toString()).collect(Collectors.toList());
                List<Map<String, Object>> filterIconDatas = datas.stream().filter(data -> ids.contains(data.get("id").toString())).collect(Collectors.toList());
                if (!CollectionUtils.isEmpty(filterIconDatas)) {
                    filterIconDatas.forEach(filterIconData -> {
                        if (!filterIconData.containsKey("styleSet")) {
                            Optional<Map<String, Object>> optional = styleSets.stream().filter(style -> style.get("id").toString().equals(item)).findFirst();
                            if (optional.isPresent()) {
                                filterIconData.put("styleSet", optional.get());
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Fills "floatContent" on page rows for hover display, returning without querying when the
     * mode is empty (hover off). In formField mode, each hover form field runs its own
     * formDataCondition query, and matching rows collect that field under formField. Otherwise one
     * query with stepFloat.condition.dataSourceCondition picks the rows. Those rows receive either
     * the matching hover row (dataSource mode) or the rebuilt custom content.
     */
    private void getFloatDataMap(Map<String, Object> componentConfig, JSONObject params,
                                 List<Map<String, String>> onlyPriFields, List<Map<String, Object>> otherConditions, List<Map<String, Object>> datas, String mainPrimaryKey, int pageNo, int pageSize) {
        String contentSelect = this.getContentSelect(componentConfig);
        if (StringUtils.isEmpty(contentSelect)) return;
        if ("formField".equals(contentSelect)) {
            List<Map<String, Object>> floatField = (List<Map<String, Object>>) this.getFloatField(componentConfig);
            if (!CollectionUtils.isEmpty(floatField)) {
                Map<String, List<Map<String, Object>>> floatFilterDataMap = new HashMap<>();
                floatField.forEach(item -> {
                    // Each hover field's condition replaces "dataFilter" in the shared config
                    // before its query runs.
                    componentConfig.put("dataFilter", item.get("formDataCondition"));
                    Map<String, Object> floatOriginResult = this.getFilterDatas(componentConfig, params, onlyPriFields, new ArrayList<>(), null, otherConditions, pageNo, pageSize);
                    floatFilterDataMap.put(item.get("id").toString(), (List<Map<String, Object>>) floatOriginResult.get("list"));
                });
                // For each field id, rows whose id appears in that field's result get the field
                // definition appended to floatContent.formField.
                floatFilterDataMap.keySet().forEach(item -> {
                    List<Map<String, Object>> itemDatas = floatFilterDataMap.get(item);
                    List<String> ids = itemDatas.stream().map(itemData -> itemData.get(mainPrimaryKey).toString()).collect(Collectors.toList());
                    List<Map<String, Object>> filterFloatDatas = datas.stream().filter(data -> ids.contains(data.get("id").toString())).collect(Collectors.toList());
                    if (!CollectionUtils.isEmpty(filterFloatDatas)) {
                        filterFloatDatas.forEach(filterData -> {
                            // An existing floatContent is reused, so a row matched by fields A and
                            // B ends with formField holding both, in HashMap key order.
                            Map<String, Object> floatContent = filterData.containsKey("floatContent") ? (Map<String, Object>) filterData.get("floatContent") : new HashMap<>();

                            List<Object> formFields = floatContent.containsKey("formField") ? (List<Object>) floatContent.get("formField") : new ArrayList<>();
                            Optional<Map<String, Object>> optional = floatField.stream().filter(floatItem -> floatItem.get("id").toString().equals(item)).findFirst();
                            if (optional.isPresent()) {
                                Map<String, Object> floatF = optional.get();
                                formFields.add(floatF);
                            }
                            floatContent.put("formField", formFields);
                            filterData.put("floatContent", floatContent);
                        });
                    }
                });

            }
        } else {
            Map<String, Object> stepFloat =
                    componentConfig.containsKey("stepFloat") ? (Map<String, Object>) componentConfig.get("stepFloat") : new HashMap<>();
            Map<String, Object> condition = stepFloat.containsKey("condition") ? (Map<String, Object>) stepFloat.get("condition") : new HashMap<>();
            Map<String, Object> dataSourceCondition =
                    condition.containsKey("dataSourceCondition") ? (Map<String, Object>) condition.get("dataSourceCondition") : new HashMap<>();
            // Missing stepFloat, condition or dataSourceCondition each fall back to an empty map,
            // which then becomes the dataFilter for this query.
            componentConfig.put("dataFilter", dataSourceCondition);
            Map<String, Object> floatOriginResult = this.getFilterDatas(componentConfig, params, onlyPriFields, new ArrayList<>(), null, otherConditions, pageNo, pageSize);
            List<Map<String, Object>> floatDatas = (List<Map<String, Object>>) floatOriginResult.get("list");
            if (!CollectionUtils.isEmpty(floatDatas)) {
                // Keys of the rows that pass the hover condition; only page rows with these ids
                // receive hover content.
                List<String> ids = floatDatas.stream().map(itemData -> itemData.get(mainPrimaryKey).toString()).collect(Collectors.toList());
                List<Map<String, Object>> filterDatas = datas.stream().filter(data -> ids.contains(data.get("id").toString())).collect(Collectors.toList());
                if ("dataSource".equals(contentSelect)) {
                    if (!CollectionUtils.isEmpty(filterDatas)) {
                        filterDatas.forEach(item -> {
                            Map<String, Object> floatContent = new HashMap<>();
                            item.put("floatContent", floatContent);
                            // The hover row shown is the first whose primary key text equals the
                            // page row's id. A new floatContent map replaces any earlier one on
                            // that row.
                            Optional<Map<String, Object>> optional = floatDatas.stream().filter(floatData -> floatData.get(mainPrimaryKey).toString().equals(item.get("id").toString())).findFirst();
                            if (optional.isPresent()) {
                                floatContent.put("dataSource", optional.get());
                            }
                        });
                    }
                } else {
                    // 自定义
                    Object floatField = this.getFloatField(componentConfig);
                    // Custom mode: one content object, already localized by getFloatField, is
                    // shared by all matching rows rather than copied per row.
                    if (!CollectionUtils.isEmpty(filterDatas)) {
                        filterDatas.forEach(item -> {
                            Map<String, Object> floatContent = new HashMap<>();
                            item.put("floatContent", floatContent);
                            floatContent.put("custom", floatField);
                        });
                    }
                }
            }
        }
    }

    /**
     * Returns the hover mode string, or "" when stepFloat is missing or floatOpen is missing or
     * false. A present floatOpen must be a Boolean, or the cast throws.
     */
    private String getContentSelect(Map<String, Object> componentConfig) {
        String contentSelect = "";
        Map<String, Object> stepFloat =
                componentConfig.containsKey("stepFloat") ? (Map<String, Object>) componentConfig.get("stepFloat") : new HashMap<>();
        boolean floatOpen = stepFloat.containsKey("floatOpen") ? (Boolean) stepFloat.get("floatOpen") : false;
        if (!floatOpen) return contentSelect;
        contentSelect = Util.null2String(stepFloat.get("contentSelect"));
        return contentSelect;
    }

    /**
     * Returns the hover content for the active mode. It gives "" when the hover is off, the
     * dataSource field entry in dataSource mode, and the formField list in formField mode. Any
     * other mode gets the custom HTML after rebuildContent fills in locale labels.
     */
    private Object getFloatField(Map<String, Object> componentConfig) {
        Map<String, Object> stepFloat =
                componentConfig.containsKey("stepFloat") ? (Map<String, Object>) componentConfig.get("stepFloat") : new HashMap<>();
        boolean floatOpen = stepFloat.containsKey("floatOpen") ? (Boolean) stepFloat.get("floatOpen") : false;
        if (!floatOpen) return "";
        String contentSelect = Util.null2String(stepFloat.get("contentSelect"));
        Map<String, Object> floatContent = stepFloat.containsKey("floatContent")
                ? (Map<String, Object>) stepFloat.get("floatContent") : new HashMap<>();
        if ("dataSource".equals(contentSelect)) {
            Map<String, Object> dataSource =
                    floatContent.containsKey("dataSource") ? (Map<String, Object>) floatContent.get("dataSource") :
                            new HashMap<>();
            return dataSource.get("field");
        }
        if ("formField".equals(contentSelect)) {
            return floatContent.get("formField");
        }
        // A missing custom entry becomes "", which rebuildContent returns as given.
        String content = String.valueOf(floatContent.getOrDefault("custom", ""));
        return this.rebuildContent(content);
    }

    /**
     * Returns, as strings, the primary keys of page rows that satisfy the "currentSteps"
     * condition. When that condition is empty, no query runs and the list is empty, so no row is
     * marked current.
     */
    private List<String> getCurrentSteps(Map<String, Object> componentConfig, JSONObject params,
                                         List<Map<String, String>> onlyPriFields, List<Map<String, Object>> otherConditions, String mainPrimaryKey, int pageNo, int pageSize) {
        if (Util.isEmpty(componentConfig.get("currentSteps"))) {
            return new ArrayList<>();
        }
        // The current-step condition replaces "dataFilter" in the shared config; the icon and
        // hover helpers replace it again later.
        componentConfig.put("dataFilter", componentConfig.get("currentSteps"));
        Map<String, Object> currentDatas = this.getFilterDatas(componentConfig, params, onlyPriFields, new ArrayList<>(),
                null, otherConditions, pageNo, pageSize);
        List<Map<String, Object>> currentList = (List<Map<String, Object>>) currentDatas.get("list");
        if (CollectionUtils.isEmpty(currentList)) {
            return new ArrayList<>();
        }
        // Each returned row must carry the primary key column, which the key-only query fields
        // supply.
        return currentList.stream().map(item -> item.get(mainPrimaryKey).toString()).collect(Collectors.toList());
    }

    /**
     * 结合自动保存的配置返回数据
     */
    private Map<String, Object> getPersonalStepBar(boolean dataSetReturn, Map<String, Object> data,
                                                   Map<String, Object> configMap,Long pageId, String compId) {
        // dataSetReturn is true only when sourceName is a List. sourceDesc is cast as well, so it
        // must be a list or null here.
        if (dataSetReturn) {// 纯数据源，不返回保存配置
            List<String> sourceNames =
                    null != configMap.get("sourceName") ? (List<String>) configMap.get("sourceName") : new ArrayList<>();
            List<String> sourceDesc =
                    null != configMap.get("sourceDesc") ? (List<String>) configMap.get("sourceDesc") : new ArrayList<>();
            return fillResultData(data, sourceNames, sourceDesc);
        } else {
            // 1、获取组件顺序配置
            SimpleEmployee currentUser = UserContext.getCurrentUser();
            // Saved rows are selected by page, component and live status in ascending stepSort,
            // regardless of which user saved them.
            LambdaQueryWrapper<EbddStepbarSort> queryWrapper = new LambdaQueryWrapper<>();
            queryWrapper.eq(EbddStepbarSort::getPageId, pageId);
            queryWrapper.eq(EbddStepbarSort::getComsId, compId);
            queryWrapper.eq(EbddStepbarSort::getDeleteType, 0);
            queryWrapper.orderByAsc(EbddStepbarSort::getStepSort);
            List<EbddStepbarSort> ebddStepbarSorts = stepBarSortDao.selectList(queryWrapper);
            return getPersonalStepBar(ebddStepbarSorts, data, configMap, currentUser);
        }
    }

    /**
     * 结合自动保存的配置返回数据
     */
    private Map<String, Object> getPersonalStepBar(List<EbddStepbarSort> ebddStepbarSorts,
                                                   Map<String, Object> sourceData, Map<String, Object> configMap, SimpleEmployee user) {
        // Merges data rows with the saved order in one of four cases. If the dataset changed since
        // saving, the saved rows are retired and all rows are output. With no data rows, only
        // custom steps are output. With saved rows and data rows, the saved order comes first,
        // then the unsaved rows. With no saved rows, all rows are output in source order. The
        // output holds only "pageSize" and "list".
        Map<String, Object> targetData = new HashMap<>();
        // The unboxing cast requires sourceData to hold an Integer "pageSize". A pageSize of -1
        // means no limit.
        int pageSize = (int) sourceData.get("pageSize");
        // The caps below compare a running size with pageSize, so -1 becomes Integer.MAX_VALUE to
        // lift the cap, while the original -1 is still returned.
        if (pageSize == -1) {
            pageSize = Integer.MAX_VALUE;
        }
        targetData.put("pageSize", sourceData.get("pageSize"));
        List<Map<String, Object>> targetList = new ArrayList<>();
        targetData.put("list", targetList);

        // dataSet must be present: getSourceData sets it to the dataset id, or to "" when no
        // dataset is configured.
        String datasetId = sourceData.get("dataSet").toString();
        List<Map<String, Object>> needFields = Util.isNotEmpty(sourceData.get("needFields")) ? (List<Map<String, Object>>) sourceData.get("needFields") : null;
        // The saved dataset id is taken from the first saved row only; with no saved rows it is
        // "".
        String oldDatasetId = CollectionUtils.isEmpty(ebddStepbarSorts) ? "" : ebddStepbarSorts.get(0).getDatasetId().toString();
        // 2、用查询到的顺序与现查询结果渲染数据
        if (sourceData.get("list") instanceof List) {
            // A missing or non-list "list" skips all merging and returns an empty list, as happens
            // for the no-dataset result of getSourceData.
            List<Map<String, Object>> list = (List<Map<String, Object>>) sourceData.get("list");
            // Nothing saved and no rows: the empty list is returned at once.
            if (CollectionUtils.isEmpty(ebddStepbarSorts) && CollectionUtils.isEmpty(list)) {
                return targetData;
            }
            // 数据源改变保存到数据库中的步骤无效
            if (!datasetId.equals(oldDatasetId) && org.apache.commons.collections.CollectionUtils.isNotEmpty(ebddStepbarSorts)) {
                // Reached when saved rows exist but the first names a different dataset, e.g.
                // saved for dataset 100 while 200 is now configured. Those rows are soft-deleted,
                // and every current row is output with the configured titles, with no pageSize
                // cap.
                List<Long> barIds =
                        ebddStepbarSorts.stream().map(BaseEntity::getId).collect(Collectors.toList());
                LambdaUpdateWrapper<EbddStepbarSort> updateWrapper = new LambdaUpdateWrapper<>();
                updateWrapper.in(EbddStepbarSort::getId, barIds);
                updateWrapper.set(EbddStepbarSort::getDeleteType, 1);
                stepBarSortDao.update(null, updateWrapper);
                // Each row must hold a non-null "id", or toString throws.
                list.forEach(sourceMap -> {
                    Map<String, Object> targetMap = new HashMap<>();
                    // 动态获取id
                    targetMap.put("id", sourceMap.get("id").toString());
                    if (!CollectionUtils.isEmpty(needFields)) {
                        needFields.forEach(needField -> {
                            // Row values are read by field id, the key getSourceData used by
                            // default, and written under the field name; Long values become
                            // strings.
                            Object fieldContent = sourceMap.get(needField.get("fieldId").toString());
                            if (null != fieldContent && fieldContent instanceof Long) {
                                targetMap.put(needField.get("fieldName").toString(), fieldContent.toString());
                            } else {
                                targetMap.put(needField.get("fieldName").toString(), fieldContent);
                            }
                            // For list values, the entries' names are joined into a
                            // "<fieldName>_text" companion, so [{name:A},{name:B}] gives "A,B".
                            // Entries without a name are skipped, and no companion is written when
                            // none has one.
                            StringBuilder sb = new StringBuilder();
                            if (null != fieldContent && fieldContent instanceof List) {
                                ((List<Map>) fieldContent).forEach((Consumer<Map>) fieldDetail -> {
                                    if (fieldDetail.containsKey("name")) {
                                        if (sb.length() > 0) {
                                            sb.append(",");
                                        }
                                        sb.append(fieldDetail.get("name").toString());
                                    }
                                });
                            }
                            if (sb.length() > 0) {
                                targetMap.put(needField.get("fieldName").toString() + "_text", sb.toString());
                            }
                        });
                    }
                    // 将配置的显示标题拼在数据中
                    targetMap.put("stepComsTitle_RPiJOfPOqi",
                            JSON.parseObject(JSONObject.toJSONString(configMap.get("sourceName")),
                                    JSONObject.class));
                    // Title and description are the configured sourceName and sourceDesc converted
                    // through JSON into JSONObjects, identical on every row.
                    targetMap.put("stepComsDescription_RPiJOfPOqi",
                            JSON.parseObject(JSONObject.toJSONString(configMap.get("sourceDesc")),
                                    JSONObject.class));
                    Map<String, Object> map = new HashMap<>();
                    Map<String, Object> conditonsMap = new HashMap<>();
                    map.put("conditions", conditonsMap);
                    map.put("conditionsText", "");
                    targetMap.put("stepComsCondition_RPiJOfPOqi", map);
                    // 1 marks a step built from a data row; custom steps carry 0.
                    targetMap.put("stepComsIsSourceData_RPiJOfPOqi", 1);
                    targetMap.put("currentStep", sourceMap.get("currentStep"));
                    if (sourceMap.containsKey("floatContent")) {
                        targetMap.put("floatContent", sourceMap.get("floatContent"));
                    }
                    if (sourceMap.containsKey("styleSet")) {
                        targetMap.put("styleSet", sourceMap.get("styleSet"));
                    }
                    targetList.add(targetMap);
                });
                // Returns here so the retired saved order is not applied to the output.
                return targetData;
            }
            // 数据源无数据时，只拼接ebddStepbarSorts中保存的自定义步骤
            if (!org.apache.commons.collections.CollectionUtils.isNotEmpty(list)) {
                // No data rows: only custom steps are output, meaning those with no dataId or with
                // sourceType 0. size counts every saved step, skipped data steps included, so
                // pageSize 2 with saved [data step, custom A, custom B] outputs only A.
                int size = targetList.size();
                for (EbddStepbarSort step : ebddStepbarSorts) {
                    if (size >= pageSize) {
                        return targetData;
                    }
                    if (null == step.getDataId() || (null != step.getSourceType() && step.getSourceType() == 0)) {
                        Map<String, Object> targetMap = new HashMap<>();
                        targetMap.put("id", step.getId().toString());
                        targetMap.put("stepComsIsSourceData_RPiJOfPOqi", 0);
                        // The stored title and description are JSON texts, parsed into objects
                        // here.
                        targetMap.put("stepComsTitle_RPiJOfPOqi", JSON.parseObject(step.getStepTitle(), JSONObject.class));
                        targetMap.put("stepComsDescription_RPiJOfPOqi",
                                JSON.parseObject(step.getStepDesc(), JSONObject.class));
                        Map<String, Object> map = new HashMap<>();
                        Map<String, Object> conditonsMap = new HashMap<>();
                        map.put("conditions", conditonsMap);
                        map.put("conditionsText", "");
                        targetMap.put("stepComsCondition_RPiJOfPOqi", map);
                        targetMap.put("currentStep", false);
                        targetList.add(targetMap);
                    }
                    size++;
                }
                return targetData;
            } else {// list不为空
                // Saved rows and data rows both exist. Saved steps are emitted in stepSort order,
                // then data rows no saved step references, in source order, until the running size
                // reaches pageSize.
                if (org.apache.commons.collections.CollectionUtils.isNotEmpty(ebddStepbarSorts)) {
                    int size = targetList.size();
                    // Data ids of the saved data steps, as strings; rows whose id is not among
                    // them are the unsaved rows appended at the end.
                    List<String> stepDataIds = ebddStepbarSorts.stream()
                            .filter(item -> null != item.getDataId())
                            .map(item -> item.getDataId().toString())
                            .collect(Collectors.toList());
                    List<Map<String, Object>> nInSteps =
                            list.stream()
                                    .filter(item -> !stepDataIds.contains(item.get("id").toString()))
                                    .collect(Collectors.toList());
                    // size grows once per saved step whether or not it produced output, so a saved
                    // data step whose row is not on this page still takes one slot of pageSize.
                    for (EbddStepbarSort step : ebddStepbarSorts) {
                        if (size >= pageSize) {
                            break;
                        }
                        // A custom step is one with no dataId, or with sourceType 0 even when a
                        // dataId is set.
                        if (null == step.getDataId() || (null != step.getSourceType() && step.getSourceType() == 0)) {
                            Map<String, Object> targetMap = new HashMap<>();
                            targetMap.put("id", step.getId().toString());
                            targetMap.put("stepComsIsSourceData_RPiJOfPOqi", 0);
                            targetMap.put("stepComsTitle_RPiJOfPOqi", step.getStepTitle());
                            targetMap.put("stepComsDescription_RPiJOfPOqi", step.getStepDesc());
                            Map<String, Object> map = new HashMap<>();
                            Map<String, Object> conditonsMap = new HashMap<>();
                            map.put("conditions", conditonsMap);
                            map.put("conditionsText", "");
                            targetMap.put("stepComsCondition_RPiJOfPOqi", map);
                            targetMap.put("currentStep", false);
                            targetList.add(targetMap);
                        } else {
                            for (Map<String, Object> sourceMap : list) {
                                // Row ids are Strings from getSourceData, and equals compares them
                                // with the dataId text; every row carrying that id is emitted.
                                if (sourceMap.get("id").equals(step.getDataId().toString())) {
                                    Map<String, Object> targetMap = new HashMap<>();
                                    targetMap.put("id", sourceMap.get("id").toString());
                                    if (!CollectionUtils.isEmpty(needFields)) {
                                        needFields.forEach(needField -> {
                                            Object fieldContent =
                                                    sourceMap.get(needField.get("fieldId").toString());
                                            if (null != fieldContent && fieldContent instanceof Long) {
                                                targetMap.put(needField.get("fieldName").toString(),
                                                        fieldContent.toString());
                                            } else {
                                                targetMap.put(needField.get("fieldName").toString(),
                                                        fieldContent);
                                            }
                                            StringBuilder sb = new StringBuilder();
                                            if (null != fieldContent && fieldContent instanceof List) {
                                                ((List<Map>) fieldContent)
                                                        .forEach((Consumer<Map>) fieldDetail -> {
                                                            if (fieldDetail.containsKey("name")) {
                                                                if (sb.length() > 0) {
                                                                    sb.append(",");
                                                                }
                                                                sb.append(fieldDetail.get("name").toString());
                                                            }
                                                        });
                                            }
                                            if (sb.length() > 0) {
                                                targetMap.put(
                                                        needField.get("fieldName").toString() + "_text",
                                                        sb.toString());
                                            }
                                        });
                                    }
                                    // Titles come from configMap whenever it is non-null, so saved
                                    // step titles apply only when configMap is null; the callers
                                    // in this class reach here with a non-null map.
                                    targetMap.put("stepComsTitle_RPiJOfPOqi",
                                            null == configMap
                                                    ? JSON.parseObject(step.getStepTitle(),
                                                    JSONObject.class)
                                                    : JSON.parseObject(
                                                    JSONObject.toJSONString(
                                                            configMap.get("sourceName")),
                                                    JSONObject.class));
                                    targetMap.put("stepComsDescription_RPiJOfPOqi",
                                            null == configMap
                                                    ? JSON.parseObject(step.getStepDesc(), JSONObject.class)
                                                    : JSON.parseObject(
                                                    JSONObject.toJSONString(
                                                            configMap.get("sourceDesc")),
                                                    JSONObject.class));
                                    Map<String, Object> map = new HashMap<>();
                                    Map<String, Object> conditonsMap = new HashMap<>();
                                    map.put("conditions", conditonsMap);
                                    map.put("conditionsText", "");
                                    targetMap.put("stepComsCondition_RPiJOfPOqi", map);
                                    targetMap.put("stepComsIsSourceData_RPiJOfPOqi", 1);
                                    targetMap.put("currentStep", sourceMap.get("currentStep"));
                                    if (sourceMap.containsKey("floatContent")) {
                                        targetMap.put("floatContent", sourceMap.get("floatContent"));
                                    }
                                    if (sourceMap.containsKey("styleSet")) {
                                        targetMap.put("styleSet", sourceMap.get("styleSet"));
                                    }
                                    targetList.add(targetMap);
                                }
                            }
                        }
                        size++;
                    }
                    // Unsaved rows fill the slots that remain: pageSize 5 with three saved steps
                    // leaves room for the first two of four unsaved rows.
                    if(org.apache.commons.collections.CollectionUtils.isNotEmpty(nInSteps)) {
                        for(Map<String,Object> nInStep : nInSteps){
                            if(size < pageSize){
                                Map<String, Object> targetMap = getTargetMap(needFields, configMap, nInStep);
                                targetList.add(targetMap);
                                size++;
                            }
                        }
                    }
                    return targetData;
                } else {
                    // No saved order: every row is emitted in source order with the configured
                    // titles, without a pageSize cap.
                    list.forEach(sourceMap -> {
                        Map<String, Object> targetMap = getTargetMap(needFields, configMap, sourceMap);
                        targetList.add(targetMap);
                    });
                }
            }
        }
        return targetData;
    }

    /**
     * Builds the output map for one data row: id, needFields values keyed by field name with
     * "_text" name lists, configured title and description, an empty condition placeholder, source
     * flag 1, currentStep, and any floatContent or styleSet. The inline builds in
     * getPersonalStepBar produce the same shape.
     */
    private Map<String, Object> getTargetMap(List<Map<String, Object>> needFields, Map<String, Object> configMap, Map<String, Object> sourceMap) {
        Map<String, Object> targetMap = new HashMap<>();
        // 动态获取id
        targetMap.put("id", sourceMap.get("id").toString());
        if (!CollectionUtils.isEmpty(needFields)) {
            needFields.forEach(needField -> {
                Object fieldContent = sourceMap.get(needField.get("fieldId").toString());
                if (null != fieldContent && fieldContent instanceof Long) {
                    targetMap.put(needField.get("fieldName").toString(), fieldContent.toString());
                } else {
                    targetMap.put(needField.get("fieldName").toString(), fieldContent);
                }
                StringBuilder sb = new StringBuilder();
                if (null != fieldContent && fieldContent instanceof List) {
                    ((List<Map>) fieldContent).forEach((Consumer<Map>) fieldDetail -> {
                        if (fieldDetail.containsKey("name")) {
                            if (sb.length() > 0) {
                                sb.append(",");
                            }
                            sb.append(fieldDetail.get("name").toString());
                        }
                    });
                }
                if (sb.length() > 0) {
                    targetMap.put(needField.get("fieldName").toString() + "_text", sb.toString());
                }
            });
        }
        // 将配置的显示标题拼在数据中
        targetMap.put("stepComsTitle_RPiJOfPOqi",
                JSON.parseObject(JSONObject.toJSONString(configMap.get("sourceName")), JSONObject.class));
        targetMap.put("stepComsDescription_RPiJOfPOqi",
                JSON.parseObject(JSONObject.toJSONString(configMap.get("sourceDesc")), JSONObject.class));
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> conditonsMap = new HashMap<>();
        map.put("conditions", conditonsMap);
        map.put("conditionsText", "");
        targetMap.put("stepComsCondition_RPiJOfPOqi", map);
        targetMap.put("stepComsIsSourceData_RPiJOfPOqi", 1);
        targetMap.put("currentStep", sourceMap.get("currentStep"));
        if (sourceMap.containsKey("floatContent")) {
            targetMap.put("floatContent", sourceMap.get("floatContent"));
        }
        if (sourceMap.containsKey("styleSet")) {
            targetMap.put("styleSet", sourceMap.get("styleSet"));
        }
        return targetMap;
    }

    /**
     * Output for a list-valued sourceName. Each row's title and description are maps of just the
     * row keys named in sourceNames and sourceDesc, so sourceNames ["f1"] and row {id:"9",
     * f1:"Step"} give title {f1:"Step"}. Unlike getPersonalStepBar, count is copied through and
     * there is no saved order or pageSize cap.
     */
    private Map<String, Object> fillResultData(Map<String, Object> sourceData, List<String> sourceNames,
                                               List<String> sourceDesc) {
        Map<String, Object> targetData = new HashMap<>();
        List<Map<String, Object>> targetList = new ArrayList<>();
        targetData.put("list", targetList);

        targetData.put("count", sourceData.get("count"));
        targetData.put("pageSize", sourceData.get("pageSize"));

        if (sourceData.get("list") instanceof List) {
            List<Map<String, Object>> list = (List<Map<String, Object>>) sourceData.get("list");
            if (org.apache.commons.collections.CollectionUtils.isNotEmpty(list)) {
                list.forEach(item -> {
                    if (item instanceof Map) {
                        Map<String, Object> sourceMap = item;
                        Map<String, Object> targetMap = new HashMap<>();
                        Map<String, Object> titleMap = new HashMap<>();
                        Map<String, Object> descMap = new HashMap<>();
                        // 设置id
                        targetMap.put("id", sourceMap.get("id"));
                        sourceMap.keySet().forEach(mapKey -> {
                            if (sourceNames.contains(mapKey)) {
                                titleMap.put(mapKey, sourceMap.get(mapKey));
                            }
                            if (sourceDesc.contains(mapKey)) {
                                descMap.put(mapKey, sourceMap.get(mapKey));
                            }
                        });
                        // A listed "-3" is written as an empty string regardless of the row's
                        // content.
                        if (sourceNames.contains("-3")) {
                            titleMap.put("-3", "");
                        }
                        if (sourceDesc.contains("-3")) {
                            descMap.put("-3", "");
                        }
                        targetMap.put("stepComsTitle_RPiJOfPOqi", titleMap);
                        targetMap.put("stepComsDescription_RPiJOfPOqi", descMap);
                        Map<String, Object> map = new HashMap<>();
                        Map<String, Object> conditonsMap = new HashMap<>();
                        map.put("conditions", conditonsMap);
                        map.put("conditionsText", "");
                        targetMap.put("stepComsCondition_RPiJOfPOqi", map);
                        targetMap.put("stepComsIsSourceData_RPiJOfPOqi", 1);
                        targetMap.put("currentStep", sourceMap.get("currentStep"));
                        if (sourceMap.containsKey("floatContent")) {
                            targetMap.put("floatContent", sourceMap.get("floatContent"));
                        }
                        if (sourceMap.containsKey("styleSet")) {
                            targetMap.put("styleSet", sourceMap.get("styleSet"));
                        }
                        targetList.add(targetMap);
                    }
                });
            }
        }
        return targetData;
    }

    /**
     * Runs one list query and returns the dataset service's raw result map, with field-id aliases
     * added to each row. It writes ordering, extra parameters, query fields and filters into
     * params, and turns componentConfig's dataFilter plus its search conditions into the filter.
     * It then builds a QueryDto, applies button params, paging and any extra field conditions, and
     * calls getListDatas. params and componentConfig are both changed, so a call sees leftovers
     * from the previous one unless it sets them again.
     */
    private Map<String, Object> getFilterDatas(Map<String, Object> componentConfig, JSONObject params,
                                               List<Map<String, String>> queryFields, List<Map<String, String>> orderFields, Object filter,
                                               List<Map<String, Object>> otherConditions, int pageNo, int pageSize) {
        Map<String, Object> dataset = (Map<String, Object>) componentConfig.get("dataset");
        String groupId = Util.null2String(dataset.get("groupId"));
        SourceType sourceType = SourceType.valueOf(Util.null2String(dataset.get("type")));
        String buttonConditionData = null;
        ConditionTreeDto buttonTreeDto = null;
        if (Util.isNotEmpty(buttonConditionData)) {
            try {
                Map rootDataJson = JSONUtil.parse(buttonConditionData, Map.class);
                boolean filterIsNull = Boolean.parseBoolean(Util.null2String(rootDataJson.get("filterIsNull")));
                Map<String, Object> conditionMap = QueryFilterBiz.analysisConfigFilter(rootDataJson, null, filterIsNull);
                buttonTreeDto = DwQueryBuilder.conditions(new JSONObject(conditionMap), new ArrayList<>());
            } catch (JSONException e) {
                logger.error("固定条件序列化失败", e);
            }
        }
        params.put("orderFields", orderFields);
        // 按钮数据源特殊绑定配置
        List<Map<String, Object>> tableField = (List<Map<String, Object>>) componentConfig.get("tableField");
        Map<String, Object> otherParm = new HashMap<>();
        if (Util.isNotEmpty(tableField)) {
            // tableField ids are prefixed "id_" and sent as the list's toString, so ids 5 and 8
            // give "[id_5, id_8]".
            List<String> tableFieldIdList = tableField.stream()
                    .map(item -> "id_" + Util.null2String(item.get("id"))).collect(Collectors.toList());
            otherParm.put("tableField", tableFieldIdList.toString());
        }
        // buttonParam is used only when its string form is non-empty. Its entries go into
        // otherParm here and into the query's custom params through addButtonParams.
        Map<String, Object> buttonParam = Util.isNotEmpty(Util.null2String(componentConfig.get("buttonParam")))
                ? (Map<String, Object>) componentConfig.get("buttonParam") : new HashMap<>(1);
        otherParm.putAll(buttonParam);
        // 阅读状态配置
        boolean openReadState = Util.null2String(componentConfig.get("openReadState")).equals("true");
        // Read state is enabled only when openReadState's string form is exactly "true".
        otherParm.put("openReadState", openReadState);
        // otherParm, and next queryFields, are written into the shared params, replacing whatever
        // the previous query put there.
        params.put("otherParm", otherParm);

        params.put("queryFields", queryFields);

        List<Map<String, Object>> filterFields = new ArrayList<>();
        Map<String, Object> filterTree = new HashMap<>();
        Map<String, Object> conditionFilter = new HashMap<>();
        // The caller's dataFilter is copied to "filter" before the config goes to fillFilter;
        // without a dataFilter key, the previous "filter" value stays in the config.
        if (componentConfig.containsKey("dataFilter")) {
            Map<String, Object> condition = (Map<String, Object>) componentConfig.get("dataFilter");
            componentConfig.put("filter", condition);
        }
        // Search conditions are passed as JSON text and the dataset id as held in params "mainId";
        // fillFilter fills the three holders declared above.
        fillFilter(filterFields, filterTree, conditionFilter, componentConfig,
                Util.null2String(
                        JSONObject.toJSONString(componentConfig.get("searchConditions_new")), ""),
                Util.null2String(params.get("mainId")), true, sourceType, groupId, params);
        // Filter fields come from the config's own field list, which getSourceData extends. The
        // filter tree and the condition filter are merged before being set on params.
        setParamsFilter(params, (List<Map<String, Object>>) componentConfig.get("field"),
                QueryFilterBiz.mergeTrees(filterTree, conditionFilter), null);
        // 配置排序
        params.put("orderFields", orderFields);

        // 字段及分页信息
        QueryDto queryDto = DwQueryBuilder.build4DataList(params, (sourceType == SourceType.FORM) ? true : false);
        // 按钮配置参数
        addButtonParams(buttonParam, queryDto);
        // 固定条件
        addButtonDto(queryDto, buttonTreeDto);
        // build4DataList builds the QueryDto from params, with its flag true only for FORM
        // sources. Page number and size are then set from the arguments, overriding whatever
        // params held.
        queryDto.setPageNo(pageNo);
        queryDto.setPageSize(pageSize);
        // filter is wrapped in a one-element array; the callers in this class pass null.
        QueryFilterBiz.buildSqlWhereParamsWithQueryDto(queryDto, true, new Object[]{filter});
        // An extra condition names a field by name in "fieldId". The dataset's field list is
        // fetched once per condition, and a condition whose name matches no field is skipped
        // without error.
        if (!CollectionUtils.isEmpty(otherConditions)) {
            for (Map<String, Object> otherCondition : otherConditions) {
                List<Map<String, Object>> objFields = getMapFieldList(dataset,
                        Util.null2String(params.get("mainId")), groupId);
                String fieldId = Util.null2String(otherCondition.get("fieldId"));
                String conditionValue = Util.null2String(otherCondition.get("conditionValue"));
                String operateName = Util.null2String(otherCondition.get("operateName"));
                Optional<Map<String, Object>> fieldOption = objFields.stream()
                        .filter(obj -> obj.get("name").toString().equals(fieldId)).findFirst();
                if (fieldOption.isPresent()) {
                    Map<String, Object> conditionField = fieldOption.get();
                    // addFieldCondition returns the QueryDto to use from then on, which replaces
                    // the local reference.
                    queryDto = commonViewHelper.addFieldCondition(queryDto, conditionField, operateName, conditionValue);
                }
            }
        }
        // 获取数据
        Map<String, Object> originResult = dataSetService.getListDatas(sourceType, queryDto);
        // A null response from the dataset service becomes a BusinessException with a localized
        // message; an empty result still returns normally.
        if (originResult == null) {
            throw new BusinessException(
                    SystemEnv.getHtmlLabelName(127941L, "数据源接口请求异常"));
        }
        // Adds field-id aliases to each row before returning, so callers can read values by field
        // id.
        this.addIdMapResult(originResult, queryFields);
        // The row dump is serialized only when debug logging is enabled.
        logger.debug("列表查询数据源原始数据：{}", logger.isDebugEnabled() ? JSONUtil.stringify(originResult) : null);
        return originResult;
    }

    /**
     * For each row, every value whose key is a query field's name is copied under that field's id
     * as well. Query field {fieldName:title, fieldId:77} and row {title:"A"} add "77":"A". Two
     * query fields sharing a name map to the later id.
     */
    private void addIdMapResult(Map<String, Object> originResult, List<Map<String, String>> queryFields) {
        if (originResult.containsKey("list")) {
            List<Map<String, Object>> oriDatas = (List<Map<String, Object>>) originResult.get("list");
            Map<String, String> nameIdMap = queryFields.stream()
                    .collect(Collectors.toMap(item -> item.get("fieldName"), item -> item.get("fieldId"), (m1, m2) -> m2));
            if (!CollectionUtils.isEmpty(oriDatas)) {
                for (Map<String, Object> originData : oriDatas) {
                    // New entries collect in a separate map and are added after the key loop,
                    // because putting into originData while iterating its keySet could throw
                    // ConcurrentModificationException.
                    Map<String, Object> map = new HashMap<>();
                    for (String key : originData.keySet()) {
                        if (nameIdMap.containsKey(key)) {
                            map.put(nameIdMap.get(key), originData.get(key));
                        }
                    }
                    originData.putAll(map);
                }
            }
        }

    }

    /**
     * 根据数据源字段配置元数据转查询dto
     */
    private Map<String, String> getQueryField(Map<String, Object> field, boolean basicOnly) {
        // Turns a dataset field definition into the string map the query builder uses. It always
        // holds objId, fieldId (from id), fieldName (from name), fieldType (from type), orderType
        // and decimalLength. Unless basicOnly is set, it also holds isTransAvatar, mainPrimaryKey
        // and mainField. Null input gives null, which callers skip.
        if (field == null) return null;
        Map<String, String> queryField = new HashMap<>();
        queryField.put("objId", Util.null2String(field.get("objId")));
        queryField.put("fieldId", Util.null2String(field.get("id")));
        queryField.put("fieldName", Util.null2String(field.get("name")));
        queryField.put("fieldType", Util.null2String(field.get("type")));
        queryField.put("orderType", Util.null2String(field.get("orderType")));
        queryField.put("decimalLength", Util.null2String(field.get("decimalLength")));
        if (basicOnly) return queryField;
        // mainField is "true" unless isDetailField is exactly "true".
        Boolean mainField = !"true".equals(Util.null2String(field.get("isDetailField")));
        queryField.put("isTransAvatar", Util.null2String(field.get("isTransAvatar")));
        queryField.put("mainPrimaryKey", Util.null2String(field.get("mainPrimaryKey")));
        queryField.put("mainField", Util.null2String(mainField));
        return queryField;
    }

    /**
     * 获取数据源字段列表
     */
    private List<Map<String, Object>> getMapFieldList(Map<String, Object> dataset, String datasetId, String groupId) {
        // Returns the "fields" list of the first group the dataset service returns, with appId
        // taken from the dataset; no groups gives an empty list. The source id is the caller's
        // datasetId.
        List<Map<String, Object>> mapFieldList = new ArrayList<>();
        SourceType sourceType = SourceType.valueOf(Util.null2String(dataset.get("type")));
        FieldQuery fieldQuery = new FieldQuery();
        fieldQuery.setSourceId(datasetId);
        fieldQuery.setGroupId(groupId);
        fieldQuery.setSourceType(sourceType);
        fieldQuery.setFilter(false);
        fieldQuery.setEnableMerge(false);
        fieldQuery.setDetailGroup(true);
        fieldQuery.setNeedChild(false);
        fieldQuery.setFormatType("1");
        fieldQuery.setAppId(getAppIdFromDataset(dataset));
        List<Map<String, Object>> fields = dataSetService.getFields(fieldQuery);
        if (fields == null || fields.size() == 0) {
            return mapFieldList;
        }
        mapFieldList = (List<Map<String, Object>>) fields.get(0).get("fields");
        return mapFieldList;
    }

    private void removeNoExistQueryFields(List<Map<String, Object>> existFields,
                                          List<Map<String, String>> queryFields) {
        // One set holds both ids and names of existing fields, so a query field survives if either
        // its id or its name appears in it.
        Set<String> existFieldIds = new HashSet<>();
        // 拼装已存在字段
        fillExistFieldIds(existFields, existFieldIds);
        // 移除不存在的字段
        Iterator<Map<String, String>> queryFieldsIterator = queryFields.iterator();
        // Iterator.remove edits queryFields in place without ConcurrentModificationException, so
        // the caller's own list is what shrinks.
        while (queryFieldsIterator.hasNext()) {
            Map<String, String> queryField = queryFieldsIterator.next();
            String queryFieldId = Util.null2String(queryField.get("fieldId"));
            String queryFieldName = Util.null2String(queryField.get("fieldName"));
            String functionFieldIds = Util.null2String(queryField.get("functionFieldIds"));
            // 如果带有函数，那么判断依赖字段ID是不是都存在，有任一不存在则移除该字段
            if (StringUtil.isNotNull(functionFieldIds)) {
                // A function field survives only when every comma-separated dependency id exists:
                // "3,9" with only field 3 present removes the field.
                List<String> result = Arrays.asList(functionFieldIds.split(","));
                if (!existFieldIds.containsAll(result)) {
                    queryFieldsIterator.remove();
                }
            } else {
                if (!existFieldIds.contains(queryFieldId) && !existFieldIds.contains(queryFieldName)) {
                    queryFieldsIterator.remove();
                }
            }
        }
    }

    /**
     * 填充存在的字段ID列表
     *
     * @param existFields   入参的当前存在的字段
     * @param existFieldIds 出参，当前存在的字段ID列表
     */
    private static void fillExistFieldIds(List<Map<String, Object>> existFields, Set<String> existFieldIds) {
        // A detail table contributes its own fields recursively instead of its table entry, and so
        // it needs a "fields" list.
        for (Map<String, Object> existField : existFields) {
            // 明细表递归处理其字段
            if (existField.containsKey("isDetailtable") && "true".equals(Util.null2String(existField.get("isDetailtable")))) {
                fillExistFieldIds((List<Map<String, Object>>) existField.get("fields"), existFieldIds);
            } else {
                String existFieldId = Util.null2String(existField.get("id"));
                String existFieldName = Util.null2String(existField.get("name"));
                existFieldIds.add(existFieldId);
                existFieldIds.add(existFieldName);
            }
        }
    }

    /**
     * 根据排序配置生成排序字段
     */
    private List<Map<String, String>> getOrderFields(List<Map<String, Object>> orders,
                                                     List<Map<String, Object>> existFields) {
        // Resolves each sort entry to an existing field by id, using the entry's fieldId when
        // present and its id otherwise; entries with no match are dropped. objId comes from
        // subFormId, fieldName from the dataset field, and orderType and fieldType from the entry.
        List<Map<String, String>> orderFields = new ArrayList<>();
        if (orders == null || orders.size() == 0) {
            return orderFields;
        }
        if (orders != null && orders.size() > 0) {
            for (Map<String, Object> order : orders) {
                Optional<Map<String, Object>> objFieldOption = existFields.stream().filter(item -> {
                    // The entry's key is recomputed for every field compared; an entry with
                    // neither fieldId nor id throws on toString.
                    String fieldId =
                            order.containsKey("fieldId") ? order.get("fieldId").toString() : order.get("id").toString();
                    return item.get("id").toString().equals(fieldId);
                }).findFirst();
                if (objFieldOption.isPresent()) {
                    Map<String, Object> objField = objFieldOption.get();
                    Map<String, String> orderField = new HashMap<>();
                    orderField.put("objId", Util.null2String(order.get("subFormId")));
                    orderField.put("fieldName", Util.null2String(objField.get("name")));
                    orderField.put("orderType", Util.null2String(order.get("orderType")));
                    orderField.put("fieldType", Util.null2String(order.get("type")));
                    orderFields.add(orderField);
                }
            }
        }
        return orderFields;
    }

    /**
     * 按钮配置参数值
     */
    private void addButtonParams(Map<String, Object> buttonParams, QueryDto queryDto) {
        // Merges the button parameters into the QueryDto's dynamic custom params, creating either
        // container when missing. A button value replaces an existing custom param with the same
        // key.
        DynamicParamDto dynamicParams = queryDto.getDynamicParams();
        if (Objects.isNull(dynamicParams)) {
            dynamicParams = new DynamicParamDto();
        }
        Map<String, Object> customParam =
                Objects.isNull(dynamicParams.getCustomParams()) ? new HashMap<>() : dynamicParams.getCustomParams();
        customParam.putAll(buttonParams);
        dynamicParams.setCustomParams(customParam);
        queryDto.setDynamicParams(dynamicParams);
    }

    /**
     * 按钮固定条件
     */
    private void addButtonDto(QueryDto queryDto, ConditionTreeDto buttonTreeDto) {
        if (Objects.nonNull(buttonTreeDto)) {
            if (CollectionUtils.isEmpty(queryDto.getConditionTrees().getConditionList())) {
                queryDto.setConditionTrees(buttonTreeDto);
            } else {
                queryDto.getConditionTrees().getConditionList().add(buttonTreeDto);
            }
        }
    }

    /**
     * Localizes custom hover HTML. Each span with data-type locale gets its text replaced by the
     * label whose id is its data-val, falling back to data-val itself. The body's top-level
     * elements are then serialized and joined with commas.
     */
    private String rebuildContent(String content) {
        try {
            // Blank content is returned as given, without parsing.
            if (!com.zalmevel.ebuilder.form.common.utils.StringUtils.isNotBlank(content)) return content;
            Document document = Jsoup.parse(content);
            Elements spans = document.select("span[data-type=locale]");
            for (Element span: spans) {
                String value = span.attr("data-val");
                // data-val must parse as a long. A non-numeric value throws, and the catch below
                // then returns the original content unchanged.
                String htmlLabelName = SystemEnv.getHtmlLabelName(Long.valueOf(value), value);
                span.text(htmlLabelName);
            }
            // children() yields only element nodes, so bare text directly under body is not part
            // of the result.
            return document.body().children().stream().map(Node::toString).collect(Collectors.joining(","));
        } catch (Exception e) {
            logger.error("获取国际化自定义字段失败", e);
            return content;
        }
    }
}
