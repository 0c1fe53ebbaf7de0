/*
 * Turns front-end FilterTree filter settings into ConditionTreeDto query trees, and merges extra
 * condition trees (such as permission or visibility rules) into a query tree. toConditionTreeDto
 * is the entry point for conversion. It builds the tree with toConditionTree, which first collects
 * variable select fields with analysisVarField and resolves them in one call to the dataset
 * service. Each leaf is then normalised by makeUpConfigFilterValue, which may expand it through
 * convertFilterToTreeNode, and mapped by leafNodeToCondition. After that the whole tree goes
 * through cleanEmptyNodes, mergeSqlCondition and removeEmpty, in that order. All methods are
 * static and share no mutable state, but they change the FilterTree objects passed in.
 */
package com.zalmevel.ebuilder.coms.sdk.core.converter;

import com.google.common.collect.Sets;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.util.FieldUtil;
import com.zalmevel.ebuilder.common.util.ReplaceUtil;
import com.zalmevel.ebuilder.common.util.StringUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterCustomConverter;
import com.zalmevel.ebuilder.coms.sdk.biz.VariableParserBiz;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.ConfigFilterMakeUpDto;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.Condition;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterTree;
import com.zalmevel.ebuilder.coms.sdk.core.util.ServiceUtil;
import com.zalmevel.ebuilder.coms.sdk.enums.DataConditionFilterType;
import com.zalmevel.ebuilder.coms.sdk.enums.FuncType;
import com.zalmevel.ebuilder.coms.sdk.functional.ConditionTreeToSqlConverter;
import com.zalmevel.ebuilder.datasource.api.enums.EtFieldType;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.BaseQueryBuilder;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldInfoDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldInfoDtos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Every member is static; the annotation only makes an instance available as a Spring bean.
 */
@Service
public class ConverterUtil {
    /**
     * Used only to log exceptions caught in makeUpConfigFilterValue.
     */
    private static final Logger log = LoggerFactory.getLogger(ConverterUtil.class);

    /**
     * Custom-select keys that, like the {manager}, {subordinate} and {allsubordinate}
     * placeholders, have an empty resolved value replaced by "-1" in makeUpConfigFilterValue, so
     * they are not left as empty comparisons.
     */
    private static final Set<String> organizationSystemParam = Sets.newHashSet(
            "allsubdepartmentid0",
            "allsubdepartmentid1",
            "allsubdepartmentid2",
            "allsubdepartmentid3",
            "allsubcompanyid0",
            "allsubcompanyid1",
            "allsubcompanyid2",
            "allsubcompanyid3",
            "allsupdepartmentid0",
            "allsupdepartmentid1",
            "allsupdepartmentid2",
            "allsupdepartmentid3",
            "allsupcompanyid0",
            "allsupcompanyid1",
            "allsupcompanyid2",
            "allsupcompanyid3"
    );
    
