/*
 * Builds default values for a new form from a configured action by mapping fields of a source
 * object's records onto target form fields, both main-table fields and detail (subform) rows. The
 * public entry point parses the action configuration through ActionParseBuilder and loads the
 * source records into a GetCreateDafaultValueContext through PopulateData. It then fills one
 * shared list of FormDataDetail results with a handler per mapping kind, each writing through
 * putOrRemoveResult. The results are sorted by target field order, and gaps in each subform's row
 * numbers are closed. When parsing yields nothing or asks for the old route, the request goes to
 * the tree helper or the button service instead; otherwise the list is regrouped into ResultItem
 * objects and returned as plain maps.
 */
package com.zalmevel.ebuilder.form.base.utils.action;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.metadata.complex.ComplexField;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.ebuilder.form.base.utils.action.POJO.GetCreateDafaultValueContext;
import com.zalmevel.ebuilder.form.base.utils.action.POJO.ResultItem;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.action.BaseAction;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StopWatch;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.utils.TreeActionParmUtil;
import com.zalmevel.ebuilder.form.entity.data.CreateDefaultValueRequest;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.NotImplementedException;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Spring bean whose only fields are injected collaborators; each call passes its working data
 * through the context object and the result list handed between the private methods.
 */
@Component
public class GetCreateDafaultValues {

    private static final Logger log = LoggerFactory.getLogger(GetCreateDafaultValues.class);

    @Autowired
    private ActionParseBuilder actionParseBuilder;

    @Autowired
    private PopulateData populateData;

    @Autowired
    @Qualifier("ebuilderform_EbCommonEbuilderButtonSetServiceImpl")
    private ButtonService buttonService;

    @Autowired
    private TreeActionParmUtil treeActionParmUtil;

    /**
     * 设计目标：
     * 通过 action return 一个 map
     *
     * @param createDefaultValueRequest
     * @param user
     * @return
     */
    public List<Map> getCreateDefaultValue(@NotNull CreateDefaultValueRequest createDefaultValueRequest, SimpleEmployee user) {
        // Same as the three-argument form, with a null action passed on to
        // ActionParseBuilder.parse.
        return getCreateDefaultValue(createDefaultValueRequest, user, null);
    }

    /**
     * 设计目标：
     * 通过 action return 一个 map
     *
     * @param createDefaultValueRequest
     * @param user
     * @param action
     * @return
     */
    public List<Map> getCreateDefaultValue(@NotNull CreateDefaultValueRequest createDefaultValueRequest, SimpleEmployee user, BaseAction action) {
        // A null result, not an empty list, is the signal to take the old route; an empty list is
        // converted to an empty list of maps.
        List<FormDataDetail> formDataDetails = getCreateDefaultValue4FormDataDetail(createDefaultValueRequest, user, action);
        String openSource = createDefaultValueRequest.getOpenSource();
        String targetConditionId = createDefaultValueRequest.getTargetConditionId();
        String openSourceId = createDefaultValueRequest.getOpenSourceId();
        // 保底走旧逻辑(历史数据现兼容)
        if (formDataDetails == null) {
            // 旧逻辑只区分树和新增删除修改
            if (ActionTypeEnum.getActionType(openSource) == ActionTypeEnum.tree) {
                // Util.getLongValue turns the condition id string into the long the builder
                // expects, and the tenant key comes from the calling user.
                Obj sourceObj = actionParseBuilder.getObjByActionId(createDefaultValueRequest, ActionTypeEnum.getActionType(openSource), Util.getLongValue(targetConditionId), user.getTenantKey());
                return treeActionParmUtil.getCreateDefaultValue(sourceObj, createDefaultValueRequest, user);
            } else {
                return buttonService.getCreateDefaultValue(createDefaultValueRequest, openSourceId, targetConditionId, user, openSource);
            }
        }
        // 新逻辑：转换为返回结构
        List<ResultItem> resultItems = convertToResultItem(formDataDetails);
        log.info("getCreateDefaultValue:{}", resultItems);
        // Each ResultItem becomes a plain Map through Jackson's convertValue, so the map keys are
        // the bean property names Jackson derives; a new ObjectMapper is created for each item.
        return resultItems.stream().map(e -> new ObjectMapper().convertValue(e, Map.class)).collect(Collectors.toList());
    }

    /**
     * 设计目标：
     * 通过 action return 一个 resultItem
     *
     * @param createDefaultValueRequest
     * @param user
     * @return
     */
    public List<FormDataDetail> getCreateDefaultValue4FormDataDetail(@NotNull CreateDefaultValueRequest createDefaultValueRequest, SimpleEmployee user, BaseAction action) {
        // 数据ID 可能为空
        String openSourceId = Optional.ofNullable(createDefaultValueRequest.getOpenSourceId()).orElse("");
        // Null request values become empty strings, so the split and the equality checks below
        // never see null.
        String openSource = Optional.ofNullable(createDefaultValueRequest.getOpenSource()).orElse("");
        String targetConditionId = Optional.ofNullable(createDefaultValueRequest.getTargetConditionId()).orElse("");

        StopWatch st = new StopWatch();
        // 第一步 解析公式配置
        st.start("parse config");
        // Comma-separated ids, e.g. "12,-1,15" gives ["12","-1","15"]; an id string with no comma,
        // including the empty string, yields a one-element list, because String.split returns the
        // whole input when nothing matches.
        List<String> dataIdStrs = Arrays.stream(openSourceId.split(",")).collect(Collectors.toList());
        if (Util.isEmpty(dataIdStrs)) {
            // This early exit returns an empty list, not null, so it never reaches the old route.
            return new ArrayList<>();
        }
        // target 公式配置
        ActionParseEntity actionParseEntity = actionParseBuilder.parse(user, openSource, targetConditionId, createDefaultValueRequest, action);
        // Both a missing parse result and needRouteOld return null, which the caller reads as "use
        // the old logic".
        if (actionParseEntity == null) {
            return null;
        }
        // 保底走旧逻辑
        if (Objects.equals(actionParseEntity.getNeedRouteOld(), true)) {
            return null;
        }
        boolean sourceObjVform = "vform".equalsIgnoreCase(actionParseEntity.getSourceObj().getTableType());
        // 原对象不是 vform 的时候过滤数据ID
        if (!sourceObjVform) {
            // The placeholder id "-1" is dropped only for non-vform sources, e.g. ["12","-1","15"]
            // becomes ["12","15"]; for a vform source it is passed on to populateData.
            dataIdStrs = dataIdStrs.stream().filter(s -> !Objects.equals("-1", s)).collect(Collectors.toList());
        }
        st.stop();
        st.start("get source data");
        // 第二步 获取数据
        GetCreateDafaultValueContext context = populateData.populateData(actionParseEntity, dataIdStrs, user);
        st.stop();
        st.start("filling data");
        // 第三步 构造返回结果
        List<FormDataDetail> resultItems = constructResult(context, dataIdStrs);
        st.stop();
        String s = st.prettyPrint();
        // The timing summary for the three phases is logged at info level on every call.
        log.info("\ngetCreateDefaultValue time watch:" + s);
        return resultItems;
    }

