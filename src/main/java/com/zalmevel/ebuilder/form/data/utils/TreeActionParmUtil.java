/*
 * Builds the filter parameters and default values that a tree node's action passes to a target
 * form or list. getAssociationParams reads the action config for the clicked node and maps each
 * configured source value onto a field of the left data source. Results are keyed by the column
 * name from getFieldName. When the config includes sub nodes, it instead builds one parameter map
 * per descendant record, department or employee through getAllSubDatas, getHrmSubDatas or
 * getEmpSubData, and these pass their values through handleParamData. Encrypted target fields are
 * skipped in getAssociationParams' per-field path and in getCreateDefaultValue.
 * getSelectTreeFieldParam turns select-tree choices into filter values, and getQueryDtoUser
 * rebuilds a minimal user from a query JSON.
 */
package com.zalmevel.ebuilder.form.data.utils;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.hrm.domain.organization.HrmConditionResultType;
import com.zalmevel.common.hrm.domain.organization.HrmOrgCondition;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DynamicParamDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.parser.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.tree.TreeDataSourceUtil;
import com.zalmevel.ebuilder.form.base.utils.tree.TreeUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.service.ApplicationContextHelper;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.entity.data.CreateDefaultValueRequest;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.ebuilder.form.entity.datasource.ViewDataSource;
import com.zalmevel.ebuilder.teams.etform.base.query.SimpleItem;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 树干扰 工具类
 */
@Component
public class TreeActionParmUtil {

    /**
     * Methods that wrap their body in try/catch log the failure here and then return whatever
     * result they had built so far, so their callers get an empty or partial map or list instead
     * of an exception.
     */
    private static final Logger log = LoggerFactory.getLogger(TreeActionParmUtil.class);

    /**
     * Gives the ids of encrypted fields; getAssociationParams' per-field path and
     * getCreateDefaultValue drop any target field in that list, so encrypted columns are never
     * written.
     */
    @Autowired
    private EbdfEncryptHelper encryptHelper;
    /**
     * Lists every field of an object id; only the ids of that list are passed on, to ask which of
     * them are encrypted.
     */
    @Autowired
    private ComplexFieldHelper complexFieldHelper;
    /**
     * Returns either the left form's fields (getVformFields) or a data source's main fields
     * (getVformMainFields); both are turned into maps keyed by id or name before any lookup.
     */
    @Autowired
    private VformUtil vformUtil;
    /**
     * Resolves the descendants of a tree node; the returned map may carry allSubIdList,
     * hrmDepartmentList or employeeList, and getAssociationParams checks each of the three keys.
     */
    @Autowired
    private IncludeSubTreeUtil includeSubTreeUtil;
    /**
     * Used to test whether the opened source id exists as a department for the tenant, which picks
     * depParamList over hrmParamList.
     */
    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;
    /**
     * Builds query DTOs and condition trees for the tree data source and reads department,
     * employee and row values for handleParamData.
     */
    @Autowired
    private TreeDataSourceUtil treeDataSourceUtil;
    /**
     * Runs the list queries; the source is chosen with SourceType.valueOf on the data source's
     * type string, so that string must match an enum constant name exactly.
     */
    @Autowired
    private DataSetService dataSetService;
    /**
     * Supplies field numbers for table types other than vform and physical; these numbers are
     * copied onto VformField so getFieldName can build field_<number>.
     */
    @Autowired
    private FieldDao fieldDao;
    /**
     * Resolves multi-select option ids to names, and fixed values to parameter values in
     * getSelectTreeFieldParam.
     */
    @Autowired
    private FieldsUtil fieldsUtil;