    /**
     * 将子conditionTree合并到主conditionTree中，目的是在SQL查询中能够简化条件
     * 方法说明：请将查询条件作为主conditionTree，将权限、数据可见范围等条件作为子conditionTree
     *
     * @param main                 被合并的主ConditionTree 【如果为空，说明主集合肯定为总满足条件状态】
     * @param subConditionTreeDtos 待合并的子ConditionTree
     */
    public static ConditionTreeDto mergeConditionTreeToMainDto(ConditionTreeDto main, ConditionTreeDto... subConditionTreeDtos) {
        // With no sub trees the main tree is returned untouched; a null main is returned as null
        // without merging anything.
        if (subConditionTreeDtos == null || subConditionTreeDtos.length == 0) {
            return main;
        } else if (main == null) {
            return null;
        }
        // A missing relationship counts as "1", the AND relationship; "0" is OR.
        String relationship = Util.null2String(main.getRelationship(), "1");
        //或关系时外包一层且关系节点
        if (relationship.equals("0")) {
            // Appending sub conditions to an OR node would OR them with the query, so main is
            // wrapped in a new AND parent with a generated key: main (A or B) plus sub C becomes
            // ((A or B) and C).
            ConditionTreeDto conditionTreeDto = new ConditionTreeDto();
            conditionTreeDto.setConditionList(new ArrayList<>());
            conditionTreeDto.getConditionList().add(main);
            conditionTreeDto.setIsParent(true);
            conditionTreeDto.setRelationship("1");
            conditionTreeDto.setKey(Util.null2String(IdGenerator.generate()));
            // The old main now hangs under the wrapper, so its parent pointer must name the
            // wrapper's key.
            main.setParentNode(conditionTreeDto.getKey());
            main = conditionTreeDto;
        }
        // Read from the current main, which is the wrapper when one was added above.
        String conditionStr = main.getConditionStr();
        // Set before the loop, so it applies even when every sub tree turns out to be null.
        main.setFilterConditionType(DataConditionFilterType.all.getType());
        //将每一个conditionTree合并为主conditionTree的条件
        List<ConditionTreeDto> mainConditionList = main.getConditionList();
        // Guarantees a non-null list that the sub trees' children can be added to.
        if (CollectionUtils.isEmpty(mainConditionList)) {
            main.setConditionList(new ArrayList<>());
            mainConditionList = main.getConditionList();
        }
        // Becomes true only when at least one sub tree is non-null; if all are null, the string
        // and parent flags below are left unchanged.
        boolean modified = false;
        //合并子conditionTree
        for (ConditionTreeDto subCondition : subConditionTreeDtos) {
            //待合并的conditionTree
            if (subCondition != null) {
                modified = true;
                //合并子condition的conditionStr类型
                if (StringUtil.isNotEmpty(conditionStr) && StringUtil.isNotEmpty(subCondition.getConditionStr())) {
                    conditionStr += " and " + ReplaceUtil.formatSql(false, subCondition.getConditionStr());
                } else if (StringUtil.isNotEmpty(subCondition.getConditionStr())) {
                    // When main has no string of its own, the first non-empty sub string replaces
                    // it and later ones are appended with " and ".
                    conditionStr = ReplaceUtil.formatSql(false, subCondition.getConditionStr());
                }
                //合并子condition的list类型
                List<ConditionTreeDto> conditionList = subCondition.getConditionList();
                if (CollectionUtils.isNotEmpty(conditionList)) {
                    // The sub tree's children are flattened into main's AND list; the sub node
                    // itself and its relationship are not added.
                    mainConditionList.addAll(conditionList);
                }
            }
        }
        if (modified) {
            //设置合并后的conditionStr
            main.setConditionStr(conditionStr);
            // A main that gained children must be flagged as a parent; its relationship is
            // defaulted to AND only if still unset.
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
     * 转换唯一入口
     */
    public static ConditionTreeDto toConditionTreeDto(Dataset dataset, FilterTree filterTree) {
        //转换成条件树
        ConditionTreeDto conditionTree = toConditionTree(dataset, filterTree);
        //移除空逻辑节点
        cleanEmptyNodes(conditionTree);
        //合并自定义sql条件
        mergeSqlCondition(conditionTree);
        //移除空的conditionTree
        removeEmpty(conditionTree);
        // Runs after removeEmpty because removal can empty the root's list; a root left without
        // children is flagged as a non-parent node.
        if (conditionTree != null) {
            if (Util.isEmpty(conditionTree.getConditionList())) {
                conditionTree.setIsParent(false);
            }
        }
        return conditionTree;
    }

    /**
     * 组织条件树结构，若高级条件中的子条件存在逻辑嵌套，则清除上层逻辑节点，如A或（B且C）简化为A或B且C
     */
    private static void cleanEmptyNodes(ConditionTreeDto node){
        // Recursive; null children are skipped.
        if (node == null) {
            return;
        }

        if (node.getConditionList() != null) {
            int size = node.getConditionList().size();

            // Collapses a node whose only child is a parent with the same relationship: AND(AND(B,
            // C)) becomes AND(B, C). A null child relationship compares as "", and a node with a
            // null relationship never matches.
            if (size == 1 && node.getConditionList().get(0).getIsParent() && Util.null2String(node.getConditionList().get(0).getRelationship()).equals(node.getRelationship())) {
                // 只包含一个子节点，进行中间节点抹除
                ConditionTreeDto childNode = node.getConditionList().get(0);

                // 将子节点的子列表加入到当前节点中
                node.setConditionList(childNode.getConditionList());
                // 对修改后的当前节点再次清除逻辑节点
                cleanEmptyNodes(node);
            } else {
                // With several children, or a child that differs, nothing is collapsed here and
                // each child is cleaned on its own.
                for (int i = 0; i < size; i++) {
                    ConditionTreeDto childNode = node.getConditionList().get(i);
                    cleanEmptyNodes(childNode);
                }
            }
        }
    }

    /**
     * 合并自定义SQL条件。
     */
    private static void mergeSqlCondition(ConditionTreeDto conditionTree) {
        // Nothing to merge on an empty tree.
        if (conditionTree == null) {
            return;
        }
        // The callback returns a node's conditionStr and sets it to null on that node, so text
        // collected into the combined SQL is removed from where it came from.
        String finalSql = QueryFilterCustomConverter.convertCustomFilterToSql(conditionTree, new ConditionTreeToSqlConverter() {
            @Override
            public String convert(ConditionTreeDto conditionTreeDto) {
                String conditionStr = conditionTreeDto.getConditionStr();
                conditionTreeDto.setConditionStr(null);
                return conditionStr;
            }
        });
        // The combined custom SQL ends up only on the root.
        conditionTree.setConditionStr(finalSql);
        // Marks the root with type -1, unlike mergeConditionTreeToMainDto, which uses the "all"
        // type.
        conditionTree.setFilterConditionType(-1);
    }

    /**
     * 单个(或树顶)FilterTree转ConditionTree
     */
    private static ConditionTreeDto toConditionTree(Dataset dataset, FilterTree filterTree) {
        // Null or empty filters yield null, and parent callers skip null children.
        if (filterTree == null || filterTree.isEmpty()) {
            return null;
        }
        // The dataset must not be null; its type and group id scope the option-id lookup below.
        SourceType sourceType = dataset.getType(); // 用来合并变量所需的数据集
        ConditionTreeDto conditionTreeDto = new ConditionTreeDto();
        //基本数据
        String key = filterTree.getKey();
        BooleanUtils.isNotFalse(filterTree.getFilterIsNull());
        // A null isParent counts as false.
        boolean isParent = BooleanUtils.toBoolean(filterTree.getIsParent());//是否为父节点，类似这种：(A OR B OR C)
        String parentNode = filterTree.getParentNode();
        conditionTreeDto.setKey(key);
        conditionTreeDto.setIsParent(isParent);
        conditionTreeDto.setParentNode(parentNode);
        conditionTreeDto.setRelationship(filterTree.getRelationship());  //是否为父节点且关系
        //两者同时满足才代表该节点由子节点组成
        if (Util.isNotEmpty(filterTree.getDatas()) && isParent) {
            conditionTreeDto.setRelationship(filterTree.getRelationship());
            List<ConditionTreeDto> conditionTreeDtos = new ArrayList<>();
            List<FilterTree> filterTreeList = filterTree.getDatas();
            for (FilterTree filter : filterTreeList) {
                // 如果子条件的动作值为空，动作值继承自父节点
                if (filter.getFilterIsNull() == null) {
                    // Writes to the caller's filter so that the child inherits the parent's choice
                    // about what to do with unresolved variables.
                    filter.setFilterIsNull(filterTree.getFilterIsNull());
                }
                ConditionTreeDto node = toConditionTree(dataset, filter);
                // Keeps leaves and parents that still have children, so a parent whose subtree
                // converted to nothing is dropped here.
                if (node != null && (!node.getIsParent() || (node.getConditionList() != null && node.getConditionList().size() != 0))) {
                    // 移除signal及相关条件都不存在的父节点
                    conditionTreeDtos.add(node);
                }
            }
            conditionTreeDto.setConditionList(conditionTreeDtos);
            return conditionTreeDto;
        } else if (filterTree.isEmpty() == false) {
            Map<String, Object> optionMap = new HashMap<>();
            List<FieldInfoDto> fieldInfoDtoList = new ArrayList<>();
            // Walks this subtree and collects one FieldInfoDto for each varField condition on a
            // select field whose variable resolves.
            analysisVarField(filterTree, sourceType, fieldInfoDtoList);
            String datasourceGroupId = dataset.getGroupId();
            if (fieldInfoDtoList.size() > 0) {
                FieldInfoDtos fieldInfoDtos = new FieldInfoDtos();
                fieldInfoDtos.setSourceType(sourceType);
                fieldInfoDtos.setGroupId(datasourceGroupId);
                fieldInfoDtos.setFieldInfoDtoList(fieldInfoDtoList);
                // One batch call maps the variables' option names to option ids of the target
                // field.
                List<FieldInfoDto> result = ServiceUtil.dataSetService().fieldMapConvert(fieldInfoDtos);
                if (result != null && result.size() > 0) {
                    for (FieldInfoDto fieldInfoDto : result) {
                        // Key format <sourceType>_<groupId>_<tableId>_<fieldId>_<optionName>;
                        // makeUpConfigFilterValue builds the same key from objId, fieldName and
                        // the resolved value, so both formats must stay in step.
                        optionMap.put(sourceType.name() + "_" + datasourceGroupId + "_" + fieldInfoDto.getTargetTableId() + "_" + fieldInfoDto.getTargetFieldId() + "_" + fieldInfoDto.getFieldOptionName(), fieldInfoDto.getTargetFieldOptionId());
                    }
                }

            }
            // The root is normalised with an empty parentNode; a leaf may come back expanded into
            // a parent with sub-nodes.
            filterTree = makeUpConfigFilterValue(ConfigFilterMakeUpDto.builder().filter(filterTree).parentNode("").sourceType(sourceType).datasourceGroupId(datasourceGroupId).optionMap(optionMap).build());
            if (filterTree != null) {
                // leafNodeToCondition also handles such expanded parents, recursing into their
                // sub-nodes.
                return leafNodeToCondition(filterTree);
            }
            // Reached when normalisation dropped the condition: the dto has only key, flags and
            // relationship, and carries no field or value.
            return conditionTreeDto;
        } else {
            return null;
        }
    }

    /**
     * Recursively prunes parent nodes. It removes leaves with no fieldName, conditionValue,
     * conditionId or conditionStr, and removes child parents whose lists end up empty. A root that
     * is not a parent is left as it is.
     */
    private static void removeEmpty(ConditionTreeDto conditionTree) {
        if (conditionTree == null) {
            return;
        }
        if (BooleanUtils.isTrue(conditionTree.getIsParent())) {
            List<ConditionTreeDto> conditionList = conditionTree.getConditionList();
            if (CollectionUtils.isNotEmpty(conditionList)) {
                Iterator<ConditionTreeDto> iterator = conditionList.iterator();
                while (iterator.hasNext()) {
                    ConditionTreeDto next = iterator.next();
                    boolean remove = false;
                    //动作节点
                    if (BooleanUtils.isNotTrue(next.getIsParent())) {
                        if (next.getFieldName() == null
                                && next.getConditionValue() == null
                                && next.getConditionId() == null
                                && Util.isEmpty(next.getConditionStr())) {
                            remove = true;
                        }
                    } else {
                        // Children are pruned first, so a parent emptied here is removed by the
                        // check below in the same pass.
                        removeEmpty(next);
                    }
                    if (remove) {
                        iterator.remove();
                    }
                    //移除空节点
                    if (!remove && BooleanUtils.isTrue(next.getIsParent()) && CollectionUtils.isEmpty(next.getConditionList())) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * 树结构
     *
     * @param filterParams 入参
     * @return 树结构
     */
    public static FilterTree makeUpConfigFilterValue(ConfigFilterMakeUpDto filterParams) {
        // Normalises one filter node, recursing through parents, and returns null when the node
        // should be dropped.
        FilterTree filter = filterParams.getFilter();
        if (filter == null || filter.isEmpty())
            return null;
        //兼容以下或者且问题
        boolean filterIsNull = BooleanUtils.isNotFalse(filter.getFilterIsNull());
        SourceType sourceType = filterParams.getSourceType();
        String datasourceGroupId = filterParams.getDatasourceGroupId();
        Map<String, Object> optionMap = filterParams.getOptionMap();
        String parentNode = filterParams.getParentNode();
        try {
            // SQL and HTTP conditions skip the field-based handling below.
            if (filter.isSqlHttpCondition()) {
                return SqlFilterUtil.parseSqlOrHttpFilter(filter);
            } else if (Util.isNotEmpty(filter.getDatas()) || BooleanUtils.isTrue(filter.getIsParent())) { //表示有子级
                List<FilterTree> nodeDatas = makeUpParent(filter, filterIsNull, sourceType, datasourceGroupId, optionMap);
                // When every child is dropped, the parent is dropped too.
                if (nodeDatas.size() == 0) {
                    return null;
                }
                filter.setDatas(nodeDatas);
                return filter;
            } else if (filter.getConditions() == null || filter.getConditions().isEmpty()) {//无子级，无条件，直接返回原始过滤条件
                // A leaf without a condition passes through unchanged.
                return filter;
            }
            String fieldType = Util.null2String(filter.getFieldType()); // 属性类型
            String objId = Util.null2String(filter.getObjId());
            String fieldName = Util.null2String(filter.getFieldName()); // 表子级Id、
            String compType = Util.null2String(filter.getCompType());
            String formatType = Util.null2String(filter.getFormatType());
            //字段别名
            String fieldAlias = Util.isEmpty(filter.getShortKey()) ? Util.null2String(filter.getFieldAlias()) : Util.null2String(filter.getShortKey());
            filter.setFieldAlias(fieldAlias);
            List<String> childrenFields = Optional.ofNullable(filter.getChildrenFields()).orElse(new ArrayList<String>()); // combo(组合框)类型包含的字段集合
            boolean isBrowser = FieldUtil.judgeBrowser(fieldType, compType); // 是否单选框或者多选框
            boolean isSelect = FieldUtil.judgeSelect(fieldType, compType); // 是否下拉框或者多选框
            boolean isDate = FieldUtil.judgeDate(fieldType, compType); // 是否日期
            boolean isVarField = false; // 是否变量字段
            //查询条件字段是否为主字段
            boolean mainField = BooleanUtils.isNotFalse(filter.getMainField());
            //表字段是否为主字段
            boolean tableFieldMainField = true;
            filter.setMainField(mainField);
            String varFieldId = null; // 变量字段Id，可根据这个id查出字段显示别名
            Condition condition = filter.getConditions();

            String funcName = Util.null2String(condition.getFunc()); // 查询类型
            String groupId = Util.null2String(condition.getGroupId()); // 条件所对应的分组
            String type = Util.null2String(condition.getType());
            // Only raw string values go through variable parsing; varField conditions force it
            // further down.
            boolean needParse = condition.getValue() instanceof String;
            String value = Util.null2String(condition.getValue());
            //级联树形
            if (QueryFilterBiz.judgeCascade(fieldType, compType)) {
                List<String> values = new ArrayList<>();
                QueryFilterBiz.handleCascaderValue(values, condition.getValue());
                if (Util.isNotEmpty(values)) {
                    value = String.join(",", values);
                }
            }
            String customSelect = Util.null2String(condition.getCustomSelect());
            String compareFormFieldAlias = "";
            // 兼容老版本的下级，直接改变查询方式
            if ("{subordinate}".equals(value) || "{allsubordinate}".equals(value) || !"".equals(Util.null2String(customSelect))) {
                if (FuncType.EQ.value().equalsIgnoreCase(funcName)) {
                    funcName = FuncType.AGGREGATE.value();
                } else if (FuncType.NEQ.value().equalsIgnoreCase(funcName)) {
                    funcName = FuncType.UNAGGREGATE.value();
                }
            }
            if ("formField".equals(type)) {
                // Assumes the value is a map holding a compareFormField map; any exception thrown
                // here or later is logged below and the partly updated input filter is returned.
                Map<String, Object> compareFormField = (Map<String, Object>) ((Map<String, Object>) condition.getValue()).get("compareFormField");
                // The comparison value becomes the other field's name rather than a literal.
                value = Util.null2String(compareFormField.get("name"));
                compareFormFieldAlias = Util.null2String(compareFormField.get("shortKey"));
                tableFieldMainField = !"false".equals(Util.null2String(compareFormField.get("mainField")));
                filter.setTableFieldMainField(tableFieldMainField);
            } else if ("varField".equals(type)) { // 值类型为变量字段类型
                needParse = true;
                isVarField = true;
                Map<String, Object> compareVarField = (Map<String, Object>) ((Map<String, Object>) condition.getValue()).get("compareVarField");
                varFieldId = Util.null2String(compareVarField.get("id"));
                // The variable field id is wrapped in braces so that VariableParserBiz treats it
                // as a variable.
                value = "{" + varFieldId + "}";
            }
            // Keeps the unparsed value, both to detect unresolved variables and for the
            // placeholder check further down.
            String rawValue = value;
            if (needParse && VariableParserBiz.needParse(value)) { // 是否需要对变量值进行处理
                value = VariableParserBiz.parse(value, funcName);
                // An empty result, or one equal to the input, means the variable did not resolve.
                if (Util.isEmpty(value) || value.equals(rawValue)) {
                    if (filterIsNull) {
                        return null;
                    }
                    // When unresolved conditions are kept, they become an "is empty" check.
                    funcName = FuncType.EMPTY.value();
                } else {
                    if (isVarField && QueryFilterBiz.judgeCascade(fieldType, compType)) {
                        // 级联字段的变量字段需要做特殊处理
                        int index = value.lastIndexOf(",");
                        if (index != -1) {
                            value = value.substring(index + 1);
                        }
                    } else if (isVarField && isSelect && sourceType != null) {
                        // For ComboSelect the resolved value is split into the child field name
                        // and the value before the lookup.
                        if ("ComboSelect".equalsIgnoreCase(compType)) {
                            // 复合框需要切分出字段名称
                            Map<String, String> map = QueryFilterBiz.getComboSelectFieldAndValueByFilter(childrenFields, value);
                            value = map.get("value");
                            fieldName = map.get("fieldName");
                        }
                        // 下拉框和多选框的变量字段值为选项的值id 因此需要做转化
                        value = Util.null2String(optionMap.get(sourceType.name() + "_" + datasourceGroupId + "_" + objId + "_" + fieldName + "_" + value));
                    }
                }
            }
            value = FilterValueUtil.handleValue(condition, value, fieldType, compType, isBrowser, formatType, funcName, customSelect);
            // Non-variable ComboSelect values are split after handleValue, and the chosen child
            // field is written back to the filter.
            if ("ComboSelect".equalsIgnoreCase(compType) && !isVarField) {
                Map<String, String> map = QueryFilterBiz.getComboSelectFieldAndValueByFilter(childrenFields, value);
                fieldName = map.get("fieldName");
                value = map.get("value");
                filter.setFieldName(fieldName);
            }
            // Keyed on rawValue, so the check holds even after parsing has replaced the
            // placeholder.
            if ((organizationSystemParam.contains(customSelect)) || "{manager}".equals(rawValue) || "{subordinate}".equals(rawValue) || "{allsubordinate}".equals(rawValue)) {
                if ("".equals(value)) {
                    value = "-1";
                }
            }
            // An empty hand-entered browser value or an empty custom select value becomes an "is
            // empty" check.
            if (Util.isEmpty(value) && (("custombyhander".equalsIgnoreCase(type) && isBrowser) || ("custom".equalsIgnoreCase(type) && isSelect))) {
                funcName = FuncType.EMPTY.value();
            }
            if (FuncType.EMPTY.value().equalsIgnoreCase(funcName) || FuncType.NEMPTY.value().equalsIgnoreCase(funcName)) { // 查询条件为空或者不为空
                // leafNodeToCondition maps type "null" to isNull or isNotNull according to this
                // flag.
                filter.setType("null");
                filter.setIsNull(FuncType.EMPTY.value().equalsIgnoreCase(funcName));
                return filter;
            }
            // Field and variable comparisons always use this branch, as does any non-date field;
            // only literal date values use the else branch.
            if ("formField".equals(type) || "varField".equals(type) || !isDate) { // 值类型为表单字段、变量字段，或非日期类型的数据
                if (EtFieldType.NUMBER.value().equalsIgnoreCase(fieldType)) {
                    if (value.contains(",")) { // 数值类型，且对应的查询值逗号分隔，如：1,2,3,4
                        // A comma list on a number field is expanded into sub-nodes by
                        // convertFilterToTreeNode.
                        filter = convertFilterToTreeNode(filter.getCompType(), value, parentNode, objId, fieldType, fieldName, funcName, type, mainField, tableFieldMainField, fieldAlias, compareFormFieldAlias);
                        return filter;
                    }
                } else if ((isSelect || isBrowser) && (FuncType.AGGREGATE.value().equalsIgnoreCase(funcName) || FuncType.UNAGGREGATE.value().equalsIgnoreCase(funcName))) {
                    // Aggregate and unaggregate on select or browser fields are expanded with one
                    // node per value.
                    filter = convertFilterToTreeNode(filter.getCompType(), value, parentNode, objId, fieldType, fieldName, funcName, type, mainField, tableFieldMainField, fieldAlias, compareFormFieldAlias);
                    return filter;
                }
                filter = FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, funcName, value, groupId, type, mainField, tableFieldMainField, fieldAlias, compareFormFieldAlias);
                return filter;
            } else { // 若为 != 时日期类型需要展开成两个动作条件进行不等于连接，形如  str1 != str2 or str < str2 or str > str2
                // Date NEQ is always expanded; EQ or RANGE is expanded only for a comma pair such
                // as "a,b".
                if (FuncType.NEQ.value().equalsIgnoreCase(funcName) || (value.contains(",") && (FuncType.EQ.value().equalsIgnoreCase(funcName) || FuncType.RANGE.value().equalsIgnoreCase(funcName)))) {
                    filter = convertFilterToTreeNode(filter.getCompType(), value, parentNode, objId, fieldType, fieldName, funcName, type, mainField, tableFieldMainField, fieldAlias, compareFormFieldAlias);
                    return filter;
                }
                filter = FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, funcName, value, groupId, type, mainField, tableFieldMainField, fieldAlias, compareFormFieldAlias);
                return filter;
            }
        } catch (Exception e) {
            // Any exception is only logged, and the input filter, possibly partly updated, is
            // returned.
            log.error("解析树形筛选条件异常", e);
        }
        return filter;
    }

    /**
     * Normalises each child through makeUpConfigFilterValue, with this node's key (or "") as the
     * children's parentNode. Children without their own null-handling setting inherit it. Null or
     * empty results are left out, and no children at all gives an empty list.
     */
    private static List<FilterTree> makeUpParent(FilterTree filter, boolean filterIsNull, SourceType sourceType, String datasourceGroupId, Map<String, Object> optionMap) {
        String key = Util.null2String(filter.getKey());
        List<FilterTree> datas = Optional.ofNullable(filter.getDatas()).orElse(new ArrayList<>());
        List<FilterTree> nodeDatas = new ArrayList<>();
        for (FilterTree data : datas) {
            if (data.getFilterIsNull() == null) {
                data.setFilterIsNull(filterIsNull);
            }
            FilterTree item = makeUpConfigFilterValue(ConfigFilterMakeUpDto.builder()
                    .filter(data).parentNode(key).sourceType(sourceType)
                    .datasourceGroupId(datasourceGroupId).optionMap(optionMap).build());
            if (item != null && !item.isEmpty()) {
                nodeDatas.add(item);
            }
        }
        return nodeDatas;
    }

    /**
     * Maps a normalised FilterTree to a ConditionTreeDto, recursing into the parent nodes created
     * by convertFilterToTreeNode.
     */
    private static ConditionTreeDto leafNodeToCondition(FilterTree filterTree) {
        if (filterTree.isSqlHttpCondition()) {
            return SqlFilterUtil.sqlFilterToConditionTreeDto(filterTree);
        }
        ConditionTreeDto conditionTreeDto = new ConditionTreeDto();
        Condition condition = filterTree.getConditions();
        String type = filterTree.getType();
        String objId = filterTree.getObjId();
        String fieldName = filterTree.getFieldName();
        String fieldType = filterTree.getFieldType();
        if (filterTree.getIsParent()) { //拼接ConditionTree参数
            List<FilterTree> datas = filterTree.getDatas();
            // A parent with no children list yields null.
            if (datas == null) {
                return null;
            }
            conditionTreeDto.setConditionList(new ArrayList<>());
            for (FilterTree data : datas) {
                ConditionTreeDto leafNode = leafNodeToCondition(data);
                if (leafNode != null) {
                    // Leaf dtos otherwise carry the field only in conditionId; here each child
                    // also gets the parent node's fieldName.
                    leafNode.setFieldName(fieldName);
                    conditionTreeDto.getConditionList().add(leafNode);
                }
            }
            conditionTreeDto.setIsParent(true);
            // The dto gets a freshly generated key rather than the FilterTree's key; a missing
            // relationship defaults to AND.
            conditionTreeDto.setKey(Util.null2String(IdGenerator.generate()));
            conditionTreeDto.setIsParent(true);
            conditionTreeDto.setRelationship(Util.null2String(filterTree.getRelationship(), "1"));
            conditionTreeDto.setParentNode(filterTree.getParentNode());
            return conditionTreeDto;
        } else {
            // A null type is treated as "condition".
            if ("condition".equalsIgnoreCase(Util.null2String(filterTree.getType(), "condition"))) {
                conditionTreeDto.setObjId(objId);
                conditionTreeDto.setConditionId(fieldName);
                // Field types missing from the builder's map are passed through unchanged, and so
                // are functions missing from conditionMap below.
                conditionTreeDto.setConditionType(Util.null2String(BaseQueryBuilder.fieldTypeMap.get(fieldType), fieldType));
                String func = Util.null2String(condition.getFunc());
                String value = Util.null2String(condition.getValue());
                String fieldValue = Util.null2String(condition.getFieldValue());
                conditionTreeDto.setFieldValue(fieldValue);
                //函数转换并设置
                conditionTreeDto.setCompareType(Util.null2String(BaseQueryBuilder.conditionMap.get(func), func));
                conditionTreeDto.setMainField(BooleanUtils.toBoolean(filterTree.getMainField()));
                // Comes from the condition's mainField, not from the tableFieldMainField flag set
                // on the filter.
                conditionTreeDto.setTableFieldMainField(BooleanUtils.toBoolean(condition.getMainField()));
                boolean isDate = "Date".equalsIgnoreCase(fieldType);
                if (isDate) {
                    // Date bounds become open ranges: a func containing "lt" turns X into "*~X",
                    // one containing "gt" turns it into "X~*", and any other func leaves it
                    // unchanged.
                    value = func.contains("lt") ? "*~" + value : func.contains("gt") ? value + "~*" : value;
                }
                conditionTreeDto.setFieldAlias(Util.null2String(filterTree.getFieldAlias()));
                conditionTreeDto.setFieldValueAlias(Util.null2String(condition.getFieldAlias()));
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
        }
        return conditionTreeDto;
    }

    /**
     * 分析变量字段类型
     */
    private static void analysisVarField(FilterTree filter, SourceType sourceType, List<FieldInfoDto> fieldInfoDtoList) {
        // Collects into fieldInfoDtoList; no service is called here.
        if (filter == null) {
            return;
        }
        // A non-null children list, even an empty one, marks the node as a parent.
        if (filter.getDatas() != null || BooleanUtils.isTrue(filter.getIsParent())) {
            List<FilterTree> datas = Optional.ofNullable(filter.getDatas()).orElse(new ArrayList<>(1));
            for (FilterTree data : datas) {
                analysisVarField(data, sourceType, fieldInfoDtoList);
            }
        } else {
            String fieldType = Util.null2String(filter.getFieldType()); // 属性类型
            String fieldName = Util.null2String(filter.getFieldName()); // 表字段，树形下级如：国家 对应字段  pid_12
            String compType = Util.null2String(filter.getCompType());
            String objId = Util.null2String(filter.getObjId());
            boolean isSelect = FieldUtil.judgeSelect(fieldType, compType); // 是否下拉框或者多选框
            if (filter.getConditions() == null) {
                return;
            }
            Condition condition = filter.getConditions();
            String type = Util.null2String(condition.getType());
            String funcName = Util.null2String(condition.getFunc());
            // Only variable comparisons on select fields need option-id mapping, and only when a
            // source type is known.
            if ("varField".equals(type) && isSelect && sourceType != null) { //变量字段，且类型为下拉框或多选框
                Map<String, Object> compareVarField = (Map<String, Object>) ((Map<String, Object>) condition.getValue()).get("compareVarField");
                String varFieldId = Util.null2String(compareVarField.get("id"));
                String rawValue = "{" + varFieldId + "}";
                // Parsed in the same way as in makeUpConfigFilterValue, so both methods agree on
                // which variables resolve.
                String value = VariableParserBiz.parse(rawValue, funcName);
                if (Util.isEmpty(value) || rawValue.equals(value)) {
                    return;
                }
                if ("ComboSelect".equalsIgnoreCase(compType)) {
                    // 复合框需要切分出字段名称
                    List<String> childrenFields = filter.getChildrenFields();
                    Map<String, String> map = QueryFilterBiz.getComboSelectFieldAndValueByFilter(childrenFields, value);
                    value = map.get("value");
                    fieldName = map.get("fieldName");
                }
                // The source is the variable field and its option name, and the target is this
                // filter's table and field; the returned target option id is stored in optionMap
                // by toConditionTree.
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


    /**
     * 转换唯一公式树结构
     * 转换非且的情况
     */
    public static FilterTree convertFilterToTreeNode(String compType, String value, String parentNode, String objId, String fieldType, String fieldName, String funcName, String type, boolean mainField, boolean tableFieldMainField, String fieldAlias, String compareFormFieldAlias) {
        // An empty compType yields null, which makeUpConfigFilterValue returns, so the condition
        // is dropped.
        if (Util.isEmpty(compType)) {
            return null;
        }
        compType = Util.null2String(compType);
        // String.split drops trailing empty pieces, e.g. "a," gives ["a"] while ",b" gives ["",
        // "b"].
        String[] valueArr = value.split(",");
        // The same generated key becomes the wrapper's key and is passed to every child built
        // below.
        String key = Util.null2String(IdGenerator.generate());
        List<FilterTree> nodes = new ArrayList<>();
        String relationship = "0"; // 对应sql中或的情况
        // Placeholder fields keep the whole value in a single EQ node.
        if ("Placeholder".equals(fieldType)) {
            relationship = "1"; // 对应sql中且的情况
            nodes.add(FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, FuncType.EQ.value(), value, key, type, mainField, tableFieldMainField, fieldAlias, compareFormFieldAlias));
        } else if (!"formField".equals(type) && FieldUtil.judgeDate(fieldType, compType)) {
            if (FuncType.NEQ.value().equalsIgnoreCase(funcName)) {
                // One value gives a single NEQ node; a pair "x,y" gives <= x OR >= y; with more
                // than two values no node is added.
                if (valueArr.length == 1) {
                    nodes.add(FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, FuncType.NEQ.value(), valueArr[0], key, type, mainField, tableFieldMainField, fieldAlias, compareFormFieldAlias));
                } else if (valueArr.length == 2) {
                    if (!"".equals(valueArr[0].trim())) {
                        nodes.add(FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, FuncType.LTE.value(), valueArr[0], key, type, mainField, tableFieldMainField, fieldAlias, compareFormFieldAlias));
                    }
                    if (!"".equals(valueArr[1].trim())) {
                        nodes.add(FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, FuncType.GTE.value(), valueArr[1], key, type, mainField, tableFieldMainField, fieldAlias, compareFormFieldAlias));
                    }
                }
            } else {
                // A pair "a,b" becomes >= a AND <= b; an empty side is left out, so ",b" gives
                // only <= b.
                relationship = "1"; // 对应sql中且的情况
                if (valueArr.length > 0 && !"".equals(valueArr[0].trim())) {
                    nodes.add(FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, FuncType.GTE.value(), valueArr[0].trim(), key, type, mainField, tableFieldMainField, fieldAlias, compareFormFieldAlias));
                }
                if (valueArr.length > 1 && !"".equals(valueArr[1].trim())) {
                    nodes.add(FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, FuncType.LTE.value(), valueArr[1].trim(), key, type, mainField, tableFieldMainField, fieldAlias, compareFormFieldAlias));
                }
            }
        } else if (FieldUtil.judgeNumber(fieldType, compType)) {
            // Number EQ or RANGE works like a date range: "10,20" gives >= 10 AND <= 20.
            if (FuncType.EQ.value().equalsIgnoreCase(funcName) || FuncType.RANGE.value().equalsIgnoreCase(funcName)) {
                relationship = "1"; // 对应sql中且的情况
                if (valueArr.length > 0 && !"".equals(valueArr[0].trim())) {
                    nodes.add(FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, FuncType.GTE.value(), valueArr[0].trim(), key, type, mainField, tableFieldMainField, fieldAlias, compareFormFieldAlias));
                }
                if (valueArr.length > 1 && !"".equals(valueArr[1].trim())) {
                    nodes.add(FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, FuncType.LTE.value(), valueArr[1].trim(), key, type, mainField, tableFieldMainField, fieldAlias, compareFormFieldAlias));
                }
            } else if (FuncType.NEQ.value().equalsIgnoreCase(funcName)) {
                // NEQ gives < first OR > second: "10,20" gives < 10 OR > 20.
                if (valueArr.length > 0 && !"".equals(valueArr[0].trim())) {
                    nodes.add(FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, FuncType.LT.value(), valueArr[0], key, type, mainField, tableFieldMainField, fieldAlias, compareFormFieldAlias));
                }
                if (valueArr.length > 1 && !"".equals(valueArr[1].trim())) {
                    nodes.add(FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, FuncType.GT.value(), valueArr[1], key, type, mainField, tableFieldMainField, fieldAlias, compareFormFieldAlias));
                }
            } else if (FuncType.IN.value().equalsIgnoreCase(funcName) || FuncType.NOTIN.value().equalsIgnoreCase(funcName) || FuncType.AGGREGATE.value().equalsIgnoreCase(funcName) || FuncType.UNAGGREGATE.value().equalsIgnoreCase(funcName)) {
                nodes.add(FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, funcName, value, key, type, mainField, tableFieldMainField, fieldAlias, compareFormFieldAlias));
            }
        } else if (QueryFilterBiz.judgeText(fieldType, compType)) {
            String[] values = new String[]{value};
            // Spaces split values joined by OR and are checked first; "+" splits values joined by
            // AND. "a b" gives a OR b, and "a+b" gives a AND b.
            if (value.contains(" ")) { //兼容Lin形式,筛选值会拼接多个值
                values = value.split(" ");
            } else if (value.contains("+")) {
                relationship = "1"; // 对应sql中且的情况
                values = value.split("\\+");
            }
            for (String str : values) {
                if (Util.isNotEmpty(str)) {
                    nodes.add(FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, funcName, str, key, type, mainField, tableFieldMainField, fieldAlias, compareFormFieldAlias));
                }
            }
        } else if (FuncType.UNAGGREGATE.value().equalsIgnoreCase(funcName)) {
            // Each value becomes its own UNAGGREGATE node, ANDed together, so every value must be
            // excluded.
            relationship = "1"; // 对应sql中且的情况
            for (String arrItem : valueArr) {
                FilterTree filterTree = FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, FuncType.UNAGGREGATE.value(), arrItem, key, type, mainField, tableFieldMainField, fieldAlias, compareFormFieldAlias);
                // compType is copied only onto nodes explicitly flagged as non-parents.
                if (BooleanUtils.isFalse(filterTree.getIsParent())) {
                    filterTree.setCompType(compType);
                }
                nodes.add(filterTree);
            }
        } else {
            // Otherwise every value becomes an AGGREGATE node, ORed together, whatever the
            // original function was.
            for (String arrItem : valueArr) {
                FilterTree filterTree = FilterListUtil.generateNodeByCondition(objId, fieldName, fieldType, FuncType.AGGREGATE.value(), arrItem, key, type, mainField, tableFieldMainField, fieldAlias, compareFormFieldAlias);
                if (BooleanUtils.isFalse(filterTree.getIsParent())) {
                    filterTree.setCompType(compType);
                }
                nodes.add(filterTree);
            }
        }
        // The wrapper has no condition of its own; it exists only to group the nodes under one
        // relationship.
        FilterTree filterTree = new FilterTree();
        filterTree.setConditions(null);
        filterTree.setKey(key);
        filterTree.setIsParent(true);
        filterTree.setRelationship(relationship);
        filterTree.setParentNode(parentNode);
        filterTree.setDatas(nodes);
        return filterTree;
    }
}