    /**
     * Regroups details into ResultItems in input order. A Date component that belongs to a complex
     * field shares one item keyed by the complex field id, whose data holds an otherDatas map from
     * each part's own field id to {content}. For example, parts 101 and 102 of complex field 100
     * give one item with fieldId "100" and otherDatas keys "101" and "102". Every other detail
     * becomes its own item.
     */
    @NotNull
    private static List<ResultItem> convertToResultItem(List<FormDataDetail> formDataDetails) {
        List<ResultItem> resultItems = new ArrayList<>();
        // 处理日期间隔组件的情况，多个数据合并为一个
        Map<Long, ResultItem> resultMap = new HashMap<>();
        for (FormDataDetail formDataDetail : formDataDetails) {
            FormField formField = formDataDetail.getFormField();
            SubForm subForm = formField.getSubForm();
            ComplexField complexField = formField.getComplexField();
            Long fieldId = formField.getId();
            boolean dateIntervalFieldFlag = Util.isNotEmpty(complexField) && ComponentKeyAndDesc.DateComponent.getComponentKey().equals(formField.getComponentKey());
            if (dateIntervalFieldFlag) {
                Long complexFieldId = complexField.getId();
                ResultItem resultItem = resultMap.get(complexFieldId);
                // The first part seen creates the item, so its dataIndex and subform are the ones
                // kept; grouping is by complex field id alone, not by row.
                if (Util.isEmpty(resultItem)) {
                    resultItem = new ResultItem();
                    resultMap.put(complexFieldId, resultItem);
                    resultItems.add(resultItem);
                    resultItem.setFieldId(complexFieldId + "");

                    resultItem.setDataIndex(formDataDetail.getDataIndex());
                    // 子表
                    if (Util.isNotEmpty(subForm)) {
                        resultItem.setSubFormId(subForm.getSubFormId());
                    }
                }
                // The data map and its otherDatas entry are created on first use and reused by the
                // later parts of the same complex field.
                Map<String, Object> dataMap = Optional.ofNullable(resultItem.getData()).orElse(new HashMap<>());
                resultItem.setData(dataMap);

                Map<String, Map<String, Object>> otherDatas = (Map<String, Map<String, Object>>) dataMap.getOrDefault("otherDatas", new HashMap<>());
                dataMap.put("otherDatas", otherDatas);

                otherDatas.put(fieldId + "", MapUtil.constructMap(new Object[]{"content", formDataDetail.getContent()}));

            } else {
                ResultItem resultItem = new ResultItem();
                resultItem.setDataIndex(formDataDetail.getDataIndex());
                resultItem.setFieldId(fieldId + "");
                // 单选多选选项的ids
                String content = formDataDetail.getContent();
                // 非基础组件的各项值得内容
                List<FormDataOption> dataOptions = formDataDetail.getDataOptions();
                Map<String, Object> data = new HashMap<>();
                // content and dataOptions are only put when non-empty, so the resulting data map
                // may lack either key or be empty.
                if (Util.isNotEmpty(content)) {
                    data.put("content", content);
                }
                if (Util.isNotEmpty(dataOptions)) {
                    data.put("dataOptions", dataOptions);
                }
                resultItem.setData(data);
                // 子表
                if (Util.isNotEmpty(subForm)) {
                    resultItem.setSubFormId(subForm.getSubFormId());
                }
                resultItems.add(resultItem);
                resultMap.put(fieldId, resultItem);
            }
        }
        return resultItems;
    }

    /**
     * 填充返回数据
     *
     * @param context
     * @param dataIdStrs
     * @return
     */
    private List<FormDataDetail> constructResult(final GetCreateDafaultValueContext context, final List<String> dataIdStrs) {
        List<FormDataDetail> resultItems = new ArrayList<>();
        // Order matters here: writes with a null index reuse the last existing item for the same
        // target field, so later handlers merge into or clear items made earlier. dFix runs last
        // because it sizes its rows from the largest dataIndex already present in its subform.
        handleDdRefMap(context, dataIdStrs, resultItems);
        handleDmRefMap(context, dataIdStrs, resultItems);
        handleMdRefMap(context, dataIdStrs, resultItems);
        handleMmRefMap(context, dataIdStrs, resultItems);
        handleMFixRefMap(context, dataIdStrs, resultItems);
        handleDFixRefMap(context, dataIdStrs, resultItems);
        // Sorting happens before row compaction; compaction only renumbers items and never
        // reorders them.
        sortResut(resultItems, context.getActionParseEntity().getTargetFields());
        removeEmptyRows(resultItems);
        return resultItems;
    }

