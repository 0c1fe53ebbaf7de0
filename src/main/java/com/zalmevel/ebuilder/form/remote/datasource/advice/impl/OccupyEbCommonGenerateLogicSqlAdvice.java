/*
 * Works out which resource records are already booked in a requested time window and exposes this
 * to browser queries as a resourceUsed column. There are two entry points: doIt edits
 * StringBuilder SQL parts, and adviceSqlWithResourceUsed edits a searchParam map. Both act only
 * when the custom params set occupyResourceBrowser, and both delegate to getResourceUsedDataIds.
 * That method reads the resource, date and time field settings, either from the params or from the
 * layout component's config. It picks physical-table or generic-storage SQL based on the object,
 * runs an interval-overlap query and returns the resource IDs it finds. setResourceSetFieldNames
 * must run before the column expressions are built, because it rewrites the fields' dataKey
 * values.
 */
package com.zalmevel.ebuilder.form.remote.datasource.advice.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.right.ConditionUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ViewDesigner;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.remote.datasource.advice.EbCommonGenerateLogicSqlAdvice;
import com.zalmevel.ebuilder.form.rpc.FormPageLayoutRestRPCService;
import com.zalmevel.ebuilder.form.view.base.dao.viewdesigner.EbCommonViewDesignerDao;
import com.zalmevel.ebuilder.form.view.occupy.dao.EbCommonResourceUsageDao;
import com.zalmevel.ebuilder.form.view.occupy.entity.EbCommonResourceRelationField;
import com.zalmevel.ebuilder.form.view.occupy.service.EbCommonOccupyResourceAdvice;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered under an explicit bean name, and serves as both the select-column hook and the
 * occupy-resource hook.
 */
@Component("ebuilderform_EbCommonOccupyGenerateLogicSqlAdvice")
public class OccupyEbCommonGenerateLogicSqlAdvice implements EbCommonGenerateLogicSqlAdvice, EbCommonOccupyResourceAdvice {

    private static final Logger logger = LoggerFactory.getLogger(OccupyEbCommonGenerateLogicSqlAdvice.class);

    @Autowired
    private FieldDao fieldDao;

    /**
     * Supplies a layout component's config map when the caller's params lack resourceField.
     */
    @Autowired
    private FormPageLayoutRestRPCService formPageLayoutRestRPCService;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;

    @Autowired
    private PhysicalTableConditionUtil physicalTableConditionUtil;

    @Autowired
    private ConditionUtil conditionUtil;

    @Autowired
    private EbCommonViewDesignerDao ebCommonEbCommonViewDesignerDao;

    @Autowired
    private EbCommonResourceUsageDao ebCommonEbCommonResourceUsageDao;

    /**
     * Runs the assembled occupancy query together with its bound parameters.
     */
    @Autowired
    private EbBaseSelectService ebBaseSelectService;

    /**
     * Appends exactly one resourceUsed column, or none, to sqlSelect; sqlFrom is not touched.
     */
    @Override
    public void doIt(StringBuilder sqlSelect, StringBuilder sqlFrom, boolean isPhysical, Map<String, Object> customeParams, String employeeId, String tenantKey,
                     Set<String> queryValueSet) {
        boolean isOccuyBrowser = false;
        if (!Util.isEmpty(customeParams)) {
            // The flag is read as text, so a string value such as "true" enables the occupy logic
            // just as a boolean does.
            isOccuyBrowser = Util.getBooleanValue(StringUtils.toString(customeParams.get("occupyResourceBrowser")));
        }

        if (isOccuyBrowser) {
            // isPhysical is passed on, but the callee recomputes it from the object's own table
            // type.
            List<String> resourceUsedDataIds = getResourceUsedDataIds(isPhysical, customeParams, employeeId, tenantKey);
            if (Util.isNotEmpty(resourceUsedDataIds)) {
                // The row id is wrapped by castFunction before the IN test. With used IDs 5 and 9
                // and a physical table, this produces a CASE that is 1 for rows with id 5 or 9 and
                // 0 otherwise.
                String usedSql = "(case when " + ebuilderDBUtil.castFunction((isPhysical ? "form_table_data" : "ebdf_data") + ".id") + " in (" + EbuilderDBUtil.strJoin(",", resourceUsedDataIds)
                        + ") then 1 else 0 end) as resourceUsed ";
                sqlSelect.append(",").append(usedSql);
            } else {
                sqlSelect.append(",0 as resourceUsed ");
            }
        } else {
            // When the flag is off, a constant 0 column is still added if the query asks for
            // resourceUsed, so the requested alias exists.
            if (queryValueSet.contains("resourceUsed")) {
                sqlSelect.append(",0 as resourceUsed ");
            }
        }
    }

