package com.zalmevel.ebuilder.form.base.utils.physicaltable;
import com.zalmevel.ebuilder.datasource.api.util.ebform.EbFormCheckTableType;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.base.utils.SearchParamUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.CommonConditionHandler;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.field.systemfield.SystemFieldInitializeEnum;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.compress.utils.Lists;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@AopClass
public class PhysicalTableUtil implements EbFormCheckTableType {

    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;
    @Autowired
    private ClassficationHelper classficationHelper;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    /**
     * Builds one sub-form condition from the fragments. If any fragment holds a bare " or "/" and
     * " (one not wrapped in parentheses), all fragments are joined into one parenthesised group.
     * Otherwise only the fragment at index is returned. This mutates sqlList in place.
     */
    private static String getSubFormSqlBySqlList(List<String> sqlList, String conditionType, int index) {
        String subFormSql;
        //是否包含组合条件字段
        boolean isComplexConditionField = false;
        for (String s : sqlList) {
            // A fragment already wrapped in "( ... )" counts as simple, so its inner or/and cannot
            // leak into the outer expression.
            if ((s.contains(" or ") || s.contains(" and ")) && !(s.trim().startsWith("(") && s.trim().endsWith(")"))) {
                isComplexConditionField = true;
                break;
            }
        }
        if (isComplexConditionField) {
            // Only fragments after the first, and only those without their own or/and, get the
            // connector. Example: ["a=1 or b=2", "c=3"] with "and" gives "  ( a=1 or b=2 and c=3 )
            // ".
            for (int i = 0; i < sqlList.size(); i++) {
                if (i > 0) {
                    String sl = sqlList.get(i);
                    if (!sl.contains(" or ") && !sl.contains(" and ")) {
                        sqlList.set(i, " " + conditionType + " " + sl);
                    }
                }
            }
            subFormSql = "  ( " + String.join("", sqlList) + " ) ";
        } else {
            subFormSql = sqlList.get(index);
        }
        return subFormSql;
    }


    private String getReadLogByType(String tableName, String type, SimpleEmployee employee) {
        String logSql = "";
        String isNullFun = ebuilderDBUtil.getIsNullFun();
        if ("0".equals(type)) {
            logSql = " t_log.trtargetid is not null ";
        } else if ("1".equals(type)) {
            logSql = "  form_datalogs.id is null ";
        } else if ("2".equals(type)) {
            logSql = " t_log.trtargetid is not null";
        }
        return logSql;
    }

    public List<Map<String, Object>> addAssParamsForTopSearch(List<Map<String, Object>> fields, Map<String, Object> params, SimpleEmployee user, com.zalmevel.ebuilder.form.common.entity.list.List list) {
        Long objId = list.getObjId();
        Map<Long, Map<String, Object>> target = new HashMap<>();
        List<Map<String, Object>> filterFieldsForTop = fieldPublicDao.getMainFieldsByObjIdMap(objId, user);
        Map<String, Object> commonSearchFields = SearchParamUtil.getCommonSearchFields(params);
        for (Map<String, Object> stringObjectMap : filterFieldsForTop) {
            long fieldId = Util.getLongValue(Util.null2String(stringObjectMap.get("fieldId")));
            String number = StringUtils.toString(stringObjectMap.get("number"));
            String fieldName = StringUtils.toString(stringObjectMap.get("fieldName"));
            // A number of "0" keeps the field's own name. Any other number maps to the column
            // "field_<number>", which is the key looked up in the common search params.
            if (!"0".equals(number)) {
                fieldName = "field_" + number;
            }
            String isContainsStr = fieldName;
            if (commonSearchFields.containsKey(isContainsStr)) {
                target.put(fieldId, stringObjectMap);
            }
            // The passed-in fields are merged on every pass, keyed by fieldId. On duplicate ids
            // within fields the first one wins, and it overwrites any top-search match with the
            // same id. Result order follows HashMap values, so it is unspecified.
            if (CollectionUtils.isNotEmpty(fields) && CollectionUtils.isNotEmpty(filterFieldsForTop)) {
                target.putAll(fields.stream()
                        .collect(Collectors.toMap(e -> Util.getLongValue(StringUtils.toString(e.get("fieldId"))), e -> e, (k1, k2) -> k1)));
            }

        }

        List<Map<String, Object>> res = new ArrayList<>(target.values());
        return res;
    }