    /**
     * 清理 空白行
     *
     * @param resultItems
     */
    private void removeEmptyRows(List<FormDataDetail> resultItems) {
        // Closes gaps in the row numbers of each subform separately, so rows run without holes.
        // Items with no subform are grouped under -1 and left as they are.
        if (resultItems == null || resultItems.isEmpty()) {
            return;
        }
        Map<Long, List<FormDataDetail>> groupedBySubFormId = resultItems.stream()
                .collect(Collectors.groupingBy(e -> {
                    SubForm subForm = e.getSubForm();
                    if (subForm == null) {
                        return -1L;
                    }
                    return subForm.getId();
                }));
        for (Map.Entry<Long, List<FormDataDetail>> entry : groupedBySubFormId.entrySet()) {
            List<FormDataDetail> items = entry.getValue();
            Long key = entry.getKey();
            if (Objects.equals(key, -1L)) {
                continue;
            }
            Set<Long> allDataIndexes = items.stream().map(FormDataDetail::getDataIndex).collect(Collectors.toSet());
            Optional<Long> maxOptional = allDataIndexes.stream().max(Long::compareTo);
            long maxIndex = maxOptional.isPresent() ? maxOptional.get() : -1;
            // Missing indexes are collected from maxIndex-1 down to 1, so the highest gap is
            // closed first and shifting it never moves a lower gap. Example: indexes {1,3,5} give
            // gaps 4 then 2; closing 4 moves 5 to 4, and closing 2 moves 3 to 2 and 4 to 3, ending
            // at {1,2,3}. Index 0 is never treated as a gap.
            List<Long> sortedEmptyDataIndexes = new ArrayList<>((int) maxIndex);
            for (long i = maxIndex - 1; i > 0; i--) {
                if (allDataIndexes.contains(i)) {
                    continue;
                }
                sortedEmptyDataIndexes.add(i);
            }
            for (Long emptyDataIndex : sortedEmptyDataIndexes) {
                items.stream()
                        .filter(item -> item.getDataIndex() > emptyDataIndex)
                        .forEach(item -> item.setDataIndex(item.getDataIndex() - 1));
            }
        }
    }

    /**
     * 处理明细表 到 明细表映射
     * 构造 mdResultItems
     *
     * @param context
     * @param dataIdStrs 主数据ID集合
     */
    private void handleMdRefMap(
            GetCreateDafaultValueContext context,
            List<String> dataIdStrs,
            List<FormDataDetail> resultItems
    ) {
        // Shares its body with handleMmRefMap; only the mapping table passed in differs.
        ActionParseEntity actionParseEntity = context.getActionParseEntity();
        LinkedHashMap<Long, String> mdRefMap = actionParseEntity.getMdRefMap();
        // 厘清逻辑
        // 不能在明细里面取得 formDataId。因为可能来自主表，主表该数据不一定和明细相关联。即与子表所取的值无关。
        handleMrefMapInner(
                dataIdStrs,
                resultItems,
                mdRefMap,
                context
        );
    }

    /**
     * Writes the values of one mapping table, used for the md and mm tables. Each target-to-source
     * pair is looked up in the parsed field maps and skipped if either side is missing. For each
     * requested id, values come straight from the loaded source details when the component types
     * are compatible or a multi-select feeds a text field. Otherwise they come from values
     * populateData pre-converted per target field and form data id. Every write uses a null index,
     * so repeated values for one target land on one item and are merged or cleared there.
     */
    private void handleMrefMapInner(
            List<String> dataIdStrs,
            List<FormDataDetail> resultItems,
            LinkedHashMap<Long, String> refMap,
            GetCreateDafaultValueContext context
    ) {
        Map<Long, Long> subFormDataId2MainDataIdMap = context.getSubFormDataId2MainDataIdMap();
        ActionParseEntity actionParseEntity = context.getActionParseEntity();
        Map<String, List<FormDataDetail>> formDataId2DataDetailMap = context.getFormDataId2DataDetailMap();
        Map<String, Long> dataId2FormDataIdMap = context.getDataId2FormDataIdMap();
        Map<Long, Map<String, List<FormDataDetail>>> targetFieldId2FixRefDataDetailMap = context.getTargetFieldId2FixRefDataDetailMap();
        Map<Long, FormField> targetFieldMap = actionParseEntity.getTargetFieldMap();
        Map<String, ? extends IField> sourceFieldMap = actionParseEntity.getSourceFieldId2FieldMap();
        // True when some requested ids are subform row ids mapped to a main record; the row filter
        // then matches details by rowId.
        boolean subFormIdIn = Util.isNotEmpty(subFormDataId2MainDataIdMap);
        boolean sourceVformFlag = VformUtil.checkVformByObj(context.getActionParseEntity().getSourceObj());
        for (Map.Entry<Long, String> entry : refMap.entrySet()) {
            Long targetFieldId = entry.getKey();
            FormField targetField = targetFieldMap.get(targetFieldId);
            String sourceFieldIdStr = entry.getValue();
            // For a vform source the id string is the numeric field id itself; otherwise
            // populateData resolves it.
            Long sourceFieldId = sourceVformFlag ? Util.getLongValue(sourceFieldIdStr) : populateData.getSourceFieldIdByIdStr(sourceFieldIdStr, sourceVformFlag);
            IField sourceField = sourceFieldMap.get(sourceFieldIdStr);
            // 目标或者源 查不到
            if (Util.isEmpty(targetField) || Util.isEmpty(sourceField)) {
                continue;
            }
            // 源字段所在明细ID
            Long subFormId = sourceField.getSubFormId();
            String targetFieldComponentKey = targetField.getComponentKey();
            String sourceFieldComponentKey = sourceField.getComponentKey();
            // 目标字段和源字段是否同一个类型
            boolean similarType = determineSameType(targetFieldComponentKey, sourceFieldComponentKey);
            // 明细ID 选择文本
            boolean enterId2Text = ComponentKeyAndDesc.isMultiSelect(sourceFieldComponentKey)
                    && (ComponentKeyAndDesc.Text.getComponentKey().equals(targetFieldComponentKey)
                    || ComponentKeyAndDesc.TextArea.getComponentKey().equals(targetFieldComponentKey));

            for (String dataIdStr : dataIdStrs) {
                // Maps the requested id to the form data id whose details were loaded; see
                // getFormDataIdStr.
                String formDataIdStr = getFormDataIdStr(dataId2FormDataIdMap, subFormDataId2MainDataIdMap, dataIdStr);
                List<FormDataDetail> curFieldDataList;
                if (similarType || enterId2Text) {
                    curFieldDataList = filterNeedDataList(
                            subFormIdIn,
                            subFormId,
                            sourceFieldId,
                            dataIdStr, formDataId2DataDetailMap.getOrDefault(formDataIdStr, Collections.emptyList()));
                } else {
                    // Incompatible types use the values populateData already converted for this
                    // target field, keyed by form data id; missing entries yield no writes.
                    Map<String, List<FormDataDetail>> formDataDetailMap = Optional.ofNullable(targetFieldId2FixRefDataDetailMap.get(targetFieldId)).orElse(Collections.emptyMap());
                    curFieldDataList = Optional.ofNullable(formDataDetailMap.get(formDataIdStr)).orElse(Collections.emptyList());
                }
                for (FormDataDetail formDataDetail : curFieldDataList) {
                    putOrRemoveResult(targetField, resultItems, formDataDetail, null);
                }
            }
        }
    }


