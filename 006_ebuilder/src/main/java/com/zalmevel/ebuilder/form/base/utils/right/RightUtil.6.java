package com.zalmevel.ebuilder.form.base.utils.right;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.service.HrmCommonLeftTreeService;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.group.GroupDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.parser.condition.handler.CommonConditionHandler;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.VirtualFormUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.constant.ListFilterConstants;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroup;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroupSet;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.impl.CascaderFieldServiceImpl;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Builds permission and filter SQL for list groups and checks approval settings.
 */
@Component
public class RightUtil {
    @Autowired
    private VirtualFormUtil virtualFormUtil;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private GroupDao groupDao;

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    @Autowired
    private HrmCommonLeftTreeService hrmCommonLeftTreeService;

    @Autowired
    private EbuilderFlowForFormRPCService formRPCService;

    @Autowired
    private FieldPublicDao fieldPublicDao;


    /**
     * Builds the group-filter fragment appended to a list query. The result is " " when nothing
     * applies; otherwise every clause starts with " and ", so it can be appended after an existing
     * WHERE condition. groupFields is modified in place: GroupCustom* and searchType_* keys are
     * removed.
     */
    public String getGroupConditionSqlNew(Long objId, Map<String, List<String>> groupFields, Long listId, SimpleEmployee user, Virtualform virtualform) {
        String sql = " ";
        List<String> conditionSqlList = new ArrayList<>();
        String tenantKey = user.getTenantKey();
        if (Util.isEmpty(groupFields)) {
            return sql;
        }
        // groupFieldIds is collected before the empty check because it is only read later. On an
        // empty list it is just empty.
        List<ListGroup> groups = groupDao.getByListId(listId, tenantKey, 1, 0);
        List<Long> groupFieldIds = groups.stream().map(ListGroup::getGroupField).collect(Collectors.toList());
        if (Util.isEmpty(groups)) {
            return sql;
        }
        //单表数据库表前缀
        String preFix = "ebdf_data.";
        //自定义组查询条件获取
        Map<String, Object> customGroupFields = new HashMap<>(groupFields);
        // The custom-group params and sets are resolved from a copy, so they still see the
        // GroupCustom* keys that are stripped from groupFields below.
        Map<String, Object> groupCustomParams = getGroupCustomParams(customGroupFields, tenantKey, listId);
        List<ListGroupSet> groupCustomSets = getGroupCustomSets(listId, tenantKey);
        if (Util.isNotEmpty(groupCustomSets)) {
            String customConditionsSql = getCustomConditionsSql(objId, tenantKey, groupCustomSets,
                    groupCustomParams, true, preFix, customGroupFields, false, "and");
            if (Util.isNotEmpty(customConditionsSql)) {
                sql += " and " + customConditionsSql;
            }
        }
        //移除自定义组参数
        groupFields.keySet().removeAll(groupFields.keySet().stream()
                .filter(e -> e.startsWith("GroupCustom"))
                .collect(Collectors.toSet()));
        // If the request held only custom-group keys, the custom SQL built above is the whole
        // result.
        if (Util.isEmpty(groupFields)) {
            return sql;
        }
        boolean isVirtualform = virtualform != null;
        List<Field> fieldInfoByIds = fieldPublicDao.getFieldInfoByIds(objId, groups.stream().map(ListGroup::getGroupField).collect(Collectors.toList()), user);
        //系统字段不处理，其他字段名称设为field_+字段编号
        fieldInfoByIds.forEach(e -> {
            // System fields keep their own column name. Every other field is addressed as "field_"
            // + number, e.g. number 12 becomes field_12. This must run before fieldMap is keyed,
            // because the keys are built from the name.
            if (!ListComponentKeyUtil.isSysField(e.getId())) {
                e.setName("field_" + e.getNumber());
            }
        });
        List<String> searchForDepartmentFields = new ArrayList<>();
        // For a virtual form the key is the field's table prefix plus the name, so it matches the
        // keys the caller sends in groupFields. When two fields map to the same key, the later one
        // wins.
        Map<String, Field> fieldMap = fieldInfoByIds.stream().collect(Collectors.toMap(e -> {
            if (isVirtualform) {
                return virtualFormUtil.getPreFixByFieldId(StringUtils.toString(e.getId()), virtualform, user.getTenantKey()) + e.getName();
            } else {
                return e.getName();
            }
        }, e -> e, (v1, v2) -> v2));
        List<String> willRmKey = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : groupFields.entrySet()) {
            String key = entry.getKey();
            // A "searchType_<field>" key whose first value is "department" marks <field> as a
            // department search. All searchType_ keys are removed afterwards so the next loop
            // treats only real field keys as field filters.
            if (key.startsWith("searchType_") && Util.isNotEmpty(entry.getValue())) {
                if ("department".equals(entry.getValue().get(0))) {
                    searchForDepartmentFields.add(key.replace("searchType_", ""));
                }
                willRmKey.add(key);
            }
        }
        willRmKey.forEach(groupFields::remove);


