/*
 * Turns FilterTree filter definitions into ConditionTreeDto condition trees, and appends extra
 * condition trees onto a main one. Conversion runs through toConditionTreeDto and then
 * toConditionTree, which recurses through parent groups. For each leaf, analysisVarField and one
 * batched fieldMapConvert call fill an option map. makeUpConfigFilterValue then resolves
 * variables, renames compare functions and may expand one condition into a parent of range or
 * per-value nodes via convertFilterToTreeNode, and leafNodeToCondition maps the rewritten
 * FilterTree onto ConditionTreeDto. Every method is static and the only shared field is a fixed
 * set of variable names, but the FilterTree and Condition objects passed in are changed in place
 * along the way (inherited filterIsNull, alias, mainField, field name, function and value).
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.converter.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.enums.VariableEnum;
import com.zalmevel.ebuilder.common.proxy.DataSetServiceProxy;
import com.zalmevel.ebuilder.common.util.FieldUtil;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.ReplaceUtil;
import com.zalmevel.ebuilder.common.util.StringUtil;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.common.vo.UserWrapper;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.coms.sdk.biz.VariableParserBiz;
import com.zalmevel.ebuilder.coms.sdk.core.condition.converter.dto.ConfigFilterMakeUpDto;
import com.zalmevel.ebuilder.coms.sdk.core.condition.converter.dto.FilterConvertTreeDto;
import com.zalmevel.ebuilder.coms.sdk.core.constants.HrmCompareTypeOptimizedMapping;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.Condition;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterTree;
import com.zalmevel.ebuilder.coms.sdk.core.enums.FilterFrom;
import com.zalmevel.ebuilder.coms.sdk.core.util.QueryDtoUtil;
import com.zalmevel.ebuilder.coms.sdk.enums.DataConditionFilterType;
import com.zalmevel.ebuilder.coms.sdk.enums.FuncType;
import com.zalmevel.ebuilder.datasource.api.enums.EtFieldType;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.BaseQueryBuilder;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldInfoDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldInfoDtos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ConverterUtil {

    private static final Logger log = LoggerFactory.getLogger(ConverterUtil.class);

    /**
     * Custom-select variable names treated like the manager and subordinate variables: when one of
     * them resolves to an empty value, the condition keeps the value -1 instead of being turned
     * into an empty check.
     */
    private static final Set<String> organizationSystemParam = Sets.newHashSet(
            "allsubdepartmentid0","allsubdepartmentid1","allsubdepartmentid2",
            "allsubdepartmentid3","allsubcompanyid0","allsubcompanyid1",
            "allsubcompanyid2","allsubcompanyid3","allsupdepartmentid0",
            "allsupdepartmentid1","allsupdepartmentid2","allsupdepartmentid3",
            "allsupcompanyid0","allsupcompanyid1","allsupcompanyid2","allsupcompanyid3");


    /**
     * Returns the node that now holds the merged conditions, which may be a new wrapper rather
     * than main itself. A sub that is a parent contributes only its children, so its own
     * relationship is not kept. A leaf sub is added as it is, and sub SQL strings are joined onto
     * main's with ' and '.
     */
    public static ConditionTreeDto mergeConditionTreeToMainDto(ConditionTreeDto main, ConditionTreeDto... subConditionTreeDtos) {
        //1、如果subConditionTreeDto null，直接返回primary。
        //2、如果primary  null， 则返回空。
        //3、如果primary不是parent，则创建一个和表单字段条件同一层级的parent

        if (subConditionTreeDtos == null || subConditionTreeDtos.length == 0) {
            return main;
        }
        if (main == null) {
            return null;
        }

        // 1. main不是parent时，包装为parent
        if (!main.getIsParent()) {
            // The wrapper gets relationship 1, but its isParent flag is left as constructed; it
            // becomes true later only if a non-null sub was merged, since the list then holds at
            // least main.
            ConditionTreeDto newMain = new ConditionTreeDto();
            newMain.setRelationship("1");
            newMain.setConditionList(Lists.newArrayList(main));
            main = newMain;
        }

        // 2. 原dto关系为0时，新建关系为1的父节点，将原dto作为其子节点
        String relationship = Util.null2String(main.getRelationship(),"1");
        if (relationship.equals("0")) {
            ConditionTreeDto e = new ConditionTreeDto();
            e.setConditionList(new ArrayList<>());
            e.getConditionList().add(main);
            e.setIsParent(true);
            e.setRelationship("1");
            e.setKey(Util.null2String(IdGenerator.generate()));
            main.setParentNode(e.getKey());
            main = e;//new primary
        }
        // Read from the node that will be returned, so after wrapping it comes from the wrapper,
        // not from the original main, whose string stays on that inner node.
        String conditionStr = main.getConditionStr();
        // Set whether or not any sub ends up merged.
        main.setFilterConditionType(DataConditionFilterType.all.getType());
        List<ConditionTreeDto> mainConditionList = main.getConditionList();
        // A non-empty list is main's own list, so merged subs are appended into the caller's
        // existing list; an empty or null list is replaced with a new one.
        if(CollectionUtils.isEmpty(mainConditionList)){
            main.setConditionList(new ArrayList<>());
            mainConditionList = main.getConditionList();
        }
        boolean modified = false;
        for (ConditionTreeDto subDto : subConditionTreeDtos) {
            if (subDto == null) {
                continue;
            }
            // Any non-null sub counts as a change, even one with no condition string and no
            // children.
            modified = true;
            // Example: main 'a=1' and sub 'b=2' give 'a=1 and ' followed by the formatted sub
            // string. When main has no string, the formatted sub string is taken alone, and a sub
            // without a string leaves it unchanged.
            if (StringUtil.isNotEmpty(conditionStr) && StringUtil.isNotEmpty(subDto.getConditionStr())) {
                conditionStr += " and " + ReplaceUtil.formatSql(false, subDto.getConditionStr());
            } else if (StringUtil.isNotEmpty(subDto.getConditionStr())) {
                conditionStr = ReplaceUtil.formatSql(false, subDto.getConditionStr());
            }
            List<ConditionTreeDto> conditionList;
            // isTrue treats a null flag as a leaf.
            if (BooleanUtils.isTrue(subDto.getIsParent()) ) {
                conditionList = subDto.getConditionList();
            } else {
                conditionList = Lists.newArrayList(subDto);
            }
            if(CollectionUtils.isNotEmpty(conditionList)) {
                mainConditionList.addAll(conditionList);
            }
        }

        // Runs only after a non-null sub was seen: the string is stored back even if it is still
        // empty, and a non-empty list forces parent status with an empty relationship defaulting
        // to 1.
        if (modified) {
            main.setConditionStr(conditionStr);
            if (mainConditionList.size() > 0) {
                main.setIsParent(true);
                if (StringUtil.isEmpty(main.getRelationship())) {
                    main.setRelationship("1");
                }
            }
        }

        return main;
    }


    /**
     * filterTree 转化为ConditionTreeDto，并优化条件树
     */
    public static ConditionTreeDto toConditionTreeDto(Dataset dataset, FilterTree filterTree) {
        // Conversion first, then one optimization pass over the whole result; conversion gives
        // null for a null or empty filter tree.
        ConditionTreeDto conditionTree = toConditionTree(dataset, filterTree);
        QueryDtoUtil.optimizedConditionTree(conditionTree);
        return conditionTree;
    }

    /**
     * filterTree 转化为ConditionTreeDto，获取变量字段的选项映射值
     */
    private static ConditionTreeDto toConditionTree(Dataset dataset, FilterTree filterTree) {
        // A parent with children becomes a node holding its converted children, while a leaf is
        // rewritten by makeUpConfigFilterValue and then mapped by leafNodeToCondition. A null
        // result here is skipped by the caller's loop.
        if (filterTree == null || filterTree.isEmpty()) {
            return null;
        }
        SourceType sourceType = dataset.getType();
        ConditionTreeDto conditionTreeDto = new ConditionTreeDto();
        String key = filterTree.getKey();
        boolean filterIsNull = BooleanUtils.isNotFalse(filterTree.getFilterIsNull());
        boolean isParent = BooleanUtils.toBoolean(filterTree.getIsParent());
        String parentNode = filterTree.getParentNode();
        // Key, parent link and relationship are copied first, so a parent result keeps the
        // filter's own key.
        conditionTreeDto.setKey(key);
        conditionTreeDto.setIsParent(isParent);
        conditionTreeDto.setParentNode(parentNode);
        conditionTreeDto.setRelationship(filterTree.getRelationship());
        if (Util.isNotEmpty(filterTree.getDatas()) && isParent) {
            //如果是父条件，拼接父条件的所有下级条件
            conditionTreeDto.setRelationship(filterTree.getRelationship());
            List<ConditionTreeDto> conditionTreeDtos = new ArrayList<>();
            List<FilterTree> filterTreeList = filterTree.getDatas();
            for (FilterTree filter : filterTreeList) {
                // Children with no filterIsNull inherit the parent's raw flag, which may itself be
                // null; the flag later decides whether an unresolvable variable drops the child or
                // turns it into an empty check.
                if(filter.getFilterIsNull()==null){
                    filter.setFilterIsNull(filterTree.getFilterIsNull());
                }
                ConditionTreeDto node = toConditionTree(dataset, filter);
                // A converted child is kept when it is a leaf or a parent with at least one
                // condition, so groups that lost all their conditions disappear.
                if (node != null && (node.getIsParent() == false || (null != node.getConditionList() && node.getConditionList().size() != 0) )) {
                    conditionTreeDtos.add(node);
                }
            }
            conditionTreeDto.setConditionList(conditionTreeDtos);
        } else if (!filterTree.isEmpty()) {
            // SQL/HTTP conditions bypass field handling. A leaf is also dropped (null) when its
            // field was removed from the dataset and it has no shortKey, or when the dataset
            // field's config has isEncrypted set to 'true'.
            if (filterTree.isSqlHttpCondition()) {
                return SqlFilterUtil.sqlFilterToConditionTreeDto(filterTree);
            } else if ((dataset.removedField(filterTree.getFieldName())) && Util.isEmpty(filterTree.getShortKey())
                    || (Util.isNotEmpty(dataset.getField(dataset, filterTree.getFieldName())) && Util.null2String(MapUtils.getString(dataset.getField(dataset, filterTree.getFieldName()).getConfig(),"isEncrypted")).equals("true"))) {
                //不能处理
                return null;
            }
            // Maps variable-field select options to target option ids, keyed as
            // sourceType_groupId_tableId_fieldId_optionName. For example FORM, group g1, table t1,
            // field f1 and option X give 'FORM_g1_t1_f1_X'; makeUpConfigFilterValue builds the
            // same shape from objId, fieldName and the parsed variable value.
            Map<String, Object> optionMap = new HashMap<>();
            List<FieldInfoDto> fieldInfoDtoList = new ArrayList<>();
            // Collects one FieldInfoDto per select-type variable-field condition, so all mappings
            // come from a single call; with none collected, no remote call is made.
            analysisVarField(filterTree, sourceType, fieldInfoDtoList);
            String datasourceGroupId = dataset.getGroupId();
            if (fieldInfoDtoList.size() > 0) {
                //转化代码一次性获取
                FieldInfoDtos fieldInfoDtos = new FieldInfoDtos();
                fieldInfoDtos.setSourceType(sourceType);
                fieldInfoDtos.setGroupId(datasourceGroupId);
                fieldInfoDtos.setFieldInfoDtoList(fieldInfoDtoList);
                // A null or empty result leaves the map empty, and the later lookups then yield an
                // empty value.
                List<FieldInfoDto> result = DataSetServiceProxy.get().fieldMapConvert(fieldInfoDtos);
                if (result != null && result.size() > 0) {
                    for (FieldInfoDto fieldInfoDto : result) {
                        optionMap.put(sourceType.name() + "_" + datasourceGroupId + "_" + fieldInfoDto.getTargetTableId() + "_" + fieldInfoDto.getTargetFieldId() + "_" + fieldInfoDto.getFieldOptionName(), fieldInfoDto.getTargetFieldOptionId());
                    }
                }
            }
            // A top-level leaf has no parent key, hence the empty parentNode. If the rewrite
            // returns null, the bare node built above is returned instead.
            filterTree = makeUpConfigFilterValue(ConfigFilterMakeUpDto.builder()
                    .filter(filterTree)
                    .parentNode("")
                    .sourceType(sourceType)
                    .datasourceGroupId(datasourceGroupId)
                    .optionMap(optionMap)
                    .build());
            if (filterTree != null) {
                // The rewritten filter may now be a parent of range or per-value nodes, which
                // leafNodeToCondition converts recursively.
                return leafNodeToCondition(filterTree);
            }
        }
        return conditionTreeDto;
    }


    /**
     * Returns null to drop the node, the node itself with changed fields, or a new node built in
     * its place. Parents go through makeUpParent. For a leaf the steps run in order:
     * hrmFieldOptimized, variable parsing and option mapping, value handling, function renaming
     * for empty values and contains checks, and finally a shape chosen by field kind. Any
     * exception is logged, and whatever filter currently refers to is returned.
     */
    public static FilterTree makeUpConfigFilterValue(ConfigFilterMakeUpDto filterParams) {

        // 1. 如果为空直接返回
        FilterTree filter = filterParams.getFilter();
        if (filter == null || filter.isEmpty()) {
            return null;
        }
        // A missing flag counts as true, so an unresolved variable then removes the condition
        // rather than turning it into an empty check.
        boolean filterIsNull = BooleanUtils.isNotFalse(filter.getFilterIsNull());
        SourceType sourceType = filterParams.getSourceType();
        String datasourceGroupId = filterParams.getDatasourceGroupId();
        Map<String, Object> optionMap = filterParams.getOptionMap();
        String parentNode = filterParams.getParentNode();

        try {
            //1-1.处理SQL or HTTP 筛选条件
            if (filter.isSqlHttpCondition()) {
                return SqlFilterUtil.parseSqlOrHttpFilter(filter);
            }
            // 1-2.递归请求多个子级条件
            if (Util.isNotEmpty(filter.getDatas()) || BooleanUtils.isTrue(filter.getIsParent())) {
                List<FilterTree> nodeDatas = makeUpParent(filter, filterIsNull, sourceType, datasourceGroupId, optionMap);
                if (nodeDatas.size() == 0) {
                    return null;
                }
                filter.setDatas(nodeDatas);
                return filter;
            }

            // 1-3.处理单条件
            if (filter.getConditions() == null || filter.getConditions().isEmpty()) {
                return filter;
            }
	    Condition condition = filter.getConditions();
        // hrm异常数据处理
	  	if(sourceType == SourceType.FORM || sourceType == SourceType.LOGIC){
		  hrmFieldOptimized(filter);
	  	}
	    // These conditions are converted by Condition itself and skip every step below.
	    if(condition.isManageAbleOrganize()){
		    condition.convertByManageAbleOrganize();
		    return filter;
	    }
            String funcName = Util.null2String(condition.getFunc());
            String groupId = Util.null2String(condition.getGroupId());
            String type = Util.null2String(condition.getType());
            String fieldType = Util.null2String(filter.getFieldType());
            String objId = Util.null2String(filter.getObjId());
            String fieldName = Util.null2String(filter.getFieldName());
            String compType = Util.null2String(filter.getCompType());
            String formatType = Util.null2String(filter.getFormatType());
            // shortKey wins over fieldAlias when present, and the chosen alias is written back
            // onto the filter.
            String fieldAlias = Util.isEmpty(filter.getShortKey()) ? Util.null2String(filter.getFieldAlias()) : Util.null2String(filter.getShortKey());
            filter.setFieldAlias(fieldAlias);
            List<String> childrenFields = Optional.ofNullable(filter.getChildrenFields()).orElse(new ArrayList<>());
            boolean isBrowser = FieldUtil.judgeBrowser(fieldType, compType);
            boolean isSelect = FieldUtil.judgeSelect(fieldType, compType);
            boolean isDate = FieldUtil.judgeDate(fieldType, compType);
            boolean isCascade = QueryFilterBiz.judgeCascade(fieldType, compType);
            boolean isVarField = false;
            boolean formFieldType = "formField".equals(type);
            // Captured from the function as first read, before the rewrites below change funcName.
            boolean containFunction = FuncType.CONTAINS.value().equalsIgnoreCase(funcName);

            // A missing mainField counts as true and is stored back.
            boolean mainField = BooleanUtils.isNotFalse(filter.getMainField());
            filter.setMainField(mainField);
            boolean tableFieldMainField = true;

            // Only string values go through variable parsing, unless the condition is a varField,
            // which turns parsing on below.
            boolean needParse = condition.getValue() instanceof String;
            String value = Util.null2String(condition.getValue());
	        // Cascade values are flattened by handleCascaderValue and joined with commas; if
	        // nothing comes out, the plain string form is kept.
	        if (isCascade) {
                List<String> values = new ArrayList<>();
                QueryFilterBiz.handleCascaderValue(values,condition.getValue());
                if (Util.isNotEmpty(values)) {
                    value = String.join(",",values);
                }
            }


            String customSelect = Util.null2String(condition.getCustomSelect());
            String compareFormFieldAlias = "";

            // 变量
            if ("{subordinate}".equals(value) || "{allsubordinate}".equals(value) || !"".equals(Util.null2String(customSelect))) {
                if (FuncType.EQ .value().equalsIgnoreCase(funcName)) {
                    funcName = FuncType.AGGREGATE.value();
                } else if (FuncType.NEQ.value().equalsIgnoreCase(funcName)) {
                    funcName = FuncType.UNAGGREGATE.value();
                }
            }

            // The value is a map whose compareVarField entry is one map or a list of maps. Each id
            // is wrapped in braces and the results are joined with commas, e.g. ids a and b give
            // '{a},{b}'. An empty id adds an empty piece, so ids a and '' give '{a},'.
            if ("varField".equals(type)) {
                needParse = true;
                isVarField = true;
                List<String> varFieldValues = new ArrayList<>();
                Object compareVarFieldsObjs = ((Map<String, Object>) condition.getValue()).get("compareVarField");

                if (compareVarFieldsObjs instanceof Map) {
                    varFieldValues.add(Util.null2String(((Map<String, Object>) compareVarFieldsObjs).get("id")));
                } else if (compareVarFieldsObjs instanceof List) {
                    for (Map<String, Object> compareVarFieldsObj : (List<Map<String, Object>>) compareVarFieldsObjs) {
                        varFieldValues.add(Util.null2String(compareVarFieldsObj.get("id")));
                    }
                }
                value = varFieldValues.stream().map(e -> Util.isNotEmpty(e) ? "{" + e + "}" : "").collect(Collectors.joining(","));
            }
            //变量字段解析，只有单选跟下拉才进行转化
            String rawValue = value;
            //变量解析
            if (needParse && VariableParserBiz.needParse(value)) {
                value = VariableParserBiz.parse(value, funcName);
                // 变量解析失败或为空时，忽略该条件或按为空处理
                if (Util.isEmpty(value) || value.equals(rawValue)) {
                    // Which of the two happens depends on filterIsNull, which defaults to true.
                    if (filterIsNull) {
                        return null;
                    }
                    funcName = FuncType.EMPTY.value();
                } else if (isVarField && QueryFilterBiz.judgeCascade(fieldType,compType)) {
                    // Only the last comma-separated segment is kept, e.g. 'p1,p2,p3' becomes 'p3'.
                    int index = value.lastIndexOf(",");
                    if (index != -1) {
                        value = value.substring(index +1);
                    }
                } else if (isVarField && isSelect) {
                    // The parsed option name is translated through the caller's option map.
                    // ComboSelect first splits it into child field and option, so the key has the
                    // same shape analysisVarField produced. A missing key gives an empty value.
                    if (sourceType != null) {
                        if ("ComboSelect".equalsIgnoreCase(compType)) {
                            Map<String, String> map = QueryFilterBiz.getComboSelectFieldAndValueByFilter(childrenFields, value);
                            value = map.get("value");
                            fieldName = map.get("fieldName");
                        }
                        value = Util.null2String(optionMap.get(sourceType.name() + "_" + datasourceGroupId + "_" + objId + "_" + fieldName + "_" + value));
                    }
                }


            }

            // Runs after variable resolution and before the ComboSelect split and the empty
            // checks, so those see its output.
            value = FilterValueUtil.handleValue(condition, value, fieldType, compType, isBrowser, formatType, funcName, customSelect);


            // 组合下拉：拆分出实际字段与选项值
            if ("ComboSelect".equalsIgnoreCase(compType) && !isVarField) {
                Map<String, String> map = QueryFilterBiz.getComboSelectFieldAndValueByFilter(childrenFields, value);
                fieldName = map.get("fieldName");
                value = map.get("value");
                filter.setFieldName(fieldName);
            }

            // A non-empty value such as -1 keeps the condition a value comparison, because the
            // rewrite that follows only acts on empty values.
            if ((organizationSystemParam.contains(customSelect) || "{manager}".equals(rawValue) || "{subordinate}".equals(rawValue) || "{allsubordinate}".equals(rawValue)) && "".equals(value)) {
                // 组织变量解析为空时按-1处理
                value = "-1";
            }
            // With an empty value, eq, aggregate, contains and in become an 'is empty' check,
            // while neq, unaggregate, uncontains and notin become 'is not empty'. Any other
            // function is kept. These matches are case-sensitive, unlike the equalsIgnoreCase
            // checks around them.
            List<String> emptyList = Arrays.asList(FuncType.EQ.value(), FuncType.AGGREGATE.value(), FuncType.CONTAINS.value(), FuncType.IN.value());
            List<String> unEmptyList = Arrays.asList(FuncType.NEQ.value(), FuncType.UNAGGREGATE.value(), FuncType.UNCONTAINS.value(), FuncType.NOTIN.value());
            if (Util.isEmpty(value)) {
                if (emptyList.contains(funcName)) {
                    funcName = FuncType.EMPTY.value();
                } else if (unEmptyList.contains(funcName)) {
                    funcName = FuncType.NEMPTY.value();
                }
            }
            // For select, browser and cascade fields, contains and uncontains become aggregate and
            // unaggregate. containFunction holds the function as first read, so that original
            // function, not the current funcName, decides the contains case.
            if ((isSelect || isBrowser || isCascade) && (containFunction || FuncType.UNCONTAINS.value().equalsIgnoreCase(funcName))) {
                funcName = containFunction ? FuncType.AGGREGATE.value() : FuncType.UNAGGREGATE.value();
            }

            // Empty checks end here as a type 'null' node, which leafNodeToCondition turns into
            // isNull or isNotNull.
            if (FuncType.EMPTY.value().equalsIgnoreCase(funcName) || FuncType.NEMPTY.value().equalsIgnoreCase(funcName)) {
                filter.setType("null");
                filter.setIsNull(FuncType.EMPTY.value().equalsIgnoreCase(funcName));
                return filter;
            }

            //2.根据类型封装
            //特殊字段类型转多字段类型
            //范围、日期
            if (formFieldType) {
                // Compares against the other form fields named under compareFormField, given as
                // one map or a list. Each entry yields a node whose value is the compared field's
                // name, and the nodes are merged into one tree. A null condition value returns the
                // filter unchanged.
                Map<String, Object> conditionValues = (Map<String, Object>) condition.getValue();
                FilterTree filterMarge = new FilterTree();

		        List<Map<String, Object>> compareFormFields = new ArrayList<>();
                if (conditionValues != null) {
                    Object conditionValuesObj = conditionValues.get("compareFormField");
                    if (conditionValuesObj instanceof List) {
                        compareFormFields = (List<Map<String, Object>>) conditionValuesObj;
                    } else if (conditionValuesObj instanceof Map) {
                        compareFormFields = Arrays.asList((Map<String, Object>) conditionValuesObj);
                    }
                    int count = 0;
                    for (Map<String, Object> compareFormField : compareFormFields) {

                        if (compareFormFields.size() == 2) {
                            // With exactly two entries they form a range: count++ yields 0 on the
                            // first pass (gte), and on the second pass count is 2, so count-1 is 1
                            // (lte). The counter moves before the empty-entry skip, so an empty
                            // first entry still uses up the gte slot.
                            funcName = (count++) == 0 ? FuncType.GTE.value() : (count - 1) == 1 ? FuncType.LTE.value() : funcName;
                        }

                        if (Util.isEmpty(compareFormField)) {
                            continue;
                        }
                        value = Util.null2String(compareFormField.get("name"));
                        compareFormFieldAlias = Util.null2String(compareFormField.get("shortKey"));
                        // The compared field counts as a main field unless its mainField is the
                        // string 'false'.
                        tableFieldMainField = !"false".equals(Util.null2String(compareFormField.get("mainField")));
                        filter.setTableFieldMainField(tableFieldMainField);
                        filter = FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, funcName, value, groupId, type, mainField, tableFieldMainField, fieldAlias, compareFormFieldAlias);
                        filterMarge = filterMarge.merge(filter);
                    }
                    filter = filterMarge;
                }
                return filter;
            } else if (isDate) {
                // Dates stay a single condition unless the function is neq, or the value has a
                // comma and the function is eq or range; those cases go to convertFilterToTreeNode
                // to become a parent of range conditions.
                if (!FuncType.NEQ.value().equalsIgnoreCase(funcName) && (!value.contains(",") || (!FuncType.EQ.value().equalsIgnoreCase(funcName) && !FuncType.RANGE.value().equalsIgnoreCase(funcName)))) {
                    filter = FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, funcName, value, groupId, type, mainField, tableFieldMainField, fieldAlias, compareFormFieldAlias);
                } else {
                    filter = convertFilterToTreeNode(filter.getCompType(), value, parentNode, objId, fieldType, fieldName, funcName, type, mainField, tableFieldMainField, fieldAlias,compareFormFieldAlias);
                }
                return filter;
            } else if (EtFieldType.NUMBER.value().equalsIgnoreCase(fieldType)) {
                // Numbers with a comma become a parent built by convertFilterToTreeNode; others
                // become one node.
                if (value.contains(",")) {
                    filter = convertFilterToTreeNode(filter.getCompType(), value, parentNode, objId, fieldType, fieldName, funcName, type, mainField, tableFieldMainField, fieldAlias,compareFormFieldAlias);
                } else {
                    filter = FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, funcName, value, groupId, type, mainField, tableFieldMainField, fieldAlias, compareFormFieldAlias);
                }
                return filter;
            } else if ((isSelect || isBrowser || isCascade) && (FuncType.AGGREGATE.value().equalsIgnoreCase(funcName) || FuncType.UNAGGREGATE.value().equalsIgnoreCase(funcName))) {
                // Aggregate and unaggregate on select, browser or cascade fields expand into one
                // node per comma-separated value; for LOGIC sources with multiSelect 'false',
                // splitting is off and the whole value stays one node. Only this path passes
                // splitValue and matchType on.
                boolean splitValue = true;
                if (sourceType == SourceType.LOGIC) {
                    if ("false".equals(filter.getMultiSelect())) {
                        splitValue = false;
                    }
                }
		FilterConvertTreeDto params = FilterConvertTreeDto.builder()
                                .value(value)
                                .splitValue(splitValue)
                                .parentNode(parentNode)
                                .objId(objId)
                                .fieldType(fieldType)
                                .fieldName(fieldName)
                                .funcName(funcName)
                                .conditionsType(type)
                                .mainField(mainField)
                                .tableFieldMainField(tableFieldMainField)
                                .fieldAlias(fieldAlias)
                                .compareFormFieldAlias(compareFormFieldAlias)
				.compType(compType)
	   			.matchType(condition.getMatchType())
                                .build();
                filter = convertFilterToTreeNode(params);
                return filter;
            } else {
                // Everything else becomes one node with the final function and value.
                filter = FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, funcName, value, groupId, type, mainField, tableFieldMainField, fieldAlias, compareFormFieldAlias);
                return filter;
            }
        } catch (Exception ex) {
            // The returned filter may already be partly rewritten or replaced by a generated node,
            // depending on where the failure happened.
            log.error("解析树形筛选条件异常", ex);
            return filter;
        }
    }

    /**
     * 处理带子条件的父条件
     */
    private static List<FilterTree> makeUpParent(FilterTree filter, boolean filterIsNull, SourceType sourceType, String datasourceGroupId, Map<String, Object> optionMap) {
        // Rewrites each child with this node's key as its parentNode. Children without their own
        // filterIsNull get this node's resolved flag, which is never null here. Null or empty
        // results are left out, so the list may come back empty.
        String key = Util.null2String(filter.getKey());
        List<FilterTree> datas = Optional.ofNullable(filter.getDatas()).orElse(new ArrayList<>());
        List<FilterTree> nodeDatas = new ArrayList<>();
        for (FilterTree data : datas) {
            if(data.getFilterIsNull()==null){
                data.setFilterIsNull(filterIsNull);
            }
            FilterTree item = makeUpConfigFilterValue(ConfigFilterMakeUpDto.builder()
                    .filter(data)
                    .parentNode(key)
                    .sourceType(sourceType)
                    .datasourceGroupId(datasourceGroupId)
                    .optionMap(optionMap)
                    .build());
            if (item == null || item.isEmpty()) {
                continue;
            }
            nodeDatas.add(item);
        }
        return nodeDatas;
    }


    /**
     * 叶子条件转化
     */
    private static ConditionTreeDto leafNodeToCondition(FilterTree filterTree) {
        // Maps a rewritten FilterTree onto ConditionTreeDto, recursing into parents.
        if (filterTree.isSqlHttpCondition()) {
            return SqlFilterUtil.sqlFilterToConditionTreeDto(filterTree);
        }
        ConditionTreeDto conditionTreeDto = new ConditionTreeDto();
        Condition condition = filterTree.getConditions();
        String type = filterTree.getType();
        String objId = filterTree.getObjId();
        String fieldName = filterTree.getFieldName();
        String fieldType = filterTree.getFieldType();
        // Parents with null datas yield null, and children that come back null are skipped. Each
        // kept child's fieldName is overwritten with the parent's. The node gets a newly generated
        // key rather than the filter's key, and a missing relationship becomes 1.
        if (filterTree.getIsParent()) {
            List<FilterTree> datas = filterTree.getDatas();
            if (datas == null) {
                return null;
            }
            conditionTreeDto.setConditionList(new ArrayList<>());
            for (FilterTree data : datas) {
                ConditionTreeDto leafNode = leafNodeToCondition(data);
                if (leafNode != null) {
                    leafNode.setFieldName(fieldName);
                    conditionTreeDto.getConditionList().add(leafNode);
                }
            }
            conditionTreeDto.setIsParent(true);
            conditionTreeDto.setKey(Util.null2String(IdGenerator.generate()));
            conditionTreeDto.setIsParent(true);
            conditionTreeDto.setRelationship(Util.null2String(filterTree.getRelationship(), "1"));
            conditionTreeDto.setParentNode(filterTree.getParentNode());
        } else if ("condition".equalsIgnoreCase(Util.null2String(filterTree.getType(), "condition"))) {
            conditionTreeDto.setObjId(objId);
            conditionTreeDto.setConditionId(fieldName);
            conditionTreeDto.setFieldName(fieldName);
            conditionTreeDto.setConditionType(Util.null2String(BaseQueryBuilder.fieldTypeMap.get(fieldType), fieldType));
            String func = Util.null2String(condition.getFunc());
            String value = Util.null2String(condition.getValue());
            String fieldValue = Util.null2String(condition.getFieldValue());
            conditionTreeDto.setFieldValue(fieldValue);
            conditionTreeDto.setCompareType(Util.null2String(BaseQueryBuilder.conditionMap.get(func), func));

            // mainField comes from the filter and tableFieldMainField from the condition; null
            // flags count as false here.
            conditionTreeDto.setMainField(BooleanUtils.toBoolean(filterTree.getMainField()));
            conditionTreeDto.setTableFieldMainField(BooleanUtils.toBoolean(condition.getMainField()));

            boolean isDate = "Date".equalsIgnoreCase(fieldType);
            // Date values become open-ended ranges: a function containing 'lt' gives '*~v', one
            // containing 'gt' gives 'v~*', and others keep v. So 'lte' takes the first form and
            // 'gte' the second.
            if (isDate) {
                value = func.contains("lt") ? "*~" + value : func.contains("gt") ? value + "~*" : value;
            }

            conditionTreeDto.setFieldAlias(Util.null2String(filterTree.getFieldAlias()));
            conditionTreeDto.setFieldValueAlias(Util.null2String(condition.getFieldValueAlias()));
            conditionTreeDto.setConditionValue(value);
        } else if ("null".equals(type)) {
            boolean isNull = BooleanUtils.toBoolean(filterTree.getIsNull());
            conditionTreeDto.setObjId(objId);
            conditionTreeDto.setConditionId(fieldName);
            conditionTreeDto.setConditionType(Util.null2String(BaseQueryBuilder.fieldTypeMap.get(fieldType), fieldType));
            conditionTreeDto.setCompareType(isNull ? "isNull" : "isNotNull");
            conditionTreeDto.setMainField(BooleanUtils.toBoolean(filterTree.getMainField()));
            conditionTreeDto.setConditionValue("");
            conditionTreeDto.setFieldAlias(Util.null2String(filterTree.getFieldAlias()));
            conditionTreeDto.setFieldValueAlias(Util.null2String(filterTree.getFieldValueAlias()));
        }
        return conditionTreeDto;
    }


    private static void analysisVarField(FilterTree filter, SourceType sourceType, List<FieldInfoDto> fieldInfoDtoList) {
        // For each select-type varField leaf, adds one FieldInfoDto saying which option of which
        // target field the variable's current value maps to. A node with non-null datas (even an
        // empty list), or flagged parent, is walked as a group. compareVarField is read here as a
        // single map, and leaves whose variable does not resolve are skipped.
        if (filter == null) {
            return;
        }
        // 1-2.递归请求多个子级条件
        if (filter.getDatas() != null || BooleanUtils.isTrue(filter.getIsParent())) {
            List<FilterTree> datas = Optional.ofNullable(filter.getDatas()).orElse(new ArrayList<>());
            for (FilterTree data : datas) {
                analysisVarField(data, sourceType, fieldInfoDtoList);
            }
        } else {
            String fieldType = Util.null2String(filter.getFieldType());
            String fieldName = Util.null2String(filter.getFieldName());
            String compType = Util.null2String(filter.getCompType());
            String objId = Util.null2String(filter.getObjId());
            boolean isSelect = FieldUtil.judgeSelect(fieldType, compType);
            if (filter.getConditions() == null) {
                return;
            }
            Condition condition = filter.getConditions();
            String type = Util.null2String(condition.getType());
            String funcName = Util.null2String(condition.getFunc());
            if ("varField".equals(type) && isSelect) {
                //变量字段对比为下拉字段，转换匹配字段id
                if (sourceType != null) {
                    String varFieldId = Util.null2String(((Map<String, Object>) ((Map<String, Object>) condition.getValue()).get("compareVarField")).get("id"));
                    String rawValue = "{" + varFieldId + "}";
                    String value = VariableParserBiz.parse(rawValue, funcName);
                    if (Util.isEmpty(value) || rawValue.equals(value)) {
                        //变量字段解析失败或为空，先跳过
                        return;
                    }
                    if ("ComboSelect".equalsIgnoreCase(compType)) {
                        List<String> childrenFields = filter.getChildrenFields();
                        Map<String, String> map = QueryFilterBiz.getComboSelectFieldAndValueByFilter(childrenFields, value);
                        value = map.get("value");
                        fieldName = map.get("fieldName");
                    }
                    // Source side is the variable field id and its resolved option name; target
                    // side is the filter's table and field. The response is keyed on target table,
                    // target field and this option name.
                    FieldInfoDto fieldInfoDto = new FieldInfoDto();
                    fieldInfoDto.setFieldId(varFieldId);
                    fieldInfoDto.setFieldName(varFieldId);
                    fieldInfoDto.setFieldOptionName(value);

                    fieldInfoDto.setTargetFieldId(fieldName);
                    fieldInfoDto.setTargetFieldName(fieldName);
                    fieldInfoDto.setTargetFieldOptionName(value);
                    fieldInfoDto.setTargetTableId(objId);

                    fieldInfoDtoList.add(fieldInfoDto);
                }
            }
        }
    }

    /**
     * Packs the arguments into a FilterConvertTreeDto and delegates; splitValue, relationship and
     * matchType are not set here, so they take the builder's defaults.
     */
    public static FilterTree convertFilterToTreeNode(String compType, String value, String parentNode, String objId, String fieldType, String fieldName, String funcName, String type, boolean mainField, boolean tableFieldMainField, String fieldAlias, String compareFormFieldAlias) {
	FilterConvertTreeDto dto = FilterConvertTreeDto.builder()
                .value(value)
                .parentNode(parentNode)
                .objId(objId)
                .fieldType(fieldType)
                .fieldName(fieldName)
                .funcName(funcName)
                .conditionsType(type)
                .mainField(mainField)
                .tableFieldMainField(tableFieldMainField)
                .fieldAlias(fieldAlias)
                .compareFormFieldAlias(compareFormFieldAlias)
		.compType(compType)
                .build();
        return convertFilterToTreeNode(dto);
    }

    /**
     * Expands one condition into a new parent FilterTree with a freshly generated key and no
     * condition of its own. Children are built by generateNodeByCondition with that key passed
     * where other calls pass the condition's groupId. The dto's relationship is kept unless a
     * branch forces 1. An empty compType yields null, and a branch that adds no children still
     * returns the parent with an empty list.
     */
    public static FilterTree convertFilterToTreeNode(FilterConvertTreeDto dto) {
        boolean splitValue = dto.isSplitValue();
        String value = dto.getValue();
        String fieldType = dto.getFieldType();
        String fieldName = dto.getFieldName();
        String objId = dto.getObjId();
        String type = dto.getConditionsType();
        boolean mainField = dto.isMainField();
        boolean tableFieldMainField = dto.isTableFieldMainField();
        String fieldAlias = dto.getFieldAlias();
        String compareFormFieldAlias = dto.getCompareFormFieldAlias();
        String funcName = dto.getFuncName();
        String parentNode = dto.getParentNode();
        String relationship = dto.getRelationship();

        String compType = dto.getCompType();
        if(Util.isEmpty(compType)){
            return null;
        }else{
            compType = Util.null2String(compType);
        }

        // String.split drops trailing empty pieces: 'a,' gives one element, while ',b' gives an
        // empty first element and 'b'.
        String[] valueArr = splitValue ? value.split(",") : new String[]{value};
        String key = Util.null2String(IdGenerator.generate());
        List<FilterTree> nodes = new ArrayList<>();
        // Placeholder fields ignore both the function and splitting: one eq node with the whole
        // value.
        if ("Placeholder".equals(fieldType)) {
            relationship = "1";
            nodes.add(FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, FuncType.EQ.value(), value, key, type, mainField, tableFieldMainField, fieldAlias,compareFormFieldAlias));
        } else if (!"formField".equals(type) && FieldUtil.judgeDate(fieldType,compType)) {
            // Date neq: one value gives a plain neq, two give lte on the first and gte on the
            // second with the dto's relationship, and three or more add nothing.
            if (FuncType.NEQ.value().equalsIgnoreCase(funcName)) {
                if (valueArr.length == 1) {
                    nodes.add(FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, FuncType.NEQ.value(), valueArr[0], key, type, mainField, tableFieldMainField, fieldAlias,compareFormFieldAlias));
                } else if (valueArr.length == 2) {
                    //不等于时，单值不相等，两值中间不相等   ！（a，b）=>[<=a,>=b]
                    if (!"".equals(valueArr[0].trim())) {
                        nodes.add(FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, FuncType.LTE.value(), valueArr[0], key, type, mainField, tableFieldMainField, fieldAlias,compareFormFieldAlias));
                    }
                    if (!"".equals(valueArr[1].trim())) {
                        nodes.add(FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, FuncType.GTE.value(), valueArr[1], key, type, mainField, tableFieldMainField, fieldAlias,compareFormFieldAlias));
                    }
                }
            } else {
                // Other date functions become an AND range: 'a, b' gives gte a and lte b after
                // trimming, and a blank side is left open.
                relationship = "1";
                if (valueArr.length > 0 && !"".equals(valueArr[0].trim())) {
                    nodes.add(FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, FuncType.GTE.value(), valueArr[0].trim(), key, type, mainField, tableFieldMainField, fieldAlias,compareFormFieldAlias));
                }
                if (valueArr.length > 1 && !"".equals(valueArr[1].trim())) {
                    nodes.add(FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, FuncType.LTE.value(), valueArr[1].trim(), key, type, mainField, tableFieldMainField, fieldAlias,compareFormFieldAlias));
                }
            }
        } else if (FieldUtil.judgeNumber(fieldType,compType)) {
            // Number eq or range builds the same trimmed gte/lte AND range as dates.
            if (FuncType.EQ.value().equalsIgnoreCase(funcName) || FuncType.RANGE.value().equalsIgnoreCase(funcName)) {
                //与逻辑
                relationship = "1";
                if (valueArr.length > 0 && !"".equals(valueArr[0].trim())) {
                    nodes.add(FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, FuncType.GTE.value(), valueArr[0].trim(), key, type, mainField, tableFieldMainField, fieldAlias,compareFormFieldAlias));
                }
                if (valueArr.length > 1 && !"".equals(valueArr[1].trim())) {
                    nodes.add(FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, FuncType.LTE.value(), valueArr[1].trim(), key, type, mainField, tableFieldMainField, fieldAlias,compareFormFieldAlias));
                }
            } else if (FuncType.NEQ.value().equalsIgnoreCase(funcName)) {
                // Number neq uses strict lt on the first value and gt on the second, untrimmed,
                // under the dto's relationship.
                if (valueArr.length > 0 && !"".equals(valueArr[0].trim())) {
                    nodes.add(FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, FuncType.LT.value(), valueArr[0], key, type, mainField, tableFieldMainField, fieldAlias,compareFormFieldAlias));
                }
                if (valueArr.length > 1 && !"".equals(valueArr[1].trim())) {
                    nodes.add(FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, FuncType.GT.value(), valueArr[1], key, type, mainField, tableFieldMainField, fieldAlias,compareFormFieldAlias));
                }
            } else if (FuncType.IN.value().equalsIgnoreCase(funcName) || FuncType.NOTIN.value().equalsIgnoreCase(funcName) || FuncType.AGGREGATE.value().equalsIgnoreCase(funcName) || FuncType.UNAGGREGATE.value().equalsIgnoreCase(funcName)) {
                // In-style functions keep the whole value in one node; any other number function
                // adds no children.
                nodes.add(FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, funcName, value, key, type, mainField, tableFieldMainField, fieldAlias,compareFormFieldAlias));
            }
        } else if (QueryFilterBiz.judgeText(fieldType, compType)) {
            //文本类型，多个条件用空格或+分隔
            String[] values = new String[] {value};
            //空格分隔，沿用传入的关联关系
            if (value.contains(" ")) {
                values = value.split(" ");
             }
            //+分隔，关联关系为1
            else if (value.contains("+")) {
                relationship = "1";
                values = value.split("\\+");
            }
            // The text branch splits the raw value, not valueArr, so splitValue has no effect on
            // it. A space takes precedence over '+', e.g. 'a+b c' gives 'a+b' and 'c'. Empty
            // pieces from repeated separators are skipped.
            for (String s : values) {
                if (Util.isNotEmpty(s)) {
                    nodes.add(FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, funcName, s, key, type, mainField,tableFieldMainField, fieldAlias, compareFormFieldAlias));
                }
            }

        } else if (FuncType.UNAGGREGATE.value().equalsIgnoreCase(funcName)) {
            // One unaggregate node per value; compType is copied only onto nodes whose isParent is
            // explicitly false.
            for (String arrItem : valueArr) {
                FilterTree filterTree = FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, FuncType.UNAGGREGATE.value(), arrItem, key, type, mainField, tableFieldMainField, fieldAlias,compareFormFieldAlias);
                if (BooleanUtils.isFalse(filterTree.getIsParent())) {
                    filterTree.setCompType(compType);
                }
                nodes.add(filterTree);
            }
        } else {
            // Any remaining case uses aggregate for every value, whatever funcName was.
            for (String arrItem : valueArr) {
                FilterTree filterTree = FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, FuncType.AGGREGATE.value(), arrItem, key, type, mainField, tableFieldMainField, fieldAlias,compareFormFieldAlias);
                if (BooleanUtils.isFalse(filterTree.getIsParent())) {
                    filterTree.setCompType(compType);
                }
                nodes.add(filterTree);
            }

        }
        FilterTree filterTree = new FilterTree();
        filterTree.setConditions(null);
        filterTree.setKey(key);
        filterTree.setIsParent(true);
        filterTree.setRelationship(relationship);
        filterTree.setParentNode(parentNode);
        filterTree.setDatas(nodes);
        return filterTree;
    }
	
	/**
	 * 人力字段单选时，按变量映射优化比较方式与值
	 */
	private static void hrmFieldOptimized(FilterTree filter) {
		 // Only single-select Employee, Department and Subcompany fields are touched, and
		 // Mocker-origin filters are left alone. The value, or for custom and custombyhander types
		 // the customSelect, is looked up as a VariableEnum. When HrmCompareTypeOptimizedMapping
		 // gives a new function for it, the function and value are replaced in place.
		 if(!"false".equals(filter.getMultiSelect())){
		 	return;
		 }
		final String compType = filter.getCompType();
		if(!"Employee".equals(compType) && !"Department".equals(compType) && !"Subcompany".equals(compType)){
			return;
		}
		if(filter.getFilterFrom() == FilterFrom.Mocker){ // 过滤掉模拟数据检查
			return;
		}

		Condition conditions = filter.getConditions();
		String value = "";
		// A value that is neither a string nor a list leaves value empty; for a list, the non-null
		// ids are joined with commas.
		if(conditions.getValue() instanceof String){
			value = Util.null2String(conditions.getValue()).trim();
		}else if(conditions.getValue() instanceof List){
			List<Map<String, Object>> conditionList = Optional.ofNullable((List<Map<String, Object>>) conditions.getValue()).orElse(new ArrayList<>());
			value = conditionList.stream()
					.map(map -> map.get("id"))
					.filter(Objects::nonNull)
					.map(Object::toString)
					.collect(Collectors.joining(","));
		}
		String type = Util.null2String(conditions.getType());
		boolean isCustom = "custom".equals(type) || "custombyhander".equals(type);
		String mappingValue = value;
		if(isCustom){
			mappingValue = conditions.getCustomSelect();
		}
		VariableEnum variableEnum = VariableEnum.fromValue(mappingValue);
		if(variableEnum == null){
			return;
		}
		// A null mapping leaves the condition untouched.
		String newFunc = HrmCompareTypeOptimizedMapping.getMapping(conditions.getFunc(), variableEnum);
		if(newFunc != null){
			// 设置新的compareType，value值
			conditions.setFunc(newFunc);
			// The current user from UserContext supplies the ids for the non-custom cases.
			UserWrapper user = UserContext.getUser();
			// 自定义类型时解析变量值
			if(isCustom && VariableParserBiz.needParse(value)){
				value = VariableParserBiz.parse(value, conditions.getFunc());
			}
			switch (compType){
				case "Employee":
					// Employee always takes the current user's id; its type and customSelect are
					// kept.
					conditions.setValue(Util.null2String(user.getId())); // 重新设置当前人的id
					break;
				case "Department":
					conditions.setValue(isCustom ? value : Util.null2String(user.getDepartmentId()));
					// Clearing customSelect means it no longer triggers the eq-to-aggregate
					// rewrite later in makeUpConfigFilterValue.
					conditions.setCustomSelect("");
					conditions.setType("");
					break;
				case "Subcompany":
					conditions.setValue(isCustom ? value : Util.null2String(user.getSubCompanyId()));
					conditions.setCustomSelect("");
					conditions.setType("");
					break;
				default:break;
			}
		}
	}
}
