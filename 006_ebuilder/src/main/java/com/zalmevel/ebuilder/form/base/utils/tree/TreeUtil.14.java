package com.zalmevel.ebuilder.form.base.utils.tree;

import com.zalmevel.common.hrm.domain.organization.HrmConditionResultType;
import com.zalmevel.common.hrm.domain.organization.HrmOrgEmpCondition;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.api.user.UserStatus;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection point its own instance, so the per-instance tenantKey and
 * employeeId are not shared between callers.
 */
@Component
@Scope(value = "prototype")
public class TreeUtil implements MultilangSetService {

    /**
     * Tenant used when building the SimpleEmployee for parsing and when querying the current
     * employee in HrmToMap.
     */
    private String tenantKey;

    /**
     * Employee id placed on the SimpleEmployee handed to system-variable parsing in sortActions.
     */
    private Long employeeId;

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;


    @Autowired
    private TreeDataSourceUtil treeDataSourceUtil;


    /**
     * 动作参数赋值
     *
     * @param actions   动作
     */
    public List<Map<String, Object>> sortActions(List<Map<String, Object>> actions, Map<String, Object> primaryMap, String objId,
                                                 String pageId, String compId, String nodeId, String TreeNodeType, List<HrmEmployee> hrmEmployeeList, List<HrmDepartment> hrmDepartmentList, List<Map<String, Object>> dataList) {
        if (Util.isNotEmpty(actions)) {
            SimpleEmployee user = new SimpleEmployee();
            user.setTenantKey(tenantKey);
            user.setId(employeeId);
            // A null dataList is replaced by an empty list, so the per-row loops below run zero
            // times instead of failing.
            if (Util.isEmpty(dataList)) {
                dataList = new ArrayList<>();
            }
            //当前节点数据在处理动作期间放入线程变量
            treeDataSourceUtil.threadNodeData.set(dataList);
            for (Map<String, Object> action : actions) {
                String eventType = Util.null2String(action.get("type"));
                // Refresh actions do not go through parameter filling. Each one gets its own new
                // empty set, so no state is carried from one refresh action to the next.
                if (eventType.equalsIgnoreCase("RefreshComp")) {
                    treeDataSourceUtil.handleRefreshAction(action, null, dataList, new HashSet<>());
                } else {
                    String actionId = Util.null2String(action.get("id"));
                    Map<String, Object> record = (Map<String, Object>) action.get("record");
                    if (Util.isNotEmpty(record)) {
                        List<Map<String, Object>> params = (List<Map<String, Object>>) record.get("params");
                        Map<String, Object> page = (Map<String, Object>) record.get("page");
                        String urlType = Util.null2String(record.get("urlLinkType"));
                        String urlFieldId = Util.null2String(record.get("urlFieldId"));
                        // The link type and URL field are taken from the record only when both are
                        // present there. Otherwise both are read from page, so page must be
                        // non-null in that case.
                        if (Util.isEmpty(urlType) || Util.isEmpty(urlFieldId)) {
                            urlType = Util.null2String(page.get("urlType"));
                            urlFieldId = Util.null2String(page.get("urlFieldId"));
                        }
                        // A type of "0" or empty means parameter passing. Any other type is
                        // treated as a URL action, but only when a URL field id exists; if not,
                        // the record is left as it is.
                        if ("0".equals(urlType) || Util.isEmpty(urlType)) {//动作名称中的参数传递赋值
                            if (Util.isNotEmpty(params)) {
                                for (Map<String, Object> param : params) {
                                    // Params without a "type" key are skipped entirely and keep
                                    // their name and value.
                                    if (param.containsKey("type")) {
                                        // Builds a key unique to page, component, node and action.
                                        // For example, "p1", "c2", "n3" and "a4" give
                                        // "p1_c2_n3_a4".
                                        param.put("targetConditionId", pageId + "_" + compId + "_" + nodeId + "_" + actionId);
                                        if (param.get("name") instanceof Map) {//左字段不能为空
                                            param.put("openSource", "tree");
                                            Map<String, Object> leftFieldInfo = (Map<String, Object>) param.get("name");
                                            String leftFieldId = Util.null2String(leftFieldInfo.get("id"));
                                            String leftFieldCompKey = Util.null2String(leftFieldInfo.get("compType"));
                                            // System fields take their component key from the
                                            // field id rather than from compType. Ids "11" and
                                            // "12" are the exception and keep the compType sent by
                                            // the client.
                                            if (FieldsUtil.isSystemField(Util.getLongValue(leftFieldId)) && !(leftFieldId.equals("11") || leftFieldId.equals("12"))) {
                                                leftFieldCompKey = ListComponentKeyUtil.getSysFieldComponentKeyByFieldId(leftFieldId);
                                            }
                                            param.put("leftFieldId", leftFieldId);
                                            String type = Util.null2String(param.get("type"));
                                            // One entry is produced per data row, keyed by the row
                                            // id under both primaryKey and treeDataId.
                                            if ("1".equals(TreeNodeType) || "".equals(TreeNodeType)) {
                                                List<Map<String, Object>> actionValues = new ArrayList<>();
                                                for (Map<String, Object> data : dataList) {
                                                    Map<String, Object> actionVal = new HashMap<>();
                                                    String id = Util.null2String(data.get("id"));
                                                    actionVal.put("primaryKey", id);
                                                    actionVal.put("treeDataId", id);
                                                    if (type.equalsIgnoreCase("fixed")) {//判断右边的类型是否是普通参数
                                                        String rightParser = Util.null2String(param.get("value"));
                                                        String rightVal = SystemVariableParser.parse(rightParser);
                                                        // Multi-select targets need a list of options, so
                                                        // the parsed value is expanded into option maps.
                                                        // Other targets take the parsed string as it is.
                                                        if (ComponentKeyUtil.isDoMultiSelect(leftFieldCompKey)) {
                                                            List<Map<String, Object>> rightValList = treeDataSourceUtil.getSysParserData(rightVal, rightParser, user);
                                                            actionVal.put("value", rightValList);
                                                        } else {
                                                            actionVal.put("value", rightVal);
                                                        }
                                                    } else {//右字段必需为当前form的字段
                                                        Map<String, Object> rightFieldInfo = (Map<String, Object>) param.get("value");
                                                        String rightFieldId = Util.null2String(rightFieldInfo.get("id"));
                                                        rightFieldId = FieldsUtil.getSystemKeyById(rightFieldId);
                                                        if (ComponentKeyUtil.isDoMultiSelect(leftFieldCompKey)) {
                                                            List<Map<String, Object>> values = new ArrayList<>();
                                                            // A list value is copied as-is. A scalar is wrapped
                                                            // into a single {id, name} option with the same text
                                                            // in both keys. An empty scalar leaves "value"
                                                            // absent for that row.
                                                            if (data.get(rightFieldId) instanceof List) {
                                                                List<Map<String, Object>> list = (List<Map<String, Object>>) data.get(rightFieldId);
                                                                values.addAll(list);
                                                                actionVal.put("value", values);
                                                            } else {
                                                                Map<String, Object> value = new HashMap<>();
                                                                String val = Util.null2String(data.get(rightFieldId));
                                                                if (Util.isNotEmpty(val)) {
                                                                    value.put("id", Util.null2String(val));
                                                                    value.put("name", val);
                                                                    values.add(value);
                                                                    actionVal.put("value", values);
                                                                }
                                                            }
                                                        } else {
                                                            VformField rightField = new VformField();
                                                            rightField.setId(Util.getLongValue(rightFieldId));
                                                            rightFieldId = FieldsUtil.getSystemKeyById(rightFieldId);
                                                            rightField.setName(rightFieldId);
                                                            String val = treeDataSourceUtil.getFieldVal(data, rightField, true);
                                                            actionVal.put("value", val);
                                                        }
                                                    }
                                                    actionValues.add(actionVal);
                                                }
                                                param.put("openSourceId", actionValues);
                                            } else {
                                                // When the right side is neither fixed nor
                                                // FORMFIELDS, the HRM property defaults to "id".
                                                String valueId = "id";
                                                String rightParser = "";
                                                if (type.equalsIgnoreCase("fixed")) {//判断右边的类型是否是普通参数
                                                    rightParser = Util.null2String(param.get("value"));
                                                    valueId = SystemVariableParser.parse(rightParser);
                                                } else if (type.equalsIgnoreCase("FORMFIELDS")) {
                                                    if ((param.get("value") instanceof Map)) {
                                                        Map<String, Object> name = (Map<String, Object>) param.get("value");
                                                        valueId = Util.null2String(name.get("id"));
                                                    }
                                                }
                                                if ("2".equals(TreeNodeType)) {//全部
                                                    List<Map<String, Object>> hrmDepartmentMapList = treeDataSourceUtil.DeptToMap(hrmDepartmentList, valueId, type, leftFieldCompKey, rightParser, user);
                                                    List<Map<String, Object>> hrmEmployeeMapList = treeDataSourceUtil.HrmToMap(hrmEmployeeList, valueId, true, user, type, leftFieldCompKey, rightParser);
                                                    // Departments come first in the combined list, then
                                                    // employees.
                                                    hrmDepartmentMapList.addAll(hrmEmployeeMapList);
                                                    param.put("openSourceId", hrmDepartmentMapList);
                                                } else if ("3".equals(TreeNodeType)) {//部门
                                                    List<Map<String, Object>> hrmDepartmentMapList = treeDataSourceUtil.DeptToMap(hrmDepartmentList, valueId, type, leftFieldCompKey, rightParser, user);
                                                    param.put("openSourceId", hrmDepartmentMapList);
                                                } else if ("4".equals(TreeNodeType) || "5".equals(TreeNodeType)) {//人员
                                                    List<Map<String, Object>> hrmEmployeeMapList = treeDataSourceUtil.HrmToMap(hrmEmployeeList, valueId, true, user, type, leftFieldCompKey, rightParser);
                                                    param.put("openSourceId", hrmEmployeeMapList);
                                                }
                                            }
                                            // The raw name and value are dropped once their
                                            // resolved form has been stored under leftFieldId and
                                            // openSourceId.
                                            param.remove("name");
                                            param.remove("value");
                                        } else {//左边不为Map可能是个固定值
                                            String type = Util.null2String(param.get("type"));
                                            if ("1".equals(TreeNodeType) || "".equals(TreeNodeType)) {
                                                List<Map<String, Object>> actionValues = new ArrayList<>();
                                                for (Map<String, Object> data : dataList) {
                                                    Map<String, Object> actionVal = new HashMap<>();
                                                    String id = Util.null2String(data.get("id"));
                                                    actionVal.put("treeDataId", id);
                                                    actionVal.put("primaryKey", id);
                                                    // A map on the right side is resolved only for
                                                    // FORMFIELDS (the row's field value) or DataList
                                                    // (the map copied through). Any other type leaves
                                                    // "value" unset for that row.
                                                    if (param.get("value") instanceof Map) {//判断右边的类型是否是普通参数
                                                        Map<String, Object> rightFieldInfo = (Map<String, Object>) param.get("value");
                                                        if ("FORMFIELDS".equalsIgnoreCase(type)) {
                                                            String rightFieldId = Util.null2String(rightFieldInfo.get("id"));
                                                            VformField rightField = new VformField();
                                                            rightField.setId(Util.getLongValue(rightFieldId));
                                                            rightFieldId = FieldsUtil.getSystemKeyById(rightFieldId);
                                                            rightField.setName(rightFieldId);
                                                            actionVal.put("value", treeDataSourceUtil.getFieldVal(data, rightField, true));
                                                        } else if ("DataList".equalsIgnoreCase(type)) {//数据列表
                                                            actionVal.put("value", rightFieldInfo);
                                                        }
                                                    } else {
                                                        String rightVal = Util.null2String(param.get("value"));
                                                        rightVal = SystemVariableParser.parse(rightVal);
                                                        actionVal.put("value", rightVal);
                                                    }
                                                    actionValues.add(actionVal);
                                                }
                                                // Here the resolved rows replace "value" itself,
                                                // unlike the Map branch above, which writes
                                                // openSourceId.
                                                param.put("value", actionValues);
                                            } else if (param.get("value") instanceof Map) {
                                                if (("2".equals(TreeNodeType))) {//全部
                                                    Map<String, Object> value = (Map<String, Object>) param.get("value");
                                                    String valueId = Util.null2String(value.get("id"));
                                                    List<Map<String, Object>> hrmDepartmentMapList = treeDataSourceUtil.DeptToMap(hrmDepartmentList, valueId, type, "", "", user);
                                                    List<Map<String, Object>> hrmEmployeeMapList = treeDataSourceUtil.HrmToMap(hrmEmployeeList, valueId, true, user, type, "", "");
                                                    hrmDepartmentMapList.addAll(hrmEmployeeMapList);
                                                    param.put("value", hrmDepartmentMapList);
                                                } else if (("3".equals(TreeNodeType))) {//部门
                                                    Map<String, Object> value = (Map<String, Object>) param.get("value");
                                                    String valueId = Util.null2String(value.get("id"));
                                                    List<Map<String, Object>> hrmDepartmentMapList = treeDataSourceUtil.DeptToMap(hrmDepartmentList, valueId, type, "", "", user);
                                                    param.put("value", hrmDepartmentMapList);
                                                } else if ("4".equals(TreeNodeType) || "5".equals(TreeNodeType)) {//人员
                                                    Map<String, Object> value = (Map<String, Object>) param.get("value");
                                                    String valueId = Util.null2String(value.get("id"));
                                                    List<Map<String, Object>> hrmEmployeeMapList = treeDataSourceUtil.HrmToMap(hrmEmployeeList, valueId, true, user, type, "", "");
                                                    param.put("value", hrmEmployeeMapList);
                                                }
                                            }
                                        }
                                        // Runs for every typed param, including those whose value
                                        // was left untouched.
                                        param.remove("type");
                                    }
                                }
                                record.put("params", params);
                            }
                        } else if (Util.isNotEmpty(urlFieldId)) {//URL地址动作
                            List<Map<String, Object>> actionValues = new ArrayList<>();
                            // In the URL branch, each row is reduced to its id and the raw text of
                            // the URL field.
                            if (TreeNodeType.equals("1") || TreeNodeType.equals("")) {
                                urlFieldId = FieldsUtil.getSystemKeyById(urlFieldId);
                                for (Map<String, Object> data : dataList) {
                                    String dataId = Util.null2String(data.get("id"));
                                    String fieldVal = Util.null2String(data.get(urlFieldId));
                                    Map<String, Object> actionVal = new HashMap<>();
                                    actionVal.put("id", dataId);
                                    actionVal.put("urlField", fieldVal);
                                    actionValues.add(actionVal);
                                }
                            } else if ("2".equals(TreeNodeType)) {//全部
                                List<Map<String, Object>> hrmDepartmentMapList = treeDataSourceUtil.DeptToMap(hrmDepartmentList, urlFieldId, "", "", "", user);
                                List<Map<String, Object>> hrmEmployeeMapList = treeDataSourceUtil.HrmToMap(hrmEmployeeList, urlFieldId, true, user, "", "", "");
                                hrmDepartmentMapList.addAll(hrmEmployeeMapList);
                                actionValues.addAll(hrmDepartmentMapList);
                            } else if ("3".equals(TreeNodeType)) {//部门
                                List<Map<String, Object>> hrmDepartmentMapList = treeDataSourceUtil.DeptToMap(hrmDepartmentList, urlFieldId, "", "", "", user);
                                actionValues.addAll(hrmDepartmentMapList);
                            } else if ("4".equals(TreeNodeType) || "5".equals(TreeNodeType)) {//人员
                                List<Map<String, Object>> hrmEmployeeMapList = treeDataSourceUtil.HrmToMap(hrmEmployeeList, urlFieldId, true, user, "", "", "");
                                actionValues.addAll(hrmEmployeeMapList);
                            }
                            // Writes onto page, so page must be non-null on this path.
                            page.put("urlFieldValues", actionValues);
                            if (Util.isNotEmpty(params)) {
                                for (Map<String, Object> param : params) {
                                    if (param.get("value") instanceof Map) {
                                        Map<String, Object> valueMap = (Map<String, Object>) param.get("value");
                                        String rightFieldId = Util.null2String(valueMap.get("id"));
                                        String rightFieldName = Util.null2String(valueMap.get("name"));
                                        // Type "" always builds the list, while type "1" builds it
                                        // only when some URL values were collected. Each entry
                                        // reads the key "field_" plus the right field id; for
                                        // example, id 5 reads "field_5".
                                        if (TreeNodeType.equals("") || (TreeNodeType.equals("1") && Util.isNotEmpty(actionValues))) {
                                            VformField vformField = new VformField();
                                            vformField.setId(Util.getLongValue(rightFieldId));
                                            vformField.setName(rightFieldName);
                                            List<Map<String, Object>> paramValueList = new ArrayList<>();
                                            for (Map<String, Object> data : actionValues) {
                                                Map<String, Object> actionVal = new HashMap<>();
                                                actionVal.put("id", Util.null2String(data.get("id")));
                                                actionVal.put("value", Util.null2String(data.get("field_" + rightFieldId)));
                                                paramValueList.add(actionVal);
                                            }
                                            param.put("value", paramValueList);
                                        } else if ("2".equals(TreeNodeType)) {//全部
                                            List<Map<String, Object>> hrmDepartmentMapList = treeDataSourceUtil.DeptToMap(hrmDepartmentList, rightFieldId, "", "", "", user);
                                            List<Map<String, Object>> hrmEmployeeMapList = treeDataSourceUtil.HrmToMap(hrmEmployeeList, rightFieldId, true, user, "", "", "");
                                            hrmDepartmentMapList.addAll(hrmEmployeeMapList);
                                            param.put("value", hrmDepartmentMapList);
                                        } else if ("3".equals(TreeNodeType)) {//部门
                                            List<Map<String, Object>> hrmDepartmentMapList = treeDataSourceUtil.DeptToMap(hrmDepartmentList, rightFieldId, "", "", "", user);
                                            param.put("value", hrmDepartmentMapList);
                                        } else if ("4".equals(TreeNodeType) || "5".equals(TreeNodeType)) {//人员
                                            List<Map<String, Object>> hrmEmployeeMapList = treeDataSourceUtil.HrmToMap(hrmEmployeeList, rightFieldId, true, user, "", "", "");
                                            param.put("value", hrmEmployeeMapList);
                                        }
                                    } else {
                                        // Non-map values are treated as text containing system
                                        // variables and are replaced by the parsed result.
                                        param.put("value", SystemVariableParser.parse(Util.null2String(param.get("value"))));
                                    }
                                    // URL parameters are always marked fixed and lose their type,
                                    // whatever branch produced the value.
                                    param.put("nameType", "fixed");
                                    param.remove("type");
                                }
                            }
                        }
                    }
                    // The record is written back even when it was null or empty.
                    action.put("record", record);
                }
            }
            treeDataSourceUtil.threadNodeData.remove();
        }
        return actions;
    }