        for (Map.Entry<String, List<String>> entry : groupFields.entrySet()) {
            String fieldName = entry.getKey();
            Field field = fieldMap.get(fieldName);
            if (Util.isEmpty(field)) {
                continue;
            }
            List<String> optionIds;
            // Cascade values are reformatted by the cascader service. Every other field goes
            // through the department expansion, which returns the options unchanged, but
            // de-duplicated, when the field is not a department search.
            if (ComponentKeyAndDesc.isCascadeField(field.getComponentKey())) {
                optionIds = CascaderFieldServiceImpl.formatCascaderGroupSearchParam(entry.getValue());

            } else {
                optionIds = getOptionsForDepartment(user, searchForDepartmentFields, fieldName, entry.getValue());
            }
            // Only fields that are configured as groups on this list may add a condition. Other
            // request keys are ignored.
            if (Util.isEmpty(field) || !groupFieldIds.contains(field.getId())) {
                continue;
            }
            // An option list that contains "-1" adds no condition for this field. "-2" means "no
            // value"; it is OR-ed with any real options, e.g. [-2, 5] gives ((empty-or-null test)
            // or (in '5')).
            if (!Util.isEmpty(optionIds) && !optionIds.contains("-1")) {
                if (Util.isNotEmpty(field.getSubFormId())) {
                }
                if (virtualform != null) {
                    // A virtual form can span several tables, so the prefix is resolved per field.
                    // It replaces the single-table "ebdf_data." prefix for this field and for
                    // every later field.
                    preFix = virtualFormUtil.getPreFixByFieldId(StringUtils.toString(field.getId()), virtualform, user.getTenantKey()) + ".";
                }
                if (Util.isNotEmpty(optionIds)) {
                    boolean orNull = optionIds.contains("-2");
                    if (orNull) {
                        optionIds.remove("-2");
                    }
                    String conditionSql = "";
                    if (orNull) {
                        conditionSql = getOptionsSql(tenantKey, Collections.emptyList(), field, preFix, orNull);
                    }
                    if (Util.isNotEmpty(optionIds)) {
                        if (Util.isNotEmpty(conditionSql)) {
                            conditionSql = "(" + conditionSql + ") or ";
                        }

                        conditionSql = conditionSql + "(" + getOptionsSql(tenantKey, optionIds, field, preFix, false) + ")";
                    }
                    if (Util.isNotEmpty(conditionSql)) {
                        conditionSqlList.add("(" + conditionSql + ")");
                    }
                }
            }
        }