    /**
     * 组装动作过程的条件，返回组装好的查询的条件查询右侧的数据
     */
    public Map<String, Object> getAssociationParams(String openSourceId, String targetConditionId,
                                                    Map<String, Object> searchParamData, DataSource leftDataSource, String tableType, List<Map<String, Object>> openSourceDatas,
                                                    SimpleEmployee user) {
        // Left empty when there is nothing to map or when any step throws. Otherwise its keys are
        // target column names, some with a <name>_condition_type companion, or it holds a single
        // allSubDataResult entry in include-sub-node mode.
        Map<String, Object> result = new HashMap<>();
        try {
            // Both inputs are required even in include-sub-node mode, where openSourceDatas itself
            // is never read; an empty list there still stops the whole method.
            if (Util.isEmpty(openSourceDatas) || Util.isEmpty(targetConditionId)) {
                return result;
            }
            // The tenant and employee are set on a TreeUtil of this call's own before reading the
            // action config, so the config is looked up in this user's context.
            TreeUtil treeUtil = ApplicationContextHelper.popBean(TreeUtil.class);
            treeUtil.setTenantKey(user.getTenantKey());
            treeUtil.setEmployeeId(user.getEmployeeId());
            // The config map supplies TreeNodeType, the three param lists, includeSubNode and the
            // tree data source coordinates that are read further down.
            Map<String, Object> treeActionConfig = treeUtil.getTreeActionConfig(targetConditionId);
            //加密字段的处理
            List<Field> fieldIds = complexFieldHelper.getAllFieldsByObjId(Util.getLongValue(leftDataSource.getDsTableId()), user.getTenantKey());
            // Stays empty when the object has no fields, and then no target field is treated as
            // encrypted.
            List<Long> encryptFieldIds = new ArrayList<>();
            if (Util.isNotEmpty(fieldIds)) {
                encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(), fieldIds.stream().map(BaseEntity::getId)
                                                                                                .collect(Collectors.toList()));
            }
            // A missing TreeNodeType becomes an empty string and so falls through to the generic
            // paramList branch below.
            String treeNodeType = Util.null2String(treeActionConfig.get("TreeNodeType"));
            //左侧当前表单所有字段
            List<VformField> vformFields = vformUtil.getVformFields(leftDataSource, user);
            // Keyed by getIdStr so it can be matched against the string targetFieldId and the
            // param ids. Collectors.toMap throws IllegalStateException when two fields share an id
            // string, and the outer catch then returns the empty result.
            Map<String, VformField> fieldMap = vformFields.stream()
                                                          .collect(Collectors.toMap(e -> Util.null2String(e.getIdStr()), e -> e));
            // For table types other than vform and physical, getFieldName builds field_<number>,
            // so each DAO field's number is copied onto the matching VformField; DAO fields with
            // no entry in fieldMap are ignored.
            if (!tableType.equalsIgnoreCase("vform") && !tableType.equalsIgnoreCase("physical")) {
                List<Field> fieldsByObjId = fieldDao.getFieldsByObjId(Util.getLongValue(leftDataSource.getDsTableId()), user.getTenantKey());
                for (Field field : fieldsByObjId) {
                    int number = Util.getIntValue(Util.null2String(field.getNumber()));
                    String fid = Util.null2String(field.getId());
                    VformField vformField = fieldMap.get(fid);
                    if (Util.isNotEmpty(vformField)) {
                        vformField.setNumber(number);
                        fieldMap.put(fid, vformField);
                    }
                }
            }
            //动作参数
            List<Map<String, Object>> paramsList = null;
            //部门
            if ("2".equals(treeNodeType)) {
                // The opened node id is looked up as a department id; a department hit selects
                // depParamList, and a miss selects hrmParamList.
                List<Long> idList = new ArrayList<>();
                idList.add(Util.getLongValue(openSourceId));
                List<HrmDepartment> hrmDepartmentList = hrmCommonDepartmentService.queryOrgsByCondidtion(new HrmOrgCondition().setIds(idList)
                                                                                                                              .setTenantKey(user.getTenantKey()), HrmConditionResultType.BEAN.name());
                if (Util.isNotEmpty(hrmDepartmentList)) {
                    paramsList = (List<Map<String, Object>>)treeActionConfig.get("depParamList");
                } else {
                    paramsList = (List<Map<String, Object>>)treeActionConfig.get("hrmParamList");
                }
            } else {
                paramsList = (List<Map<String, Object>>)treeActionConfig.get("paramList");
            }
            //包含下级
            if (Util.isNotEmpty(treeActionConfig.get("includeSubNode")) && Util.isNotEmpty(paramsList)) {
                Map<String, Object> includeSubNode = (Map<String, Object>)treeActionConfig.get("includeSubNode");
                // The returned map may hold more than one list; each later check overwrites
                // allSubDataResult, so employees take precedence over departments, which take
                // precedence over data-source rows.
                Map<String, Object> includeSubTreeMap = includeSubTreeUtil.getTreeAllSubDatas(openSourceId, targetConditionId, includeSubNode,
                    user, searchParamData);
                List<Map<String, Object>> allSubDataResult = null;
                if (Util.isNotEmpty(includeSubTreeMap.get("allSubIdList"))) {
                    // The current node is appended so its own row is queried together with its
                    // descendants; this changes the list object held in includeSubTreeMap.
                    List<String> allSubList = (List<String>)includeSubTreeMap.get("allSubIdList");
                    allSubList.add(openSourceId);
                    // The tree's own data source is rebuilt from the config, so the rows fetched
                    // below come from the tree's table, not from the left form.
                    DataSource treeDataSource = new ViewDataSource(Util.null2String(treeActionConfig.get("dataSourceType")),
                        Util.null2String(treeActionConfig.get("groupId")), Util.null2String(treeActionConfig.get("tableId")),
                        Util.null2String(treeActionConfig.get("appId")));
                    String primaryId = Util.null2String(treeActionConfig.get("primaryId"));
                    // An empty selectField makes getAllSubDatas resolve each right field from the
                    // param value's id, or else its name.
                    allSubDataResult = getAllSubDatas(treeDataSource, paramsList, primaryId, allSubList, fieldMap, tableType, "", includeSubNode,
                        user);
                }
                if (Util.isNotEmpty(includeSubTreeMap.get("hrmDepartmentList"))) {
                    List<HrmDepartment> allSubDepartments = (List<HrmDepartment>)includeSubTreeMap.get("hrmDepartmentList");
                    allSubDataResult = getHrmSubDatas(paramsList, allSubDepartments, fieldMap, tableType, user);
                }
                if (Util.isNotEmpty(includeSubTreeMap.get("employeeList"))) {
                    List<HrmEmployee> allSubEmployees = (List<HrmEmployee>)includeSubTreeMap.get("employeeList");
                    allSubDataResult = getEmpSubData(paramsList, allSubEmployees, fieldMap, tableType, user);
                }
                // An empty sub result leaves result with no keys at all instead of storing an
                // empty list.
                if (Util.isNotEmpty(allSubDataResult)) {
                    result.put("allSubDataResult", allSubDataResult);
                }
            } else {
                // Each open-source row names one target field and the value to write into it; rows
                // whose targetFieldId has no entry in fieldMap, or whose field is encrypted, are
                // dropped.
                for (Map<String, Object> data : openSourceDatas) {
                    String targetFieldId = Util.null2String(data.get("targetFieldId"));
                    VformField vformField = fieldMap.get(targetFieldId);
                    //加密字段不用参与回写
                    if (Util.isEmpty(vformField) || encryptFieldIds.contains(vformField.getId())) {
                        continue;
                    }
                    Object fieldValue = null;
                    String componentKey = Util.null2String(vformField.getComponentKey());
                    // Country, City and Province fields get the area handling below and are kept
                    // out of the generic multi-select branch.
                    boolean isCountryField = ComponentKeyAndDesc.Country.getComponentKey()
                                                                        .equalsIgnoreCase(vformField.getComponentKey()) ||
                                             ComponentKeyAndDesc.City.getComponentKey()
                                                                     .equalsIgnoreCase(vformField.getComponentKey()) ||
                                             ComponentKeyAndDesc.Province.getComponentKey()
                                                                         .equalsIgnoreCase(vformField.getComponentKey());
                    //处理数据中可能存在的系统变量
                    Object value = data.get("fieldValue");
                    // System variables are expanded in place inside list and map values, so the
                    // caller's openSourceDatas entries change. Scalar values are replaced by their
                    // parsed string, with null first turned into an empty string.
                    if (value instanceof List) {
                        List<Map<String, Object>> valList = (List<Map<String, Object>>)value;
                        for (Map<String, Object> val : valList) {
                            String id = Util.null2String(val.get("id"));
                            String name = Util.null2String(val.get("name"));
                            val.put("id", SystemVariableParser.parse(id));
                            val.put("name", SystemVariableParser.parse(name));
                        }
                    } else if (value instanceof Map) {
                        Map<String, Object> valMap = (Map<String, Object>)value;
                        String id = Util.null2String(valMap.get("id"));
                        String name = Util.null2String(valMap.get("name"));
                        valMap.put("id", SystemVariableParser.parse(id));
                        valMap.put("name", SystemVariableParser.parse(name));
                    } else {
                        String val = Util.null2String(value);
                        value = SystemVariableParser.parse(val);
                    }
                    //选择下拉框组件(含字段类型)
                    if (ComponentKeyAndDesc.isOptionKey(componentKey) && value instanceof List) {
                        List<Map<String, Object>> valList = (List<Map<String, Object>>)value;
                        List<String> optionIds = valList.stream()
                                                        .map(e -> Util.null2String(e.get("id")))
                                                        .collect(Collectors.toList());
                        //根下拉框又分为两种类型
                        if ("Select".equalsIgnoreCase(componentKey)) {
                            fieldValue = String.join(",", optionIds);
                        } else {
                            fieldValue = optionIds;
                        }
                    }
                    //地区组件
                    else if (isCountryField && value instanceof List) {
                        List<Map<String, Object>> valueList = (List<Map<String, Object>>)value;
                        List<List<Map<String, Object>>> valResult = new ArrayList<>();
                        for (Map<String, Object> valueMap : valueList) {
                            List<Map<String, Object>> list1 = new ArrayList<>();
                            if (!ComponentKeyAndDesc.City.getComponentKey()
                                                         .equalsIgnoreCase(vformField.getComponentKey()) &&
                                !ComponentKeyAndDesc.Province.getComponentKey()
                                                             .equalsIgnoreCase(vformField.getComponentKey())) {
                                list1.add(valueMap);
                            } else {
                                String idStr = Util.null2String(valueMap.get("value"));
                                String nameStr = Util.null2String(valueMap.get("label"));
                                List<String> ids = Arrays.asList(idStr.split(","));
                                List<String> names = Arrays.asList(nameStr.split("/"));
                                for (int i = 0; i < ids.size(); i++) {
                                    String id = ids.get(i);
                                    String name = (i < names.size()) ? names.get(i) : "";
                                    Map<String, Object> vals = new HashMap<>();
                                    vals.put("value", id);
                                    vals.put("label", name);
                                    list1.add(vals);
                                }
                            }
                            valResult.add(list1);
                        }
                        fieldValue = valResult;
                    }
                    //多选组件（不含地区）
                    else if (ComponentKeyAndDesc.isMultiSelect(componentKey) && !isCountryField && value instanceof List) {
                        List<Map<String, Object>> valList = (List<Map<String, Object>>)value;
                        List<String> optionIds = valList.stream()
                                                        .map(e -> Util.null2String(e.get("id")))
                                                        .collect(Collectors.toList());
                        String[] vals = optionIds.toArray(new String[optionIds.size()]);
                        FieldsUtil.FieldResultDTO fieldResultDTO = fieldsUtil.getFieldValueByOptionIds(Util.null2String(vformField.getId()), componentKey,
                            user, Util.getLongValue(leftDataSource.getDsTableId()), vals);
                        if (Util.isNotEmpty(fieldResultDTO.getId2NameMap())) {
                            Map<String, String> id2NameMap = fieldResultDTO.getId2NameMap();
                            List<Map<String, Object>> newList = new ArrayList<>();
                            for (String optionId : optionIds) {
                                String name = Util.null2String(id2NameMap.get(optionId));
                                if (Util.isNotEmpty(name)) {
                                    Map<String, Object> dataMap = new HashMap<>();
                                    dataMap.put("id", optionId);
                                    dataMap.put("name", name);
                                    newList.add(dataMap);
                                }
                            }
                            fieldValue = newList;
                        }
                    }
                    //日期以及日期时间
                    else if ("3".equals(targetFieldId) || "4".equals(targetFieldId)) {
                        String timeString = Util.null2String(value).replace(".0", "");
                        fieldValue = Arrays.asList(timeString, timeString);
                    }
                    //数字组件
                    else if ("NumberComponent".equalsIgnoreCase(componentKey) || "Money".equalsIgnoreCase(componentKey)) {
                        String val = Util.null2String(value);
                        String regex = "^\\d+$";
                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(val);
                        if (matcher.matches()) {
                            Map<String, Object> numberMap = new HashMap<>();
                            numberMap.put("min", val);
                            numberMap.put("max", val);
                            fieldValue = numberMap;
                        }
                    }
                    //其他类型
                    else {
                        fieldValue = value;
                    }
                    //相同表单，用物理表字段名称，自定义表单用字段name
                    String fieldName = getFieldName(vformField, tableType);
                    //单行文本字段类型的，系统会自定义增加一个上以文字的值，这里默认传等于
                    if (ComponentKeyAndDesc.Text.getComponentKey()
                                                .equalsIgnoreCase(componentKey)) {
                        result.put(fieldName + "_condition_type", FilterConditionTypeEnum.eq.getId());
                    }
                    // Written even when fieldValue is null. A later open-source row that maps to
                    // the same column overwrites the earlier one, because result is keyed by
                    // column name.
                    result.put(fieldName, fieldValue);
                }
            }
        } catch (Exception e) {
            log.error("getAssociationParams Error:{}", e);
        }
        return result;
    }

    /**
     * 包含下级数据
     */
    private List<Map<String, Object>> getAllSubDatas(DataSource treeDataSource, List<Map<String, Object>> paramsList, String primaryId,
                                                     List<String> ids, Map<String, VformField> leftFieldMap, String tableType, String selectField,
                                                     Map<String, Object> includeSubNode, SimpleEmployee user) {
        // Holds one map per tree row that yields at least one mapped value. It is empty when there
        // are no params or no rows, and it holds the rows built so far if an exception occurs.
        List<Map<String, Object>> result = new ArrayList<>();
        try {
            // Without parameter mappings, no column would be selected and no value filled.
            if (!Util.isNotEmpty(paramsList)) {
                return result;
            }
            //查询的dto，并组装条件
            QueryDto queryDto = treeDataSourceUtil.getQueryDto(treeDataSource.getEbAppId(), treeDataSource.getDsGroupId(),
                treeDataSource.getDsTableId(), user, "ALL");
            List<QueryFieldDto> queryFieldDtoList = new ArrayList<>();
            queryDto.setQueryFields(queryFieldDtoList);
            // Tenant info is set before the field metadata is read, and it is set again from
            // tenant key and employee id just before the data queries.
            UserUtils.buildTenantInfo(user);
            //查询右侧字段的所有参数与查询的json中的字段单独查询出来，取值时更方便
            List<VformField> vformFieldList = vformUtil.getVformMainFields(treeDataSource, user, false);
            // FORM sources are keyed by field id string and other sources by field name; the param
            // id or name lookups below rely on the same split.
            Map<String, VformField> fieldMap = getVformFieldMap(vformFieldList, treeDataSource);
            //所有的rightField
            Set<String> usedFieldNames = new HashSet<>();
            // Only FORMFIELDS params with a map value add a selected column; fixed-value params
            // need no column and are skipped here.
            for (Map<String, Object> params : paramsList) {
                String valueType = Util.null2String(params.get("type"));
                //如果映射字段不是字段类型,那么不作为查询字段,也不影响下面获取查询字段的值
                if (valueType.equalsIgnoreCase("FORMFIELDS") && params.get("value") instanceof Map) {
                    Map<String, Object> valueMap = (Map<String, Object>)params.get("value");
                    String fid = Util.null2String(valueMap.get("id"));
                    String fName = Util.null2String(valueMap.get("name"));
                    // For FORM sources the param id is first passed through
                    // FieldsUtil.getSystemFieldIdByName, so the added entry matches the id-keyed
                    // fieldMap; other sources use the field name directly.
                    if ("FORM".equalsIgnoreCase(treeDataSource.getDsSourceType())) {
                        usedFieldNames.add(FieldsUtil.getSystemFieldIdByName(fid));
                    } else {
                        usedFieldNames.add(fName);
                    }
                } else {
                    continue;
                }
            }
            // The include-sub-node config names a parent-pointer field, a display field and a key
            // field. For FORM sources each is converted with getSystemKeyById before being added
            // to the selected columns.
            String prevPointer = Util.null2String(includeSubNode.get("prevPointer"));
            String showField = Util.null2String(includeSubNode.get("showField"));
            String primaryKey = Util.null2String(includeSubNode.get("primaryKey"));
            if ("FORM".equalsIgnoreCase(treeDataSource.getDsSourceType())) {
                prevPointer = FieldsUtil.getSystemKeyById(prevPointer);
                showField = FieldsUtil.getSystemKeyById(showField);
                primaryKey = FieldsUtil.getSystemKeyById(primaryKey);
            }
            usedFieldNames.add(prevPointer);
            usedFieldNames.add(showField);
            usedFieldNames.add(prevPointer);

            // Blank names are removed. Names with no field in fieldMap are skipped in the next
            // loop, so the query only selects columns that exist in the tree source.
            usedFieldNames = usedFieldNames.stream()
                                           .filter(e -> Util.isNotEmpty(e.trim()))
                                           .collect(Collectors.toSet());
            for (String usedField : usedFieldNames) {
                VformField vformField = fieldMap.get(usedField);
                if (Util.isNotEmpty(vformField)) {
                    // The field name is used both as field name and as field id of the query
                    // column, and the main-key and main-field flags are copied from the field
                    // definition.
                    QueryFieldDto queryFieldDto = new QueryFieldDto();
                    queryFieldDto.setMainPrimaryKey(vformField.isMainPrimaryKey());
                    queryFieldDto.setFieldName(vformField.getName());
                    queryFieldDto.setFieldId(vformField.getName());
                    queryFieldDto.setMainField(vformField.getMainField());
                    queryFieldDtoList.add(queryFieldDto);
                }
            }
            //组装条件框架
            ConditionTreeDto conditionTreeDto = new ConditionTreeDto();
            conditionTreeDto.setConditionList(new ArrayList<>());
            //默认用and连接
            conditionTreeDto.setRelationship("1");
            conditionTreeDto.setIsParent(true);
            // primaryId must be a key of fieldMap, meaning an id for FORM sources and a name
            // otherwise. If it is not, primaryField is null, the next line throws, and the empty
            // result is returned.
            VformField primaryField = fieldMap.get(primaryId);
            ConditionTreeDto primaryCondition = treeDataSourceUtil.getConditionTree(Util.null2String(primaryField.getObjId()), primaryField, ids,
                ConditionTypeEnum.IN);
            conditionTreeDto.getConditionList()
                            .add(primaryCondition);
            queryDto.setConditionTrees(conditionTreeDto);
            UserUtils.buildTenantInfo(user.getTenantKey(), user.getEmployeeId());
            // Rows are fetched 3000 per page; setStatCount(true) asks for the total count that
            // decides how many further pages are requested.
            int pageSize = 3000;
            int pageNo = 1;
            queryDto.setPageSize(pageSize);
            queryDto.setPageNo(pageNo);
            queryDto.setStatCount(true);
            Map<String, Object> originData = Optional.ofNullable(dataSetService.getListDatas(
                SourceType.valueOf(treeDataSource.getDsSourceType()), queryDto))
                                                                          .orElse(new HashMap<>());
            List<Map<String, Object>> listDatas = (List<Map<String, Object>>)originData.get("list");
            //数据库大小写问题处理
            if (Util.isNotEmpty(listDatas)) {
                listDatas = EbuilderDBUtil.getCaseInsensitiveMapList(listDatas);
            }
            //总共多少数据
            Long count = Util.getLongValue(Util.null2String(originData.get("count")));
            // This is a ceiling division. For example, a count of 7001 gives 7001/3000 = 2 with a
            // remainder, so pages = 3, and pages 2 and 3 are fetched in the loop below.
            Long pages = count % pageSize != 0 ? (count / pageSize + 1) : (count / pageSize);
            // The same queryDto is reused, and only its page number changes. pageNo is advanced
            // once per pass so it stays equal to i.
            for (int i = 2; i <= pages; i++) {
                queryDto.setPageSize(pageSize);
                pageNo++;
                queryDto.setPageNo(pageNo);
                Map<String, Object> restData = Optional.ofNullable(dataSetService.getListDatas(
                    SourceType.valueOf(treeDataSource.getDsSourceType()), queryDto))
                                                                            .orElse(new HashMap<>());
                List<Map<String, Object>> dataList = (List<Map<String, Object>>)restData.get("list");
                // Rows added here get the same case-insensitive wrapping applied to page 1, so
                // lookups by field name match regardless of the key case the data source returns.
                if (Util.isNotEmpty(dataList)) {
                    dataList = EbuilderDBUtil.getCaseInsensitiveMapList(dataList);
                }
                listDatas.addAll(dataList);
            }
            if (Util.isEmpty(listDatas)) {
                return result;
            }
            // Each tree row becomes one parameter map keyed by left-form column names.
            for (Map<String, Object> listData : listDatas) {
                Map<String, Object> subData = new HashMap<>();
                for (int i = 0; i < paramsList.size(); i++) {
                    Map<String, Object> tempMap = paramsList.get(i);
                    // Only params whose target side is a form field can be written. That target is
                    // looked up in the left field map by id first and by name as a fallback,
                    // because the name part may be empty.
                    String nameType = Util.null2String(tempMap.get("nameType"));
                    if (!nameType.equalsIgnoreCase("FORMFIELDS")) {
                        continue;
                    }
                    VformField leftField = null;
                    //id,name:FORMFIELDS, name有可能为空的
                    if (tempMap.get("name") instanceof Map) {
                        Map<String, Object> valueMap = (Map<String, Object>)tempMap.get("name");
                        String id = Util.null2String(valueMap.get("id"));
                        String name = Util.null2String(valueMap.get("name"));
                        leftField = Util.isNotEmpty(leftFieldMap.get(id)) ? leftFieldMap.get(id) : leftFieldMap.get(name);
                    }
                    if (leftField != null) {
                        String valueType = Util.null2String(tempMap.get("type"));
                        Object fieldValue = null;
                        //当前包含下级拿到的所有参数，如果类型是字段选择的id，name是固定值，value是字段选择的name或者id
                        if (valueType.equalsIgnoreCase("FORMFIELDS") && tempMap.get("value") instanceof Map) {
                            Map<String, Object> rightFieldInfo = (Map<String, Object>)tempMap.get("value");
                            String rightFieldId = Util.null2String(rightFieldInfo.get("id"));
                            VformField rightField = null;
                            if (Util.isNotEmpty(selectField)) {
                                //选中的selectField肯定是 id
                                rightField = fieldMap.get(selectField);
                            } else {
                                // Without a selectField, the right field is found by the value's
                                // id or else its name. The row is then read by the right field's
                                // name, which the case-insensitive row maps accept in any key
                                // case.
                                rightField = Util.isNotEmpty(fieldMap.get(rightFieldId)) ? fieldMap.get(rightFieldId) :
                                             fieldMap.get(rightFieldInfo.get("name"));
                            }
                            // If neither key matches, rightField is null and this line throws; the
                            // catch then returns the rows collected up to this point.
                            Object fieldVal = listData.get(rightField.getName());
                            // isForm=true makes handleParamData read values from the row through
                            // treeDataSourceUtil rather than from department or employee objects.
                            fieldValue = handleParamData(fieldVal, leftField.getComponentKey(), listData, true, rightField, tempMap, rightFieldId);
                        } else {
                            // Non-field params are fixed text, with system variables expanded.
                            String val = Util.null2String(tempMap.get("value"));
                            fieldValue = SystemVariableParser.parse(val);
                        }
                        // Empty values are not written, so a row whose params all resolve empty
                        // adds nothing to result.
                        if (Util.isNotEmpty(fieldValue)) {
                            String fieldName = getFieldName(leftField, tableType);
                            subData.put(fieldName, fieldValue);
                            String componentKey = Util.null2String(leftField.getComponentKey());
                            //单行文本字段类型的，系统会自定义增加一个上以文字的值，这里默认传等于
                            if (ComponentKeyAndDesc.Text.getComponentKey()
                                                        .equalsIgnoreCase(componentKey)) {
                                subData.put(fieldName + "_condition_type", FilterConditionTypeEnum.eq.getId());
                            }
                        }
                    } else {
                        continue;
                    }
                }
                if (Util.isNotEmpty(subData)) {
                    result.add(subData);
                }
            }
        } catch (Exception e) {
            log.error("getAllSubDatas Error:{}", e);
        }
        return result;
    }

    /**
     * 通过人力资源维护树通过获取包含下级带过来的数据
     */
    public List<Map<String, Object>> getHrmSubDatas(List<Map<String, Object>> paramsList, List<HrmDepartment> allSubDepartments,
                                                    Map<String, VformField> leftFieldMap, String tableType, SimpleEmployee user) {
        // Builds one parameter map per department. No data source query runs here: each department
        // object is itself the source value.
        List<Map<String, Object>> result = new ArrayList<>();
        for (HrmDepartment hrmDepartment : allSubDepartments) {
            Map<String, Object> subData = new HashMap<>();
            for (Map<String, Object> tempMap : paramsList) {
                String nameType = Util.null2String(tempMap.get("nameType"));
                if (!nameType.equalsIgnoreCase("FORMFIELDS")) {
                    continue;
                }
                VformField leftField = null;
                //id,name:FORMFIELDS, name有可能为空的
                if (tempMap.get("name") instanceof Map) {
                    Map<String, Object> valueMap = (Map<String, Object>)tempMap.get("name");
                    String id = Util.null2String(valueMap.get("id"));
                    String name = Util.null2String(valueMap.get("name"));
                    leftField = Util.isNotEmpty(leftFieldMap.get(id)) ? leftFieldMap.get(id) : leftFieldMap.get(name);
                }
                // A param whose target field is not found still goes on with a blank VformField,
                // so its value is written under whatever getFieldName derives from an empty field
                // instead of being skipped.
                if (leftField == null) {
                    leftField = new VformField();
                }
                String valueType = Util.null2String(tempMap.get("type"));
                Object fieldValue = null;
                //当前包含下级拿到的所有参数，如果类型是字段选择的id，name是固定值，value是字段选择的name或者id
                if (valueType.equalsIgnoreCase("FORMFIELDS") && tempMap.get("value") instanceof Map) {
                    // The department is passed as fieldVal with isForm=false, so handleParamData
                    // reads the configured right field from it through getDeptMap; an empty right
                    // VformField and an empty selector are enough on this path.
                    fieldValue = handleParamData(hrmDepartment, leftField.getComponentKey(), null, false, new VformField(), tempMap, "");
                } else {
                    String val = Util.null2String(tempMap.get("value"));
                    fieldValue = SystemVariableParser.parse(val);
                }
                // No _condition_type companion is added on this path, unlike the row-based mapping
                // in getAllSubDatas.
                if (Util.isNotEmpty(fieldValue)) {
                    String fieldName = getFieldName(leftField, tableType);
                    subData.put(fieldName, fieldValue);
                }
            }
            if (Util.isNotEmpty(subData)) {
                result.add(subData);
            }
        }
        return result;
    }

    /**
     * 获取人力资源包含下级带过来的数据
     */
    public List<Map<String, Object>> getEmpSubData(List<Map<String, Object>> paramsList, List<HrmEmployee> allSubEmployees,
                                                   Map<String, VformField> leftFieldMap, String tableType, SimpleEmployee user) {
        // Mirrors getHrmSubDatas for employees, producing one map per employee that yields at
        // least one value.
        List<Map<String, Object>> result = new ArrayList<>();
        for (HrmEmployee hrmEmployee : allSubEmployees) {
            Map<String, Object> subData = new HashMap<>();
            for (Map<String, Object> tempMap : paramsList) {
                String nameType = Util.null2String(tempMap.get("nameType"));
                if (!nameType.equalsIgnoreCase("FORMFIELDS")) {
                    continue;
                }
                VformField leftField = null;
                //id,name:FORMFIELDS, name有可能为空的
                if (tempMap.get("name") instanceof Map) {
                    Map<String, Object> valueMap = (Map<String, Object>)tempMap.get("name");
                    String id = Util.null2String(valueMap.get("id"));
                    String name = Util.null2String(valueMap.get("name"));
                    leftField = Util.isNotEmpty(leftFieldMap.get(id)) ? leftFieldMap.get(id) : leftFieldMap.get(name);
                }
                // As in the department version, a target field that is not found falls back to a
                // blank VformField rather than skipping the param.
                if (leftField == null) {
                    leftField = new VformField();
                }
                String valueType = Util.null2String(tempMap.get("type"));
                Object fieldValue = null;
                //当前包含下级拿到的所有参数，如果类型是字段选择的id，name是固定值，value是字段选择的name或者id
                if (valueType.equalsIgnoreCase("FORMFIELDS") && tempMap.get("value") instanceof Map) {
                    // Employee values are read through getEmpMap inside handleParamData, using the
                    // right field id from the param's value map.
                    fieldValue = handleParamData(hrmEmployee, leftField.getComponentKey(), null, false, new VformField(), tempMap, "");
                } else {
                    String val = Util.null2String(tempMap.get("value"));
                    fieldValue = SystemVariableParser.parse(val);
                }
                if (Util.isNotEmpty(fieldValue)) {
                    String fieldName = getFieldName(leftField, tableType);
                    subData.put(fieldName, fieldValue);
                }
            }
            if (Util.isNotEmpty(subData)) {
                result.add(subData);
            }
        }
        return result;
    }

    /**
     * 处理参数中的右侧字段对应的右侧数据字段
     */
    public Object handleParamData(Object fieldVal, String leftComponentKey, Map<String, Object> listData, boolean isForm, VformField rightField,
                                  Map<String, Object> tempMap, String selectFidParm) {
        // The param type is passed to getDeptMap and getEmpMap together with the right field id
        // when an HRM object is read.
        String valueType = Util.null2String(tempMap.get("type"));
        Object fieldValue = null;
        // Empty source values map to null, which every caller in this class treats as "do not
        // write".
        if (Util.isEmpty(fieldVal)) {
            return fieldValue;
        }
        // Both FORMFIELDS callers in this class check that the param value is a map before
        // calling, so the cast and the id read hold on those paths.
        Map<String, Object> rightFieldInfo = (Map<String, Object>)tempMap.get("value");
        String rightFieldId = Util.null2String(rightFieldInfo.get("id"));
        // Multi-select targets always produce a list. Each source item is reduced to an id/content
        // pair, and the left component decides the pair's final shape.
        if (ComponentKeyUtil.isDoMultiSelect(leftComponentKey)) {
            List<Object> valueList = new ArrayList<>();
            if (fieldVal instanceof List) {
                List<Object> list = (List<Object>)fieldVal;
                for (Object objectData : list) {
                    String optionId = "";
                    String optionContent = "";
                    // SimpleItem and plain maps carry id and name directly. A department or
                    // employee is resolved to a single attribute string, and its long-converted
                    // form is used as the id.
                    if (objectData instanceof SimpleItem) {
                        SimpleItem simpleItem = (SimpleItem)objectData;
                        optionId = Util.null2String(simpleItem.getId());
                        optionContent = Util.null2String(simpleItem.getName());
                    } else if (objectData instanceof HrmDepartment) {
                        HrmDepartment hrmDepartment = (HrmDepartment)objectData;
                        Map<String, Object> map = treeDataSourceUtil.getDeptMap(hrmDepartment, rightFieldId, valueType);
                        optionContent = Util.null2String(map.get("value"));
                        optionId = Util.null2String(Util.getLongValue(optionContent));
                    } else if (objectData instanceof HrmEmployee) {
                        HrmEmployee hrmEmployee = (HrmEmployee)objectData;
                        Map<String, Object> map = treeDataSourceUtil.getEmpMap(hrmEmployee, rightFieldId, valueType);
                        optionContent = Util.null2String(map.get("value"));
                        optionId = Util.null2String(Util.getLongValue(optionContent));
                    } else if (objectData instanceof Map) {
                        Map<String, Object> map = (Map<String, Object>)objectData;
                        optionId = Util.null2String(map.get("id"));
                        optionContent = Util.null2String(map.get("name"));
                    }
                    // selectFidParm forces both halves to the id or to the name. For example, with
                    // "optionName" an item {id:7,name:Sales} becomes id "Sales" and name "Sales".
                    if ("optionId".equals(selectFidParm)) {
                        optionContent = optionId;
                    } else if ("optionName".equals(selectFidParm)) {
                        optionId = optionContent;
                    }
                    String opId = "id";
                    String opName = "name";
                    // Area targets split ids on commas and names on slashes into value/label
                    // lists, the same pairing used in the area branch of getAssociationParams;
                    // each item adds one inner list.
                    if (ComponentKeyAndDesc.Country.getComponentKey()
                                                   .equalsIgnoreCase(leftComponentKey) ||
                        ComponentKeyAndDesc.City.getComponentKey()
                                                .equalsIgnoreCase(leftComponentKey) ||
                        ComponentKeyAndDesc.Province.getComponentKey()
                                                    .equalsIgnoreCase(leftComponentKey)) {
                        List<String> ids = Arrays.asList(optionId.split(","));
                        List<String> names = Arrays.asList(optionContent.split("/"));
                        List<Map<String, Object>> list1 = new ArrayList<>();
                        for (int i = 0; i < ids.size(); i++) {
                            String id = ids.get(i);
                            String name = (i < names.size()) ? names.get(i) : "";
                            Map<String, Object> vals = new HashMap<>();
                            vals.put("value", id);
                            vals.put("label", name);
                            list1.add(vals);
                        }
                        valueList.add(list1);
                    } else {
                        Map<String, Object> valueMap = new HashMap<>();
                        valueMap.put(opId, optionId);
                        valueMap.put(opName, optionContent);
                        // Option components take bare id strings, while other multi-select
                        // components take {id,name} maps.
                        if (ComponentKeyAndDesc.isOptionKey(leftComponentKey)) {
                            valueList.add(optionId);
                        } else {
                            valueList.add(valueMap);
                        }
                    }
                }
            } else {
                // A single non-list value is wrapped as one item. Form rows read the id and the
                // name through getFieldVal; HRM sources use the resolved attribute as both id and
                // name.
                Map<String, Object> valueMap = new HashMap<>();
                String id = "";
                String name = "";
                if (isForm) {
                    // idOrName starts true, so any selector other than "optionName", including an
                    // empty one, reads the id form; the name is always read with false.
                    boolean idOrName = true;
                    if ("optionId".equals(selectFidParm)) {
                        idOrName = true;
                    } else if ("optionName".equals(selectFidParm)) {
                        idOrName = false;
                    }
                    id = treeDataSourceUtil.getFieldVal(listData, rightField, idOrName);
                    name = treeDataSourceUtil.getFieldVal(listData, rightField, false);
                } else if (fieldVal instanceof HrmEmployee) {
                    HrmEmployee hrmEmployee = (HrmEmployee)fieldVal;
                    Map<String, Object> map = treeDataSourceUtil.getEmpMap(hrmEmployee, rightFieldId, valueType);
                    name = Util.null2String(map.get("value"));
                    id = name;
                } else if (fieldVal instanceof HrmDepartment) {
                    HrmDepartment hrmDepartment = (HrmDepartment)fieldVal;
                    Map<String, Object> map = treeDataSourceUtil.getDeptMap(hrmDepartment, rightFieldId, valueType);
                    name = Util.null2String(map.get("value"));
                    id = name;
                }
                valueMap.put("id", Util.null2String(id));
                valueMap.put("name", name);
                if (ComponentKeyAndDesc.isOptionKey(leftComponentKey)) {
                    valueList.add(Util.null2String(valueMap.get("id")));
                } else {
                    valueList.add(valueMap);
                }
            }
            fieldValue = valueList;
        }
        //数字组件
        else if (ComponentKeyAndDesc.NumberComponent.getComponentKey()
                                                    .equalsIgnoreCase(leftComponentKey) ||
                 ComponentKeyAndDesc.Money.getComponentKey()
                                          .equalsIgnoreCase(leftComponentKey)) {
            String val = "";
            if (isForm) {
                boolean idOrName = true;
                if ("optionId".equals(selectFidParm)) {
                    idOrName = true;
                } else if ("optionName".equals(selectFidParm)) {
                    idOrName = false;
                }
                val = treeDataSourceUtil.getFieldVal(listData, rightField, idOrName);
            } else if (fieldVal instanceof HrmEmployee) {
                HrmEmployee hrmEmployee = (HrmEmployee)fieldVal;
                Map<String, Object> map = treeDataSourceUtil.getEmpMap(hrmEmployee, rightFieldId, valueType);
                val = Util.null2String(map.get("value"));
            } else if (fieldVal instanceof HrmDepartment) {
                HrmDepartment hrmDepartment = (HrmDepartment)fieldVal;
                Map<String, Object> map = treeDataSourceUtil.getDeptMap(hrmDepartment, rightFieldId, valueType);
                val = Util.null2String(map.get("value"));
            }
            String regex = "^\\d+$";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(val);
            if (matcher.matches()) {
                Map<String, Object> numberMap = new HashMap<>();
                numberMap.put("min", val);
                numberMap.put("max", val);
                fieldValue = numberMap;
            }
        }
        //其他类型
        else {
            // Other components take form values unchanged and HRM values as the resolved attribute
            // string. When isForm is false and fieldVal is neither an employee nor a department,
            // null is returned.
            if (isForm) {
                fieldValue = fieldVal;
            } else if (fieldVal instanceof HrmEmployee) {
                HrmEmployee hrmEmployee = (HrmEmployee)fieldVal;
                Map<String, Object> map = treeDataSourceUtil.getEmpMap(hrmEmployee, rightFieldId, valueType);
                fieldValue = Util.null2String(map.get("value"));
            } else if (fieldVal instanceof HrmDepartment) {
                HrmDepartment hrmDepartment = (HrmDepartment)fieldVal;
                Map<String, Object> map = treeDataSourceUtil.getDeptMap(hrmDepartment, rightFieldId, valueType);
                fieldValue = Util.null2String(map.get("value"));
            }
        }
        return fieldValue;
    }

    /**
     * 获取子组件中默认赋值的数据
     */
    public List<Map> getCreateDefaultValue(DataSource dataSource, List<Map<String, Object>> openSourceDatas, SimpleEmployee user) {
        return null;
    }

    /**
     * 获取子组件中默认赋值的数据
     */
    public List<Map> getCreateDefaultValue(DataSource dataSource, CreateDefaultValueRequest createDefaultValueRequest, SimpleEmployee user) {
        // A missing list becomes an empty one, which returns an empty result before any field
        // metadata is loaded.
        List<Map<String, Object>> openSourceDatas = Optional.ofNullable(createDefaultValueRequest.getOpenSourceDatas())
                                                            .orElse(new ArrayList<>());
        // Supplies the values for {key} placeholders in scalar field values below.
        Map<String, Object> paramWrapper = createDefaultValueRequest.getParamWrapper();
        List<Map> result = new ArrayList<>();
        if (Util.isEmpty(openSourceDatas)) {
            return result;
        }
        //加密字段的处理
        List<Field> fieldIds = complexFieldHelper.getAllFieldsByObjId(Util.getLongValue(dataSource.getDsTableId()), user.getTenantKey());
        List<Long> encryptFieldIds = new ArrayList<>();
        if (Util.isNotEmpty(fieldIds)) {
            encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(), fieldIds.stream().map(BaseEntity::getId)
                                                                                            .collect(Collectors.toList()));
        }
        //左侧当前表单所有字段
        List<VformField> vformFields = vformUtil.getVformFields(dataSource, user);
        // Keyed by the string form of getId, so targetFieldId has to carry that exact id string.
        Map<String, VformField> fieldMap = vformFields.stream()
                                                      .collect(Collectors.toMap(e -> Util.null2String(e.getId()), e -> e));
        // Each kept row yields a {fieldId, data} map; unknown or encrypted targets add nothing.
        for (Map<String, Object> data : openSourceDatas) {
            String targetFieldId = Util.null2String(data.get("targetFieldId"));
            VformField vformField = fieldMap.get(targetFieldId);
            //加密字段不用参与回写
            if (Util.isEmpty(vformField) || encryptFieldIds.contains(vformField.getId())) {
                continue;
            }
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("fieldId", Util.null2String(vformField.getId()));
            Object value = data.get("fieldValue");
            String componentKey = Util.null2String(vformField.getComponentKey());
            // Multi-select list values become dataOptions entries, each with content taken from
            // name and optionId taken from id. A non-list value still adds a result entry, but
            // with no data key.
            if (ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                if (value instanceof List) {
                    List<Map<String, Object>> valList = (List<Map<String, Object>>)value;
                    List<Map<String, Object>> newValList = new ArrayList<>();
                    for (Map<String, Object> valMap : valList) {
                        Map<String, Object> newValMap = new HashMap<>();
                        newValMap.put("content", Util.null2String(valMap.get("name")));
                        newValMap.put("optionId", Util.null2String(valMap.get("id")));
                        newValList.add(newValMap);
                    }
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("dataOptions", newValList);
                    resultMap.put("data", dataMap);
                }
            } else {
                Map<String, Object> dataMap = new HashMap<>();
                String valueStr = Util.null2String(value);
                // A value wrapped in braces is a placeholder: "{code}" looks up the key "code" in
                // paramWrapper, and a missing key gives an empty content string.
                if (valueStr.startsWith("{") && valueStr.endsWith("}")) {
                    valueStr = Util.null2String(paramWrapper.get(valueStr.substring(1, valueStr.length() - 1)));
                }
                dataMap.put("content", valueStr);
                resultMap.put("data", dataMap);
            }
            result.add(resultMap);
        }
        return result;
    }

    /**
     * 获取字段名称
     */
    public String getFieldName(VformField vformField, String tableType) {
        // There are three outcomes. A system field outside physical tables, or any field of a
        // vform table, uses the field's name. Other non-physical tables use field_<number>, so
        // number 5 gives "field_5", and physical tables use field_<id>, so id 123 gives
        // "field_123".
        String fieldName = "field_";
        if ((FieldsUtil.isSystemField(vformField.getId()) && !tableType.equalsIgnoreCase("physical")) ||
            tableType.equalsIgnoreCase("vform")) {
            fieldName = Util.null2String(vformField.getName());
        } else if (!tableType.equalsIgnoreCase("physical")) {
            fieldName = fieldName + Util.null2String(vformField.getNumber());
        } else {
            fieldName = fieldName + Util.null2String(vformField.getId());
        }
        return fieldName;
    }

    /**
     * 根据查询的json获取租户key和用户
     */
    public SimpleEmployee getQueryDtoUser(String query) {
        // Only id and tenant key are filled. A parse failure or missing dynamic params logs the
        // error and returns the user with those fields unset.
        SimpleEmployee user = new SimpleEmployee();
        try {
            QueryDto queryDto = JSONUtil.parse(query, QueryDto.class);
            DynamicParamDto dynamicParams = queryDto.getDynamicParams();
            Long userId = dynamicParams.getUserId();
            String tenantKey = dynamicParams.getTenantKey();
            user.setId(userId);
            user.setTenantKey(tenantKey);
        } catch (Exception e) {
            log.error("getQueryDtoUser Error:{}", e);
        }
        return user;
    }

    /**
     * 添加或者修改带选择树字段赋值 例如:如果是带有选择树类型的单选赋值(需要树保留节点)，那么设置字段值时默认处理成处理成 ["-1"]
     */
    public Map<String, Object> getSelectTreeFieldParam(DataSource dataSource, List<Long> selectFieldIdList,
                                                       Map<String, Object> selectParamField, Obj obj, SimpleEmployee user) {
        // Maps each left field that appears in selectParamField to a filter value. It is empty
        // when no select field ids are given, and any exception returns what was built so far.
        Map<String, Object> result = new HashMap<>();
        try {
            if (Util.isEmpty(selectFieldIdList)) {
                return result;
            }
            String targetConditionId = Util.null2String(selectParamField.get("targetConditionId"));
            // Uses the same per-call TreeUtil setup as getAssociationParams, so the action config
            // is read in this user's tenant and employee context.
            TreeUtil treeUtil = ApplicationContextHelper.popBean(TreeUtil.class);
            treeUtil.setTenantKey(user.getTenantKey());
            treeUtil.setEmployeeId(user.getEmployeeId());
            Map<String, Object> treeActionConfig = treeUtil.getTreeActionConfig(targetConditionId);
            Map<String, Object> extParm = new HashMap<>();
            String fid = Util.null2String(treeActionConfig.get("selectFieldId"));
            String optionId = Util.null2String(selectParamField.get("optionId"));
            extParm.put("optionId", optionId);
            extParm.put("selectFieldId", fid);
            //封装左侧所有字段根据key
            List<VformField> vformFieldList = vformUtil.getVformMainFields(dataSource, user, false);
            //对字段表重新设置字段顺序，排除主表和明细表干扰
            Map<String, VformField> fieldMap = vformFieldList.stream()
                                                             .collect(Collectors.toMap(e -> Util.null2String(e.getId()), e -> e));
            String tableType = Util.null2String(obj.getTableType());
            // The same number copy as in getAssociationParams, so getFieldName can build
            // field_<number> names for these table types.
            if (!tableType.equalsIgnoreCase("vform") && !tableType.equalsIgnoreCase("physical")) {
                List<Field> fieldsByObjId = fieldDao.getFieldsByObjId(Util.getLongValue(dataSource.getDsTableId()), user.getTenantKey());
                for (Field field : fieldsByObjId) {
                    int number = Util.getIntValue(Util.null2String(field.getNumber()));
                    String fieldId = Util.null2String(field.getId());
                    VformField vformField = fieldMap.get(fieldId);
                    if (Util.isNotEmpty(vformField)) {
                        vformField.setNumber(number);
                        fieldMap.put(fieldId, vformField);
                    }
                }
            }
            // Every main field is checked, and selectParamField is looked up by the field id
            // string; fields absent from it produce no entry.
            for (VformField field : vformFieldList) {
                String componentKey = field.getComponentKey();
                String fieldId = Util.null2String(field.getId());
                //相同表单，用物理表字段名称，自定义表单用字段name
                String fieldName = getFieldName(field, Util.null2String(obj.getTableType()));
                //目前选中的key固定是id，value是right的具体参数
                String fieldValue = Util.null2String(selectParamField.get(fieldId));
                // A "-1" choice writes an empty value plus a NULL condition type for the column
                // and skips fixed-value resolution.
                if ("-1".equals(fieldValue)) {
                    String conditionType = fieldName + "_condition_type";
                    result.put(fieldName, "");
                    result.put(conditionType, ConditionTypeEnum.NULL.value());
                    continue;
                }
                if (Util.isNotEmpty(fieldValue)) {
                    // The chosen value is resolved as a fixed value for this field within obj's
                    // id, and the same string is passed both as the value and as its source.
                    Object returenValue = fieldsUtil.getFieldParamsByFieldOrFix(fieldId, fieldValue, -1L,
                        obj.getId(), fieldValue, "fixed", user);
                    //如果返回为空,那么设置为-1赋值
                    if (Util.isEmpty(returenValue)) {
                        // When nothing resolves, a "-1" placeholder in the component's shape is
                        // used instead: ["-1"] for option components and [{id:-1,name:-1}]
                        // otherwise, so the column still receives a value.
                        if (ComponentKeyAndDesc.isOptionKey(componentKey)) {
                            List<String> values = new ArrayList<>();
                            values.add("-1");
                            returenValue = values;
                        } else {
                            List<Map<String, Object>> values = new ArrayList<>();
                            Map<String, Object> valueMap = new HashMap<>();
                            valueMap.put("id", "-1");
                            valueMap.put("name", "-1");
                            values.add(valueMap);
                            returenValue = values;
                        }
                        fieldValue = "-1";
                    }
                    result.put(fieldName, returenValue);
                }
            }
        } catch (Exception e) {
            log.error("getSelectTreeFieldParam Error:{}", e);
        }
        return result;
    }

    /**
     * 获取多选值，选择组件是多个肯定
     */
    public Object getMultiFieldValues(VformField field, DataSource leftDataSource, Object treeValue, SimpleEmployee user) {
        Object result = null;
        try {
            if (treeValue instanceof List) {
                List<Map<String, Object>> valList = (List<Map<String, Object>>)treeValue;
                for (Map<String, Object> val : valList) {
                    String id = Util.null2String(val.get("id"));
                    String fieldType = Util.null2String(field.getType());
                    String fieldName = Util.null2String(field.getName());
                    QueryDto queryDto = treeDataSourceUtil.getQueryDto(leftDataSource.getEbAppId(), leftDataSource.getDsGroupId(),
                        leftDataSource.getDsTableId(), user, "ALL");
                    List<QueryFieldDto> queryFields = new ArrayList<>();
                    QueryFieldDto fieldDto = treeDataSourceUtil.getQueryFieldDto(field);
                    queryFields.add(fieldDto);
                    queryDto.setQueryFields(queryFields);
                    ConditionTreeDto conditionTreeDto = new ConditionTreeDto();
                    conditionTreeDto.setIsParent(false);
                    conditionTreeDto.setConditionValue(id);
                    conditionTreeDto.setConditionId(fieldName);
                    conditionTreeDto.setConditionType(fieldType);
                    conditionTreeDto.setCompareType(ConditionTypeEnum.IN.value());
                    conditionTreeDto.setFieldName(fieldName);
                    conditionTreeDto.setRelationship("1");
                    queryDto.setConditionTrees(conditionTreeDto);
                    queryDto.setPageNo(1);
                    queryDto.setPageSize(1);
                    Map listData = Optional.ofNullable(dataSetService.getListDatas(SourceType.valueOf(leftDataSource.getDsSourceType()), queryDto))
                                           .orElse(new HashMap<>());
                }
            }
        } catch (Exception e) {
            log.error("getMultiFieldValues Error:{}", e);
        }
        return result;
    }

    /**
     * Keys a field list by id string for FORM sources and by field name for all others, the key
     * space the param and primary-field lookups in getAllSubDatas depend on; duplicate keys make
     * Collectors.toMap throw IllegalStateException.
     */
    private Map<String, VformField> getVformFieldMap(List<VformField> vformFieldList, DataSource dataSource) {
        Map<String, VformField> vformFieldMap = null;
        String sourceType = Util.null2String(dataSource.getDsSourceType());
        if ("FORM".equalsIgnoreCase(sourceType)) {
            vformFieldMap = vformFieldList.stream()
                                          .collect(Collectors.toMap(e -> Util.null2String(e.getIdStr()), e -> e));
        } else {
            vformFieldMap = vformFieldList.stream()
                                          .collect(Collectors.toMap(e -> Util.null2String(e.getName()), e -> e));
        }
        return vformFieldMap;
    }
}