    /**
     * Orders items by the position of their field in targetFields. List.sort is stable, so items
     * of one field keep their row order; a field missing from targetFields gets -1 and moves to
     * the front, and a field listed twice takes its last position.
     */
    private void sortResut(List<FormDataDetail> resultItems, List<FormField> targetFields) {
        HashMap<Long, Integer> indexMap = new HashMap<>(targetFields.size());
        int i = 0;
        for (FormField formField : targetFields) {
            indexMap.put(formField.getId(), i++);
        }
        resultItems.sort(Comparator.comparingInt(s -> indexMap.getOrDefault(s.getFormField().getId(), -1)));
    }


    /**
     * Copies one fixed value into every existing row of a detail target. Only the first stored
     * value is used, and targets without a subform are skipped.
     */
    private void handleDFixRefMap(
            GetCreateDafaultValueContext context,
            List<String> dataIdStrs,
            List<FormDataDetail> formDataDetails
    ) {
        ActionParseEntity actionParseEntity = context.getActionParseEntity();
        // 主表到子表不定值映射(主表固定值)
        Map<Long, String> dFixRefMap = actionParseEntity.getDFixRefMap();
        Map<Long, FormField> targetFieldMap = actionParseEntity.getTargetFieldMap();
        // 目标字段Id: formDataId : field value
        Map<Long, Map<String, List<FormDataDetail>>> targetFieldId2FixRefDataDetailMap = context.getTargetFieldId2FixRefDataDetailMap();
        for (Map.Entry<Long, String> entry : dFixRefMap.entrySet()) {
            Long targetFieldId = entry.getKey();
            FormField targetField = targetFieldMap.get(targetFieldId);
            Map<String, List<FormDataDetail>> formDataDetailMap = Optional.ofNullable(targetFieldId2FixRefDataDetailMap.get(targetFieldId)).orElse(new HashMap<>());
            // Fixed values are stored under the null form-data key, so they do not depend on any
            // requested record; HashMap permits that null key.
            List<FormDataDetail> curFieldDataList = formDataDetailMap.get(null);
            if (Util.isEmpty(curFieldDataList)) {
                continue;
            }
            SubForm subForm = targetField.getSubForm();
            if (Util.isEmpty(subForm)) {
                continue;
            }
            // 目标子表 dataIndex 最大值
            Long count = formDataDetails.stream().filter(
                    e -> Objects.equals(subForm.getId(), Optional.ofNullable(e.getSubForm()).orElse(new SubForm()).getId()) && Util.isNotEmpty(e.getDataIndex())
            ).map(FormDataDetail::getDataIndex).max(Comparator.comparing(Long::longValue)).orElse(1L);
            FormDataDetail formDataDetail = curFieldDataList.get(0);
            for (Long dataIndex = 1L; dataIndex <= count; dataIndex++) {
                putOrRemoveResult(targetField, formDataDetails, formDataDetail, dataIndex);
            }

        }
    }


    /**
     * Writes fixed values into main-table targets, using only the first stored value. Its own
     * dataIndex is passed on, so a null index reuses any existing item for the field.
     */
    private void handleMFixRefMap(
            GetCreateDafaultValueContext context,
            List<String> dataIdStrs,
            List<FormDataDetail> resultItems
    ) {
        ActionParseEntity actionParseEntity = context.getActionParseEntity();
        // 主表到子表不定值映射(主表固定值)
        Map<Long, String> mFixRefMap = actionParseEntity.getMFixRefMap();
        Map<Long, FormField> targetFieldMap = actionParseEntity.getTargetFieldMap();
        Map<Long, Map<String, List<FormDataDetail>>> targetFieldId2FixRefDataDetailMap = context.getTargetFieldId2FixRefDataDetailMap();
        for (Map.Entry<Long, String> entry : mFixRefMap.entrySet()) {
            Long targetFieldId = entry.getKey();
            FormField targetField = targetFieldMap.get(targetFieldId);
            Map<String, List<FormDataDetail>> formDataDetailMap = Optional.ofNullable(targetFieldId2FixRefDataDetailMap.get(targetFieldId)).orElse(new HashMap<>());
            List<FormDataDetail> curFieldDataList = formDataDetailMap.get(null);
            if (Util.isEmpty(curFieldDataList)) {
                continue;
            }
            FormDataDetail formDataDetail = curFieldDataList.get(0);
            putOrRemoveResult(targetField, resultItems, formDataDetail, formDataDetail.getDataIndex());
        }
    }


    /**
     * 处理 主表到子表多值映射
     *
     * @param context
     * @param resultItems
     */
    private void handleMmRefMap(
            GetCreateDafaultValueContext context,
            List<String> dataIdStrs,
            List<FormDataDetail> resultItems
    ) {
        // Shares its body with handleMdRefMap; the existing notes describe the mm mapping case.
        ActionParseEntity actionParseEntity = context.getActionParseEntity();
        LinkedHashMap<Long, String> mmRefMap = actionParseEntity.getMmRefMap();
        // 源：子表目标字段所有值(每行) 然后到值中去 明细ID相同 取最后一条
        // 源：源主表单 多个值
        //         源1行  一个值
        handleMrefMapInner(
                dataIdStrs,
                resultItems,
                mmRefMap,
                context
        );
    }