        // All per-field conditions are AND-ed, and each one is already wrapped in parentheses.
        if (Util.isNotEmpty(conditionSqlList)) {
            sql += " and " + String.join(" and ", conditionSqlList);
        }
        return sql;
    }

    /**
     * Returns a boolean SQL fragment for one field's option filter, or "" when nothing applies.
     * Multi-select and cascader fields are passed to CommonConditionHandler. Switch fields compare
     * only the first option. All other fields use IN. preFix is not applied on the switch branch.
     */
    public String getOptionsSql(String tenantKey, List<String> optionIds, Field field, String preFix, boolean orNull) {
        String conditionSql;
        if (field.getMultiSelect() || ComponentKeyAndDesc.Cascader.getComponentKey().equals(field.getComponentKey())) {
            String fieldValue = Util.converString(String.join(",", optionIds));
            //多选或多级联动需要单独处理
            String componentKey = field.getComponentKey();
            ComponentKeyAndDesc componentKeyAndDesc = null;
            if (Util.isEmpty(componentKey)) {
                componentKeyAndDesc = ComponentKeyAndDesc.Text;
            } else {
                // valueOf throws IllegalArgumentException for a component key that is not an enum
                // constant name. A missing key falls back to Text.
                componentKeyAndDesc = ComponentKeyAndDesc.valueOf(componentKey);
            }
            conditionSql = CommonConditionHandler.getMultiFieldCondition(StringUtils.toString(field.getId()), field.getObjId(), fieldValue, !orNull, tenantKey, preFix, componentKeyAndDesc);
        } else {
            if (ComponentKeyAndDesc.Switch.getComponentKey().equals(field.getComponentKey())) {
                if (Util.isEmpty(optionIds)) {
                    conditionSql = "";
                } else {
                    String s = optionIds.get(0);
                    conditionSql = " ( " + field.getName() + " = " + quoteSqlValue(s);
                    // A switch that was never set is stored as null, so "0" also matches null.
                    if (s.equals("0")) {
                        conditionSql = conditionSql + " or " + field.getName() + " is null ";
                    }
                    conditionSql = conditionSql + ")";
                }

            } else {
                String optionIdsStr = "";
                if (Util.isNotEmpty(optionIds)) {
                    // Values that were already quoted are unwrapped and then re-quoted, so they
                    // are never quoted twice. The decision is taken from the first element only.
                    if (optionIds.get(0).startsWith("'") || optionIds.get(0).endsWith("'")) {
                        StringJoiner joiner = new StringJoiner(",");
                        for (String id : optionIds) {
                            String value = String.valueOf(id);
                            if (value.startsWith("'")) {
                                value = value.substring(1);
                            }
                            if (value.endsWith("'")) {
                                value = value.substring(0, value.length() - 1);
                            }
                            joiner.add(quoteSqlValue(value));
                        }
                        optionIdsStr = joiner.toString();
                    } else {
                        //必须处理一下,否则id为字符串的于查询不到结果
                        StringJoiner joiner = new StringJoiner(",");
                        for (CharSequence id : optionIds) {
                            // Ids are always quoted, and embedded quotes are doubled. This lets
                            // string-typed ids match; numeric ids still compare as text literals.
                            joiner.add("'" + String.valueOf(id).replace("'", "''") + "'");
                        }
                        optionIdsStr = joiner.toString();
                    }

                }
                if (orNull) {
                    // The orNull form also keeps the literal '-2' in the IN list. With no options
                    // it yields (col in ('-2') or col is null).
                    conditionSql = "(" + preFix + field.getName() + " in (" + optionIdsStr;
                    if (Util.isNotEmpty(optionIdsStr)) {
                        conditionSql += ",";
                    }
                    conditionSql += "'-2') or " + preFix + field.getName() + " is null)";
                } else {
                    // An empty option list without orNull returns "" rather than an invalid "in
                    // ()".
                    if (Util.isEmpty(optionIdsStr)) {
                        return "";
                    }
                    conditionSql = "(" + preFix + field.getName() + " in (" + optionIdsStr + "))";
                }
            }
        }
        return conditionSql;
    }

    /**
     * Wraps the value in single quotes and doubles any quote inside it. A null value becomes
     * 'null'.
     */
    private static String quoteSqlValue(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * 处理部门选项的id
     *
     * @param user                      用户
     * @param searchForDepartmentFields 包含部门选项的字段
     * @param fieldName                 等待处理的字段的名称
     * @param options                   等待处理的字段的选项
     */
    public List<String> getOptionsForDepartment(SimpleEmployee user, List<String> searchForDepartmentFields, String fieldName, List<String> options) {
        String tenantKey = user.getTenantKey();
        List<String> newDeps = new ArrayList<>();
        if (searchForDepartmentFields.contains(fieldName)) {
            for (String depId : options) {
                List<String> queryEmployeeResults = new ArrayList<>();
                queryEmployeeResults.add("0");
                if (ListFilterConstants.GroupSearchDepartmentConstants.DEFAULT_DEPARTMENTS.contains(depId)) {
                    if ("directSubordinate".equals(depId)) {
                        List<Long> employees = hrmCommonEmployeeService.getUnderling(tenantKey, user.getId());
                        if (Util.isNotEmpty(employees)) {
                            queryEmployeeResults = employees.stream().map(StringUtils::toString).collect(Collectors.toList());
                        }
                    } else if ("indirectSubordinate".equals(depId)) {
                        // Indirect subordinates are fetched as a single page of up to 10000
                        // records. Anything beyond that page is not included.
                        Page<HrmEmployee> page = hrmCommonLeftTreeService.queryUnderlings(user.getId(), tenantKey, 2, 1, 10000);
                        List<Long> employees = Optional.ofNullable(page.getRecords()).orElse(Collections.emptyList()).stream().map(HrmEmployee::getId).collect(Collectors.toList());
                        if (Util.isNotEmpty(employees)) {
                            queryEmployeeResults = employees.stream().map(StringUtils::toString).collect(Collectors.toList());
                        }
                    } else if ("myfollow".equals(depId)) {
                        List<SimpleEmployee> employees = hrmCommonEmployeeService.queryMyFollow(user.getId(), false, tenantKey);
                        if (Util.isNotEmpty(employees)) {
                            queryEmployeeResults = employees.stream().map(e -> StringUtils.toString(e.getId())).collect(Collectors.toList());
                        }
                    }
                } else {
                    // Any id that is not a predefined keyword is treated as a department id. It
                    // goes through Util.getLongValue, so what a non-numeric id becomes depends on
                    // that helper.
                    List<Long> employees = hrmCommonEmployeeService.getEmpByDeptId(tenantKey, Util.getLongValue(depId));
                    if (Util.isNotEmpty(employees)) {
                        queryEmployeeResults = employees.stream().map(StringUtils::toString).collect(Collectors.toList());
                    }
                }
                newDeps.addAll(queryEmployeeResults.stream().map(StringUtils::toString).collect(Collectors.toList()));
            }
        } else {
            newDeps.addAll(options);
        }
        return newDeps.stream().distinct().collect(Collectors.toList());
    }





    /**
     * A null or negative objId yields an empty map and no lookup.
     */
    public Map<String, Boolean> checkAllRelateApproval(SimpleEmployee user, Long objId) {
        if (objId != null && objId >= 0L) {
            Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
            return checkAllRelateApproval(user, obj);
        } else {
            return new HashMap<>();
        }
    }

    public Map<String, Boolean> checkAllRelateApproval(SimpleEmployee user, Obj obj) {
        Map<String, Boolean> params = new HashMap<>();
        if (obj == null) {
            return params;
        } else {
            Boolean relateApproval = false;
            // A RuntimeException from the RPC is swallowed, and both flags then report false. A
            // null return from the RPC is stored as-is.
            try {
                String tenantKey = user.getTenantKey();
                List<Map<String, Object>> approvalList = null;
                relateApproval = formRPCService.getAssociatedApprovalIndEnable(user, Util.getLongValue(obj.getFormId()));
            } catch (RuntimeException e) {
            }

            // Both keys always carry the same value.
            params.put("relateApproval", relateApproval);
            params.put("isOpenApproval", relateApproval);
            return params;
        }
    }

    /**
     * Only a 10-character date such as "2024-01-31" is widened to the start of the day. Other
     * lengths pass through unchanged, and null becomes the result of Util.null2String.
     */
    public static String getStartDate(String date) {
        String endDate = Util.null2String(date);
        if (endDate.length() == 10) {
            endDate = endDate + " 00:00:00";
        }

        return endDate;
    }

    /**
     * The end of the day is given to the second: "2024-01-31" becomes "2024-01-31 23:59:59".
     */
    public static String getEndDate(String date) {
        String endDate = Util.null2String(date);
        if (endDate.length() == 10) {
            endDate = endDate + " 23:59:59";
        }

        return endDate;
    }

    /**
     * A negated detail-table filter is written as "NOT IN (rows matching the positive form)". This
     * excludes a form if any of its detail rows matches, instead of testing each row on its own.
     * Only notLike, notInclude, notIn and notEq are handled; every other type returns "". fieldId
     * is concatenated without quoting.
     */
    public String getDetailSqlWhere(String fieldId, String conditionType, String fieldName, String fieldValue, List<Map<String, Object>> paramsMap, FilterConditionTypeEnum fieldConditionType) {
        StringBuilder detailNotContentSql = new StringBuilder(" AND FORMDATA_DETAIL.FORM_DATA NOT IN (SELECT FORMDATA_DETAIL.FORM_DATA FROM FORMDATA_DETAIL WHERE FORMDATA_DETAIL.FIELD_ID =" + fieldId + " AND (");
        if (fieldConditionType == FilterConditionTypeEnum.notLike) {
            fieldConditionType = FilterConditionTypeEnum.like;
        } else if (fieldConditionType == FilterConditionTypeEnum.notInclude) {
            fieldConditionType = FilterConditionTypeEnum.include;
        } else if (fieldConditionType == FilterConditionTypeEnum.notIn) {
            fieldConditionType = FilterConditionTypeEnum.in;
        } else {
            if (fieldConditionType != FilterConditionTypeEnum.notEq) {
                return "";
            }
            fieldConditionType = FilterConditionTypeEnum.eq;
        }
        String sqlWhere = getStringSqlWhere(conditionType, fieldName, fieldValue, paramsMap, fieldConditionType, false);
        detailNotContentSql.append(sqlWhere).append(" )").append(" )");
        return detailNotContentSql.toString();
    }

    public String getStringSqlWhere(String conditionType, String fieldName, String fieldValue, List<Map<String, Object>> paramsMap, FilterConditionTypeEnum fieldConditionType) {
        return getStringSqlWhere(conditionType, fieldName, fieldValue, paramsMap, fieldConditionType, false);
    }

    /**
     * 某一个字段条件sql拼接
     */
    public String getStringSqlWhere(String conditionType, String fieldName, String fieldValue, List<Map<String, Object>> paramsMap, FilterConditionTypeEnum fieldConditionType, boolean isPhysicalTableDetail) {
        // Passes an empty component key.
        return getStringSqlWhere(conditionType, fieldName, fieldValue, "", paramsMap, fieldConditionType, isPhysicalTableDetail);
    }

    /**
     * 某一个字段条件sql拼接
     */
    public String getStringSqlWhere(String conditionType, String fieldName, String fieldValue, String componentKey, List<Map<String, Object>> paramsMap, FilterConditionTypeEnum fieldConditionType, boolean isPhysicalTableDetail) {
        // Passes false for the last flag.
        return getStringSqlWhere(conditionType, fieldName, fieldValue, componentKey, paramsMap, fieldConditionType, isPhysicalTableDetail, Boolean.valueOf(false));
    }
}