    public String getChildListSql(Map<String, String> fieldColumnNameMap, Map<String, Object> params, String tenantKey, String list, List<Map<String, Object>> paramsMap) {
        String sqlStr, fieldName;
        String sqlWhere = " ";
        String preFix = "form_table_data";
        if (!params.containsKey("supField")) {
            return sqlWhere;
        }
        long supField = Util.getLongValue(Util.null2String(params.get("supField")), 0L);
        String openChild = StringUtils.toString(params.get("openChild"));
        String parentId = Util.null2String(params.get("parentId"));
        // Each comma-separated parent id is single-quoted with embedded quotes doubled. Example:
        // "1,o'k" gives "'1','o''k'". An empty parentId yields "''".
        String parentIds = Arrays.stream(parentId.split(",")).
                map(s -> "'" + s.replace("'", "''") + "'").
                collect(Collectors.joining(","));
        Map<String, Object> fieldById = fieldPublicDao.getFieldByIdMap(supField, tenantKey);
        String number = StringUtils.toString(fieldById.get("number"));
        fieldName = StringUtils.toString(fieldById.get("fieldName"));
        if (!"0".equals(number)) {
            fieldName = fieldColumnNameMap.get(fieldById.get("fieldId"));
        }
        // If no column can be resolved for the parent field, no child filter is added.
        if (Util.isEmpty(fieldName)) return sqlWhere;

        if ("1".equals(openChild)) {
            // The 'ChildListSql' = 'ChildListSql' comparisons are always true, so they do not
            // change which rows match.
            sqlStr = " AND ('ChildListSql' = 'ChildListSql' AND  %s.%s in ( %s ) AND 'ChildListSql' = 'ChildListSql')";
            sqlWhere = String.format(sqlStr, preFix, fieldName, parentIds);
        } else {
            sqlWhere = " AND " + "(" + preFix + "." + fieldName + " IS NULL" + " OR " + preFix + "." + fieldName + "=" + "''" + ")";
            // When children are not opened, the clause is also stored under "childSql" in params,
            // so callers see it through the map as well as the return value.
            params.put("childSql", sqlWhere);
        }
        return sqlWhere;
    }

    public String getSelectChildListSql(Map<String, String> fieldColumnNameMap, Map<String, Object> params, String tenantKey, String selectIdLists) {
        String fieldName, sqlWhere = " ";
        String preFix = "form_table_data";

        if (!params.containsKey("supField")) {
            return sqlWhere;
        }
        long supField = Util.getLongValue(Util.null2String(params.get("supField")), 0L);
        String openChild = StringUtils.toString(params.get("openChild"));
        // A non-numeric or missing parentId becomes 0, so the clause then compares against '0'.
        long parentId = Util.getLongValue(Util.null2String(params.get("parentId")), 0L);

        Map<String, Object> fieldById = fieldPublicDao.getFieldByIdMap(supField, tenantKey);
        String number = StringUtils.toString(fieldById.get("number"));
        fieldName = StringUtils.toString(fieldById.get("fieldName"));
        if (!"0".equals(number)) {
            fieldName = fieldColumnNameMap.get(fieldById.get("fieldId"));
        }

        if ("1".equals(openChild)) {
            sqlWhere = " AND " + "(" + preFix + "." + fieldName + "='" + parentId + "'" + ")";
        } else {
            sqlWhere = " AND " + "(" + preFix + "." + fieldName + " IS NULL" + " OR " + preFix + "." + fieldName + "=" + "''" + ")";
            params.put("childSql", sqlWhere);
        }
        return sqlWhere;
    }

    public String getListGroupSql(Long listGroupField, String groupOptionId, SimpleEmployee user, Map<String, String> fieldColumnNameMap, Map<String, Field> objFieldsMap) {
        Field field;
        String sql = " ";
        String tenantKey = user.getTenantKey();
        if (!Util.isEmpty(listGroupField) && !Util.isEmpty(groupOptionId)) {
            // The group field must be present in objFieldsMap. A field with a sub-form id is
            // filtered on the detail table alias.
            field = objFieldsMap.get(StringUtils.toString(listGroupField));
            String preFix = "form_table_data.";
            if (Util.isNotEmpty(field.getSubFormId())) {
                preFix = "detail_table.";
            }


            // The option id "-2" selects the empty group: rows whose value is '-2' or null.
            boolean orNull = "-2".equals(groupOptionId);
            if (orNull) {
                sql = getOptionsSql(Collections.emptyList(), field, preFix, orNull, fieldColumnNameMap);
            } else {
                sql = getOptionsSql(Collections.singletonList(groupOptionId), field, preFix, false, fieldColumnNameMap);
            }

            if (Util.isNotEmpty(sql)) {
                sql = " and ( " + sql + " ) ";
            }
            return sql;
        }
        return sql;
    }