    /**
     * 处理 主表到明细表多值映射
     *
     * @param context
     * @param dataIdStrs
     * @param resultItems
     */
    private void handleDmRefMap(
            GetCreateDafaultValueContext context,
            List<String> dataIdStrs,
            List<FormDataDetail> resultItems
    ) {
        // 数据ID:明细ID集合
        Map<Long, Long> subFormDataId2MainDataIdMap = context.getSubFormDataId2MainDataIdMap();
        // Copies one main-table source value into each detail row a record should have. Rows are
        // numbered continuously across records through detailCountOffset: each record takes
        // datasumCount rows, read from dataSumCountMap by target subform id and form data id with
        // a default of 1, or exactly one row when subFormIdIn. For example, counts 2 and 3 for two
        // records give rows 1-2 and 3-5. A record with no value still gets empty placeholder
        // items, so later records keep their row positions.
        ActionParseEntity actionParseEntity = context.getActionParseEntity();
        // formDataId : formDataDetail
        Map<String, List<FormDataDetail>> formDataId2DataDetailMap = context.getFormDataId2DataDetailMap();
        Map<String, Long> dataSumCountMap = context.getDataSumCountMap();
        Map<String, Long> dataId2FormDataIdMap = context.getDataId2FormDataIdMap();
        // 目标字段Id: formDataId : field value
        Map<Long, Map<String, List<FormDataDetail>>> targetFieldId2FixRefDataDetailMap = context.getTargetFieldId2FixRefDataDetailMap();
        LinkedHashMap<Long, String> dmRefMap = actionParseEntity.getDmRefMap();
        Map<Long, FormField> targetFieldMap = actionParseEntity.getTargetFieldMap();
        Map<String, ? extends IField> sourceFieldMap = actionParseEntity.getSourceFieldId2FieldMap();
        boolean subFormIdIn = Util.isNotEmpty(subFormDataId2MainDataIdMap);
        boolean sourceVformFlag = VformUtil.checkVformByObj(context.getActionParseEntity().getSourceObj());

        for (Map.Entry<Long, String> entry : dmRefMap.entrySet()) {
            Long targetFieldId = entry.getKey();
            FormField targetField = targetFieldMap.get(targetFieldId);
            String sourceFieldIdStr = entry.getValue();
            IField sourceField = sourceFieldMap.get(sourceFieldIdStr);
            // 目标或者源 查不到
            if (Util.isEmpty(targetField) || Util.isEmpty(sourceField)) {
                continue;
            }
            Long sourceSubFormId = sourceField.getSubFormId();
            Long sourceFieldId = populateData.getSourceFieldIdByIdStr(sourceFieldIdStr, sourceVformFlag);

            if (Util.isEmpty(targetField) || Util.isEmpty(sourceField)) {
                continue;
            }
            String targetFieldComponentKey = targetField.getComponentKey();
            String sourceFieldComponentKey = sourceField.getComponentKey();
            // 字段类型是否相同
            boolean sameType = determineSameType(targetFieldComponentKey, sourceFieldComponentKey);
            // Reset for each mapping entry, so every target field numbers its rows from 1.
            long detailCountOffset = 0;
            // 循环 主记录id
            for (String dataIdStr : dataIdStrs) {
                String formDataIdStr = getFormDataIdStr(dataId2FormDataIdMap, subFormDataId2MainDataIdMap, dataIdStr);
                List<FormDataDetail> curFieldDataList;

                if (sameType) {
                    List<FormDataDetail> formDataDetailList = formDataId2DataDetailMap.getOrDefault(formDataIdStr, new ArrayList<>());
                    curFieldDataList = filterNeedDataList(
                            subFormIdIn,
                            sourceSubFormId,
                            sourceFieldId,
                            dataIdStr,
                            formDataDetailList
                    );
                } else {
                    Map<String, List<FormDataDetail>> formDataDetailMap = Optional.ofNullable(targetFieldId2FixRefDataDetailMap.get(targetFieldId)).orElse(new HashMap<>());
                    curFieldDataList = Optional.ofNullable(formDataDetailMap.get(formDataIdStr)).orElse(new ArrayList<>());
                }

                // A target without a subform gets an empty SubForm so that the data-sum key can
                // still be built.
                SubForm targetSubForm = Optional.ofNullable(targetField.getSubForm()).orElse(new SubForm());
                String dataSumKey = populateData.buildDataSumKey(Util.null2String(targetSubForm.getSubFormId()), formDataIdStr);
                long datasumCount = subFormIdIn ? 1 : dataSumCountMap.getOrDefault(dataSumKey, 1L);
                // 根据明细取的值为空 填充占位空数据。
                if (Util.isNotEmpty(curFieldDataList)) {
                    // Only the first value is used; any further source values for the same record
                    // are ignored.
                    FormDataDetail formDataDetail = curFieldDataList.get(0);
                    for (long dataIndex = 1; dataIndex <= datasumCount; dataIndex++) {
                        putOrRemoveResult(targetField, resultItems, formDataDetail, detailCountOffset + dataIndex);
                    }
                } else {
                    // filling empty data
                    long emptyStartIndex = detailCountOffset;
                    for (long i = 0; i < datasumCount; i++) {
                        // Pre-increment makes placeholders start at offset+1, the same rows the
                        // filled branch would have used.
                        resultItems.add(buildWithLocation(targetField, targetSubForm.getId(), ++emptyStartIndex));
                    }
                }
                // 当前编排下的主记录数量
                detailCountOffset += datasumCount;
            }

        }
    }

    /**
     * Keeps the details of one source field that belong to that field's subform, or to no subform,
     * and, when row ids are in play, to the requested row. Main-table details always pass the
     * subform and row checks.
     */
    @NotNull
    private static List<FormDataDetail> filterNeedDataList(boolean subFormIdIn, Long subFormId, Long sourceFieldId, String dataIdStr, List<FormDataDetail> formDataDetailList) {
        List<FormDataDetail> curFieldDataList = formDataDetailList
                // 过滤当前字段
                .stream().filter(date -> sameField(sourceFieldId, date))
                // 过滤明细
                .filter(data -> sameDetailForm(subFormId, data))
                // 过滤记录ID
                .filter(data -> sameDetailDataOrMainData(subFormIdIn, dataIdStr, data))
                .collect(Collectors.toList());
        return curFieldDataList;
    }


    /**
     * Passes everything when no subform row ids were requested; otherwise a detail passes if its
     * rowId equals the requested id as text, has no rowId, or has no subform.
     */
    private static boolean sameDetailDataOrMainData(boolean subFormIdIn, String dataIdStr, FormDataDetail data) {
        return !subFormIdIn
                || Objects.equals(Util.null2String(data.getRowId()), dataIdStr)
                || Util.isEmpty(data.getRowId())
                || Util.isEmpty(data.getSubForm());
    }

    /**
     * A detail without a subform is a main-table value and always passes; otherwise its subform id
     * must equal the source field's, and a null source subform id matches only a null detail
     * subform id.
     */
    private static boolean sameDetailForm(Long subFormId, FormDataDetail data) {
        return Util.isEmpty(data.getSubForm()) || Objects.equals(subFormId, data.getSubForm().getId());
    }