    /**
     * Returns the IDs of resources booked in the startTime to endTime window, split to single IDs
     * with empty pieces dropped. It returns an empty list when either time bound is missing and
     * throws AppException when the resource, start date or end date field cannot be resolved.
     */
    @NotNull
    public List<String> getResourceUsedDataIds(boolean isPhysical, Map<String, Object> customeParams, String employeeId, String tenantKey) {
        List<String> resourceUsedDataIds = new ArrayList<>();
        // Works on a copy so that merged component config and later lookups do not change the
        // caller's map.
        Map<String, Object> params = new HashMap<>(customeParams);
        SimpleEmployee user = new SimpleEmployee(employeeId);
        user.setTenantKey(tenantKey);

        // 是否定义了资源字段
        if (!params.containsKey("resourceField")) { // 没有定义
            // 根据组件id 获取当前组件的配置 configValue
            String compId = StringUtils.toString(params.get("compId")); // 组件ID
            // Without a compId, the component id is taken from the "pc" entry of the view
            // designer's compStr JSON for viewId.
            if (Util.isEmpty(compId)) {
                String viewId = StringUtils.toString(params.get("viewId"));
                ViewDesigner viewDesigner = ebCommonEbCommonViewDesignerDao.selectByPrimaryKey(Util.getLongValue(viewId), tenantKey);

                String compStr = viewDesigner.getCompStr();
                if (Util.isNotEmpty(compStr)) {
                    Map viewMap = JSONUtil.parse(compStr, Map.class);
                    compId = Util.null2String(viewMap.get("pc"));
                }
            }

            // An RPC failure is logged, not rethrown; the code then carries on with an empty
            // config.
            WeaResult<LayoutComponentEntity> component = null; // RPC 返回值
            try {
                component = formPageLayoutRestRPCService.getComponentById(compId);
            } catch (Exception e) {
                logger.error("getComponentById==<<<" + e.getMessage() + "," + ExceptionUtils.getStackTrace(e), e);
            }
            LayoutComponentEntity componentData = Objects.isNull(component) ? new LayoutComponentEntity() : component.getData(); // RPC 返回数据
            JSONObject configJson = Objects.isNull(componentData) ? new JSONObject() : new JSONObject(componentData.getConfigMap());
            // Component config keys overwrite same-named keys from the caller's params.
            params.putAll(configJson);
        }

        // objId falls back to dataset.id and defaults to -1 when neither can be parsed.
        long objId = Util.getLongValue(Util.null2String(params.get("objId")), -1);
        if (objId < 0) {
            Map<String, Object> dataset = params.containsKey("dataset") ? (Map<String, Object>) params.get("dataset") : new HashMap<>();
            objId = Util.getLongValue(Util.null2String(dataset.get("id")), -1);
        }
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        // The table type comes from the loaded object, replacing the isPhysical argument for the
        // rest of this method.
        isPhysical = PhysicalTableUtil.checkIsPhysicalTableByObj(obj);

        List<Field> objFieldsList = fieldDao.getObjFieldsByIds("0," + objId, user.getTenantKey());

        // Keyed by the field id as a string, so the IDs in the config (resourceField,
        // startDateTimeField and so on) can be looked up directly.
        Map<String, Field> fieldMap = new HashMap<>();
        for (Field field : objFieldsList) {
            fieldMap.put(field.getId().toString(), field);
        }

        String startTime = StringUtils.toString(params.get("startTime"));
        String endTime = StringUtils.toString(params.get("endTime"));
        // Both bounds are required; without them no overlap can be computed, so nothing is
        // reported as used.
        if (Util.isEmpty(startTime) || Util.isEmpty(endTime)) {
            return new ArrayList<>();
        }
        if (Util.isNotEmpty(startTime) && Util.isNotEmpty(endTime)) {
            // Widens date-only values to whole days. A 10-character "yyyy-MM-dd" start gains "
            // 00:00:00" and a 10-character end gains " 23:59:59". A 16-character "yyyy-MM-dd
            // HH:mm" value gains ":00". In every case the result is 19 characters.
            if (startTime.length() == 10) {
                startTime = startTime + " 00:00:00";
            }
            if (endTime.length() == 10) {
                endTime = endTime + " 23:59:59";
            }
            if (startTime.length() == 16) {
                startTime = startTime + ":00";
            }
            if (endTime.length() == 16) {
                endTime = endTime + ":00";
            }
        }
        // 时间值会拼进SQL字面量，转义单引号
        startTime = startTime.replace("'", "''");
        endTime = endTime.replace("'", "''");
        String resourceFieldId = StringUtils.toString(params.get("resourceField"));
        // The resource field must belong to the object's fields, otherwise AppException code
        // 204978 is thrown.
        Field resourceField = fieldMap.get(resourceFieldId);
        if (Util.isEmpty(resourceField)) {
            throw new AppException("\u672a\u8bbe\u7f6e\u8d44\u6e90\u5b57\u6bb5", 204978);
        }

        String startDateTimeField = Util.null2String(params.get("startDateTimeField")); // 开始日期字段
        Field startDateField = fieldMap.get(startDateTimeField);
        // Start and end date fields are mandatory (codes 204979 and 204980); the time fields are
        // optional and may be null.
        if (Util.isEmpty(startDateField)) {
            throw new AppException("\u672a\u8bbe\u7f6e\u5f00\u59cb\u65f6\u95f4\u5b57\u6bb5", 204979);
        }
        String startTimeFieldId = Util.null2String(params.get("startTimeField")); // 开始时间字段
        Field startTimeField = fieldMap.get(startTimeFieldId);
        String endDateTimeField = Util.null2String(params.get("endDateTimeField")); // 结束日期字段
        Field endDateField = fieldMap.get(endDateTimeField);
        if (Util.isEmpty(endDateField)) {
            throw new AppException("\u672a\u8bbe\u7f6e\u7ed3\u675f\u65f6\u95f4\u5b57\u6bb5", 204980);
        }

        String endTimeFieldId = Util.null2String(params.get("endTimeField")); // 结束时间字段
        Field endTimeField = fieldMap.get(endTimeFieldId);
        EbCommonResourceRelationField resourceRelationField = new EbCommonResourceRelationField(resourceField, startDateField, startTimeField, endDateField, endTimeField);

        // DISTINCT removes repeated values of the resource column only; separate rows holding
        // "3,7" and "3" still both yield ID 3 after splitting.
        String backFields = " distinct ";
        String resourceFiledName;
        // 获取资源字段列名
        if (isPhysical) {
            // On a physical table the column is the field's dataKey. In generic storage, system
            // fields map to their named column and all other fields read the option id from the
            // joined formdata_option table.
            resourceFiledName = resourceField.getDataKey();
        } else {
            if (SystemFieldEnum.checkSystemField(resourceFieldId)) {
                resourceFiledName = SystemFieldEnum.getFieldNameById(resourceFieldId);
            } else {
                resourceFiledName = "o.OPTION_ID";
            }
        }
        backFields += resourceFiledName + " as resourceid ";

        String sqlWhere = "";
        // Must run before the dataKey reads below, because it replaces each field's dataKey with a
        // system column name or, for generic storage, with "field_" plus its number.
        setResourceSetFieldNames(resourceRelationField, isPhysical);

        // 开始日期时间表达式
        String startDateFieldName = Objects.isNull(resourceRelationField.getStartDateField()) ? "" : resourceRelationField.getStartDateField().getDataKey();
        String startTimeFieldName = Objects.isNull(resourceRelationField.getStartTimeField()) ? "" : resourceRelationField.getStartTimeField().getDataKey();
        String startDateTimeFieldName = startDateFieldName;
        // When both date and time fields exist, the datetime expression concatenates date, a space
        // and time. Otherwise it is the date column alone, wrapped by getJoinCharName only for
        // physical tables.
        if (Util.isNotEmpty(startDateFieldName) && Util.isNotEmpty(startTimeFieldName)) {
            if (isPhysical) {
                String startDateFunc = ConditionBaseParser.getJoinCharName("form_table_data.", startDateFieldName, false);
                String startTimeFunc = ConditionBaseParser.getJoinCharName("form_table_data.", startTimeFieldName, false);
                startDateTimeFieldName = ebuilderDBUtil.CharactersJoin(Arrays.asList(startDateFunc, "' '", startTimeFunc));
            } else {
                startDateTimeFieldName = ebuilderDBUtil.CharactersJoin(Arrays.asList("ebdf_data." + startDateFieldName, "' '", "ebdf_data." + startTimeFieldName));
            }
        } else if (Util.isNotEmpty(startDateFieldName)) {
            if (isPhysical) {
                startDateTimeFieldName = ConditionBaseParser.getJoinCharName("form_table_data.", startDateFieldName, false);
            }
        }
        // 结束日期时间表达式
        String endDateFieldName = Objects.isNull(resourceRelationField.getEndDateField()) ? "" : resourceRelationField.getEndDateField().getDataKey();
        String endTimeFieldName = Objects.isNull(resourceRelationField.getEndTimeField()) ? "" : resourceRelationField.getEndTimeField().getDataKey();
        String endDateTimeFieldName = endDateFieldName;
        if (Util.isNotEmpty(endDateFieldName) && Util.isNotEmpty(endTimeFieldName)) {
            if (isPhysical) {
                String endDateFunc = ConditionBaseParser.getJoinCharName("form_table_data.", endDateFieldName, false);
                String endTimeFunc = ConditionBaseParser.getJoinCharName("form_table_data.", endTimeFieldName, false);
                endDateTimeFieldName = ebuilderDBUtil.CharactersJoin(Arrays.asList(endDateFunc, "' '", endTimeFunc));
            } else {
                endDateTimeFieldName = ebuilderDBUtil.CharactersJoin(Arrays.asList("ebdf_data." + endDateFieldName, "' '", "ebdf_data." + endTimeFieldName));
            }
        } else if (Util.isNotEmpty(endDateFieldName)) {
            if (isPhysical) {
                endDateTimeFieldName = ConditionBaseParser.getJoinCharName("form_table_data.", endDateFieldName, false);
            }
        }

        // Matches bookings that start inside the window, end inside it, or start before and end
        // after it. The extra clause then requires end >= start, and the whole group is ANDed onto
        // the filter.
        sqlWhere += " and (((" + startDateTimeFieldName + ">='" + startTime + "' and "
                + startDateTimeFieldName + "<'" + endTime + "') or (" + endDateTimeFieldName + "<'" + endTime + "' and "
                + endDateTimeFieldName + ">'" + startTime + "')";
        sqlWhere += " or (" + startDateTimeFieldName + "<='" + startTime + "' and "
                + endDateTimeFieldName + ">='" + endTime + "'))";
        sqlWhere += " and " + endDateTimeFieldName + ">=" + startDateTimeFieldName + ")";

        String fieldName = resourceRelationField.getResourceField().getDataKey();

        // Rows with no resource value cannot occupy anything, so they are excluded.
        if (isPhysical) {
            sqlWhere += " and " + fieldName + " is not null ";

        } else {
            // In generic storage the detail row must belong to the configured resource field.
            sqlWhere += " and d.field_id='" + resourceFieldId + "' and o.OPTION_ID is not null ";
        }
        // Collects the values bound to the "?" placeholders produced by bindValues, in the same
        // order.
        List<Object> realParams = new ArrayList<>();
        // 加入过滤条件
        if (customeParams.containsKey("filterResourceIds")) {
            // Read from the original customeParams, not from the merged copy, so component config
            // cannot supply this filter.
            List<String> filterResourceIds = (List<String>) customeParams.get("filterResourceIds");
            if (isPhysical) {
                // A multi-select column holds comma-separated IDs, so each wanted ID is tested
                // with find-in-set and the tests are ORed together. Single-select columns use a
                // bound IN list instead.
                if (resourceField.getMultiSelect()) {
                    // 多选
                    List<String> findInSetSqlList = new ArrayList<>();
                    for (String resourceDataId : filterResourceIds) {
                        findInSetSqlList.add(ebuilderDBUtil.getFindInSet(StringUtils.toString(resourceDataId).replace("'", "''"), resourceFiledName));
                    }
                    sqlWhere += " and (" + String.join(" or ", findInSetSqlList) + ")";
                } else {
                    sqlWhere += " and " + ebuilderDBUtil.castFunction(resourceFiledName) + " in (" + bindValues(filterResourceIds, realParams) + ") ";
                }
            } else {
                sqlWhere += " and " + ebuilderDBUtil.castFunction("o.OPTION_ID") + " in (" + bindValues(filterResourceIds, realParams) + ") ";
            }
        }
        // 加入条件筛选
        if (params.containsKey("condition")) {
            Object conditionObj = params.get("condition");
            // 转成Map
            Map<String, Object> condition;
            // The condition may arrive as JSON text, as a Map, or as another object, which is
            // converted to a Map through a JSON round trip.
            if (conditionObj instanceof String) {
                condition = JSONObject.parseObject(StringUtils.toString(conditionObj));
            } else if (conditionObj instanceof Map) {
                condition = (Map<String, Object>) conditionObj;
            } else {
                condition = JSONObject.parseObject(JSONObject.toJSONString(conditionObj));
            }
            if (Util.isNotEmpty(condition)) {
                // Each generator receives the merged params, so component config values are
                // visible to the condition SQL.
                if (isPhysical) {
                    sqlWhere += physicalTableConditionUtil.getConditionSql(objId + "", condition, user, params);
                } else {
                    sqlWhere += conditionUtil.getConditionSqlNew(objId + "", condition, user.getTenantKey(), params);
                }
            }
        }

        String tableName;
        String tablePrefix;
        if (isPhysical) {
            tableName = obj.getTableName() + " form_table_data";
            tablePrefix = "form_table_data";
        } else {
            // Generic storage reaches resource values through the detail and option joins, which
            // are aliased d and o in the WHERE clauses above.
            tableName = " ebdf_data    inner join formdata_detail d on d.form_data=ebdf_data.form_data_id    " +
                    "inner join formdata_option o on d.id=o.data_details ";
            tablePrefix = "ebdf_data";
        }

        // Always filters out deleted rows and other tenants; only generic storage also needs
        // obj_id, because that table is shared by objects.
        String realSql = " select " + backFields + " from " + tableName + " where " + tablePrefix + ".delete_type = 0 and " +
                tablePrefix + ".tenant_key='" + tenantKey + "' " + (isPhysical ? "" : (" and " + tablePrefix + ".obj_id=" + objId + " ")) + sqlWhere;

        // A null result from the select service is treated as no rows.
        List<Map<String, Object>> dataResult = Optional.ofNullable(ebBaseSelectService.executeSelectSql(realSql, realParams, obj, user)).orElse(new ArrayList<>());

        // Splits each resourceid on commas, so a multi-select value "3,7" contributes the IDs 3
        // and 7.
        resourceUsedDataIds = dataResult.stream().flatMap(e -> Arrays.stream(StringUtils.toString(e.get("resourceid")).split(","))).filter(Util::isNotEmpty)
                .collect(Collectors.toList());
        return resourceUsedDataIds;
    }