    /**
     * 赋值员工
     *
     * @param hrmEmployeeList
     * @param valueId
     * @param isSelf
     * @return
     */
    public List<Map<String, Object>> HrmToMap(List<HrmEmployee> hrmEmployeeList, String valueId, Boolean isSelf) {
        List<HrmEmployee> AllHrmEmployeeList = new ArrayList<>();
        // The current RPC user is placed ahead of the given employees, but only if that user is
        // found with normal status. Otherwise nothing is added for them.
        if (isSelf) {
            Long userId = TenantRpcContext.getEmployeeIdLong();
            List<Long> userIdList = new ArrayList<>();
            userIdList.add(userId);
            List<UserStatus> userStatusList = new ArrayList<>();
            userStatusList.add(UserStatus.normal);
            // The query is restricted to the single current user id, within this instance's
            // tenant.
            List<HrmEmployee> MyList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setIds(userIdList).setTenantKey(tenantKey).setUserStatusList(userStatusList), HrmConditionResultType.BEAN.name());
            AllHrmEmployeeList.addAll(MyList);
        }
        // Given employees are appended as-is, so the current user can appear twice if they are
        // also in the list.
        for (HrmEmployee hrmEmployee : hrmEmployeeList) {
            AllHrmEmployeeList.add(hrmEmployee);
        }
        List<Map<String, Object>> hrmEmployeeMapList = new ArrayList<>();
        for (HrmEmployee hrmEmployee : AllHrmEmployeeList) {
            Map<String, Object> hrmEmployeeMap = new HashMap<>();
            hrmEmployeeMap.put("id", hrmEmployee.getId());
            if ("id".equals(valueId)) {
                hrmEmployeeMap.put("value", hrmEmployee.getId());
            }
            if ("username".equals(valueId)) {
                hrmEmployeeMap.put("value", hrmEmployee.getUsername());
            }
            // The key is matched exactly as "pingyin", while the value is read from getPinyin.
            if ("pingyin".equals(valueId)) {
                hrmEmployeeMap.put("value", hrmEmployee.getPinyin());
            }
            if ("email".equals(valueId)) {
                hrmEmployeeMap.put("value", hrmEmployee.getEmail());

            }
            if ("mobile".equals(valueId)) {
                hrmEmployeeMap.put("value", hrmEmployee.getMobile());

            }
            if ("telephone".equals(valueId)) {
                hrmEmployeeMap.put("value", hrmEmployee.getTelephone());

            }
            if ("sex".equals(valueId)) {
                hrmEmployeeMap.put("value", hrmEmployee.getSex());

            }
            if ("status".equals(valueId)) {
                hrmEmployeeMap.put("value", hrmEmployee.getStatus());

            }
            if ("department".equals(valueId)) {
                hrmEmployeeMap.put("value", hrmEmployee.getDepartment());

            }
            if ("superior".equals(valueId)) {
                hrmEmployeeMap.put("value", hrmEmployee.getSuperior());

            }
            if ("position".equals(valueId)) {
                hrmEmployeeMap.put("value", hrmEmployee.getPosition());

            }
            if ("grade".equals(valueId)) {
                hrmEmployeeMap.put("value", hrmEmployee.getGrade());

            }
            if ("job_num".equals(valueId)) {
                hrmEmployeeMap.put("value", hrmEmployee.getJobNum());
            }
            hrmEmployeeMapList.add(hrmEmployeeMap);
        }
        return hrmEmployeeMapList;
    }

    /**
     * 赋值部门
     *
     * @param hrmDepartmentList
     * @param valueId
     * @return
     */
    public List<Map<String, Object>> DeptToMap(List<HrmDepartment> hrmDepartmentList, String valueId) {
        List<Map<String, Object>> hrmDepartmentMapList = new ArrayList<>();
        for (HrmDepartment hrmDepartment : hrmDepartmentList) {
            Map<String, Object> hrmDepartmentMap = new HashMap<>();
            hrmDepartmentMap.put("id", hrmDepartment.getId());
            if ("id".equals(valueId)) {
                hrmDepartmentMap.put("value", hrmDepartment.getId());
            }
            if ("code".equals(valueId)) {
                hrmDepartmentMap.put("value", hrmDepartment.getCode());
            }
            if ("name".equals(valueId)) {
                hrmDepartmentMap.put("value", hrmDepartment.getName());
            }
            if ("description".equals(valueId)) {
                hrmDepartmentMap.put("value", hrmDepartment.getDescription());

            }
            if ("disporder".equals(valueId)) {
                hrmDepartmentMap.put("value", hrmDepartment.getDisporder());

            }
            if ("parent".equals(valueId)) {
                hrmDepartmentMap.put("value", hrmDepartment.getParent());
            }
            if ("type".equals(valueId)) {
                hrmDepartmentMap.put("value", hrmDepartment.getType());

            }
            hrmDepartmentMapList.add(hrmDepartmentMap);

        }
        return hrmDepartmentMapList;
    }

    /**
     * 参数替换数据，对数据
     *
     * @param customParameters 参数映射
     * @param actions          按钮动作
     * @param data             数据
     * @return Map<String , Object>   返回替换的动作参数和数据
     */
    public Map<String, Object> relaceParamsValue(Map<String, Object> customParameters, List<Map<String, Object>> actions, Map<String, Object> data) {
        return relaceParamsValue(customParameters, actions, data, new HashMap(), new ArrayList());
    }


}
