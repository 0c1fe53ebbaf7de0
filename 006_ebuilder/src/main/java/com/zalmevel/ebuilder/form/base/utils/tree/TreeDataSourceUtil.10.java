package com.zalmevel.ebuilder.form.base.utils.tree;

import com.alibaba.druid.util.Utils;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.form.base.contants.actionenum.ActionTypeEventEnum;
import com.zalmevel.ebuilder.form.base.contants.treeenum.TreeTypeEnum;
import com.zalmevel.ebuilder.form.base.dto.tree.TreeActionComponentEnum;
import com.zalmevel.ebuilder.form.base.dto.tree.TreeActionDTO;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.EbuilderConditionUtil;
import com.zalmevel.ebuilder.form.client.service.entity.RefreshTreeDTO;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.ebuilder.teams.etform.base.query.SimpleItem;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class TreeDataSourceUtil implements MultilangSetService {
    private static final Logger log = LoggerFactory.getLogger(TreeDataSourceUtil.class);
    public ThreadLocal<List<Map<String, Object>>> threadNodeData = new ThreadLocal<>();

    /**
     * 解析事件参数
     */
    public void analysisActionParm(Map<String, Object> param, VformField primaryField, TreeTypeEnum typeEnum, List<Map<String, Object>> dataList, List<HrmEmployee> hrmEmployeeList, List<HrmDepartment> hrmDepartmentList, SimpleEmployee user) {
        if (param.get("name") instanceof Map) {
            Map<String, Object> leftFieldInfo = (Map<String, Object>) param.get("name");
            String leftFieldId = Util.null2String(leftFieldInfo.get("id"));
            String leftFieldCompKey = Util.null2String(leftFieldInfo.get("compType"));
            // For system fields, the component key is taken from the field id rather than from the
            // compType that was sent, except for ids 11 and 12, which keep the key as it was sent.
            if (FieldsUtil.isSystemField(Util.getLongValue(leftFieldId)) && !leftFieldId.equals("11") && !leftFieldId.equals("12")) {
                leftFieldCompKey = ListComponentKeyUtil.getSysFieldComponentKeyByFieldId(leftFieldId);
            }
            param.put("leftFieldId", leftFieldId);
            String type = Util.null2String(param.get("type"));
            //事件参数为DataSource的情况
            if (Utils.equals(TreeTypeEnum.DATASOURCE, typeEnum)) {
                List<Map<String, Object>> actionValues = new ArrayList<>();
                for (Map<String, Object> data : dataList) {
                    Map<String, Object> actionVal = new HashMap<>();
                    actionVal.put("primaryKey", getFieldVal(data, primaryField, true));

                    // When a row has no "id", a unique key built from the whole row is used
                    // instead. This means every row still gets a treeDataId.
                    String dataId = "";
                    if (Util.isNotEmpty(data.get("id"))) {
                        dataId = Util.null2String(data.get("id"));
                    } else {
                        dataId = getUniqueKey(data);
                    }
                    actionVal.put("treeDataId", dataId);

                    // A "fixed" value is run through the system variable parser. For multi-select
                    // left fields it is then expanded into a list of id/name maps; otherwise it is
                    // kept as a string.
                    if (type.equalsIgnoreCase("fixed")) {
                        String rightParser = Util.null2String(param.get("value"));
                        String rightVal = SystemVariableParser.parse(rightParser);
                        if (ComponentKeyUtil.isDoMultiSelect(leftFieldCompKey)) {
                            List<Map<String, Object>> rightValList = this.getSysParserData(rightVal, rightParser, user);
                            actionVal.put("value", rightValList);
                        } else {
                            actionVal.put("value", rightVal);
                        }
                    } else {
                        // Any type other than "fixed" is treated as a field reference here, so
                        // param "value" must be a Map or this line fails.
                        Map<String, Object> rightFieldInfo = (Map<String, Object>) param.get("value");
                        String rightFieldId = Util.null2String(rightFieldInfo.get("id"));
                        String rightFieldName = Util.null2String(rightFieldInfo.get("name"));
                        VformField rightField = new VformField();
                        rightField.setId(Util.getLongValue(rightFieldId));
                        rightField.setName(rightFieldName);
                        if (ComponentKeyUtil.isDoMultiSelect(leftFieldCompKey)) {
                            List<Map<String, Object>> values = new ArrayList<>();
                            // A list value may hold SimpleItem objects or maps. An element of any
                            // other type still adds an entry, but with an empty id and name.
                            if (data.get(rightFieldName) instanceof List) {
                                List<Object> list = (List<Object>) data.get(rightFieldName);
                                for (Object objData : list) {
                                    String id = "";
                                    String name = "";
                                    if (objData instanceof SimpleItem) {
                                        SimpleItem simpleItem = (SimpleItem) objData;
                                        id = Util.null2String(simpleItem.getId());
                                        name = Util.null2String(simpleItem.getName());
                                    } else if (objData instanceof Map) {
                                        Map<String, Object> map = (Map<String, Object>) objData;
                                        id = Util.null2String(map.get("id"));
                                        name = Util.null2String(map.get("name"));
                                    }
                                    Map<String, Object> value = new HashMap<>();
                                    value.put("id", id);
                                    value.put("name", name);
                                    values.add(value);
                                }
                                actionVal.put("value", values);
                            } else {
                                Map<String, Object> value = new HashMap<>();
                                String val = getFieldVal(data, rightField, true);
                                // A single value is wrapped into a one-element list. If the value
                                // is empty, no "value" key is set for this row at all.
                                if (Util.isNotEmpty(val)) {
                                    value.put("id", Util.null2String(val));
                                    value.put("name", getFieldVal(data, rightField, false));
                                    values.add(value);
                                    actionVal.put("value", values);
                                }
                            }
                        } else {
                            String val = getFieldVal(data, rightField, true);
                            actionVal.put("value", val);
                        }
                    }
                    actionValues.add(actionVal);
                }
                param.put("openSourceId", actionValues);
            } else {
                // The default "id" is kept when the type is neither "fixed" nor a FORMFIELDS map.
                String valueId = "id";
                String rightParser = "";
                if (type.equalsIgnoreCase("fixed")) {
                    rightParser = Util.null2String(param.get("value"));
                    valueId = SystemVariableParser.parse(rightParser);
                } else if (type.equalsIgnoreCase("FORMFIELDS") && param.get("value") instanceof Map) {//事件参数为表单字段的情况
                    Map<String, Object> name = (Map<String, Object>) param.get("value");
                    valueId = Util.null2String(name.get("id"));
                }

                //事件参数为部门人员组件的情况
                if (Utils.equals(TreeTypeEnum.DEPT_HRM, typeEnum)) {
                    List<Map<String, Object>> hrmDepartmentMapList = this.DeptToMap(hrmDepartmentList, valueId, type, leftFieldCompKey, rightParser, user);
                    List<Map<String, Object>> hrmEmployeeMapList = this.HrmToMap(hrmEmployeeList, valueId, true, user, type, leftFieldCompKey, rightParser);
                    // Departments come first and employees are appended after them in one list.
                    hrmDepartmentMapList.addAll(hrmEmployeeMapList);
                    param.put("openSourceId", hrmDepartmentMapList);
                } else if (Utils.equals(TreeTypeEnum.DEPT, typeEnum)) {//事件参数为部门组件的情况
                    List<Map<String, Object>> hrmDepartmentMapList = this.DeptToMap(hrmDepartmentList, valueId, type, leftFieldCompKey, rightParser, user);
                    param.put("openSourceId", hrmDepartmentMapList);
                } else if (Utils.equals(TreeTypeEnum.MY_UNDERLING, typeEnum) || Utils.equals(TreeTypeEnum.MY_FOLLOW, typeEnum)) {//事件参数为显示对象（我的下属/我的关注）的情况
                    List<Map<String, Object>> hrmEmployeeMapList = this.HrmToMap(hrmEmployeeList, valueId, true, user, type, leftFieldCompKey, rightParser);
                    param.put("openSourceId", hrmEmployeeMapList);
                }
            }
            // "name" and "value" are removed only in this branch, after their contents have been
            // turned into leftFieldId and openSourceId. The branch below writes its result back
            // into "value" instead.
            param.remove("name");
            param.remove("value");
        } else {
            String type = Util.null2String(param.get("type"));
            if (Utils.equals(TreeTypeEnum.DATASOURCE, typeEnum)) {
                List<Map<String, Object>> actionValues = new ArrayList<>();
                for (Map<String, Object> data : dataList) {
                    Map<String, Object> actionVal = new HashMap<>();
                    String dataId = "";
                    if (Util.isNotEmpty(data.get("id"))) {
                        dataId = Util.null2String(data.get("id"));
                    } else {
                        dataId = getUniqueKey(data);
                    }
                    actionVal.put("treeDataId", dataId);
                    actionVal.put("primaryKey", getFieldVal(data, primaryField, true));
                    if (param.get("value") instanceof Map) {
                        Map<String, Object> rightFieldInfo = (Map<String, Object>) param.get("value");
                        // For a Map value whose type is neither FORMFIELDS nor DataList, no
                        // "value" key is set.
                        if ("FORMFIELDS".equalsIgnoreCase(type)) {
                            String rightFieldId = Util.null2String(rightFieldInfo.get("id"));
                            String rightFieldName = Util.null2String(rightFieldInfo.get("name"));
                            VformField rightField = new VformField();
                            rightField.setId(Util.getLongValue(rightFieldId));
                            rightField.setName(rightFieldName);
                            actionVal.put("value", getFieldVal(data, rightField, true));
                        } else if ("DataList".equalsIgnoreCase(type)) {
                            actionVal.put("value", rightFieldInfo);
                        }
                    } else {
                        String rightVal = Util.null2String(param.get("value"));
                        rightVal = SystemVariableParser.parse(rightVal);
                        actionVal.put("value", rightVal);
                    }
                    actionValues.add(actionVal);
                }
                param.put("value", actionValues);
            } else {
                String valueId = "";
                if (param.get("value") instanceof Map) {
                    Map<String, Object> value = (Map<String, Object>) param.get("value");
                    valueId = Util.null2String(value.get("id"));
                } else {
                    valueId = Util.null2String(param.get("value"));
                    valueId = SystemVariableParser.parse(valueId);
                }
                if (Utils.equals(TreeTypeEnum.DEPT_HRM, typeEnum)) {
                    List<Map<String, Object>> hrmDepartmentMapList = this.DeptToMap(hrmDepartmentList, valueId, type, "", "", user);
                    List<Map<String, Object>> hrmEmployeeMapList = this.HrmToMap(hrmEmployeeList, valueId, true, user, type, "", "");
                    hrmDepartmentMapList.addAll(hrmEmployeeMapList);
                    param.put("value", hrmDepartmentMapList);
                } else if (Utils.equals(TreeTypeEnum.DEPT, typeEnum)) {
                    List<Map<String, Object>> hrmDepartmentMapList = this.DeptToMap(hrmDepartmentList, valueId, type, "", "", user);
                    param.put("value", hrmDepartmentMapList);
                } else if (Utils.equals(TreeTypeEnum.MY_UNDERLING, typeEnum) || Utils.equals(TreeTypeEnum.MY_FOLLOW, typeEnum)) {
                    List<Map<String, Object>> hrmEmployeeMapList = this.HrmToMap(hrmEmployeeList, valueId, true, user, type, "", "");
                    param.put("value", hrmEmployeeMapList);
                }
            }
        }
    }

    /**
     * 递归解析筛选条件,分析出条件数据包含的表单字段
     *
     * @param conditions 拼装的筛选条件内容
     */
    public void analysisConditionFields(Map<String, Object> conditions, Set<String> fieldNames) {
        // Group nodes are marked by isParent equal to "true", ignoring case. Their children under
        // "datas" are walked recursively, and a group with no "datas" list throws.
        boolean isParent = Util.null2String(conditions.get("isParent")).equalsIgnoreCase("true");
        if (isParent) {
            List<Map<String, Object>> childrenCondtions = (List<Map<String, Object>>) conditions.get("datas");
            for (Map<String, Object> condition : childrenCondtions) {
                this.analysisConditionFields(condition, fieldNames);
            }
        } else {
            // A leaf can add two names: the compared form field's showName, if present, and the
            // leaf's own fieldName. Empty names are skipped, and the set removes duplicates.
            if (Util.isNotEmpty(conditions.get("conditions"))) {
                Map<String, Object> conditionData = (Map<String, Object>) conditions.get("conditions");
                if (conditionData.get("value") instanceof Map) {
                    Map<String, Object> value = (Map<String, Object>) conditionData.get("value");
                    if (value.get("compareFormField") instanceof Map) {
                        Map<String, Object> compareFormField = (Map<String, Object>) value.get("compareFormField");
                        String fieldName = Util.null2String(compareFormField.get("showName"));
                        if (Util.isNotEmpty(fieldName)) {
                            fieldNames.add(fieldName);
                        }
                    }
                }
            }
            String fieldName = Util.null2String(conditions.get("fieldName"));
            if (Util.isNotEmpty(fieldName)) {
                fieldNames.add(fieldName);
            }
        }
    }


    /**
     * 递归解析事件，分析出条件数据包含的表单字段
     *
     * @param events 事件列表
     */
    public Map<String, Object> handleEvents(List<Map<String, Object>> events, String targetConditionId, VformField primaryField, TreeTypeEnum typeEnum, List<Map<String, Object>> datas, Map<String, Object> dataMap, List<HrmEmployee> hrmEmployeeList, List<HrmDepartment> hrmDepartmentList, Set<String> fieldNames, List<Map<String, Object>> fieldOptions, boolean searchUsedField, SimpleEmployee user) {
        //条件下标，每一条参数对应的事件key为 targetConditionId + "_" + eventId
        Map<String, Object> result = new HashMap<>();
        try {
            if (Util.isEmpty(events)) {
                return result;
            }
            for (Map<String, Object> event : events) {
                String eventType = Util.null2String(event.get("type"));
                String eventId = Util.null2String(event.get("id"));
                // Every event in this loop, and every nested branch reached from it, receives the
                // accumulated id rather than a fresh one. For example, a start of "c1" with events
                // "a" then "b" gives "c1_a" for the first and "c1_a_b" for the second.
                targetConditionId = targetConditionId + "_" + eventId;
                ActionTypeEventEnum typeEventEnum = ActionTypeEventEnum.getActionTypeEnum(eventType);
                // A switch on a null enum throws NullPointerException. If getActionTypeEnum finds
                // no match and returns null, the catch below logs the error and the events left in
                // the list are skipped, while the result gathered so far is still returned.
                switch (typeEventEnum) {
                    case NewPage:
                        this.handleNewPageAction(event, primaryField, typeEnum, datas, dataMap, hrmEmployeeList, hrmDepartmentList, targetConditionId, fieldOptions, user);
                        break;
                    case RefreshComp:
                        if (searchUsedField) {//只分析刷新事件中所用的表单字段
                            String primaryKeyValue = "";
                            // The id of the current row is used as the data id for the refresh.
                            if (Util.isNotEmpty(dataMap)) {
                                primaryKeyValue = Util.null2String(dataMap.get("id"));
                            }
                            this.handleRefreshAction(event, primaryKeyValue, datas, fieldNames);
                        }
                        break;
                    case IF:
                    case ELSEIF:
                    case ELSE:
                        if (Util.isNotEmpty(event.get("conditionData")) && searchUsedField) {//只分析刷新事件中所用的表单字段
                            Map<String, Object> conditionData = (Map<String, Object>) event.get("conditionData");
                            if (Util.isNotEmpty(conditionData.get("conditions"))) {
                                Map<String, Object> conditions = (Map<String, Object>) conditionData.get("conditions");
                                this.analysisConditionFields(conditions, fieldNames);
                            }
                        }

                        if (Util.isNotEmpty(event.get("events"))) {
                            List<Map<String, Object>> nextEvents = (List<Map<String, Object>>) event.get("events");
                            // The recursive call receives the id already extended for this branch.
                            // Its returned map is discarded, so nested events only have an effect
                            // through the shared fieldNames set and the other shared arguments.
                            this.handleEvents(nextEvents, targetConditionId, primaryField, typeEnum, datas, dataMap, hrmEmployeeList, hrmDepartmentList, fieldNames, fieldOptions, searchUsedField, user);
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            log.error("handleEvents Error:{}", e);
        }
        // Nothing is ever put into result, so callers always get an empty map back. The useful
        // outputs of this method are the side effects on fieldNames and on the event maps.
        return result;
    }

    /**
     * 获取条件中的表单字段的值
     *
     * @param newActions   事件区域入参
     * @param dataListMap  当前当前拼装的所有数据
     * @param dataId       当前数据id
     * @param vformFieldMap 表单字段对象
     * @return 条件中字段值组成的map 根据事件区域入参中conditionFieldNames获取每个字段的值，并set到conditionFieldValueMap中。
     */
    public Map<String, Object> getConditionFieldValueMap(Map<String, Object> newActions, Map<String, Map<String, Object>> dataListMap, String dataId, Map<String, VformField> vformFieldMap) {
        Map<String, Object> conditionFieldValueMap = new HashMap<>();
        try {
            if (Util.isNotEmpty(newActions.get("conditionFieldNames")) && Util.isNotEmpty(dataListMap.get(dataId))) {
                Map<String, Object> dataMap = dataListMap.get(dataId);
                Set<String> fieldNames = (Set<String>) newActions.get("conditionFieldNames");
                for (String fieldName : fieldNames) {
                    String dataKey = fieldName;
                    // Form fields are keyed by their id string; any other name is treated as a
                    // system field and mapped to its system field id. The value is still read
                    // under the original name, and a missing value becomes "".
                    if (Util.isNotEmpty(vformFieldMap) && Util.isNotEmpty(vformFieldMap.get(fieldName))) {
                        VformField field = vformFieldMap.get(fieldName);
                        dataKey = Util.null2String(field.getIdStr());
                    } else {//系统字段
                        //获取系统字段ID
                        dataKey = FieldsUtil.getSystemFieldIdByName(dataKey);
                    }
                    conditionFieldValueMap.put(dataKey, Util.isNotEmpty(dataMap.get(fieldName)) ? dataMap.get(fieldName) : "");
                }
            }
        } catch (Exception e) {
            log.error("getConditionFieldValueMap Error:{}", e);
        }
        return conditionFieldValueMap;
    }


    /**
     * 处理刷新动作，获取刷新的筛选条件中所用的表单字段
     *
     * @param action 动作
     */
    public void handleRefreshAction(Map<String, Object> action, String dataId, List<Map<String, Object>> datas, Set<String> fieldNames) {
        if (Util.isNotEmpty(action.get("refreshInfo")) && action.get("refreshInfo") instanceof Map) {
            Map<String, Object> refreshInfo = (Map<String, Object>) action.get("refreshInfo");
            TreeActionComponentEnum componentEnum = TreeActionComponentEnum.getComponentEnum(Util.null2String(refreshInfo.get("component")));
            // Only TREE reads per-node conditionSets. Every other component reads a single
            // conditionSet directly from refreshInfo.
            switch (componentEnum) {
                case TREE:
                    if (Util.isNotEmpty(refreshInfo.get("treeNodeSet"))) {
                        List<Map<String, Object>> treeNodeSetList = (List<Map<String, Object>>) refreshInfo.get("treeNodeSet");
                        for (Map<String, Object> treeNodeSet : treeNodeSetList) {
                            this.transferRefreshFieldValue(treeNodeSet,dataId,datas,fieldNames);
                        }
                    }
                    break;
                default:
                    Map<String, Object> conditionSet = (Map<String, Object>) refreshInfo.get("conditionSet");
                    this.exeRefreshCompActionParms(conditionSet, datas,dataId,fieldNames);
                    break;
            }
        }
    }

    /**
     * 刷新树组件筛选条件的自定义参数值转换
     */
    public void transferRefreshFieldValue(Map<String, Object> refreshInfo, String dataId, List<Map<String, Object>> datas, Set<String> fieldIds){
        if (Util.isNotEmpty(refreshInfo.get("conditionSet"))) {
            Map<String, Object> conditionSet = (Map<String, Object>) refreshInfo.get("conditionSet");
            if (Util.isNotEmpty(conditionSet)) {
                this.exeRefreshCompActionParms(conditionSet, datas,dataId, fieldIds);
            }
        }
    }

    /**
     * 解析拖拽树配置中的筛选条件，获取筛选条件对象
     * @return 节点ID：筛选条件对象
     */
    public Map<String, RefreshTreeDTO> getNodeRefreshFilters(Map<String, Object> treeConfig) {
        Map<String, RefreshTreeDTO> result = new HashMap<>();
        String nodeId;
        try {
            if (Util.isNotEmpty(treeConfig.get("refreshFilter")) && treeConfig.get("refreshFilter") instanceof List) {
                List<Map<String, Object>> refreshFilterList = (List<Map<String, Object>>) treeConfig.get("refreshFilter");
                // 只处理第一条刷新筛选配置
                for (Map<String, Object> filter : refreshFilterList) {
                    if (Util.isNotEmpty(filter.get("treeNodeSet"))) {
                        List<Map<String, Object>> treeNodeSet = (List<Map<String, Object>>) filter.get("treeNodeSet");
                        for (Map<String, Object> nodeSet : treeNodeSet) {
                            nodeId = Util.null2String(nodeSet.get("nodeId"));
                            RefreshTreeDTO refreshFilterDTO = new RefreshTreeDTO();
                            // A missing or unreadable isOverrideFilter flag is read as false. A
                            // node with an empty conditionSet still gets a DTO, but with no
                            // condition tree.
                            boolean isOverrideFilter = Util.getBooleanValue(Util.null2String(nodeSet.get("isOverrideFilter")));
                            refreshFilterDTO.setIsOverrideFilter(isOverrideFilter);
                            Map<String, Object> conditionSet = (Map<String, Object>) nodeSet.get("conditionSet");
                            if (Util.isNotEmpty(conditionSet)) {
                                String conditionStr = JSONObject.toJSONString(conditionSet);
                                ConditionTreeDto conditionDto = EbuilderConditionUtil.getConditionTreeDto(conditionStr);
                                refreshFilterDTO.setConditionTreeDto(conditionDto);
                                refreshFilterDTO.setConditionMap(conditionSet);
                            }
                            // Nodes are keyed by nodeId. If two entries share a nodeId, the later
                            // one replaces the earlier, and an entry with no nodeId is stored
                            // under "".
                            result.put(nodeId, refreshFilterDTO);
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            log.error("getNodeRefreshFilters Error:{}", e);
        }
        return result;
    }


    /**
     * 处理节点区域快捷操作
     * @param optionSet 快捷操作
     * @param nodeDatas 节点对应的数据
     * @param nodeId 节点id
     * @return 快捷操作
     */
    public List<Map<String, Object>> handleOptionSet(List<Map<String, Object>> optionSet, List<Map<String, Object>> nodeDatas, String nodeId,VformField primaryField, String compId, String pageId, DataSource dataSource, SimpleEmployee user) {
        List<Map<String, Object>> result = new ArrayList<>();
        try {
            if (Util.isNotEmpty(optionSet)) {
                // A single DTO is built once and reused for every option, with only its actions
                // replaced on each pass. Any state that newSortActions leaves on the DTO therefore
                // carries over from one option to the next.
                TreeActionDTO treeActionDTO = new TreeActionDTO(null, primaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(), null, dataSource, null, true, user);
                for (Map<String, Object> option : optionSet){
                    Map<String, Object> optionMap = new HashMap<>();
                    optionMap.putAll(option);
                    if (Util.isNotEmpty(option.get("optAction"))){
                        //排序事件，把节点数据存入ThreadLocal中用于处理
                        threadNodeData.set(nodeDatas);
                        //处理事件
                        treeActionDTO.setActions(option.get("optAction"));
                        Map<String, Object> optAction = this.newSortActions(treeActionDTO);
                        //清理ThreadLocal
                        threadNodeData.remove();
                        optionMap.put("optAction", optAction);
                    }
                    result.add(optionMap);
                }
            }
        } catch (Exception e) {
            log.error("handleOptionSet Error:{}", e);
        }
        return result;
    }



    /**
     * 完善动作区域信息
     */
    public List<Map<String, Object>> replaceOptionSet(List<Map<String, Object>> optionSetList, TreeActionDTO treeActionDTO, String idVal, Map<String, Map<String, Object>> dataListMap, Map<String, VformField> vformFieldMap){
        // The result stays null when the input list is empty, but if an exception occurs after the
        // list is created, the options built so far are returned.
        List<Map<String, Object>> result = null;
        try {
            if (Util.isNotEmpty(optionSetList)){
                result = new ArrayList<>();
                for (Map<String, Object> optionSet : optionSetList){
                    //不改变原内容，重新set新的optionSet
                    Map<String, Object> newOptionSet = new HashMap<>();
                    newOptionSet.putAll(optionSet);
                    // The copy starts without optAction, so the stored configuration is never
                    // changed. Processed actions are put back under "actions" only when optAction
                    // was present.
                    newOptionSet.remove("optAction");
                    if (Util.isNotEmpty(optionSet.get("optAction"))){
                        Map<String, Object> optAction = (Map<String, Object>) optionSet.get("optAction");
                        treeActionDTO.setActions(optAction.get("actions"));
                        Map<String, Object> optActionParam = this.newSortActions(treeActionDTO);
                        //移除conditionFieldNames字段数据
                        optActionParam.remove("conditionFieldNames");
                        this.exchangeConditionFieldVal(optAction, newOptionSet, dataListMap, idVal, vformFieldMap);
                        newOptionSet.put("actions", optActionParam.get("actions"));
                    }
                    result.add(newOptionSet);
                }
            }
        }catch (Exception e){
            log.error("replaceOptionSet Error:{}", e);
        }
        return result;
    }

}