    /**
     * Matches by field id; a null sourceFieldId matches only details whose field id is also null.
     */
    private static boolean sameField(Long sourceFieldId, FormDataDetail data) {
        return Objects.equals(sourceFieldId, data.getFormField().getId());
    }

    /**
     * 处理 明细到明细的值
     */

    private void handleDdRefMap(
            GetCreateDafaultValueContext context,
            List<String> dataIdStrs,
            List<FormDataDetail> resultItems
    ) {
        // Copies detail values into detail rows. Each record's rows start after detailCountOffset,
        // and a value keeps its own dataIndex within that block, or row 1 of it when subFormIdIn.
        // A value with no index follows the last row written for this target. A record with no
        // values gets placeholders: one row when subFormIdIn, otherwise datasumCount rows.
        ActionParseEntity actionParseEntity = context.getActionParseEntity();
        // 数据ID:明细ID集合
        Map<Long, Long> subFormDataId2MainDataIdMap = context.getSubFormDataId2MainDataIdMap();
        // formDataId : formDataDetail
        Map<String, List<FormDataDetail>> formDataId2DataDetailMap = context.getFormDataId2DataDetailMap();
        Map<String, Long> dataSumCountMap = context.getDataSumCountMap();
        // 要素ID:主数据Id
        Map<String, Long> dataId2FormDataIdMap = context.getDataId2FormDataIdMap();
        // 目标字段Id: formDataId : field value
        Map<Long, Map<String, List<FormDataDetail>>> targetFieldId2FixRefDataDetailMap = context.getTargetFieldId2FixRefDataDetailMap();
        LinkedHashMap<Long, String> ddRefMap = actionParseEntity.getDdRefMap();
        Map<Long, FormField> targetFieldMap = actionParseEntity.getTargetFieldMap();
        Map<String, ? extends IField> sourceFieldMap = actionParseEntity.getSourceFieldId2FieldMap();
        boolean subFormIdIn = Util.isNotEmpty(subFormDataId2MainDataIdMap);
        // 原对象是新版表单
        boolean sourceVformFlag = VformUtil.checkVformByObj(context.getActionParseEntity().getSourceObj());

        for (Map.Entry<Long, String> entry : ddRefMap.entrySet()) {
            Long targetFieldId = entry.getKey();
            FormField targetField = targetFieldMap.get(targetFieldId);
            String sourceFieldIdStr = entry.getValue();
            IField sourceField = sourceFieldMap.get(sourceFieldIdStr);
            // 目标或者源 查不到
            if (Util.isEmpty(targetField) || Util.isEmpty(sourceField)) {
                continue;
            }
            // 进行到这里 2 子表都是入参的方式。在 handleMrefMap 已经取出子表到主表映射方式的字段 和父子表一一映射字段，其实可以不用管。
            // 再取也行。只是简单过滤下,简单取出需要的 formData
            // 源字段是否存在明细中
            Long sourceFieldId = populateData.getSourceFieldIdByIdStr(sourceFieldIdStr, sourceVformFlag);
            Long sourceSubFormId = sourceField.getSubFormId();
            String targetFieldComponentKey = targetField.getComponentKey();
            String sourceFieldComponentKey = sourceField.getComponentKey();
            // 字段类型是否相同
            boolean sameType = determineSameType(targetFieldComponentKey, sourceFieldComponentKey);

            Long detailCountOffset = 0L;
            // Local to one mapping entry, so it only ever holds the current target field's key; it
            // carries the last written index across records.
            Map<String, Long> targetFieldId2CurDataIndexMap = new HashMap<>();
            // 循环 主记录id
            for (String dataIdStr : dataIdStrs) {
                String formDataIdStr = getFormDataIdStr(dataId2FormDataIdMap, subFormDataId2MainDataIdMap, dataIdStr);
                // 逻辑
                // 子表中 有值，直接取。
                // 主表中 有值，根据关系 填充。
                // 子表中 无值 主表中有值  填充
                // 子表中 无值 主表中无值  不填充
                List<FormDataDetail> formDataDetailList = formDataId2DataDetailMap.getOrDefault(formDataIdStr, Collections.emptyList());
                List<FormDataDetail> curFieldDataList;
                if (sameType) {
                    curFieldDataList = filterNeedDataList(
                            subFormIdIn,
                            sourceSubFormId,
                            sourceFieldId,
                            dataIdStr,
                            formDataDetailList
                    );
                } else {
                    Map<String, List<FormDataDetail>> formDataDetailMap = Optional.ofNullable(targetFieldId2FixRefDataDetailMap.get(targetFieldId)).orElse(Collections.emptyMap());
                    curFieldDataList = Optional.ofNullable(formDataDetailMap.get(formDataIdStr)).orElse(Collections.emptyList());
                }

                Long targetSubFormId = Optional.ofNullable(targetField.getSubForm()).orElse(new SubForm()).getId();
                long initOffset = detailCountOffset;
                for (FormDataDetail formDataDetail : curFieldDataList) {
                    Long dataIndex = formDataDetail.getDataIndex();
                    long currentOffset;
                    if (Util.isEmpty(dataIndex)) {
                        // Values without a dataIndex are numbered on from the last index written
                        // for this target field, but never inside an earlier record's rows.
                        currentOffset = Math.max(targetFieldId2CurDataIndexMap.getOrDefault(Util.null2String(targetField.getId()), 0L), initOffset) + 1 - initOffset;
                    } else {
                        // When subform row ids were requested, each id is a single row, so the
                        // source row's own index is dropped. Example: initOffset 3 and a value
                        // with dataIndex 2 goes to row 5, or to row 4 when subFormIdIn.
                        currentOffset = subFormIdIn ? 1 : dataIndex;
                    }
                    long currentIndex = initOffset + currentOffset;
                    targetFieldId2CurDataIndexMap.put(Util.null2String(targetField.getId()), currentIndex);
                    putOrRemoveResult(targetField, resultItems, formDataDetail, currentIndex);
                }
                String dataSumKey = populateData.buildDataSumKey(Util.null2String(targetSubFormId), formDataIdStr);
                // 当前主数据对应值应该有行数
                Long datasumCount = dataSumCountMap.getOrDefault(dataSumKey, 1L);
                // 0. 什么都没取到,主表明细都有可能

                if (Util.isEmpty(curFieldDataList)) {
                    // 0.1 主表明细
                    if (subFormIdIn) {
                        resultItems.add(buildWithLocation(targetField, targetSubFormId, initOffset + 1));
                    } else {
                        // 0.2 明细
                        long emptyStartIndex = initOffset;
                        for (long i = 0; i < datasumCount; i++) {
                            resultItems.add(buildWithLocation(targetField, targetSubFormId, ++emptyStartIndex));
                        }
                    }
                }
                // Example with subFormIdIn false and counts 2 and 3: the records use rows 1-2 and
                // 3-5; with subFormIdIn, each requested id takes exactly one row.
                detailCountOffset += subFormIdIn ? 1 : datasumCount;
            }

        }
    }