    /**
     * Mutates the passed Field objects in place; any of the five may be null and is then skipped.
     */
    public void setResourceSetFieldNames(EbCommonResourceRelationField resourceRelationField, boolean isPhysical) {
        setSystemFieldName(resourceRelationField.getResourceField());

        setSystemFieldName(resourceRelationField.getStartDateField());

        setSystemFieldName(resourceRelationField.getStartTimeField());

        setSystemFieldName(resourceRelationField.getEndDateField());

        setSystemFieldName(resourceRelationField.getEndTimeField());

        // For generic storage, every present field ends up with dataKey "field_" plus its number,
        // even a system field renamed just above. For example, number 12 becomes "field_12".
        if (!isPhysical) {
            if (resourceRelationField.getResourceField() != null) {
                String resourceFieldName = "field_" + resourceRelationField.getResourceField().getNumber();
                resourceRelationField.getResourceField().setDataKey(resourceFieldName);
            }

            if (resourceRelationField.getStartDateField() != null) {
                String resourceFieldName = "field_" + resourceRelationField.getStartDateField().getNumber();
                resourceRelationField.getStartDateField().setDataKey(resourceFieldName);
            }

            if (resourceRelationField.getStartTimeField() != null) {
                String resourceFieldName = "field_" + resourceRelationField.getStartTimeField().getNumber();
                resourceRelationField.getStartTimeField().setDataKey(resourceFieldName);
            }

            if (resourceRelationField.getEndDateField() != null) {
                String resourceFieldName = "field_" + resourceRelationField.getEndDateField().getNumber();
                resourceRelationField.getEndDateField().setDataKey(resourceFieldName);
            }

            if (resourceRelationField.getEndTimeField() != null) {
                String resourceFieldName = "field_" + resourceRelationField.getEndTimeField().getNumber();
                resourceRelationField.getEndTimeField().setDataKey(resourceFieldName);
            }
        }
    }