    /**
     * Builds an option-match condition. It returns "" when orNull is false and there are no option
     * ids, so callers can skip wrapping it.
     */
    public String getOptionsSql(List<String> optionIds, Field field, String preFix, boolean orNull, Map<String, String> fieldColumnNameMap) {
        String conditionSql;
        String fieldName = fieldColumnNameMap.get(StringUtils.toString(field.getId()));
        // A field without a column mapping falls back to its own name. A system field then always
        // uses the main table prefix.
        if (Util.isEmpty(fieldName)) {
            fieldName = field.getName();
            if (ListComponentKeyUtil.isSysField(field.getId())) {
                preFix = "form_table_data.";
            }
        }

        if (field.getMultiSelect()) {
            String fieldValue = Util.converString(String.join(",", optionIds));
            conditionSql = CommonConditionHandler.getMultiFieldCondition(fieldName, fieldValue, !orNull, preFix, orNull);
        } else {
            String optionIdsStr = "";
            if (Util.isNotEmpty(optionIds)) {
                // If the first id already looks quoted, every id is unquoted and requoted by
                // quoteOptionId, so values are not quoted twice. Otherwise each id is quoted as
                // given.
                if (optionIds.get(0).startsWith("'") || optionIds.get(0).endsWith("'")) {
                    StringJoiner joiner = new StringJoiner(",");
                    for (String id : optionIds)
                        joiner.add(quoteOptionId(id));
                    optionIdsStr = joiner.toString();
                } else {
                    StringJoiner joiner = new StringJoiner(",");
                    for (CharSequence id : optionIds)
                        joiner.add("'" + id.toString().replace("'", "''") + "'");
                    optionIdsStr = joiner.toString();
                }
            }
            fieldName = ConditionBaseParser.getJoinCharName(preFix, fieldName, true);
            // With orNull, '-2' is always in the list. Example: no ids gives "(f in ('-2') or f is
            // null)".
            if (orNull) {
                conditionSql = "(" + fieldName + " in (" + optionIdsStr;
                if (Util.isNotEmpty(optionIdsStr)) {
                    conditionSql += ",";
                }
                conditionSql += "'-2') or " + fieldName + " is null" + ")";
            } else {
                if (Util.isEmpty(optionIdsStr)) {
                    return "";
                }
                conditionSql = "(" + fieldName + " in (" + optionIdsStr + ")" + ")";
            }
        }
        return conditionSql;
    }