    /**
     * 判断类型是否相同
     *
     * @param targetFieldComponentKey
     * @param sourceFieldComponentKey
     * @return
     */
    private static boolean determineSameType(String targetFieldComponentKey, String sourceFieldComponentKey) {
        // True for equal keys, and for a Text or TextArea target whose source key is empty,
        // Number, or the other text type. For example, a TextArea target with a Number source is
        // true, while a Number target with a Text source is false; two null keys count as equal.
        return Objects.equals(targetFieldComponentKey, sourceFieldComponentKey)
                // 单行文本
                // 源字段为空
                || (ComponentKeyAndDesc.Text.getComponentKey().equals(targetFieldComponentKey)
                && Util.isEmpty(sourceFieldComponentKey))
                // 源字段为空
                || (ComponentKeyAndDesc.TextArea.getComponentKey().equals(targetFieldComponentKey)
                && Util.isEmpty(sourceFieldComponentKey))
                // 源字段 数字
                || (ComponentKeyAndDesc.Text.getComponentKey().equals(targetFieldComponentKey)
                && ComponentKeyAndDesc.NumberComponent.getComponentKey().equals(sourceFieldComponentKey))
                // 源字段 数字
                || (ComponentKeyAndDesc.TextArea.getComponentKey().equals(targetFieldComponentKey)
                && ComponentKeyAndDesc.NumberComponent.getComponentKey().equals(sourceFieldComponentKey))
                // 源字段 多行
                || (ComponentKeyAndDesc.Text.getComponentKey().equals(targetFieldComponentKey)
                && ComponentKeyAndDesc.TextArea.getComponentKey().equals(sourceFieldComponentKey))
                // 源字段 单行
                || (ComponentKeyAndDesc.TextArea.getComponentKey().equals(targetFieldComponentKey)
                && ComponentKeyAndDesc.Text.getComponentKey().equals(sourceFieldComponentKey));
    }

    /**
     * Resolves a requested id to the form data id whose details were loaded. It tries the id as a
     * key of dataId2FormDataIdMap first, then, parsed as a long, as a subform row id mapped to its
     * main record, and otherwise keeps the id itself. Null or empty maps count as empty. Example:
     * "88", absent from the first map but mapped to 12 in the second, gives "12".
     */
    public static String getFormDataIdStr(Map<String, Long> dataId2FormDataIdMap, Map<Long, Long> subFormDataId2MainDataIdMap, String dataIdStr) {
        String formDataIdStr;
        if (Util.isEmpty(dataId2FormDataIdMap)) {
            dataId2FormDataIdMap = new HashMap<>();
        }
        if (Util.isEmpty(subFormDataId2MainDataIdMap)) {
            subFormDataId2MainDataIdMap = new HashMap<>();
        }
        // 先走主表去找。 然后走子表去找
        Long formDataId = dataId2FormDataIdMap.get(dataIdStr);
        if (Util.isEmpty(formDataId)) {
            Long mainDataId = subFormDataId2MainDataIdMap.get(Util.getLongValue(dataIdStr, null));
            if (Util.isNotEmpty(mainDataId)) {
                formDataIdStr = Util.null2String(mainDataId);
            } else {
                formDataIdStr = dataIdStr;
            }
        } else {
            formDataIdStr = Util.null2String(formDataId);
        }
        return formDataIdStr;
    }

