/*
 * Converts data-source field and table metadata between three shapes: LogicField and LogicTable
 * beans, flat per-field maps for the front end, and database row maps, and builds the
 * search-condition options and browser beans those fields need. Field data flows in two steps:
 * parseField filters LogicField beans through fieldsFilter and turns each one into a map, and
 * parseFieldForBusiness takes such maps, groups them by their "objId" into table maps and can nest
 * detail sub-tables under them. MapsToLogicFields and MapsToLogicTables read row maps through
 * column names derived by getAttributeMap. The injected filter-type property is used only by the
 * instance methods fieldsFilter and parseField, so those need a Spring-managed instance. Every
 * other method is static and keeps no shared state apart from the constant component-key array.
 */
package com.zalmevel.ebuilder.datasource.api.util;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.zalmevel.common.component.browser.entity.WeaBrowserBean;
import com.zalmevel.common.component.search.item.WeaSearchConditionOption;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.datasource.utils.Util;
import com.zalmevel.datasource.utils.common.DsMapUtils;
import com.zalmevel.ebuilder.datasource.api.entity.LogicField;
import com.zalmevel.ebuilder.datasource.api.entity.LogicTable;
import com.zalmevel.ebuilder.datasource.api.enums.EtFieldType;
import com.zalmevel.ebuilder.datasource.api.enums.FieldClassificationEnum;
import com.zalmevel.ebuilder.datasource.api.enums.FieldType;
import com.zalmevel.ebuilder.datasource.api.enums.FieldUsageEnum;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.util.ebform.EbFormCheckTableType;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.security.context.UserContext;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * @Description: 字段处理
 */
@Component
public class FieldUtils {

    private final static Logger logger = LoggerFactory.getLogger(FieldUtils.class);

    /**
     * Component keys that parseFieldForBusiness drops when the query's filter flag is set. The
     * List.contains check is case-sensitive, so "task" would not match "Task".
     */
    private static final String[] uselessFilterFields = {"FormComponent", "Mainline", "AgendaComponent", "Task", "Document", "Workflow",
            "ClueComponent", "CustomerComponent", "ContactComponent", "OrderComponent", "ChanceComponent",
            "ProductionComponent", "ContractComponent", "ActivityComponent", "WorkreportComponent", "CompetitorComponent",
            "KpiFlowComponent", "AttendComponent", "QuoteComponent", "DataSource"};

    /**
     * Comma-separated FieldType values read from configuration. fieldsFilter splits the list and
     * excludes every field whose type matches one of the entries.
     */
    @Value("${weaver.datasource.logicField.type.filter}")
    private String logicFieldFiltrationType;

    private static EbFormCheckTableType ebFromTypeChecker;

    /**
     * Maps the date format in a field's "config" map to the single-character code listed in the
     * comment below. The value stored under "config" must be a Map because it is cast directly.
     * When "format" is empty, the "showSeconds" flag picks a pure time format instead. The match
     * ignores case, so "YYYY-mm-DD" still yields "4".
     */
    public static String handleDate(Map<String, Object> field) {
        String format = "";
        // With no config at all, format stays "" and the method falls through to the default code
        // "3".
        if (field.get("config") != null) {
            Map<String, Object> config = (Map<String, Object>) field.get("config");
            format = Util.null2String(config.get("format"));
            if (StringUtils.isEmpty(format) && config.get("showSeconds") != null) {
                // Boolean.parseBoolean accepts only "true" in any case, so a config of
                // {showSeconds: "yes"} gives "HH:mm" and then code "7". {showSeconds: true} gives
                // "HH:mm:ss" and then code "8".
                format = Boolean.parseBoolean(String.valueOf(config.get("showSeconds"))) ? "HH:mm:ss" : "HH:mm";
            }
        }

        // 日期单行类型：1：年/2：年月/3:年-月-日/4:年-月-日(不带时分)/5:年-月-日时:分/6:年-月-日 时:分:秒/7: 时:分；8: 时:分:秒/9:年-月-日 时
        if ("yyyy".equalsIgnoreCase(format)) {
            return "1";
        }
        if ("yyyy-MM".equalsIgnoreCase(format)) {
            return "2";
        }
        if ("yyyy-MM-dd".equalsIgnoreCase(format)) {
            return "4";
        }
        if ("yyyy-MM-dd HH:mm".equalsIgnoreCase(format)) {
            return "5";
        }
        if ("yyyy-MM-dd HH:mm:ss".equalsIgnoreCase(format)) {
            return "6";
        }
        if ("HH:mm".equalsIgnoreCase(format)) {
            return "7";
        }
        if ("HH:mm:ss".equalsIgnoreCase(format)) {
            return "8";
        }
        if ("yyyy-MM-dd HH".equalsIgnoreCase(format)) {
            return "9";
        }
        // Any format not listed above, an empty one or a missing one, returns "3". For example
        // "yyyy/MM/dd" falls through to this line.
        return "3";
    }

    /**
     * 遍历表字段， 将字段分类  浏览框字段、下拉选择字段（单选框与复选框）、普通字段
     * @param fields
     * @return key标识：
     * 浏览框：browserFieldMap
     * 选择框：selectFieldMap
     * 普通：commonFieldMap
     * 自定义字段：customFieldMap
     */
    public static Map<String, Map<String, LogicField>> categoryField(List<LogicField> fields) {
        // Each field goes into exactly one of the browser, select or common maps, checked in that
        // order by the type judges. Every field is also added to customFieldMap. Keys are field
        // names, so a repeated name keeps the last field. getFieldType() must not be null, because
        // value() is called on it. A null or empty list yields the four maps, all empty.
        Map<String, Map<String, LogicField>> resultFields = new HashMap<>();
        Map<String, LogicField> browserFieldMap = new HashMap<>();
        Map<String, LogicField> selectFieldMap = new HashMap<>();
        Map<String, LogicField> commonFieldMap = new HashMap<>();
        Map<String, LogicField> customFieldMap = new HashMap<>();
        // The four result maps are always registered, even when no fields are given, so callers
        // can look up any of the keys without a null check.
        if (CollectionUtils.isNotEmpty(fields)) {
            for (LogicField field : fields) {
                String fieldName = field.getField();
                FieldType fieldType = field.getFieldType();
                if (FieldTypeUtil.judgeBrowser(fieldType.value())) {
                    browserFieldMap.put(fieldName, field);
                } else if (FieldTypeUtil.judgeSelect(fieldType.value())) {
                    selectFieldMap.put(fieldName, field);
                } else {
                    // A primary-key column spelled "ID" or "Id" is also stored under the
                    // lower-case key "id", so callers can fetch it with a fixed key. In that case
                    // the common map holds the field twice.
                    if (StringUtils.equalsIgnoreCase(fieldName, "id")) {
                        commonFieldMap.put("id", field);
                    }
                    commonFieldMap.put(fieldName, field);
                }
                // customFieldMap gets every field regardless of category, so it serves as a lookup
                // by name across all kinds.
                customFieldMap.put(fieldName, field);
            }
        }
        resultFields.put("browserFieldMap", browserFieldMap);
        resultFields.put("selectFieldMap", selectFieldMap);
        resultFields.put("commonFieldMap", commonFieldMap);
        resultFields.put("customFieldMap", customFieldMap);
        return resultFields;
    }

    public List<LogicField> fieldsFilter(List<LogicField> fields, FieldQuery fieldQuery) {
        // A missing detailGroup flag counts as true, so fields from detail sub-tables are kept
        // unless the query explicitly passes false.
        boolean detailGroup = Objects.isNull(fieldQuery.getDetailGroup()) || (fieldQuery.getDetailGroup() != null && fieldQuery.getDetailGroup());
        if (CollectionUtils.isEmpty(fields))
            return fields;
        // A null or empty list has already been returned unchanged at this point, even when it is
        // null. The split entries are resolved through FieldType.getFieldTypeByValue, and the
        // resulting list is matched with contains() against each field's type.
        String[] filtrationType = logicFieldFiltrationType.split(",");
        List<FieldType> unUseFieldType = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(filtrationType)) {
            for (String type : filtrationType) {
                unUseFieldType.add(FieldType.getFieldTypeByValue(type));
            }

        }