    /**
     * Adds each value as a string to realParams and returns a matching "?" list. Three values give
     * "?,?,?", while an empty list adds nothing and returns an empty string.
     */
    private static String bindValues(List<?> values, List<Object> realParams) {
        List<String> placeholders = new ArrayList<>();
        for (Object value : values) {
            realParams.add(StringUtils.toString(value));
            placeholders.add("?");
        }
        return String.join(",", placeholders);
    }

    /**
     * Only fields whose id is a known system field get a new dataKey; other fields keep theirs.
     */
    private static void setSystemFieldName(Field field) {
        if (field == null) {
            return;
        }
        String id = StringUtils.toString(field.getId());
        if (SystemFieldEnum.checkSystemField(id)) {
            field.setDataKey(SystemFieldEnum.getFieldNameById(id));
        }
    }

    /**
     * Edits searchParam in place: it extends backFields, may narrow sqlWhere, and may prefix
     * sqlOrderBy.
     */
    @Override
    public void adviceSqlWithResourceUsed(Map<String, Object> searchParam, boolean isPhysical, Map<String, Object> params,
                                          SimpleEmployee user) {
        // customParam is the source of both the occupy flag and the field and time settings passed
        // on to getResourceUsedDataIds.
        Map<String, Object> customParam = (Map<String, Object>) params.get("customParam");
        boolean isOccupyResourceBrowser = false;
        if (!Util.isEmpty(customParam)) {
            isOccupyResourceBrowser = Util.getBooleanValue(StringUtils.toString(customParam.get("occupyResourceBrowser")));
        }
        // Leaves searchParam untouched unless the occupy flag is set.
        if (!isOccupyResourceBrowser) {// 不是占用浏览按钮
            return;
        }
        List<String> resourceUsedDataIds = getResourceUsedDataIds(isPhysical, customParam,
                user.getEmployeeId().toString(), user.getTenantKey());
        String tablePrefix = isPhysical ? "form_table_data" : "ebdf_data";

        String backFieldsSql = StringUtils.toString(searchParam.get("backFields"));
        if (Util.isNotEmpty(resourceUsedDataIds)) {
            // Unlike doIt, the id column is compared without castFunction.
            String usedSql = "(case when " + tablePrefix + ".id in (" + String.join(",", resourceUsedDataIds)
                    + ") then 1 else 0 end) as resourceUsed ";
            backFieldsSql += "," + usedSql;
        } else {
            backFieldsSql += ",0 as resourceUsed ";
        }

        // When isComplete is true, rows whose id is among the used IDs are dropped, so only
        // available rows are listed.
        if (Util.getBooleanValue(StringUtils.toString(searchParam.get("isComplete")))) {
            // 仅查询可用数据
            if (Util.isNotEmpty(resourceUsedDataIds)) {
                String sqlWhere = StringUtils.toString(searchParam.get("sqlWhere"));
                sqlWhere += " and " + tablePrefix + ".id not in (" + String.join(",", resourceUsedDataIds) + ") ";
                searchParam.put("sqlWhere", sqlWhere);
            }
        }

        String orderBySql = StringUtils.toString(searchParam.get("sqlOrderBy"));
        if (Util.isNotEmpty(resourceUsedDataIds)) {
            // resourceUsed becomes the leading sort key; with the default ascending order, rows
            // flagged 0 come before rows flagged 1.
            orderBySql = Util.isEmpty(orderBySql) ? " resourceUsed " : " resourceUsed," + orderBySql;
        }

        // backFields is written back in every flagged case, but sqlOrderBy changes only when used
        // IDs exist.
        searchParam.put("backFields", backFieldsSql);
        searchParam.put("sqlOrderBy", orderBySql);
    }
}