    /**
     * A null id becomes ''. Outer quotes are stripped and doubled quotes restored before
     * requoting. Example: "'o''k'" and "o'k" both give "'o''k'".
     */
    private static String quoteOptionId(String id) {
        String value = id == null ? "" : id;
        if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
            value = value.substring(1, value.length() - 1).replace("''", "'");
        }
        return "'" + value.replace("'", "''") + "'";
    }

    public static boolean isInFieldConditionType(FilterConditionTypeEnum fieldConditionType) {
        return fieldConditionType == FilterConditionTypeEnum.in
                || fieldConditionType == FilterConditionTypeEnum.notIn
                || fieldConditionType == FilterConditionTypeEnum.include
                || fieldConditionType == FilterConditionTypeEnum.notInclude;
    }


    public Map<String, Object> generateClassfications(SimpleEmployee user) {
        return classficationHelper.buildClassificationShowName(user);
    }

    /**
     * Builds a NOT IN subquery over detail rows of the same form_data_id. For isNull it excludes
     * parents that have any detail row with a non-null value in detailFieldName. Without a field
     * name, it excludes parents that have any detail row at all.
     */
    public static String detailFieldConditionSql(FilterConditionTypeEnum fieldConditionType, String tableName, String detailFieldName, String detailConditionSql) {
        String subFormSql = " form_table_data.form_data_id not in(select "
                + tableName
                + ".FORM_DATA_ID from "
                + tableName + " where " + tableName + ".FORM_DATA_ID =form_table_data.FORM_DATA_ID  ";
        if (FilterConditionTypeEnum.isNull == fieldConditionType) {
            if (Util.isNotEmpty(detailFieldName)) {
                subFormSql = subFormSql + " and " + tableName + "." + detailFieldName + " is not null )";
            } else {
                subFormSql = subFormSql + " ) ";
            }
        } else if (FilterConditionTypeEnum.notIn == fieldConditionType
                || FilterConditionTypeEnum.notInclude == fieldConditionType) {
            // For notIn/notInclude, detailConditionSql is appended inside the subquery, so it must
            // start with its own connector such as " and ".
            if (Util.isNotEmpty(detailConditionSql)) {
                subFormSql = subFormSql + detailConditionSql + " ) ";
            } else {
                subFormSql = subFormSql + " ) ";
            }
        }
        return subFormSql;
    }

    //处理模糊查询的相关参数
    private String handleDbExpression() {
        String expression = "";
        // MySQL matches by REGEXP. Other databases use LIKE, paired with the wrapping in
        // handleDbValue.
        if (ebuilderDBUtil.isMysql()) {
            expression = " REGEXP ";
        } else {
            expression = " LIKE ";
        }
        return expression;

    }

    private String handleDbValue(String value) {
        if (ebuilderDBUtil.isMysql()) {
            value = " (" + value + ") ";
        } else {
            // For LIKE, single quotes are removed and the value is wrapped as '%value%'. Example:
            // "ab'c" gives " ('%abc%') ".
            if (value.contains("'")) {
                value = value.replace("'", "");
            }
            value = " ('%" + value + "%') ";
        }
        return value;

    }

    /**
     * 判断是否是物理表单
     * @return
     */
    public static boolean checkIsPhysicalTableByObj(Obj obj) {
        // Matching is case-insensitive; a null table type gives false.
        return "physical".equalsIgnoreCase(obj.getTableType());
    }

    /**
     * 获取系统字段
     *
     * @return
     */
    public static Collection<String> getSystemBackFields() {
        return getSystemBackFields("");
    }

    /**
     * 获取所有系统字段
     *
     * @return
     */
    public static Collection<String> getAllSystemBackFields() {
        List<String> systemFields = Lists.newArrayList();
        // These seven base columns come first, followed by the enum system fields without any
        // alias.
        systemFields.add("id");
        systemFields.add("form_data_id");
        systemFields.add("data_index");
        systemFields.add("create_time");
        systemFields.add("update_time");
        systemFields.add("tenant_key");
        systemFields.add("delete_type");
        systemFields.addAll(getSystemBackFields(""));
        return systemFields;
    }


    /**
     * 获取系统字段（前缀）
     *
     * @param tablebAlias
     * @return
     */
    public static Collection<String> getSystemBackFields(String tablebAlias) {
        tablebAlias = null == tablebAlias ? "" : tablebAlias;
        // The alias gets a trailing dot only when it is non-empty and lacks one. Example: "t" and
        // "t." both give "t.<name>"; null or "" gives bare names.
        final String finalTablebAlias = !Util.isEmpty(tablebAlias) && !tablebAlias.endsWith(".") ? tablebAlias + "." : tablebAlias;
        List<SystemFieldInitializeEnum> allSystemFieldInitializeEnum = Arrays.asList(SystemFieldInitializeEnum.values());
        // eb_workflow_id is left out of the system field list.
        return allSystemFieldInitializeEnum.stream().filter(e -> !Util.equalsIgnoreCase(e.getFieldName(), "eb_workflow_id")).map(e -> finalTablebAlias + e.getFieldName()).collect(Collectors.toList());
    }


    /**
     * 获取所有系统字段（前缀）
     *
     * @param tablebAlias
     * @return
     */
    public static Collection<String> getAllSystemBackFields(String tablebAlias) {
        tablebAlias = null == tablebAlias ? "" : tablebAlias;
        final String finalTablebAlias = !Util.isEmpty(tablebAlias) && !tablebAlias.endsWith(".") ? tablebAlias + "." : tablebAlias;
        List<String> systemFields = Lists.newArrayList();
        // Same seven base columns as the no-argument version, each prefixed with the normalised
        // alias.
        systemFields.add(finalTablebAlias + "id");
        systemFields.add(finalTablebAlias + "form_data_id");
        systemFields.add(finalTablebAlias + "data_index");
        systemFields.add(finalTablebAlias + "create_time");
        systemFields.add(finalTablebAlias + "update_time");
        systemFields.add(finalTablebAlias + "tenant_key");
        systemFields.add(finalTablebAlias + "delete_type");
        systemFields.addAll(getSystemBackFields(finalTablebAlias));
        return systemFields;
    }


    /**
     * 根据前缀获取系统字段
     *
     * @param tablebAlias
     * @return
     */
    public static String getSysFieldsForSql(String tablebAlias) {
        // Comma-joined with no spaces, ready to drop into a SELECT column list.
        return getSystemBackFields(tablebAlias).stream().collect(Collectors.joining(","));
    }

    /**
     * 根据前缀获取所有系统字段
     *
     * @param tablebAlias
     * @return
     */
    public static String getAllSysFieldsForSql(String tablebAlias) {
        return getAllSystemBackFields(tablebAlias).stream().collect(Collectors.joining(","));
    }


}
