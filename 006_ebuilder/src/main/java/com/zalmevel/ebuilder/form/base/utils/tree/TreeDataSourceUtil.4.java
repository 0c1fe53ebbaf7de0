package com.zalmevel.ebuilder.form.base.utils.tree;
import com.zalmevel.common.hrm.domain.organization.HrmConditionResultType;
import com.zalmevel.common.hrm.domain.organization.HrmOrgEmpCondition;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DynamicParamDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.api.user.UserStatus;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.SerializationUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TreeDataSourceUtil implements MultilangSetService {

    @Autowired
    private TreeCommonUtils treeCommonUtils;

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;

    /**
     * 部门转Map
     *
     * @param hrmDepartment 部门实体类
     * @param valueId       后端写死的值
     */
    public Map<String, Object> getDeptMap(HrmDepartment hrmDepartment, String valueId, String type) {
        // 用来放部门的map
        Map<String, Object> hrmDepartmentMap = new HashMap<>();
        // 部门表要的字段
        hrmDepartmentMap.put("id", Util.null2String(hrmDepartment.getId()));
        // The given valueId is the default value. For non-fixed types it is replaced below only
        // when it names a known column, so an unknown name stays as the literal value.
        hrmDepartmentMap.put("value", valueId);
        // 如果是datasource则都是取的字段值，否则是写死的值
        if (!"fixed".equalsIgnoreCase(type)) {
            if ("id".equals(valueId)) {
                hrmDepartmentMap.put("value", Util.null2String(hrmDepartment.getId()));
            }
            if ("code".equals(valueId)) {
                hrmDepartmentMap.put("value", Util.null2String(hrmDepartment.getCode()));
            }
            if ("name".equals(valueId)) {
                hrmDepartmentMap.put("value", Util.null2String(hrmDepartment.getName()));
            }
            if ("description".equals(valueId)) {
                hrmDepartmentMap.put("value", Util.null2String(hrmDepartment.getDescription()));
            }
            if ("disporder".equals(valueId)) {
                hrmDepartmentMap.put("value", Util.null2String(hrmDepartment.getDisporder()));
            }
            if ("parent".equals(valueId)) {
                hrmDepartmentMap.put("value", Util.null2String(hrmDepartment.getParent()));
            }
            if ("type".equals(valueId)) {
                hrmDepartmentMap.put("value", Util.null2String(hrmDepartment.getType()));
            }
        }
        return hrmDepartmentMap;
    }

    public List<Map<String, Object>> HrmToMap(List<HrmEmployee> hrmEmployeeList, String valueId, Boolean isSelf, SimpleEmployee user, String type, String componentKey) {
        return null;
    }

    /**
     * HrmEmployee转Map
     *
     * @param hrmEmployeeList 员工的对象
     * @param valueId         值的id
     */
    public List<Map<String, Object>> HrmToMap(List<HrmEmployee> hrmEmployeeList, String valueId, Boolean isSelf, SimpleEmployee user, String type, String componentKey, String rightParser) {
        // The current user's own record, when requested, goes first, ahead of the passed
        // employees. Duplicates are not removed, so the user can appear twice.
        List<HrmEmployee> AllHrmEmployeeList = new ArrayList<>();
        String tenantKey = Util.null2String(user.getTenantKey());
        // isSelf is a Boolean and is auto-unboxed here, so a null value throws. The same holds for
        // user, which is read on the line above.
        if (isSelf) {
            Long userId = TenantRpcContext.getEmployeeIdLong();
            List<Long> userIdList = new ArrayList<>();
            userIdList.add(userId);
            List<UserStatus> userStatusList = new ArrayList<>();
            // Only a user with normal status is looked up, so an inactive current user adds
            // nothing.
            userStatusList.add(UserStatus.normal);
            List<HrmEmployee> MyList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setIds(userIdList).setTenantKey(tenantKey).setUserStatusList(userStatusList), HrmConditionResultType.BEAN.name());
            AllHrmEmployeeList.addAll(MyList);
        }
        AllHrmEmployeeList.addAll(hrmEmployeeList);
        // 创建存员工的list
        List<Map<String, Object>> hrmEmployeeMapList = new ArrayList<>();
        List<Map<String, Object>> systemParseList = new ArrayList<>();
        // For fixed values the system parser list is built once and reused for every employee.
        if ("fixed".equalsIgnoreCase(type)) {
            systemParseList = getSysParserData(valueId, rightParser, user);
        }
        //循环把员工转成map
        for (HrmEmployee hrmEmployee : AllHrmEmployeeList) {
            //把员工转成map
            Map<String, Object> hrmEmployeeMap = getEmpMap(hrmEmployee, valueId, type);
            String value = Util.null2String(hrmEmployeeMap.get("value"));
            // Multi-select components need value to be a list of id/name maps and not a plain
            // string. Empty values are left as strings.
            if (ComponentKeyUtil.isDoMultiSelect(componentKey) && Util.isNotEmpty(value)) {
                List<Map<String, Object>> mapList = new ArrayList<>();
                if (Util.isNotEmpty(systemParseList)) {
                    // When the parser returns data, every employee gets that same list instance,
                    // so a change made through one row shows in all rows.
                    mapList = systemParseList;
                } else {
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", value);
                    map.put("name", value);
                    // For the employee component, the display name is the username instead of the
                    // raw value. Example: value "42" becomes {id:"42", name:<username>}.
                    if (ComponentKeyAndDesc.Employee.getComponentKey().equalsIgnoreCase(componentKey)) {
                        map.put("name", Util.null2String(hrmEmployee.getUsername()));
                    }
                    mapList.add(map);
                }
                hrmEmployeeMap.put("value", mapList);
            }
            //把转成功的map加到list
            hrmEmployeeMapList.add(hrmEmployeeMap);
        }
        return hrmEmployeeMapList;
    }

    /**
     * 根据员工实体类转map
     *
     * @param hrmEmployee 员工的对象
     * @param valueId     值的id
     */
    public Map<String, Object> getEmpMap(HrmEmployee hrmEmployee, String valueId, String type) {
        // 用来放员工的map
        Map<String, Object> hrmEmployeeMap = new HashMap<>();
        // 员工表要的字段
        hrmEmployeeMap.put("id", Util.null2String(hrmEmployee.getId()));
        // 如果是fixed则value是写死的
        if ("fixed".equalsIgnoreCase(type)) {
            // For fixed types the value is the given text as it stands. For other types the value
            // key is absent when valueId matches no known field.
            hrmEmployeeMap.put("value", valueId);
        } else {
            // 否则取的是字段值
            if ("id".equals(valueId)) {
                hrmEmployeeMap.put("value", Util.null2String(hrmEmployee.getId()));
            }
            if ("username".equals(valueId)) {
                hrmEmployeeMap.put("value", Util.null2String(hrmEmployee.getUsername()));
            }
            // The key checked here is "pingyin" while the getter reads pinyin, so callers must
            // pass this exact spelling.
            if ("pingyin".equals(valueId)) {
                hrmEmployeeMap.put("value", Util.null2String(hrmEmployee.getPinyin()));
            }
            if ("email".equals(valueId)) {
                hrmEmployeeMap.put("value", Util.null2String(hrmEmployee.getEmail()));
            }
            if ("mobile".equals(valueId)) {
                hrmEmployeeMap.put("value", Util.null2String(hrmEmployee.getMobile()));
            }
            if ("telephone".equals(valueId)) {
                hrmEmployeeMap.put("value", Util.null2String(hrmEmployee.getTelephone()));
            }
            if ("sex".equals(valueId)) {
                hrmEmployeeMap.put("value", Util.null2String(hrmEmployee.getSex()));
            }
            if ("status".equals(valueId)) {
                hrmEmployeeMap.put("value", Util.null2String(hrmEmployee.getStatus()));
            }
            if ("department".equals(valueId)) {
                hrmEmployeeMap.put("value", Util.null2String(hrmEmployee.getDepartment()));
            }
            if ("superior".equals(valueId)) {
                hrmEmployeeMap.put("value", Util.null2String(hrmEmployee.getSuperior()));
            }
            if ("position".equals(valueId)) {
                hrmEmployeeMap.put("value", Util.null2String(hrmEmployee.getPosition()));
            }
            if ("grade".equals(valueId)) {
                hrmEmployeeMap.put("value", Util.null2String(hrmEmployee.getGrade()));
            }
            if ("job_num".equals(valueId)) {
                hrmEmployeeMap.put("value", Util.null2String(hrmEmployee.getJobNum()));
            }
            if ("avatar".equals(valueId)) {
                hrmEmployeeMap.put("value", Util.null2String(hrmEmployee.getAvatar()));
            }
        }
        return hrmEmployeeMap;
    }

    @Deprecated
    public QueryDto getQueryDto(String groupId, String tableId, SimpleEmployee user, String permissionType) {
        // This overload has no appId and always throws, so callers must use the one that takes
        // appId.
        throw new NotImplementedException();
    }

    public QueryDto getQueryDto(String appId, String groupId, String tableId, SimpleEmployee user, String permissionType) {
        QueryDto queryDto = new QueryDto();
        queryDto.setGroupId(groupId);
        queryDto.setTableId(tableId);
        queryDto.setContainDetailTable(false);
        queryDto.setQueryCount(false);
        queryDto.setAppId(ebRuntimeHelper.handleDataSetAppId(appId));
        DynamicParamDto dynamicParamDto = new DynamicParamDto();
        dynamicParamDto.setTenantKey(user.getTenantKey());
        dynamicParamDto.setUserId(user.getId());
        dynamicParamDto.setEteamsId(UserUtils.getEteamsId());
        // The permission type is set on the dynamic params only when it is non-empty. dataSetup
        // and queryDto always get it, even when it is null.
        if (Util.isNotEmpty(permissionType)) {
            dynamicParamDto.setPermissionType(permissionType);
        }
        Map<String, Object> ebuilderDataConfig = new HashMap<>();
        Map<String, Object> dataSetup = new HashMap<>();
        ebuilderDataConfig.put("dataSetup", dataSetup);
        // The data config type is set to empty, and dataSetup carries only the permission.
        ebuilderDataConfig.put("type", "");
        dataSetup.put("dataPermission", permissionType);
        queryDto.setPermissionType(permissionType);
        queryDto.setEbuilderDataConfig(ebuilderDataConfig);
        queryDto.setDynamicParams(dynamicParamDto);
        return queryDto;
    }

    public QueryFieldDto getQueryFieldDto(VformField field) {
        QueryFieldDto queryFieldDto = new QueryFieldDto();
        queryFieldDto.setMainField(true);
        // The field name is used as the field id, and it is set without null conversion, unlike
        // fieldName below.
        queryFieldDto.setFieldId(field.getName());
        queryFieldDto.setObjId(Util.null2String(field.getObjId()));
        queryFieldDto.setFieldName(Util.null2String(field.getName()));
        return queryFieldDto;
    }

    public List<QueryFieldDto> getAllFieldDtoList(List<VformField> vformFieldList, Map<String, Object> node, List<VformField> showFieldList) {
        List<QueryFieldDto> queryFieldDtoList = new ArrayList<>();
        List<String> fieldNameList = new ArrayList<>();
        String isCardMode = Util.null2String(node.get("isCardMode"));
        // Card mode is on only for the exact string "true". In that mode showFieldCard must be
        // present, or the next line throws.
        if ("true".equals(isCardMode)) {
            Map<String, Object> showFieldCard = (Map<String, Object>) node.get("showFieldCard");
            List<Map<String, Object>> fieldInfoList = (List<Map<String, Object>>) showFieldCard.get("field");
            if (Util.isNotEmpty(fieldInfoList)) {
                fieldNameList = fieldInfoList.stream().map(e -> {
                    return Util.null2String(e.get("name"));
                }).collect(Collectors.toList());
            }
        }
        for (VformField vformField : vformFieldList) {
            QueryFieldDto queryFieldDto = getQueryFieldDto(vformField);
            queryFieldDtoList.add(queryFieldDto);
            String fieldName = Util.null2String(vformField.getName());
            // Fields listed on the card are collected into the caller's showFieldList in
            // form-field order. Every field is still queried, whether it is shown or not.
            if (fieldNameList.contains(fieldName)) {
                showFieldList.add(vformField);
            }
        }
        return queryFieldDtoList;
    }

    public String getTitle(Map<String, Object> node, Map<String, Object> showCardMap) {
        StringBuffer title = new StringBuffer();
        String isCardMode = Util.null2String(node.get("isCardMode"));
        if ("true".equals(isCardMode)) {
            Map<String, Object> showFieldCard = (Map<String, Object>) node.get("showFieldCard");
            List<Map<String, Object>> fieldInfoList = (List<Map<String, Object>>) showFieldCard.get("field");
            // Card values are joined with a trailing space each. Example: "A", "B" give "A B ". A
            // null field list throws here, unlike the empty check in getAllFieldDtoList.
            for (Map<String, Object> field : fieldInfoList) {
                String fid = Util.null2String(field.get("id"));
                String val = Util.null2String(showCardMap.get(fid));
                title.append(val).append(" ");
            }
        }
        return title.toString();
    }

    public List<QueryFieldDto> getSystemFieldDtoList(List<VformField> vformFieldList) {
        List<QueryFieldDto> queryFieldDtoList = new ArrayList<>();
        for (VformField vformField : vformFieldList) {
            QueryFieldDto queryFieldDto = getQueryFieldDto(vformField);
            queryFieldDtoList.add(queryFieldDto);
        }
        return queryFieldDtoList;
    }

    public Map<String, Object> relaceParamsValue(Map<String, Object> customParameters,
                                                 List<Map<String, Object>> actions,
                                                 Map<String, Object> data) {
        // Without event groups, the processed actions are stored as a flat list.
        return relaceParamsValue(customParameters, actions, data, new HashMap<>(), new ArrayList<>());
    }

    /**
     * 主要是用来处理《打开页面》《刷新页面》事件,主要是处理事件中的参数值,受事件操作类型控制,前端绑定值时绑定了key值,value值通过后台替换
     *
     * @param customParameters 事件
     * @param actions          事件的详细信息
     * @param data             点击行的数据
     */
    public Map<String, Object> relaceParamsValue(Map<String, Object> customParameters,
                                                 List<Map<String, Object>> actions,
                                                 Map<String, Object> data,
                                                 Map<String, List<List<Map<String, Object>>>> eventGroupMap,
                                                 List<String> clickActionIdList) {
        // Null or empty actions skip all work, so customParameters is returned unchanged and no
        // "actions" key is written.
        if (Util.isNotEmpty(actions)) {
            List<Map<String, Object>> newActions = new ArrayList<>(actions.size());
            for (Map<String, Object> map : actions) {
                // Each action is deep-copied through Java serialization before any edit, so the
                // caller's action maps stay unchanged and each click gets fresh params. Every
                // action map and its contents must be Serializable, or the clone fails at runtime.
                newActions.add((Map<String, Object>) SerializationUtils.clone((Serializable) map));
            }
            for (Map<String, Object> action : newActions) {
                String eventType = Util.null2String(action.get("type"));
                if (eventType.equalsIgnoreCase("RefreshComp")) {
                    // Refresh actions take the clicked row's "id" key, unlike the open-page branch
                    // below, which reads "primaryKey", "primary_id", "hrmId" or "deptId".
                    String primary_id = Util.null2String(data.get("id"));
                    handleRefreshAction(action,
                            primary_id,
                            null,
                            new HashSet<>());
                } else {
                    // 将record中的params中的参数value是list类型的，那么将list中的primary_id与value同步
                    Map<String, Object> record = (Map<String, Object>) action.get("record");
                    // This map is written to the action even when record is empty, so "fields" is
                    // always present on non-refresh actions. It is filled only in the URL-field
                    // branch.
                    Map<String, Object> fields = new HashMap<>();
                    if (Util.isNotEmpty(record)) {
                        List<Map<String, Object>> paramsMap = (List<Map<String, Object>>) record.get("params");
                        Map<String, Object> page = (Map<String, Object>) record.get("page");
                        List<Map<String, Object>> newParamsMap = new ArrayList<>();
                        //openSourceId，对应的是树的值
                        String openSourceId = "";
                        //targetConditionId，对应的是树的id
                        String targetConditionId = "";
                        List<Map<String, Object>> openSourceDatas = new ArrayList<>();
                        Map<String, Object> openSourceMap = new HashMap<>();
                        openSourceMap.put("openSourceDatas", openSourceDatas);
                        String urlType = Util.null2String(record.get("urlLinkType"));
                        String urlFieldId = Util.null2String(record.get("urlFieldId"));
                        // Record-level link settings are used only when both the type and the
                        // field id are set. Otherwise both values come from page, and page must
                        // then be non-null.
                        if (Util.isEmpty(urlType) || Util.isEmpty(urlFieldId)) {
                            urlType = Util.null2String(page.get("urlType"));
                            urlFieldId = Util.null2String(page.get("urlFieldId"));
                        }
                        // An empty link type is handled the same as "0": parameters are resolved
                        // from the clicked row instead of from a URL field.
                        if ("0".equals(urlType) || Util.isEmpty(urlType)) {
                            if (Util.isNotEmpty(paramsMap)) {
                                for (Map<String, Object> param : paramsMap) {
                                    if (param.containsKey("value")) {
                                        if (param.get("value") instanceof List) {
                                            List<Map<String, Object>> values = (List<Map<String, Object>>) param.get("value");
                                            for (Map<String, Object> value : values) {
                                                // The row key is resolved on every loop pass.
                                                // "primary_id" is only a fallback when "primaryKey"
                                                // is empty, and a non-empty "hrmId", or failing that
                                                // "deptId", always wins over both.
                                                String primary_id = Util.null2String(data.get("primaryKey"));
                                                if (Util.isEmpty(primary_id) && data.containsKey("primary_id")) {
                                                    primary_id = Util.null2String(data.get("primary_id"));
                                                }
                                                String hrmOrDept = "";
                                                if (!"".equals(Util.null2String(data.get("hrmId")))) {
                                                    primary_id = Util.null2String(data.get("hrmId"));
                                                    hrmOrDept = "hrm";
                                                } else if (!"".equals(Util.null2String(data.get("deptId")))) {
                                                    primary_id = Util.null2String(data.get("deptId"));
                                                    hrmOrDept = "dept";
                                                }
                                                String primaryKey = Util.null2String(value.get("primaryKey"));
                                                String valueId = Util.null2String(value.get("id"));
                                                // A candidate matches on either its primaryKey or
                                                // its id. The first match replaces the whole list
                                                // with that entry's value, and the break stops the
                                                // scan. With no match, the list stays in place as
                                                // the value.
                                                if (primaryKey.equals(primary_id) || valueId.equals(primary_id)) {
                                                    // For plain tree rows the open-source id is the
                                                    // entry's treeDataId. For employee or department
                                                    // rows it is the entry's own id.
                                                    if (Util.isEmpty(hrmOrDept)) {
                                                        openSourceId = Util.null2String(value.get("treeDataId"));
                                                    } else {
                                                        openSourceId = Util.null2String(value.get("id"));
                                                    }
                                                    param.put("value", value.get("value"));
                                                    break;
                                                }
                                            }
                                            newParamsMap.add(param);
                                        } else {
                                            newParamsMap.add(param);
                                        }
                                        // Each param with a value overwrites targetConditionId, so
                                        // the last such param decides it. The key is removed from
                                        // the param because it is re-added later as a separate
                                        // entry.
                                        targetConditionId = Util.null2String(param.get("targetConditionId"));
                                        param.remove("targetConditionId");
                                    } else {
                                        // Params without "value" are never added to newParamsMap.
                                        // They only feed openSourceId, openSourceDatas and
                                        // targetConditionId.
                                        if (param.get("openSourceId") instanceof List) {
                                            // openSource和openSourceId
                                            List<Map<String, Object>> values = (List<Map<String, Object>>) param.get("openSourceId");
                                            for (Map<String, Object> value : values) {
                                                String hrmOrDept = "";
                                                String primary_id = Util.null2String(data.get("primaryKey"));
                                                if (!"".equals(Util.null2String(data.get("hrmId")))) {
                                                    primary_id = Util.null2String(data.get("hrmId"));
                                                    hrmOrDept = "hrm";
                                                } else if (!"".equals(Util.null2String(data.get("deptId")))) {
                                                    primary_id = Util.null2String(data.get("deptId"));
                                                    hrmOrDept = "dept";
                                                }
                                                // Here the precedence differs from the value branch:
                                                // a "primary_id" key, even an empty one, overrides
                                                // "hrmId" and "deptId". It does not override the
                                                // other way round.
                                                if (data.containsKey("primary_id")) {
                                                    primary_id = Util.null2String(data.get("primary_id"));
                                                }
                                                String primaryKey = Util.null2String(value.get("primaryKey"));
                                                // When an entry has no primaryKey, its id is used
                                                // for matching instead.
                                                if (Util.isEmpty(primaryKey)) {
                                                    primaryKey = Util.null2String(value.get("id"));
                                                }
                                                // Unlike the value branch, there is no break here,
                                                // so every matching entry adds a row to
                                                // openSourceDatas, and the last match sets
                                                // openSourceId.
                                                if (primaryKey.equals(primary_id)) {
                                                    // 取刷新数据表格对应主键的值，刷新到openSourceId中
                                                    if (Util.isEmpty(hrmOrDept)) {
                                                        openSourceId = Util.null2String(value.get("treeDataId"));
                                                        param.put("openSourceId", openSourceId);
                                                    } else if ("hrm".equals(hrmOrDept)) {
                                                        openSourceId = Util.null2String(value.get("id"));
                                                        param.put("openSourceId", openSourceId);
                                                    } else if ("dept".equals(hrmOrDept)) {
                                                        openSourceId = Util.null2String(value.get("id"));
                                                        param.put("openSourceId", openSourceId);
                                                    }
                                                    Map<String, Object> valMap = new HashMap<>();
                                                    String leftFieldId = Util.null2String(param.get("leftFieldId"));
                                                    // An empty value is sent as "" instead of null, so
                                                    // the target field is still written, only blank.
                                                    Object rightVal = Util.isNotEmpty(value.get("value")) ? value.get("value") : "";
                                                    valMap.put("targetFieldId", leftFieldId);
                                                    valMap.put("nameType", Util.null2String(param.get("nameType")));
                                                    valMap.put("fieldValue", rightVal);
                                                    openSourceDatas.add(valMap);
                                                }
                                            }
                                        }
                                        // targetConditionId is not removed here. It stays on this
                                        // param as well as being re-added below.
                                        targetConditionId = Util.null2String(param.get("targetConditionId"));
                                    }
                                }
                            }
                        } else {
                            if (Util.isNotEmpty(urlFieldId)) {
                                // The URL branch expects page to hold "urlFieldValues" as a list.
                                // A null list fails in the loop below.
                                List<Map<String, Object>> urlFieldValues = (List<Map<String, Object>>) page.get("urlFieldValues");
                                // 按点击行的主键替换page中的pageId和pageName，同步更新record中的参数值
                                String primary_id = Util.null2String(data.get("primaryKey"));
                                // In this branch "primary_id" overrides "primaryKey" whenever the
                                // key exists. "hrmId" or "deptId" then override both.
                                if (data.containsKey("primary_id")) {
                                    primary_id = Util.null2String(data.get("primary_id"));
                                }
                                String hrmOrDept = "";
                                if (!"".equals(Util.null2String(data.get("hrmId")))) {
                                    primary_id = Util.null2String(data.get("hrmId"));
                                    hrmOrDept = "hrm";
                                } else if (!"".equals(Util.null2String(data.get("deptId")))) {
                                    primary_id = Util.null2String(data.get("deptId"));
                                    hrmOrDept = "dept";
                                }
                                for (Map<String, Object> urlFieldValue : urlFieldValues) {
                                    String id = Util.null2String(urlFieldValue.get("id"));
                                    String urlField = "";
                                    // Employee and department rows take the link from the entry's
                                    // "value". Tree rows take it from "urlField".
                                    if (Util.isNotEmpty(hrmOrDept)) {
                                        urlField = Util.null2String(urlFieldValue.get("value"));
                                    } else {
                                        urlField = Util.null2String(urlFieldValue.get("urlField"));
                                    }
                                    // Only the first entry whose id equals the row key rewrites
                                    // the target page as a LINK, and it stores the link under
                                    // urlFieldId in fields. With no match, the page is left as
                                    // configured.
                                    if (id.equals(primary_id)) {
                                        page.put("pageId", urlField);
                                        page.put("pageName", urlField);
                                        page.put("pageType", "LINK");
                                        fields.put(urlFieldId, urlField);
                                        break;
                                    }
                                }
                                //page中删除urlFieldValues
                                page.remove("urlFieldValues");
                                if (Util.isNotEmpty(paramsMap)) {
                                    for (Map<String, Object> param : paramsMap) {
                                        if (param.containsKey("value")) {
                                            if (param.get("value") instanceof List) {
                                                List<Map<String, Object>> values = (List<Map<String, Object>>) param.get("value");
                                                for (Map<String, Object> value : values) {
                                                    String id = Util.null2String(value.get("id"));
                                                    if (id.equals(primary_id)) {
                                                        // 替换一下
                                                        param.put("value", Util.null2String(value.get("value")));
                                                        break;
                                                    }
                                                }
                                                newParamsMap.add(param);
                                            } else {
                                                newParamsMap.add(param);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        Map<String, Object> openSource = new HashMap<>();
                        openSource.put("name", "openSource");
                        openSource.put("value", "tree");
                        // These three marker params are always appended, even when empty. On no
                        // match, openSourceId and targetConditionId are "".
                        newParamsMap.add(openSource);
                        Map<String, Object> openSourceIdMap = new HashMap<>();
                        openSourceIdMap.put("name", "openSourceId");
                        openSourceIdMap.put("value", openSourceId);
                        newParamsMap.add(openSourceIdMap);
                        Map<String, Object> targetConditionIdMap = new HashMap<>();
                        targetConditionIdMap.put("name", "targetConditionId");
                        targetConditionIdMap.put("value", targetConditionId);
                        newParamsMap.add(targetConditionIdMap);
                        record.put("page", page);
                        record.put("params", newParamsMap);
                        // The open-source field data is appended only when at least one entry
                        // matched. Because newParamsMap is the same list already stored in record,
                        // adding to it after the put still changes record.
                        if (Util.isNotEmpty(openSourceDatas)) {
                            newParamsMap.add(openSourceMap);
                        }
                    }
                    action.put("fields", fields);
                }
            }

            // When event groups are present, the rewritten actions are merged into eventGroupMap
            // and that map replaces the flat list under "actions". Otherwise the flat list of
            // copies is stored directly.
            if (Util.isNotEmpty(eventGroupMap)) {
                // 进行事件的组装
                treeCommonUtils.handleEventToAction2(eventGroupMap, clickActionIdList, newActions);
                customParameters.put("actions", eventGroupMap);
            } else {
                customParameters.put("actions", newActions);
            }
        }
        return customParameters;
    }

}