        // Fields are kept in input order. Each field is tested by the exclusion checks below, and
        // the first one that matches skips it.
        List<LogicField> finalFields = new ArrayList<>();
        for (LogicField field : fields) {
            // enableMerge is read through String.valueOf, so only a value whose text is "true"
            // keeps combo-select fields; null turns into "null" and drops them. When detailGroup
            // is false, any field that has a sub-table id or is not a main field is dropped as
            // well.
            if ((!Boolean.parseBoolean(String.valueOf(fieldQuery.getEnableMerge())) && field.getComboSelect()) || (!detailGroup && (StringUtils.isNotEmpty(field.getSubTableId()) || !field.getMainField()))) {
                continue;
            }
            if (unUseFieldType.contains(field.getFieldType()))
                continue;
            // Fields that are flagged as deleted never reach the result.
            if (field.getDeleteType())
                continue;
            // 过滤过滤器字段
            if (FieldType.FILTER == field.getFieldType()) {
                continue;
            }
            finalFields.add(field);
        }
        // The log line serialises the incoming list, not the filtered one.
        if(logger.isInfoEnabled()) {
            logger.info("fieldsFilter :{}", JSONObject.toJSONString(fields));
        }
        return finalFields;
    }

    /**
     * Runs fieldsFilter first and then builds one map per surviving field, using the keys that
     * parseFieldForBusiness later reads (fieldName, fieldId, componentKey, config, fieldType,
     * objId and so on). Every map gets the query's source id as "objId", so parseFieldForBusiness
     * puts all of them into a single table group.
     */
    public List<Map<String, Object>> parseField(List<LogicField> fields, FieldQuery fieldQuery, String groupId) {
        List<LogicField> finalFields = this.fieldsFilter(fields, fieldQuery);
        String tableId =  fieldQuery.getSourceId();
        List<Map<String, Object>> fieldMaps = new ArrayList<>();
        /*如果传过来的值为null，默认进行主子映射查询*/
        boolean detailGroup = Objects.isNull(fieldQuery.getDetailGroup()) || (fieldQuery.getDetailGroup() != null && fieldQuery.getDetailGroup());
        // An empty result from the filter returns an empty list instead of null.
        if (CollectionUtils.isNotEmpty(finalFields)) {
            for (LogicField field : finalFields) {
                Map<String, Object> fieldMap = new HashMap<>();
                // When a label id is set, the display name is looked up through SystemEnv with the
                // raw field text as its fallback. Without a label id, the raw text is used as is.
                Long lableId = field.getLableId();
                if (Objects.isNull(lableId)) {
                    fieldMap.put("fieldName", field.getFieldText());
                } else {
                    fieldMap.put("fieldName", SystemEnv.getHtmlLabelName(lableId,field.getFieldText()));
                }
                fieldMap.put("fieldId", field.getField());
                // An empty componentKey falls back to the field type's own value string.
                fieldMap.put("componentKey", StringUtils.isEmpty(field.getComponentKey()) ? field.getFieldType().value() : field.getComponentKey());
                // Fields without a numeric id use the field name as their id, so the "id" key is
                // always filled.
                fieldMap.put("id", field.getId() != null ? field.getId() : field.getField());
                fieldMap.put("usage", field.getUsage());
                fieldMap.put("deleteType", field.getDeleteType());
                fieldMap.put("mainPrimaryKey", field.getMainPrimaryKey());
                fieldMap.put("module", field.getModule());
                fieldMap.put("subTableId", field.getSubTableId());
                fieldMap.put("mainField", field.getMainField());
                fieldMap.put("lazyLoad", field.getLazyLoad());
                fieldMap.put("parentId", field.getParentId());
                fieldMap.put("otherParams", field.getOtherParams());
                fieldMap.put("editMark", field.getEditMark());
                fieldMap.put("describe", Util.null2String(field.getDescribe()));
                fieldMap.put("physicalField", Util.null2String(field.getPhysicalField()));
                FieldClassificationEnum fieldClassification = field.getFieldClassification();
                String classification = "";
                if (fieldClassification != null) {
                    classification = fieldClassification.name();
                }
                fieldMap.put("fieldClassification", classification);
                String dbFieldType = Util.null2String(field.getDbFieldType());
                fieldMap.put("dbFieldType", dbFieldType);
                List<FieldUsageEnum> disAllowedUsage = field.getDisAllowedUsage();
                if (CollectionUtils.isNotEmpty(disAllowedUsage)) {
                    fieldMap.put("disAllowedUsage", disAllowedUsage.stream().map(FieldUsageEnum::getPosition).collect(Collectors.toList()));
                }
                String fieldConfigStr = field.getFieldConfig();
                // Explicit browser parameters win over moduleType. When either one is present, the
                // map is marked with type "browser", which parseFieldForBusiness reads back as
                // browserType.
                Map<String, ?> browserParams = MapUtils.isNotEmpty(field.getBrowserParams()) ? field.getBrowserParams() : field.getModuleType();
                if (MapUtils.isNotEmpty(browserParams)) {
                    fieldMap.put("browserParams", browserParams);
                    fieldMap.put("type", "browser");
                }
                // The stored field config is a JSON string, and it is parsed into a Map for the
                // "config" key that parseFieldForBusiness and handleDate read.
                Map<String, Object> fieldConfig = JSONObject.parseObject(fieldConfigStr, Map.class);
                fieldMap.put("config", fieldConfig);

                if (field.getFieldType() != null) {
                    // The "fieldType" key holds the type as converted by
                    // FieldTypeUtil.convertFieldType. This is the value parseFieldForBusiness uses
                    // as the panel type.
                    fieldMap.put("fieldType", FieldTypeUtil.convertFieldType(field.getFieldType().value()));
                }
                // Child fields are flattened into compact maps keyed by id, name, usage, text and
                // config. Those with a type also get compType and type. They are stored under
                // "childrenFields", which parseFieldForBusiness passes through unchanged.
                if (CollectionUtils.isNotEmpty(field.getChildFields())) {
                    if(logger.isInfoEnabled()) {
                        logger.info("DataSourceLog => childField:{}", JSONObject.toJSONString(field.getChildFields()));
                    }
                    List<Map<String, Object>> childrenFields = new ArrayList<>();
                    List<LogicField> childFields = field.getChildFields();
                    if (CollectionUtils.isNotEmpty(childFields)) {
                        for (LogicField childField : childFields) {
                            Map<String, Object> childrenField = new HashMap<>();
                            childrenField.put("id", childField.getId() != null ? childField.getId() : childField.getField());
                            childrenField.put("name", childField.getField());
                            childrenField.put("usage", childField.getUsage());
                            childrenField.put("text", childField.getFieldText());

                            String childFieldConfigStr = childField.getFieldConfig();
                            Map<String, Object> childFieldConfig = JSONObject.parseObject(childFieldConfigStr);
                            childrenField.put("config", childFieldConfig);

                            if (childField.getFieldType() != null) {
                                String type = FieldTypeUtil.convertFieldType(childField.getFieldType().value());
                                childrenField.put("compType", childField.getFieldType().value());
                                childrenField.put("type", type);
                                // A formatType code is added only to date-typed children that have
                                // a non-empty parsed config.
                                if ("date".equalsIgnoreCase(type) && (MapUtils.isNotEmpty(childFieldConfig))) {
                                    childrenField.put("formatType", handleDate(childFieldConfig));
                                }

                            }
                            childrenFields.add(childrenField);
                        }
                    }
                    fieldMap.put("childrenFields", childrenFields);
                }
                fieldMap.put("objId", tableId);
                fieldMap.put("formInfo", field.getFormInfo());
                // Checkbox fields are always reported as multi-select, whatever the field's own
                // flag says.
                if(FieldType.CHECKBOX.equals(field.getFieldType())){
                    fieldMap.put("multiSelect",true);
                }else{
                    fieldMap.put("multiSelect", field.getMultiSelect());
                }
                // The sub-group keys are written only when detail grouping is on.
                // parseFieldForBusiness uses "subFieldGroup" to nest the field under a
                // detail-table entry.
                if (detailGroup && StringUtils.isNotEmpty(field.getSubTableId())) {
                    fieldMap.put("subFieldGroup", field.getSubTableId());
                    fieldMap.put("subTableName", field.getSubTableText());
                }
                fieldMaps.add(fieldMap);
            }
        }
        return fieldMaps;
    }

    /**
     * Builds LogicField beans from database row maps. Each bean attribute is looked up under its
     * snake_case column name, with the lookup ignoring case. Blank values are skipped. Plain
     * attributes go through DataSourceBeanUtil.createInstance, and the seven attributes that
     * checkFieldCanSet rejects are converted afterwards by setSpecialFieldValue. A null or empty
     * input returns a new empty list.
     */
    public static List<LogicField> MapsToLogicFields(List<Map<String, Object>> fieldsMap) {
        if (CollectionUtils.isEmpty(fieldsMap)) {
            return new ArrayList<>();
        }
        List<LogicField> logicFields = new ArrayList<>();

        // The derived names cover every field declared on LogicField itself. The overrides below
        // replace the names whose columns do not follow the camelCase rule: "lableId" would derive
        // to "lable_id", but the column is label_id.
        Map<String, String> logicFieldAttributeMap = getAttributeMap(LogicField.class);
        logicFieldAttributeMap.put("disAllowedUsage", "disallowed_usage");
        logicFieldAttributeMap.put("field", "field_name");
        logicFieldAttributeMap.put("module", "service_module");
        logicFieldAttributeMap.put("usage", "field_usage");
        logicFieldAttributeMap.put("lableId", "label_id");


        for (Map<String, Object> fieldValueMap : fieldsMap) {
            // The case-insensitive TreeMap lets "FIELD_NAME" or "Field_Name" in a row match the
            // column "field_name". If a row has two keys that differ only in case, the later value
            // wins.
            TreeMap<String, Object> ignoreCaseMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            ignoreCaseMap.putAll(fieldValueMap);

            Map<String, Object> paramsMap = new HashMap<>();
            Map<String, Object> specialFieldValueMap = new HashMap<>();
            logicFieldAttributeMap.forEach((k, v) -> {
                // Null values and values that are empty after null2String are skipped, so the bean
                // keeps whatever value createInstance gives it for that attribute.
                if (Objects.isNull(ignoreCaseMap.get(v)) || StringUtils.isEmpty(Util.null2String(ignoreCaseMap.get(v)))) {
                    return;
                }
                // Attributes whose row value is a JSON string or a flag code cannot be handed to
                // the bean factory as they are, so they are collected separately for conversion.
                if (!checkFieldCanSet(k)) {
                    specialFieldValueMap.put(k, ignoreCaseMap.get(v));
                } else {
                    paramsMap.put(k, ignoreCaseMap.get(v));
                }
            });
            LogicField instance = DataSourceBeanUtil.createInstance(LogicField.class, paramsMap);
            // Special values are applied after construction, so they set their attributes last.
            if (MapUtils.isNotEmpty(specialFieldValueMap)) {
                setSpecialFieldValue(instance, specialFieldValueMap);
            }
            logicFields.add(instance);
        }
        return logicFields;
    }

    /**
     * Maps each field declared directly on the class to its snake_case column name. The map covers
     * private and static fields but not inherited ones. The returned HashMap is new on each call,
     * so callers can add their own overrides to it.
     */
    public static Map<String, String> getAttributeMap(Class<?> tClass) {
        Field[] declaredFields = tClass.getDeclaredFields();
        Map<String, String> resultMap = new HashMap<>();
        for (Field declaredField : declaredFields) {
            resultMap.put(declaredField.getName(), lowerCamelCaseToDBFields(declaredField.getName()));
        }
        return resultMap;
    }

    /**
     * Puts an underscore before each ASCII upper-case letter and lower-cases that letter.
     * "subTableId" becomes "sub_table_id", and "URL" becomes "_u_r_l", because a leading capital
     * also gets an underscore. Digits and other characters are copied unchanged. Null or empty
     * input is returned as is.
     */
    public static String lowerCamelCaseToDBFields(String fieldName) {
        if (StringUtils.isEmpty(fieldName)) {
            return fieldName;
        }
        char[] charArray = fieldName.toCharArray();
        StringBuilder stringBuilder = new StringBuilder();
        for (char c : charArray) {
            if (c >= 'A' && c <= 'Z') {
                stringBuilder.append("_").append(StringUtils.lowerCase(String.valueOf(c)));
            } else {
                stringBuilder.append(c);
            }
        }
        return stringBuilder.toString();
    }


    /**
     * Returns false for an empty name and for the seven attribute names listed, ignoring case.
     * Those attributes are stored as JSON strings, comma lists or flag codes, so MapsToLogicFields
     * routes them to setSpecialFieldValue instead of the bean factory.
     */
    public static boolean checkFieldCanSet(String fieldName) {
        if (StringUtils.isEmpty(fieldName)) {
            return false;
        }
        return !StringUtils.equalsIgnoreCase("disAllowedUsage", fieldName) &&
                !StringUtils.equalsIgnoreCase("browserParams", fieldName) &&
                !StringUtils.equalsIgnoreCase("moduleType", fieldName) &&
                !StringUtils.equalsIgnoreCase("formInfo", fieldName) &&
                !StringUtils.equalsIgnoreCase("childFields", fieldName) &&
                !StringUtils.equalsIgnoreCase("isMainField", fieldName) &&
                !StringUtils.equalsIgnoreCase("field", fieldName);
    }

    /**
     * Converts and sets each special attribute from its raw row value. Key names match ignoring
     * case, null values are skipped, and a key that matches none of the seven branches is ignored.
     */
    public static void setSpecialFieldValue(LogicField logicField, Map<String, Object> paramsValue) {
        if (MapUtils.isNotEmpty(paramsValue)) {
            Set<String> fieldSet = paramsValue.keySet();
            for (String field : fieldSet) {
                Object value = paramsValue.get(field);
                if (Objects.isNull(value)) {
                    continue;
                }
                // The value is a comma list of usage positions, for example "1,3", which gives two
                // FieldUsageEnum entries in that order. Parts are not trimmed, so "1, 3" passes "
                // 3" to the lookup.
                if (StringUtils.equalsIgnoreCase("disAllowedUsage", field)) {
                    String usageListString = Util.null2String(value);
                    String[] split = usageListString.split(",");
                    List<FieldUsageEnum> fieldUsageEnums = new ArrayList<>();
                    for (String usageString : split) {
                        fieldUsageEnums.add(FieldUsageEnum.getEnumByPosition(usageString));
                    }
                    logicField.setDisAllowedUsage(fieldUsageEnums);
                    continue;
                }
                // browserParams, moduleType and formInfo are stored as JSON object text and are
                // parsed into Maps. browserParams and formInfo also go through
                // DsMapUtils.conversionMap.
                if (StringUtils.equalsIgnoreCase("browserParams", field)) {
                    Map map = JSONObject.parseObject(String.valueOf(value), Map.class);
                    Map<String, Object> resultMap = DsMapUtils.conversionMap(map);
                    logicField.setBrowserParams(resultMap);
                    continue;
                }
                if (StringUtils.equalsIgnoreCase("moduleType", field)) {
                    Map map = JSONObject.parseObject(String.valueOf(value), Map.class);
                    logicField.setModuleType(map);
                    continue;
                }
                if (StringUtils.equalsIgnoreCase("formInfo", field)) {
                    Map map = JSONObject.parseObject(String.valueOf(value), Map.class);
                    Map<String, Object> resultMap = DsMapUtils.conversionMap(map);
                    logicField.setFormInfo(resultMap);
                    continue;
                }
                // Child fields are stored as a JSON array of row-shaped objects. Each one goes
                // through conversionMap and then recursively through MapsToLogicFields, so child
                // rows use the same column naming as their parent.
                if (StringUtils.equalsIgnoreCase("childFields", field)) {
                    List<Map> maps = JSONObject.parseArray(String.valueOf(value), Map.class);
                    List<Map<String, Object>> resultMap = new ArrayList<>();
                    maps.forEach(e -> {
                        Map<String, Object> map = DsMapUtils.conversionMap(e);
                        resultMap.add(map);
                    });
                    List<LogicField> logicFields = MapsToLogicFields(resultMap);
                    logicField.setChildFields(logicFields);
                    continue;
                }
                // Only the exact text "1" marks a main field. "true", "Y" or "0" all set the flag
                // to false.
                if (StringUtils.equalsIgnoreCase("isMainField", field)) {
                    logicField.setMainField(Util.null2String(value).equals("1"));
                    continue;
                }
                // The field name is set here through String.valueOf rather than by the bean
                // factory, because checkFieldCanSet excludes "field".
                if (StringUtils.equalsIgnoreCase("field", field)) {
                    logicField.setField(String.valueOf(value));
                    continue;
                }
            }
        }

    }


    /**
     * Builds LogicTable beans from row maps with the same case-insensitive column lookup as
     * MapsToLogicFields. tablesMap must not be null, because it is iterated without a check. Only
     * the attributes that pass checkFieldCanSet are passed to the bean factory.
     */
    public static List<LogicTable> MapsToLogicTables(List<Map<String, Object>> tablesMap) {
        Map<String, String> attributeMap = getAttributeMap(LogicTable.class);
        // These overrides replace derived names whose column differs: the attribute "table" is
        // read from logic_table, and "update" from table_update.
        attributeMap.put("table", "logic_table");
        attributeMap.put("update", "table_update");
        attributeMap.put("lableId","label_id");
        List<LogicTable> logicTables = new ArrayList<>();
        // Each row gets its own case-insensitive copy, so "LOGIC_TABLE" and "logic_table" both
        // match.
        for (Map<String, Object> tableValueMap : tablesMap) {
            TreeMap<String, Object> ignoreCaseMap = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
            ignoreCaseMap.putAll(tableValueMap);

            Map<String, Object> paramsMap = new HashMap<>();
            Map<String, Object> specialFieldValueMap = new HashMap<>();

            // As with fields, null and blank values are skipped, so those attributes keep the bean
            // factory's defaults.
            attributeMap.forEach((k, v) -> {
                if (Objects.isNull(ignoreCaseMap.get(v)) || StringUtils.isEmpty(Util.null2String(ignoreCaseMap.get(v)))) {
                    return;
                }
                if (!checkFieldCanSet(k)) {
                    specialFieldValueMap.put(k, ignoreCaseMap.get(v));
                } else {
                    paramsMap.put(k, ignoreCaseMap.get(v));
                }
            });
            LogicTable instance = DataSourceBeanUtil.createInstance(LogicTable.class, paramsMap);
            logicTables.add(instance);
        }
        return logicTables;
    }

    /**
     * 返回字段对应类型的搜索条件
     */
    public static List<WeaSearchConditionOption> getConditionOptions(String type, String compType, String groupId, Boolean multiSelect) {
        // Passes a null field map, so the form-service branch of the full overload never runs from
        // this entry point.
        return getConditionOptions(type, compType, groupId, multiSelect, null);
    }

    /**
     * 返回字段对应类型的搜索条件
     */
    public static List<WeaSearchConditionOption> getConditionOptions(String type, String compType, String groupId, Boolean multiSelect, Map<String, Object> field) {
        // Returns the operator options for a field. An empty compType falls back to type and is
        // then normalised by convertComponentKey. There are three outcomes. Ordinary fields
        // outside the two ESB groups get the localised list from FilterConditionTypeEnum. A
        // placeholder with a number or time range gets the single option "between". Every other
        // case, including any field in the ESB groups, gets the single option "eq".
        if (Util.isEmpty(compType))
            compType = type;
        compType = convertComponentKey(compType);

        List<WeaSearchConditionOption> options = new ArrayList<>();

        // A type of "placeholder" in any case, or either ESB group id, skips the enum-based list.
        if (!StringUtils.equalsIgnoreCase("placeholder", type) && !"weaver-esb-setting-serviceesbCustom".equalsIgnoreCase(groupId) && !"weaver-esb-setting-serviceesbConnect".equalsIgnoreCase(groupId)) {
            List<FilterConditionTypeEnum> filterConditionTypeEnums;

            // 表单模块的文本字段处理一下
            if ("weaver-ebuilder-form-service".equalsIgnoreCase(groupId) && Util.isNotEmpty(field)) {
                // For form-service fields, the field's id, its rich-text flag and whether the form
                // is shared are passed on, so the options can depend on the specific form field.
                Long fieldId = Util.getLongValue(field.get("id"));
                // 是否是富文本,暂时先用富文本来代替
                boolean isRichField = checkRichField(field);
                // shareForm starts as true and becomes false only when otherParams is a non-empty
                // Map with a non-empty objType. If the cast fails, the exception is logged and the
                // form is treated as shared.
                boolean shareForm = true;
                try {
                    Map<String, Object> otherParams = (Map) field.get("otherParams");
                    if (Util.isNotEmpty(otherParams)) {
                        String objType = Util.null2String(otherParams.get("objType"));
                        // 共享表单objType为空
                        shareForm = Util.isEmpty(objType);
                    }
                } catch (Exception e) {
                    logger.error("ebFromTypeChecker error", e);
                }

                // The rich-text flag and the shared flag are passed in negated form, as the
                // third-from-last and last arguments.
                filterConditionTypeEnums = FilterConditionTypeEnum.getValues(compType, multiSelect, fieldId, !isRichField, Collections.emptyMap(), !shareForm);
            } else {
                filterConditionTypeEnums = FilterConditionTypeEnum.getValues(compType, multiSelect);
            }

            // The list is rebuilt with a capacity equal to the number of enum values, so the
            // result holds one option per value in enum order.
            options = new ArrayList<>(filterConditionTypeEnums.size());
            // The current user comes from UserContext and falls back to the tenant RPC context's
            // employee id. When neither is set, langId stays null and each option uses its default
            // content.
            Long currentUserId = UserContext.getCurrentUserId() == null ? TenantRpcContext.getEmployeeIdLong() : UserContext.getCurrentUserId();
            Integer langId = currentUserId != null ? I18nLanguageUtil.getLangId(currentUserId) : null;
            // The lambda needs an effectively final reference, because options is reassigned
            // above.
            List<WeaSearchConditionOption> finalOptions = options;
            filterConditionTypeEnums.forEach(e -> finalOptions.add(new WeaSearchConditionOption(
                    e.getId(),
                    langId == null ? e.getContent() : e.getContent(langId)
            )));
        } else if (StringUtils.equalsIgnoreCase("placeholder", type) && (StringUtils.equalsIgnoreCase(compType, "numberrange") || StringUtils.equalsIgnoreCase(compType, "timerange"))) {
            // The fixed "between" option is the only one offered for placeholder range components,
            // which lets delPlaceHolderFiled preselect it.
            WeaSearchConditionOption weaSearchConditionOption = new WeaSearchConditionOption();
            weaSearchConditionOption.setId("between");
            weaSearchConditionOption.setContent(SystemEnv.getHtmlLabelName(109992L, "介于"));
            weaSearchConditionOption.setDisabled(false);
            options.add(weaSearchConditionOption);
        } else {
            // Options built in this branch and the one above use localised labels with the
            // fallback text shown.
            WeaSearchConditionOption weaSearchConditionOption = new WeaSearchConditionOption();
            weaSearchConditionOption.setId("eq");
            weaSearchConditionOption.setContent(SystemEnv.getHtmlLabelName(15112L, "等于"));
            weaSearchConditionOption.setDisabled(false);
            options.add(weaSearchConditionOption);
        }

        return options;
    }

    /**
     * Treats a field as rich text only when its config contains richEditor equal to Boolean true.
     * Config may be a Map or JSON text, and any other type counts as not rich. The string "true"
     * does not count, because Objects.equals compares it with Boolean.TRUE.
     */
    private static boolean checkRichField(Map<String, Object> field) {
        boolean isRichField = false;
        Object config = field.get("config");

        Map<String, Object> configMap = null;
        if (Util.isNotEmpty(config)) {
            // A config value that is neither a Map nor a String leaves configMap null, so the
            // result is false.
            if (config instanceof Map) {
                configMap = (Map) config;
            } else if (config instanceof String) {
                configMap = JSONObject.parseObject((String) config);
            }

            if (Util.isNotEmpty(configMap)) {
                isRichField = Objects.equals(configMap.get("richEditor"), true);
            }
        }
        return isRichField;
    }

    /**
     * Normalises loose type names to component keys. "LocationLongitude" must match exactly, while
     * the other names ignore case. For example "number" becomes "NumberComponent", "STRING"
     * becomes "Text" and "date" becomes "DateComponent". Any other value, null included, is
     * returned unchanged.
     */
    public static String convertComponentKey(String compType) {
        if ("LocationLongitude".equals(compType) || "LocationLatitude".equalsIgnoreCase(compType) || "Number".equalsIgnoreCase(compType)) {
            compType = "NumberComponent";
        }
        if ("String".equalsIgnoreCase(compType)) {
            compType = "Text";
        }
        if ("Date".equalsIgnoreCase(compType)) {
            compType = "DateComponent";
        }
        return compType;
    }

    /**
     * 处理传入的字段信息
     *
     * @param fields
     * @param fieldQuery
     * @return
     */
    public static List<Map<String, Object>> parseFieldForBusiness(List<Map<String, Object>> fields, FieldQuery fieldQuery) {

        // Turns flat field maps into a list of table maps, each with "id", "name" and a "fields"
        // list. It optionally appends detail sub-table groups after a table's own fields. The
        // input list is reordered in place by handleMultiSelect, and nested browserParams maps
        // taken from it are changed as well. fieldQuery's sourceType must be non-null whenever
        // fields are present.
        String groupId = fieldQuery.getGroupId();
        fieldQuery.getSourceId();
        SourceType sourceType = fieldQuery.getSourceType();
        // Here a missing detailGroup flag means false, whereas fieldsFilter and parseField treat a
        // missing flag as true.
        boolean filter = fieldQuery.getFilter() != null && fieldQuery.getFilter();
        boolean detailGroup = fieldQuery.getDetailGroup() != null && fieldQuery.getDetailGroup();
        boolean hiddenMark = fieldQuery.getHiddenMark() != null && fieldQuery.getHiddenMark();
        try {
            List<Map<String, Object>> tableDatas = new ArrayList<Map<String, Object>>();
            // Cascading select fields are regrouped first, so their fullName and fullText values
            // exist before the loop copies them. They end up at the tail of the list.
            handleMultiSelect(fields);
            if (fields.size() > 0) {
                // tablesMap maps a table id to its output map. detailTablesMap keeps each table's
                // sub-group ids in first-seen order. detailTableFieldsMap holds the fields of each
                // sub-group, and subTableInfo the display name of each sub-group.
                Map<String, Map<String, Object>> tablesMap = new HashMap<>();
                Map<String, List<String>> detailTablesMap = new HashMap<String, List<String>>();
                Map<String, List<Map<String, Object>>> detailTableFieldsMap = new HashMap<String, List<Map<String, Object>>>();
                Map<String, String> subTableInfo = new HashMap<String, String>();

                for (Map<String, Object> field : fields) {
                    String compType;
                    String compTypec = "";
                    Map<String, Object> fieldConfig = new HashMap<String, Object>();
                    // For ETEAMS sources with a config, the component key is read from the config
                    // first, and compTypec and fieldConfig stay empty. All other sources read
                    // componentKey, componentKeyc and fieldConfig from the field itself.
                    if (SourceType.ETEAMS.name().equalsIgnoreCase(sourceType.name()) && field.get("config") != null) {
                        Map<String, Object> config = (Map<String, Object>) field.get("config");
                        if (Util.isNotEmpty(config.get("componentKey"))) {
                            compType = Util.null2String(config.get("componentKey"));
                        } else {
                            compType = Util.null2String(field.get("componentKey"));
                        }
                    } else {
                        compType = Util.null2String(field.get("componentKey"));
                        compTypec = Util.null2String(field.get("componentKeyc"));
                        fieldConfig = field.containsKey("fieldConfig") ? (Map) field.get("fieldConfig") : new HashMap<>();
                    }
                    // In filter mode, matrix fields and the component keys listed in
                    // uselessFilterFields are left out entirely.
                    if (filter) { //过滤器字段对底层字段做特殊处理
                        String componentKeyc = Util.null2String(field.get("componentKeyc"));
                        if ("MatrixComponent".equals(componentKeyc) || Arrays.asList(uselessFilterFields).contains(compType)) {
                            continue;
                        }
                    }
                    //排除隐藏字段
                    if (!hiddenMark) {
                        // Fields whose usage is "hidden" are dropped unless the query asks for
                        // hidden fields.
                        if ("hidden".equalsIgnoreCase(Util.null2String(field.get("usage")))) continue;
                    }
                    String objShowName = Util.null2String(field.get("objShowName"));
                    String tableId = Util.null2String(field.get("objId"));

                    //是否存在这张表
                    if (!tablesMap.containsKey(tableId)) {
                        // A table entry is created the first time its objId appears, so tables
                        // come out in the order they are first seen. Fields with no objId all
                        // share the table id "".
                        Map<String, Object> tableMap = new HashMap<String, Object>();
                        tableMap.put("id", tableId);
                        tableMap.put("name", StringUtils.isEmpty(objShowName) ? "" : objShowName);
                        tableMap.put("fields", new ArrayList<Map<String, Object>>());
                        tablesMap.put(tableId, tableMap);
                        tableDatas.add(tableMap);
                    }
                    // tableFields is the list that this field joins when it is not routed into a
                    // detail sub-group.
                    Map<String, Object> tableMap = tablesMap.get(tableId);
                    List<Map<String, Object>> tableFields = (List<Map<String, Object>>) tableMap.get("fields");

                    //新的字段
                    Map<String, Object> map = new HashMap<String, Object>();
                    //字段变量名--前端Key
                    String id = Util.null2String(field.get("id"));
                    //字段Id--前端Value
                    String name = Util.null2String(field.get("fieldId"));
                    //字段名称--前端Text
                    String text = Util.null2String(field.get("fieldName"));
                    //面板字段类型
                    String type = Util.null2String(field.get("fieldType"));
                    //字段使用处
                    String usage = Util.null2String(field.get("usage"));
                    //是否被删除
                    boolean deleteType = field.get("deleteType") != null ? ((boolean) field.get("deleteType")) : false;
                    //字段配置信息
                    Map<String, Object> config = field.get("config") != null ? (Map<String, Object>) field.get("config") : new HashMap<String, Object>();

                    //是否多选
                    String multiSelect = FieldType.MULTILANGUAGE == FieldType.getFieldTypeByValue(type) ? "true" : Util.null2String(field.get("multiSelect"));
                    //选项来源类型
                    String optionType = Util.null2String(field.get("optionType"));
                    //是否主键
                    boolean mainPrimaryKey = field.get("mainPrimaryKey") != null
                            && ((Boolean) field.get("mainPrimaryKey"));
                    //所属模块
                    String module = Util.null2String(field.get("module"));
                    //所属明细
                    String subTableId = Util.null2String(field.get("subTableId"));
                    //是否主字段(主表字段)
                    boolean mainField = Boolean.parseBoolean(String.valueOf(field.get("mainField")));
                    //是否延迟加载(主字段)
                    boolean lazyLoad = Boolean.parseBoolean(String.valueOf(field.get("lazyLoad")));
                    //日期格式化
                    String format = Util.null2String(config.get("format"));
                    //级联选框父
                    String parentId = StringUtils.isEmpty(Util.null2String(field.get("parentId"))) ? Util.null2String(field.get("complexId")) : Util.null2String(field.get("parentId"));
                    //数据库类型
                    String dbFieldType = Util.null2String(field.get("dbFieldType"));
                    //字段浏览框类型
                    Map<String, Object> browserParams = field.get("browserParams") != null ? (Map<String, Object>) field.get("browserParams") : new HashMap<String, Object>();
                    //禁止使用的场景
                    List<String> disAllowedUsage = field.get("disAllowedUsage") != null ? (List<String>) field.get("disAllowedUsage") : new ArrayList<>();
                    //浏览框type
                    String browserType = Util.null2String(field.get("type"));
                    //数据源分类：系统字段、自定义字段、自定义关联字段
                    String fieldClassification = Util.null2String(field.get("fieldClassification"));

                    //配置中取出sformId，平台需要。
                    if (MapUtils.isNotEmpty(config)) {
                        // sformId from the config is exposed as "refObjId".
                        String sformId = Util.null2String(config.get("sformId"));
                        if (Util.isNotEmpty(sformId)) {
                            map.put("refObjId", sformId);
                        }
                    }
                    if (Util.isNotEmpty(format)) {
                        map.put("format", format);
                    }
                    //设置占位符。
                    if (name.startsWith("$") && name.endsWith("$")) {
                        // A field name wrapped in dollar signs, such as "$amount$", marks a
                        // placeholder. Its type is replaced, and delPlaceHolderFiled later strips
                        // the wrapping characters.
                        type = "Placeholder";
                    }
                    //易办
                    if (SourceType.ETEAMS.equals(sourceType)) {
                        // For ETEAMS sources, the status decides deletion and overrides any
                        // deleteType on the field. A null status or "1" means deleted, so status 0
                        // gives deleteType false.
                        Object status = field.get("status");
                        map.put("status", status);
                        deleteType = Objects.isNull(status) || status.toString().equals("1");
                    }
                    //保存
                    map.put("objId", tableId);
                    // The keys written below form the output shape of a single field. deleteType,
                    // when present on the input, must be a Boolean, and config must be a Map,
                    // because both are cast directly.
                    map.put("id", id);
                    map.put("name", name);
                    map.put("usage", usage);
                    map.put("text", text);
                    map.put("type", type);
                    // parseMark is derived from the final type, so a placeholder's mark is
                    // computed from "Placeholder".
                    map.put("parseMark", FieldTypeUtil.checkTypeNeedParse(type));
                    map.put("deleteType", deleteType);
                    map.put("compType", compType);
                    map.put("formInfo", field.get("formInfo"));
                    map.put("optionType", optionType);
                    map.put("multiSelect", multiSelect);
                    map.put("mainPrimaryKey", mainPrimaryKey);
                    map.put("module", module);
                    map.put("subTableId", subTableId);
                    map.put("mainField", mainField);
                    map.put("lazyLoad", lazyLoad);
                    map.put("parentId", parentId);
                    map.put("browserType", browserType);
                    // browserParams is the field's own map when one is present, so this put and
                    // the defaults further down also change the input field's map.
                    browserParams.put("formInfo", field.get("formInfo"));
                    map.put("dbFieldType", dbFieldType);
                    map.put("editMark", field.get("editMark"));
                    map.put("disAllowedUsage", disAllowedUsage);
                    map.put("fieldClassification", fieldClassification);
                    map.put("describe", Util.null2String(field.get("describe")));
                    map.put("physicalField", Util.null2String(field.get("physicalField")));

                    // childrenFields and richEditor are copied only when present, so the output
                    // has no null entries for them.
                    if (field.get("childrenFields") != null) {
                        map.put("childrenFields", field.get("childrenFields"));
                    }

                    if (Objects.nonNull(field.get("richEditor"))) {
                        map.put("richEditor", field.get("richEditor"));
                    }
                    // compTypec is added whenever a component key exists. For ETEAMS sources it is
                    // always the empty string.
                    if (StringUtils.isNotEmpty(compType)) {
                        map.put("compTypec", compTypec);
                    }
                    // The config is exposed only when it is non-empty, although the format and
                    // sformId were already read from it above.
                    if (MapUtils.isNotEmpty(config)) {
                        map.put("config", config);
                    }

                    //时间字段特殊处理--传递eteams组件对象到处理逻辑
                    if ("date".equalsIgnoreCase(type) || FieldType.TIMECOMPONENT.value().equals(compType) || ("Placeholder".equalsIgnoreCase(type) && "date".equalsIgnoreCase(compType))) {
                        // handleDate is given the input field, so it reads the same "config" map.
                        // A placeholder counts here only when its component type is "date".
                        map.put("formatType", handleDate(field));
                    }
                    //字段自定义配置
                    if (MapUtils.isNotEmpty(fieldConfig)) {
                        // The per-field custom configuration is only read for non-ETEAMS sources,
                        // so ETEAMS fields never carry this key.
                        map.put("fieldConfig", fieldConfig);
                    }
                    // Only the exact string "true" counts as multi-select. The MULTILANGUAGE type
                    // is forced to "true" above.
                    boolean multiple = "true".equals(Util.null2String(multiSelect));
                    // An empty component key falls back to the panel type before the options are
                    // built, as getConditionOptions would do anyway.
                    if (Util.isEmpty(compType))
                        compType = type;
                    List<WeaSearchConditionOption> options = getConditionOptions(type, compType, groupId, multiple, field);
                    //数据连接器中自定义数据源处理
                    if (config.get("ds_cus_ops") != null) {
                        // A custom operator list in config under ds_cus_ops replaces the computed
                        // options completely. It is converted by a JSON round trip into
                        // WeaSearchConditionOption objects.
                        String op = JSONObject.toJSONString(config.get("ds_cus_ops"));
                        options = JSONObject.parseArray(op, WeaSearchConditionOption.class);
                    }
                    // The options are stored before delPlaceHolderFiled runs, so placeholder
                    // fields can still overwrite them.
                    map.put("conditionType", options);
                    // The first option becomes the default operator, and an empty list leaves the
                    // default as "".
                    String conditionTypeValue = Util.isNotEmpty(options) ? options.get(0).getId() : "";
                    map.put("conditionTypeValue", conditionTypeValue);
                    // 易办 特殊处理单选多选字段
                    String fullName = Util.null2String(field.get("fullName"));
                    // fullName and fullText are set by handleMultiSelect on the second and later
                    // members of a cascade group, and are forwarded only for select-type fields.
                    String fullText = Util.null2String(field.get("fullText"));
                    if (EtFieldType.SELECT.value().equalsIgnoreCase(type) && Util.isNotEmpty(fullName)) {
                        map.put("fullName", fullName);
                        map.put("fullText", fullText);
                    }
                    //表单类型特殊处理字段
                    Map<String, Object> formInfo = new HashMap<>();
                    // A "fieldInfo" map replaces the formInfo copied earlier with just its formId,
                    // layoutId and fieldId. showDetailName and subFormId are exposed only when
                    // they are non-empty.
                    if (field.containsKey("fieldInfo") && field.get("fieldInfo") instanceof Map) {
                        Map<String, Object> fieldInfo = (Map) field.get("fieldInfo");
                        formInfo.put("formId", fieldInfo.get("formId"));
                        formInfo.put("layoutId", fieldInfo.get("layoutId"));
                        formInfo.put("fieldId", fieldInfo.get("fieldId"));
                        String showDetailName = Util.null2String(fieldInfo.get("showDetailName"));
                        if (!"".equals(showDetailName)) {
                            map.put("showDetailName", showDetailName);
                        }
                        String subFormId = Util.null2String(fieldInfo.get("subFormId"));
                        if (Util.isNotEmpty(subFormId)) {
                            map.put("subFormId", subFormId);
                        }
                        map.put("formInfo", formInfo);
                    }

                    // formInfoMap is the field's original formInfo, which must be a Map when
                    // present. Its absence gives an empty map so the lookups below stay simple.
                    Map<String, Object> formInfoMap =
                            Optional.ofNullable((Map<String, Object>) field.get("formInfo")).orElse(new HashMap<>(0));
                    //浏览框字段特殊处理
                    if (Util.isEmpty(browserParams.get("formId"))) {
                        // A missing formId in browserParams is filled from, in order, the field's
                        // formInfo, the config and the fieldInfo-derived formInfo. It can end up
                        // as "". For example formInfo {formId: 5} together with config {formId: 9}
                        // yields 5.
                        String formId;
                        if (Util.isNotEmpty(formInfoMap.get("formId"))) {
                            formId = Util.null2String(formInfoMap.get("formId"));
                        } else if (Util.isNotEmpty(config.get("formId"))) {
                            formId = Util.null2String(config.get("formId"));
                        }else{
                            formId = Util.null2String(formInfo.get("formId"));
                        }
                        browserParams.put("formId", formId);
                    }
                    // fieldId follows the same fallback order as formId: formInfo, then config,
                    // then fieldInfo.
                    if (Util.isEmpty(browserParams.get("fieldId"))) {
                        String fieldId;
                        if (Util.isNotEmpty(formInfoMap.get("fieldId"))) {
                            fieldId = Util.null2String(formInfoMap.get("fieldId"));
                        } else if (Util.isNotEmpty(config.get("fieldId"))) {
                            fieldId = Util.null2String(config.get("fieldId"));
                        } else {
                            fieldId = Util.null2String(formInfo.get("fieldId"));
                        }
                        browserParams.put("fieldId", fieldId);
                    }
                    // layoutId follows the same fallback order again.
                    if (Util.isEmpty(browserParams.get("layoutId"))) {
                        String layoutId;
                        if (Util.isNotEmpty(formInfoMap.get("layoutId"))) {
                            layoutId = Util.null2String(formInfoMap.get("layoutId"));
                        } else if (Util.isNotEmpty(config.get("layoutId"))) {
                            layoutId = Util.null2String(config.get("layoutId"));
                        } else {
                            layoutId = Util.null2String(formInfo.get("layoutId"));
                        }
                        browserParams.put("layoutId", layoutId);
                    }
                    // The placeholder flag is stored before delPlaceHolderFiled runs, because that
                    // method reads it. delPlaceHolderFiled runs after conditionType, text and id
                    // are set so that its placeholder values replace them rather than being
                    // overwritten.
                    map.put("placeholderMark", Boolean.parseBoolean(Util.null2String(field.get("placeholderMark"))));
                    //处理占位符
                    map = delPlaceHolderFiled(map, groupId);

                    //未指定服务模块时按来源补充
                    if (StringUtils.isEmpty(Util.null2String(browserParams.get("serviceModule")))) {
                        // A missing serviceModule is derived from the source's face name and the
                        // group id by transformModule.
                        browserParams.put("serviceModule", transformModule(sourceType.getFace(), groupId));
                    }

                    // browserParams is stored only after all the defaults above have been added.
                    map.put("browserParams", browserParams);
                    //明细子表分组
                    String subFieldGroup = Util.null2String(field.get("subFieldGroup"));
                    // subTableName is the value parseField writes alongside subFieldGroup. It is
                    // only used as the group's name for LOGIC sources.
                    String subFieldName = Util.null2String(field.get("subTableName"));
                    // With detail grouping on, a field that has a sub-group goes into that group's
                    // list instead of the table's own fields. The group is registered under its
                    // table the first time it is seen.
                    if (detailGroup && Util.isNotEmpty(subFieldGroup)) {
                        //如果明细子表已经存在--继续塞入
                        if (!detailTablesMap.containsKey(tableId)) {
                            // The list for a table is created lazily, so only tables that actually
                            // have sub-groups get an entry.
                            List<String> detailTableList = new ArrayList<>();
                            detailTablesMap.put(tableId, detailTableList);
                        }
                        // Sub-group lists are keyed by the sub-group id alone, not together with
                        // the table id.
                        if (!detailTableFieldsMap.containsKey(subFieldGroup)) {
                            List<Map<String, Object>> detailTableFields = new ArrayList<>();
                            detailTableFieldsMap.put(subFieldGroup, detailTableFields);
                        }

                        List<String> detailTableList = detailTablesMap.get(tableId);
                        // The name is recorded from the first field seen in each sub-group, and
                        // later fields do not change it.
                        if (!detailTableList.contains(subFieldGroup)) {
                            detailTableList.add(subFieldGroup);
                            subTableInfo.put(subFieldGroup, subFieldName);
                        }

                        List<Map<String, Object>> detailTableFields = detailTableFieldsMap.get(subFieldGroup);
                        detailTableFields.add(map);
                    } else {
                        tableFields.add(map);
                    }
                }

                //是否明细分组合并
                if (detailGroup) {
                    // Runs after every field has been placed, so each detail-table entry lands
                    // after all of its table's direct fields, in first-seen order.
                    for (Map<String, Object> tableData : tableDatas) {
                        String tableId = Util.null2String(tableData.get("id"));
                        if (detailTablesMap.containsKey(tableId)) {
                            List<String> detailTableList = detailTablesMap.get(tableId);
                            List<Map<String, Object>> tableFields = (List<Map<String, Object>>) tableData.get("fields");
                            // index numbers only the detail groups within the current table,
                            // starting at 1.
                            int index = 1;
                            for (String detailTable : detailTableList) {
                                List<Map<String, Object>> detailTableFields = detailTableFieldsMap.get(detailTable);

                                Map<String, Object> detailTableMap = new HashMap<String, Object>();
                                detailTableMap.put("isDetailtable", true);
                                detailTableMap.put("id", detailTable);
                                // LOGIC sources use the recorded sub-table name. Other sources use
                                // a localised label followed by the index, so a table's second
                                // group is named with the label and "2".
                                if (SourceType.LOGIC.equals(sourceType)) {
                                    detailTableMap.put("name", subTableInfo.get(detailTable));
                                } else {
                                    detailTableMap.put("name", SystemEnv.getHtmlLabelName(21366L, "明细子表") + index);
                                }
                                detailTableMap.put("fields", detailTableFields);

                                tableFields.add(detailTableMap);
                                index++;
                            }
                        }
                    }
                }
            }
            // The log is written only after every table and detail group has been assembled.
            if(logger.isInfoEnabled()) {
                logger.info("dataSource  -------> 获取字段返回值:{}",JSONObject.toJSONString(tableDatas));
            }
            return tableDatas;
        } catch (Exception e) {
            // The exception is logged and rethrown unchanged, so callers still see the failure.
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    /**
     * Pulls every select-type field that has a non-empty parentId out of the list and groups the
     * fields by that parent. It sorts each group and builds running comma lists of ids and names,
     * then appends the groups back at the end of the list. The list must support iterator removal
     * and add. Group order follows HashMap iteration.
     */
    public static void handleMultiSelect(List<Map<String, Object>> fields) {
        Map<String, List<Map<String, Object>>> multiSelect = new HashMap<>();
        // The explicit iterator is needed because fields are removed while the list is being
        // traversed.
        for (Iterator<Map<String, Object>> iterator = fields.iterator(); iterator.hasNext(); ) {
            Map<String, Object> map = iterator.next();
            // parentId is compared through String.valueOf, so 7 and "7" land in the same group.
            if (EtFieldType.SELECT.value().equalsIgnoreCase(String.valueOf(map.get("fieldType"))) && Util.isNotEmpty(map.get("parentId"))) {
                Object parentId = map.get("parentId");
                List<Map<String, Object>> tempList = multiSelect.get(String.valueOf(parentId));
                // Each parent gets its list on its first member. Util.isEmpty is applied to the
                // list returned by the get.
                if (Util.isEmpty(tempList)) {
                    tempList = new ArrayList<>();
                    multiSelect.put(String.valueOf(parentId), tempList);
                }
                tempList.add(map);
                iterator.remove();
            }
        }

        // 处理成逗号分割形式，按number排序
        for (Map.Entry<String, List<Map<String, Object>>> entry : multiSelect.entrySet()) {
            // Each group is sorted, then its members are re-added one by one.
            List<Map<String, Object>> list = entry.getValue();
            // Fields are sorted by their "number" value, which must be an Integer when present.
            // Entries with a missing or null number sort last, and ties keep their order because
            // List.sort is stable.
            list.sort(Comparator.comparing(m -> m.containsKey("number") && Objects.nonNull(m.get("number")) ? (int) m.get("number") : Integer.MAX_VALUE));
            String fullName = "";
            String fullText = "";
            // The running lists build up one member at a time. For example sorted members with
            // fieldIds "b" and "a" and names "Y" and "X" give the second member fullName "b,a" and
            // fullText "Y,X".
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> item = list.get(i);
                if (i > 0) {
                    fullName += ',';
                    fullText += ',';
                }

                // fieldId and fieldName are appended through string concatenation, so a missing
                // value appears as "null".
                fullName += item.get("fieldId");
                fullText += item.get("fieldName");
                // The first member gets no fullName or fullText, because its list would contain
                // only itself.
                if (i > 0) {
                    item.put("fullName", fullName);
                    item.put("fullText", fullText);
                }
                // The members go back onto the original list, so the group members end up last and
                // in sorted order.
                fields.add(list.get(i));
            }
        }
    }

    /**
     * Rewrites a field map as a placeholder when placeholderMark is true or the group is one of
     * the two ESB groups. It replaces conditionType and conditionTypeValue, and outside the ESB
     * groups it also rewrites text and id. Other maps are returned unchanged. The same map
     * instance is modified and returned.
     */
    public static Map<String, Object> delPlaceHolderFiled(Map<String, Object> map, String groupId) {
        // The ESB groups are handled here even without the placeholder flag, matching the special
        // case in getConditionOptions.
        if (Boolean.parseBoolean(Util.null2String(map.get("placeholderMark"))) || "weaver-esb-setting-serviceesbCustom".equalsIgnoreCase(groupId) || "weaver-esb-setting-serviceesbConnect".equalsIgnoreCase(groupId)) {
            String compType = Util.null2String(map.get("compType"));
            // The JSON round trip turns whatever is stored under config into a fresh Map, so a
            // missing or non-map config simply yields no placeholderType.
            Map<String, Object> config = JSONObject.parseObject(JSONObject.toJSONString(map.get("config")), Map.class);
            String placeholderType = "";
            if (MapUtils.isNotEmpty(config)) {
                placeholderType = Util.null2String(config.get("placeholderType"));
            }
            // A placeholderType in the config overrides the component type used to choose the
            // operator.
            if (StringUtils.isNotEmpty(placeholderType)) {
                compType = placeholderType;
            }
            // With the type "placeholder", getConditionOptions always returns exactly one option,
            // "between" or "eq", so get(0) below always has an element.
            List<WeaSearchConditionOption> options = getConditionOptions("placeholder", compType, groupId, false, null);
            map.put("conditionType", options);
            // The default operator always matches the single option's id.
            if (StringUtils.equalsIgnoreCase(options.get(0).getId(), "between")) {
                map.put("conditionTypeValue", "between");
            } else {
                map.put("conditionTypeValue", "eq");
            }
            // ESB fields keep their text, normalised by null2String, and their id. Other
            // placeholders get a generated label and an id that includes the bare field name.
            if ("weaver-esb-setting-serviceesbCustom".equalsIgnoreCase(groupId) || "weaver-esb-setting-serviceesbConnect".equalsIgnoreCase(groupId)) {
                map.put("text", Util.null2String(map.get("text")));
            } else {
                String name = Util.null2String(map.get("name"));
                // The first and last characters, the dollar signs, are stripped, so name must be
                // at least two characters long. For "$amount$" with id "12", the text becomes the
                // localised placeholder label plus "_amount" and the id becomes "amount_12".
                String realFieldId = name.substring(1, name.length() - 1);
                map.put("text", SystemEnv.getHtmlLabelName(192529L, "占位符") + "_" + realFieldId);
                String id = Util.null2String(map.get("id"));
                map.put("id", realFieldId + "_" + id);
                map.put("name", name);
            }
        }
        return map;
    }

    /**
     * Picks the service module for browser parameters. A FORM source, matched ignoring case,
     * always gives "ebuilderform". Otherwise groupId is matched exactly, and any unknown group
     * gives "cloud". A null groupId throws in the switch unless the source is FORM.
     */
    private static String transformModule(String sourceType, String groupId) {
        // The source check comes first, so a FORM source returns "ebuilderform" even when the
        // groupId would map to something else.
        if ("FORM".equalsIgnoreCase(sourceType)) {
            return "ebuilderform";
        }
        // The switch on a String matches exactly and is case-sensitive, so "CRM" would fall to the
        // default "cloud".
        switch (groupId) {
            //表单报表
            case "formreport":
            case "weaver-formreport-service":
                return "formdatareport";
            //crm
            case "crm":
                return "crm";
            //文档
            case "doc":
                return "document";
            //流程
            case "flow":
            case "workflow":
            case "weaver-workflow-report-serviceworkflowreport":
                return "workflow";
            case "ebuilderForm":
            case "weaver-ebuilder-form-service":
                return "ebuilderform";
            //项目管理
            case "weaver-project-servicetask":
            case "weaver-project-service":
                return "task";
            // Any group id not listed here maps to the general "cloud" module.
            default:
                return "cloud";
        }
    }

    /**
     * Chooses a WeaBrowserBean, given as module, type and multi-select flag, from the field's
     * component key. Some keys are matched ignoring case and others exactly, depending on the
     * branch. Several keys take their module and type from the field's browserParams. An unmatched
     * key returns null.
     */
    public static WeaBrowserBean getWeaBrowserBean(String componentKey, boolean multiSelect, Map<String, Object> fieldObj) {
        // browserParams is cast to a String-to-String map and must be a Map when present.
        Map<String, String> relateBrowserMap = (Map<String, String>) fieldObj.get("browserParams");
        String tableId = Util.null2String(fieldObj.get("objId"));
        String fieldName = Util.null2String(fieldObj.get("name"));
        // A missing browserParams is replaced with an empty map, so the module and type lookups
        // below return null instead of throwing.
        if (null == relateBrowserMap) {
            relateBrowserMap = Maps.newHashMap();
        }

        // Stays null for any component key that no branch handles.
        WeaBrowserBean weaBrowserBean = null;
        if ("Department".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("hrm", "department", multiSelect);
        } else if ("Employee".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("hrm", "resource", multiSelect);
        } else if ("Mainline".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("project", "mainlineBrowser", multiSelect);
        } else if ("MainlineType".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("project", "mainlineGroupBrowser", multiSelect);
        } else if ("Task".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("task", "taskBrowser", multiSelect);
        } else if ("Document".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("doc", "document", multiSelect);
        } else if ("Workflow".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("workflow/core", "wfcRequest", multiSelect);
        } else if ("AgendaComponent".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("calendar", "calendarBrowser", multiSelect);
        } else if ("FormComponent".equalsIgnoreCase(componentKey)) {
            // FormComponent and AttendComponent also set a dialog title from a localised label
            // with the fallback text shown.
            weaBrowserBean = new WeaBrowserBean("formdatareport", "frpt_component", multiSelect);
            Map<String, Object> browserDialogProps = new HashMap<>();
            browserDialogProps.put("title", SystemEnv.getHtmlLabelName(247370L, "关联表单数据"));
            weaBrowserBean.setBrowserDialogProps(browserDialogProps);
        } else if ("CustomerComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "customer", multiSelect);
        } else if ("ClueComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "clue", multiSelect);
        } else if ("OrderComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "orderform", multiSelect);
        } else if ("ContactComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "contact", multiSelect);
        } else if ("ChanceComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "saleChance", multiSelect);
        } else if ("ProductionComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "production", multiSelect);
        } else if ("ContractComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "contract", multiSelect);
        } else if ("ActivityComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "marketactivity", multiSelect);
        } else if ("WorkreportComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("plan", "planBrowser", multiSelect);
        } else if ("CompetitorComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "competitor", multiSelect);
        } else if ("KpiFlowComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("performance", "performanceBrowser", multiSelect);
        } else if ("QuoteComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "quote", multiSelect);
        } else if ("FormField".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("task", "taskFormFieldBrowser", multiSelect);
        } else if ("ODocReceiveComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("odoc", "odocReceiveUnit", multiSelect);
        } else if ("Subcompany".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("hrm", "subcompany", multiSelect);
        } else if ("AttendComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("attend/web", "attendPermissionEmpsBrowser", multiSelect);
            Map<String, Object> browserDialogProps = new HashMap<>();
            browserDialogProps.put("title", SystemEnv.getHtmlLabelName(247369L, "关联考勤"));
            weaBrowserBean.setBrowserDialogProps(browserDialogProps);
        } else if ("DataSource".equals(componentKey)) {
            // DataSource uses a fixed crm dictionary browser unless browserParams supply the
            // module and type.
            if (relateBrowserMap.isEmpty()) {
                weaBrowserBean = new WeaBrowserBean("crm", "dictionary", multiSelect);
            } else {
                weaBrowserBean = new WeaBrowserBean(relateBrowserMap.get("module"), relateBrowserMap.get("type"), multiSelect);
            }
        } else if ("Ebuilder".equals(componentKey)) {
            // The Ebuilder browser sends the table id as the request header ebBusinessId, so the
            // browser can find the business object.
            weaBrowserBean = new WeaBrowserBean("ebuilder/form", "ebuilder", multiSelect);
            HashMap<String, Object> tableIdMap = new HashMap<>();
            tableIdMap.put("ebBusinessId", tableId);
            weaBrowserBean.setRequestHeaderParams(tableIdMap);
        } else if ("RelateBrowser".equals(componentKey)) {
            // RelateBrowser returns null when no browser parameters are available.
            if (relateBrowserMap != null && !relateBrowserMap.isEmpty()) {
                weaBrowserBean = new WeaBrowserBean(relateBrowserMap.get("module"), relateBrowserMap.get("type"), multiSelect);
            }
        } else if ("WorkflowNodes".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("workflow/pathdef", "nodeTreeBrowser", multiSelect);
        } else if ("WorkflowPathBrowser".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("workflow/pathdef", "workflowPathBrowser", multiSelect);
        } else if ("DocFolder".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("doc", "folder", multiSelect);
        } else if ("RelateODoc".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("odoc", "odocRequest", multiSelect);
        } else if ("EmployeeScope".equalsIgnoreCase(componentKey)) {
            // These keys depend entirely on browserParams. With no params, the bean is built with
            // null module and type.
            weaBrowserBean = new WeaBrowserBean(relateBrowserMap.get("module"), relateBrowserMap.get("type"), multiSelect);
        } else if ("EmployeeOrganization".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean(relateBrowserMap.get("module"), relateBrowserMap.get("type"), multiSelect);
        } else if ("EmployeeShare".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("hrm", "hrmcombination", multiSelect);
        } else if ("Container".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean(relateBrowserMap.get("module"), relateBrowserMap.get("type"), multiSelect);
        } else if ("Province".equalsIgnoreCase(componentKey) || "City".equalsIgnoreCase(componentKey) || "District".equalsIgnoreCase(componentKey) || "Country".equalsIgnoreCase(componentKey)) {
            // The lower-cased key becomes the browser type, so "City" gives type "city".
            weaBrowserBean = new WeaBrowserBean("bcw", componentKey.toLowerCase(), multiSelect);
        } else if ("EinvoiceComponent".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("inc/biz", "invoice", multiSelect);
        } else if ("DrivingRecord".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean(relateBrowserMap.get("module"), relateBrowserMap.get("type"), multiSelect);
        } else if ("CashBook".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean(relateBrowserMap.get("module"), relateBrowserMap.get("type"), multiSelect);
        } else if ("CustomerBrowse".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean(relateBrowserMap.get("module"), relateBrowserMap.get("type"), multiSelect);
        } else if ("Browser".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean(relateBrowserMap.get("module"), relateBrowserMap.get("type"), multiSelect);
        } else if ("RelateTag".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("my", "common", multiSelect);
        } else if ("my".equalsIgnoreCase(componentKey)) {
            // For the "my" key the field name picks one of two preset browsers, and both force
            // multi-select whatever the flag says. They use quick search on "content", turn off
            // advanced search and set an empty input suffix. Any other name leaves the bean null.
            if ("11".equals(fieldName)) {
                weaBrowserBean = new WeaBrowserBean("my", "common", true);
                weaBrowserBean.setQuickSearchName("content");
                weaBrowserBean.setHasAdvanceSearch(false);
                Map<String, String> map1 = new HashMap<>();
                map1.put("suffix", "");
                Map<String, Map<String, String>> map2 = new HashMap<>();
                map2.put("quickSearchInputProps", map1);
                weaBrowserBean.setBrowserSearchAdvancedProps(map2);
            } else if ("12".equals(fieldName)) {
                weaBrowserBean = new WeaBrowserBean("my", "my", true);
                weaBrowserBean.setQuickSearchName("content");
                weaBrowserBean.setHasAdvanceSearch(false);
                Map<String, String> map1 = new HashMap<>();
                map1.put("suffix", "");
                Map<String, Map<String, String>> map2 = new HashMap<>();
                map2.put("quickSearchInputProps", map1);
                weaBrowserBean.setBrowserSearchAdvancedProps(map2);
            }
        }
        // Callers must handle a null bean for unmatched keys and for the empty-parameter cases
        // above.
        return weaBrowserBean;
    }

}