    /**
     * 将源数据写入目标字段的结果项
     *
     * @param targetFormField
     * @param resultItems
     * @param formDataDetail
     * @param dataIndex
     */
    private void putOrRemoveResult(FormField targetFormField, List<FormDataDetail> resultItems, FormDataDetail formDataDetail, Long dataIndex) {
        // Writes one source value into the result item of a target field. With a null index the
        // last existing item for that field is reused; with an index a new item is always added
        // for that row. Main-table targets that take several values (multi-select not flagged
        // single, Text, TextArea) merge the value in. For other targets, a reused item has its
        // content and options cleared, while a new item takes the value as given.
        Long targetSubFormId;
        // sFormId takes precedence; the subform's own id is used only when sFormId is null.
        if (targetFormField.getsFormId() == null && Util.isNotEmpty(targetFormField.getSubForm())) {
            targetSubFormId = targetFormField.getSubForm().getId();
        } else {
            targetSubFormId = targetFormField.getsFormId();
        }
        String targetComponentKey = targetFormField.getComponentKey();
        // 主表字段 数据
        boolean mainFieldData = dataIndex == null && targetSubFormId == null;
        Long targetFormFieldId = targetFormField.getId();
        Util.null2String(targetFormFieldId);
        int currentIndex = -1;
        if (Util.isEmpty(dataIndex)) {
            // The loop does not break, so when several items exist for the field the last one
            // wins.
            for (int i = 0; i < resultItems.size(); i++) {
                FormDataDetail resultItem = resultItems.get(i);
                if (Objects.equals(Optional.ofNullable(resultItem.getFormField()).orElse(new FormField()).getId(), targetFormFieldId)) {
                    currentIndex = i;
                }
            }
        }
        FormDataDetail resultFormDataDetail;
        // 原集合中 找到了 该目标字段
        if (currentIndex > -1) {
            resultFormDataDetail = resultItems.get(currentIndex);
        } else {
            resultFormDataDetail = buildWithLocation(targetFormField, targetSubFormId, dataIndex);
            resultItems.add(resultFormDataDetail);
        }

        // 可以赋值的 单行文本 多行文本 多选 层级选择 数据字典
        // 不能赋值的 单选类型 单选框 多选框 按钮式

        // 单选类型组件
        boolean singleFieldFlag = ComponentKeyAndDesc.Select.getComponentKey().equals(targetComponentKey)
                || ComponentKeyAndDesc.ImageRadioBox.getComponentKey().equals(targetComponentKey)
                || ComponentKeyAndDesc.RadioBox.getComponentKey().equals(targetComponentKey);
        // 表单的单选类型
        boolean formSingleFlag = Optional.ofNullable(targetFormField.getSingle()).orElse(false) || singleFieldFlag;
        // 可以合并值的类型(多选类型)
        boolean canMergeFieldFlag = ComponentKeyAndDesc.isMultiSelect(targetComponentKey) && !singleFieldFlag
                // 单行文本 多行文本
                || ComponentKeyAndDesc.Text.getComponentKey().equals(targetComponentKey)
                || ComponentKeyAndDesc.TextArea.getComponentKey().equals(targetComponentKey);

        // Example: a main Text target receiving "a" and then "b" ends as "a,b", while a main
        // Select target receiving a second value ends up empty.
        boolean needMerge = !formSingleFlag && canMergeFieldFlag && mainFieldData;
        String formDataContent = formDataDetail.getContent();
        // 需要合并
        if (needMerge) {
            mergeResult(resultFormDataDetail, formDataDetail, targetFormField);
        } else {
            // 原集合元素 不为空 单选类型 填充 空内容
            if (currentIndex > -1) {
                // Two values for a single-value or row-level field cannot both apply, so the
                // reused item is blanked instead of keeping either value.
                FormDataDetail curTargetFormDataDetail = resultItems.get(currentIndex);
                curTargetFormDataDetail.setContent(null);
                curTargetFormDataDetail.setDataOptions(null);
            } else {
                // For a multi-language target, the text goes into contentObj under "content" and
                // the source's optionId becomes the content; options are not copied.
                if (ComponentKeyAndDesc.MultiLanguage.getComponentKey().equals(targetComponentKey)) {
                    resultFormDataDetail.setContentObj(MapUtil.constructStrMap(new String[]{"content", formDataContent}));
                    // 多语言赋值
                    resultFormDataDetail.setContent(formDataDetail.getOptionId());
                    return;
                }
                if (Util.isNotEmpty(formDataContent)) {
                    resultFormDataDetail.setContent(formDataContent);
                }
                List<FormDataOption> dataOptions = formDataDetail.getDataOptions();
                if (Util.isNotEmpty(dataOptions)) {
                    resultFormDataDetail.setDataOptions(dataOptions);
                }
            }
        }
    }

    private FormDataDetail buildWithLocation(FormField targetFormField, Long targetSubFormId, Long dataIndex) {
        // The subform is taken from the target field itself, and the index may be null for
        // main-table targets.
        FormDataDetail formDataDetail = new FormDataDetail();
        formDataDetail.setFormField(targetFormField);
        formDataDetail.setSubForm(targetFormField.getSubForm());
        formDataDetail.setDataIndex(dataIndex);
        return formDataDetail;
    }

    /**
     * 合并内容
     *
     * @param targetFormDataDetail
     * @param sourceFormDataDetail
     * @param targetField
     */
    @NotNull
    private static void mergeResult(FormDataDetail targetFormDataDetail, FormDataDetail sourceFormDataDetail, FormField targetField) {
        // 目标集合已有的赋值
        targetFormDataDetail.setFormField(targetField);
        // Option-based targets collect options rather than text: the existing options plus the
        // source's, de-duplicated by optionId with the first kept and order preserved, e.g. [1,2]
        // merged with [2,3] gives [1,2,3].
        String content = targetFormDataDetail.getContent();
        if (!ComponentKeyAndDesc.isSimpleText(targetField.getComponentKey())
                && !ComponentKeyAndDesc.TextArea.getComponentKey().equals(targetField.getComponentKey())) {
            // 下拉框，单选。。。
            List<FormDataOption> dataOptions = Optional.ofNullable(targetFormDataDetail.getDataOptions()).orElse(new ArrayList<>());
            List<FormDataOption> curDataOptions = sourceFormDataDetail.getDataOptions();
            dataOptions.addAll(curDataOptions);
            // 去重
            dataOptions = new ArrayList<>(dataOptions.stream()
                    .collect(Collectors.toMap(
                            FormDataOption::getOptionId,
                            obj -> obj,
                            (existing, replacement) -> existing,
                            LinkedHashMap::new)
                    )
                    .values());
            targetFormDataDetail.setDataOptions(dataOptions);
        } else {
            // 文本框，多行文本框。。
            String formDataContent = sourceFormDataDetail.getContent();
            if (Util.isEmpty(formDataContent)) {
                formDataContent = Optional.ofNullable(sourceFormDataDetail.getDataOptions()).orElse(Collections.emptyList()).stream().map(FormDataOption::getOptionId).filter(Util::isNotEmpty).collect(Collectors.joining(","));
            }
            if (Util.isNotEmpty(content) && Util.isNotEmpty(formDataContent)) {
                String joinContent = String.join(",", content, formDataContent);
                targetFormDataDetail.setContent(joinContent);
            } else if (Util.isNotEmpty(formDataContent)) {
                targetFormDataDetail.setContent(formDataContent);
            }
        }
    }

    /**
     * 已经废弃不再使用
     */
    @Deprecated
    public List<Map> getCreateDefaultValue(
            CreateDefaultValueRequest createDefaultValueRequest,
                                           String openSourceId,
                                           String targetConditionId,
                                           SimpleEmployee user,
                                           String openSource) {
        // Every deprecated overload throws unconditionally; only the request-based methods above
        // do any work.
        throw new NotImplementedException();
    }

    /**
     * 已经废弃不再使用
     */
    @Deprecated
    public List<Map> getCreateDefaultValue(@NotNull CreateDefaultValueRequest createDefaultValueRequest, SimpleEmployee user, boolean autoFullParams) {
        throw new NotImplementedException();
    }

    /**
     * 已经废弃不再使用
     */
    @Deprecated
    public List<FormDataDetail> getCreateDefaultValue4FormDataDetail(@NotNull CreateDefaultValueRequest createDefaultValueRequest, SimpleEmployee user) {
        throw new NotImplementedException();
    }
}
