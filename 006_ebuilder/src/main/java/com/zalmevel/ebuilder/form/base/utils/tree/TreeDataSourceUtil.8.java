package com.zalmevel.ebuilder.form.base.utils.tree;

import com.alibaba.druid.util.Utils;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.ebuilder.form.base.contants.treeenum.TreeTypeEnum;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.ebuilder.teams.etform.base.query.SimpleItem;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 树型数据源帮助类
 *
 */
@Component
public class TreeDataSourceUtil implements MultilangSetService {

    /**
     * Resolves url fields by id for data-source trees; only used on the url display branch.
     */
    @Autowired
    private VformUtil vformUtil;

    /**
     * Holds the current tree's node rows for this thread. Every data-source branch reads it and
     * falls back to an empty list when unset, so an unset value yields empty value lists rather
     * than an error. A caller must set it on the same thread before calling handleOldPageAction.
     */
    public ThreadLocal<List<Map<String, Object>>> threadNodeData = new ThreadLocal<>();

    /**
     * 将旧的动作集合进行数据赋值，整合进树自身
     * @param action 动作集合
     * @param primaryField 主键字段
     * @param typeEnum 节点类型
     * @param pageId 页面id
     * @param nodeId 节点id
     * @param compId 组件id
     * @param hrmEmployeeList 人员列表
     * @param hrmDepartmentList 部门列表
     * @param dataSource 数据源
     * @param user 当前用户
     */
    public void handleOldPageAction(
            Map<String, Object> action,
            VformField primaryField,
            TreeTypeEnum typeEnum,
            String pageId,
            String nodeId,
            String compId,
            List<HrmEmployee> hrmEmployeeList,
            List<HrmDepartment> hrmDepartmentList,
            DataSource dataSource,
            SimpleEmployee user){
        // A missing id becomes an empty string, so the condition id still ends in an underscore,
        // e.g. "p1_c1_n1_".
        String actionId = Util.null2String(action.get("id"));
        Map<String, Object> record = (Map<String, Object>) action.get("record");
        // With no record the action passes through unchanged apart from having its record key
        // rewritten at the end.
        if (Util.isNotEmpty(record)){
            List<Map<String, Object>> params = (List<Map<String, Object>>)record.get("params");
            Map<String, Object> page = (Map<String, Object>)record.get("page");
            String urlType = Util.null2String(record.get("urlLinkType"));
            String urlFieldId = Util.null2String(record.get("urlFieldId"));

            // Record-level url settings win; only when either one is empty are both taken from the
            // page map together, so a record type is never paired with a page field id. The page
            // map must be present on this path.
            if(Util.isEmpty(urlType) || Util.isEmpty(urlFieldId)){
                urlType = Util.null2String(page.get("urlType"));
                urlFieldId = Util.null2String(page.get("urlFieldId"));
            }

            // An empty url type counts as fixed-page display, the same as "0".
            if("0".equals(urlType) || Util.isEmpty(urlType)){
                // 以固定页面显示
                if(Util.isNotEmpty(params)){
                    // An empty list here still runs the param loop, leaving data-source params
                    // with an empty value list.
                    List<Map<String, Object>> datas = Optional.ofNullable(threadNodeData.get()).orElse(new ArrayList<>());
                    for(Map<String, Object> param:params){
                        // Params without a type are left exactly as given, with no condition id
                        // and no value rewriting.
                        if(!param.containsKey("type")){
                            continue;
                        }

                        // Condition id is built as page_component_node_action, e.g. "p1_c1_n1_a1".
                        param.put("targetConditionId", pageId + "_" + compId + "_" + nodeId + "_" + actionId);
                        Object nameObj = param.get("name");

                        // A map-valued name is the field-to-field form and fills openSourceId; any
                        // other name fills value instead.
                        if(nameObj instanceof Map) {
                            // 左边字段信息
                            Map<String, Object> leftFieldInfo = (Map<String, Object>) param.get("name");
                            String leftFieldId = Util.null2String(leftFieldInfo.get("id"));
                            // 左边字段组件类型
                            String leftFieldCompKey = Util.null2String(leftFieldInfo.get("compType"));
                            // System fields take their component key from the field id, except ids
                            // 11 and 12, which keep the compType sent with the param.
                            if (FieldsUtil.isSystemField(Util.getLongValue(leftFieldId))&& !leftFieldId.equals("11")&& !leftFieldId.equals("12")) {
                                leftFieldCompKey = ListComponentKeyUtil.getSysFieldComponentKeyByFieldId(leftFieldId);
                            }
                            param.put("leftFieldId",leftFieldId);
                            // 值类型
                            String type = Util.null2String(param.get("type"));
                            if (Utils.equals(TreeTypeEnum.DATASOURCE, typeEnum)){
                                // 数据源
                                List<Map<String, Object>> actionValues = new ArrayList<>();
                                // One entry per tree row, so the value list lines up with
                                // threadNodeData in both order and count.
                                for(Map<String, Object> data:datas){
                                    Map<String, Object> actionVal = new HashMap<>();
                                    actionVal.put("primaryKey", getFieldVal(data, primaryField, true));
                                    String dataId = "";
                                    // Rows without an id fall back to getUniqueKey, so treeDataId
                                    // is never taken as empty here.
                                    if (Util.isNotEmpty(data.get("id"))) {
                                        dataId = Util.null2String(data.get("id"));
                                    } else {
                                        dataId = getUniqueKey(data);
                                    }
                                    actionVal.put("treeDataId", dataId);
                                    if(type.equalsIgnoreCase("fixed")){
                                        String rightParser = Util.null2String(param.get("value"));
                                        String rightVal = SystemVariableParser.parse(rightParser);
                                        // Multi-select left fields take a list of id/name items
                                        // instead of the plain parsed string.
                                        if (ComponentKeyUtil.isDoMultiSelect(leftFieldCompKey)) {
                                            List<Map<String, Object>> rightValList = getSysParserData(rightVal,rightParser, user);
                                            actionVal.put("value", rightValList);
                                        } else {
                                            actionVal.put("value", rightVal);
                                        }

                                    } else {
                                        // Any type other than fixed is treated as a field
                                        // reference, so value must be a map here or the cast
                                        // fails.
                                        Map<String, Object> rightFieldInfo = (Map<String, Object>) param.get("value");
                                        String rightFieldId = Util.null2String(rightFieldInfo.get("id"));
                                        String rightFieldName = Util.null2String(rightFieldInfo.get("name"));

                                        VformField rightField = new VformField();
                                        rightField.setId(Util.getLongValue(rightFieldId));
                                        rightField.setName(rightFieldName);

                                        if (ComponentKeyUtil.isDoMultiSelect(leftFieldCompKey)) {
                                            List<Map<String, Object>> values = new ArrayList<>();
                                            // A list cell is copied item by item; items that are
                                            // neither SimpleItem nor Map still add an entry with
                                            // empty id and name.
                                            if (data.get(rightFieldName) instanceof List) {
                                                List list = (List) data.get(rightFieldName);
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
                                                // An empty cell leaves value unset for this row, not
                                                // an empty list, while the row still carries its
                                                // keys.
                                                if(Util.isNotEmpty(val)) {
                                                    value.put("id",Util.null2String(val));
                                                    value.put("name",getFieldVal(data, rightField, false));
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
                                //部门、人员
                                String valueId = "id";
                                String rightParser = "";
                                if(type.equalsIgnoreCase("fixed")){
                                    rightParser = Util.null2String(param.get("value"));
                                    // 右边系统变量值
                                    valueId = SystemVariableParser.parse(rightParser);
                                } else if(type.equalsIgnoreCase("FORMFIELDS") && (param.get("value") instanceof Map)){
                                    Map<String, Object> name = (Map<String, Object>) param.get("value");
                                    // 右边字段值
                                    valueId = Util.null2String(name.get("id"));
                                }

                                if(Utils.equals(TreeTypeEnum.DEPT_HRM, typeEnum)){
                                    // 部门和人员
                                    List<Map<String, Object>> hrmDepartmentMapList = DeptToMap(hrmDepartmentList,valueId, type,leftFieldCompKey, rightParser, user);
                                    List<Map<String, Object>> hrmEmployeeMapList = HrmToMap(hrmEmployeeList,valueId, true, user, type, leftFieldCompKey, rightParser);
                                    // Departments come first and employees follow in one list.
                                    hrmDepartmentMapList.addAll(hrmEmployeeMapList);
                                    param.put("openSourceId", hrmDepartmentMapList);
                                } else if(Utils.equals(TreeTypeEnum.DEPT, typeEnum)){
                                    // 部门
                                    List<Map<String, Object>> hrmDepartmentMapList = DeptToMap(hrmDepartmentList,valueId, type,leftFieldCompKey, rightParser, user);
                                    param.put("openSourceId", hrmDepartmentMapList);
                                } else if(Utils.equals(TreeTypeEnum.MY_UNDERLING, typeEnum) || Utils.equals(TreeTypeEnum.MY_FOLLOW, typeEnum)){
                                    // 人员
                                    List<Map<String, Object>> hrmEmployeeMapList = HrmToMap(hrmEmployeeList,valueId, true, user, type, leftFieldCompKey, rightParser);
                                    param.put("openSourceId", hrmEmployeeMapList);
                                }
                            }
                            // The raw name and value are dropped once openSourceId holds the
                            // resolved values.
                            param.remove("name");
                            param.remove("value");
                        } else {
                            // 值类型
                            String type = Util.null2String(param.get("type"));
                            if (Utils.equals(TreeTypeEnum.DATASOURCE, typeEnum)) {
                                // 数据源
                                List<Map<String, Object>> actionValues = new ArrayList<>();
                                for(Map<String, Object> data:datas){
                                    Map<String, Object> actionVal = new HashMap<>();
                                    String dataId = "";
                                    if (Util.isNotEmpty(data.get("id"))) {
                                        dataId = Util.null2String(data.get("id"));
                                    } else {
                                        dataId = getUniqueKey(data);
                                    }
                                    actionVal.put("treeDataId", dataId);
                                    actionVal.put("primaryKey", getFieldVal(data, primaryField, true));
                                    // A map value is a field reference or a DataList config; a
                                    // scalar value is treated as a system-variable expression.
                                    if (param.get("value") instanceof Map){
                                        Map<String, Object> rightFieldInfo = (Map<String, Object>)param.get("value");

                                        if ("FORMFIELDS".equalsIgnoreCase(type)) {
                                            String rightFieldId =  Util.null2String(rightFieldInfo.get("id"));
                                            String rightFieldName = Util.null2String(rightFieldInfo.get("name"));

                                            VformField rightField = new VformField();
                                            rightField.setId(Util.getLongValue(rightFieldId));
                                            rightField.setName(rightFieldName);

                                            actionVal.put("value",  getFieldVal(data, rightField, true));
                                        } else if ("DataList".equalsIgnoreCase(type)) {
                                            actionVal.put("value",rightFieldInfo);
                                        }
                                    } else {
                                        String rightVal = Util.null2String(param.get("value"));
                                        rightVal = SystemVariableParser.parse(rightVal);

                                        actionVal.put("value",rightVal);
                                    }
                                    actionValues.add(actionVal);
                                }
                                param.put("value",actionValues);
                            } else if (param.get("value") instanceof Map && Utils.equals(TreeTypeEnum.DEPT_HRM, typeEnum)) {
                                // 部门和人员
                                Map<String, Object> value = (Map<String, Object>) param.get("value");
                                String valueId = Util.null2String(value.get("id"));
                                List<Map<String, Object>> hrmDepartmentMapList = DeptToMap(hrmDepartmentList,valueId, type,"","", user);
                                List<Map<String, Object>> hrmEmployeeMapList = HrmToMap(hrmEmployeeList,valueId, true, user, type, "", "");
                                hrmDepartmentMapList.addAll(hrmEmployeeMapList);
                                param.put("value",hrmDepartmentMapList);
                            } else if (param.get("value") instanceof Map && Utils.equals(TreeTypeEnum.DEPT, typeEnum)) {
                                // 部门
                                Map<String, Object> value = (Map<String, Object>) param.get("value");
                                String valueId = Util.null2String(value.get("id"));
                                List<Map<String, Object>> hrmDepartmentMapList = DeptToMap(hrmDepartmentList,valueId, type,"","", user);
                                param.put("value", hrmDepartmentMapList);
                            } else if (param.get("value") instanceof Map && (Utils.equals(TreeTypeEnum.MY_UNDERLING, typeEnum) || Utils.equals(TreeTypeEnum.MY_FOLLOW, typeEnum))) {
                                // 人员
                                Map<String, Object> value = (Map<String, Object>) param.get("value");
                                String valueId = Util.null2String(value.get("id"));
                                List<Map<String, Object>> hrmEmployeeMapList = HrmToMap(hrmEmployeeList,valueId, true, user, type, "", "");
                                param.put("value", hrmEmployeeMapList);
                            }
                        }
                        // Type is removed from every typed param, so a second run over the same
                        // params skips them all at the type check.
                        param.remove("type");
                    }

                    record.put("params", params);
                }
            } else if(Util.isNotEmpty(urlFieldId)) {
                // 以url地址显示
                List<Map<String, Object>> actionValues = new ArrayList<>();
                if (Utils.equals(TreeTypeEnum.DATASOURCE, typeEnum)) {
                    // 数据源树
                    VformField urlField = vformUtil.getVformFieldById(urlFieldId, false, dataSource, user);
                    List<Map<String, Object>> datas = Optional.ofNullable(threadNodeData.get()).orElse(new ArrayList<>());
                    for(Map<String, Object> data:datas){
                        Map<String, Object> actionVal = new HashMap<>();
                        String dataId = "";
                        if (Util.isNotEmpty(data.get("id"))) {
                            dataId = Util.null2String(data.get("id"));
                        } else {
                            dataId = getUniqueKey(data);
                        }

                        // Url entries key rows by id, while the fixed-page branch uses treeDataId.
                        actionVal.put("id", dataId);
                        actionVal.put("urlField", getFieldVal(data, urlField, true));
                        actionValues.add(actionVal);
                    }
                } else if (Utils.equals(TreeTypeEnum.DEPT_HRM, typeEnum)) {
                    // 部门和人员
                    List<Map<String, Object>> hrmDepartmentMapList = DeptToMap(hrmDepartmentList,urlFieldId, "","", "", user);
                    List<Map<String, Object>> hrmEmployeeMapList = HrmToMap(hrmEmployeeList,urlFieldId, true, user, "", "", "");
                    hrmDepartmentMapList.addAll(hrmEmployeeMapList);
                    actionValues.addAll(hrmDepartmentMapList);
                } else if (Utils.equals(TreeTypeEnum.DEPT, typeEnum)) {
                    // 部门
                    List<Map<String, Object>> hrmDepartmentMapList = DeptToMap(hrmDepartmentList,urlFieldId, "","", "", user);
                    actionValues.addAll(hrmDepartmentMapList);
                } else if (Utils.equals(TreeTypeEnum.MY_UNDERLING, typeEnum) || Utils.equals(TreeTypeEnum.MY_FOLLOW, typeEnum)) {
                    // 人员
                    List<Map<String, Object>> hrmEmployeeMapList = HrmToMap(hrmEmployeeList,urlFieldId, true, user, "", "", "");
                    actionValues.addAll(hrmEmployeeMapList);
                }

                // 针对按钮配置了url参数的，进行获取url值
                if (Util.isNotEmpty(params)) {
                    for(Map<String, Object> param:params){
                        String type = Util.null2String(param.get("type"));
                        if(param.get("value") instanceof Map){
                            Map<String, Object> valueMap = (Map<String, Object>)param.get("value");
                            String rightFieldId = Util.null2String(valueMap.get("id"));
                            String rightFieldName = Util.null2String(valueMap.get("name"));

                            if (Utils.equals(TreeTypeEnum.DATASOURCE, typeEnum)) {
                                // 数据源
                                VformField vformField = new VformField();
                                vformField.setId(Util.getLongValue(rightFieldId));
                                vformField.setName(rightFieldName);

                                List<Map<String, Object>> paramValueList = new ArrayList<>();
                                // Unlike the url values above, the row id here has no getUniqueKey
                                // fallback, so rows without an id give an empty id.
                                List<Map<String, Object>> datas = Optional.ofNullable(threadNodeData.get()).orElse(new ArrayList<>());
                                for(Map<String, Object> data:datas){
                                    Map<String, Object> actionVal = new HashMap<>();

                                    actionVal.put("id", Util.null2String(data.get("id")));
                                    actionVal.put("value", getFieldVal(data, vformField, true));
                                    paramValueList.add(actionVal);
                                }

                                param.put("value", paramValueList);
                            } else if (Utils.equals(TreeTypeEnum.DEPT_HRM, typeEnum)) {
                                // 部门和人员
                                List<Map<String, Object>> hrmDepartmentMapList = DeptToMap(hrmDepartmentList,rightFieldId, type,"", "", user);
                                List<Map<String, Object>> hrmEmployeeMapList = HrmToMap(hrmEmployeeList,rightFieldId, true, user, type, "", "");
                                hrmDepartmentMapList.addAll(hrmEmployeeMapList);
                                param.put("value", hrmDepartmentMapList);
                            } else if (Utils.equals(TreeTypeEnum.DEPT, typeEnum)) {
                                // 部门
                                List<Map<String, Object>> hrmDepartmentMapList = DeptToMap(hrmDepartmentList,rightFieldId, type,"", "", user);
                                param.put("value", hrmDepartmentMapList);
                            } else if (Utils.equals(TreeTypeEnum.MY_UNDERLING, typeEnum) || Utils.equals(TreeTypeEnum.MY_FOLLOW, typeEnum)) {
                                // 人员
                                List<Map<String, Object>> hrmEmployeeMapList = HrmToMap(hrmEmployeeList,rightFieldId, true, user, type, "", "");
                                param.put("value", hrmEmployeeMapList);
                            }
                        } else {
                            // Non-map values are parsed as system-variable expressions, matching
                            // the fixed form.
                            param.put("value", SystemVariableParser.parse(Util.null2String(param.get("value"))));
                        }
                        // Every url param is marked fixed once its value has been resolved.
                        param.put("nameType", "fixed");
                        param.remove("type");
                    }
                }

                // Written to the page map, not the record, whatever the tree type; types with no
                // match store an empty list.
                page.put("urlFieldValues", actionValues);
            }
        }

        // Put back even when it is null, so the action always holds a record key afterwards.
        action.put("record", record);
    }

}
