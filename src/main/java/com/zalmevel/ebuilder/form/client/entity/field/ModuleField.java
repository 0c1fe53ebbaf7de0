/*
 * Carries the description of one form field as a JSON bean: identifiers, column and type names,
 * sub-table membership, selection and comparison settings, and free-form configuration maps. It
 * extends the base query ModuleField and overrides many of its accessors, so reads and writes made
 * through the base type land in the fields declared here. Almost every member is a plain
 * getter/setter pair that stores what it is given, null included. Setters keep the map and
 * JSONObject references they receive, so those objects stay shared with the caller. Only two
 * getters derive a value: getComponentKey falls back to an empty string, and getOtherProperties
 * parses otherPropertiesStr when no parsed object was set.
 */
package com.zalmevel.ebuilder.form.client.entity.field;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;
import java.util.Map;

/**
 * Jackson leaves out null properties. richEditor, mainField and mainPrimaryKey are primitives that
 * can't be null, so they are always written, as false unless set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ModuleField extends com.zalmevel.ebuilder.teams.etform.base.query.ModuleField implements Serializable {

    /** 表单关联标识*/
    private Long objId;
    /** 字段标识 */
    private String fieldId;

    /** 字段列名 */
    private String fieldColumn;

    /** 字段类型 */
    private String fieldType;

    /** 字段对应的关联字段 */
    private String refObj;

    /** 字段名称 */
    private String fieldName;

    /** 是否支持多选 */
    private Boolean multiSelect;

    /** 字段所关联的模块 */
    private String fileldRelModule;

    /** 子表字段组合 */
    private String subFieldIds;

    /** 排序 */
    private Integer number;

    /** 追溯字段标识 */
    private String fieldSourceId;

    /** 追溯类型 */
    private String fieldSourceType;

    private Long id;

    private String objShowName;

    /** 选项类型,id-显示 ; value-显示 */
    private String optionType;

    /** 子明细Id */
    private Long subFormId;

    /** 子明细Name */
    private String subFormName;

    /** 映射至深化条件字段组件是否支持多选  */
    private Boolean conditionMultiSelect;

    /** 比较关系 (多个比较关系可以以","分隔) */
    private String usableCompareTypes;

    /** 前端标识 */
    private String componentKey;

    /** 高级配置 */
    private JSONObject config;

    /** 带截取标识下的fieldId */
    private String configString;

    /** 字段自定义信息 */
    private Map<String, Object> fieldInfo;

    /** 复杂字段id */
    private String complexId;

    /** 字段自定义信息 */
    private Map<String, Object> fieldConfig;

    /** 是否支持电子签批 */
    private boolean richEditor;

    /** 字段所实际存在的子表id */
    private Long subFieldGroup;

    /** 字段分类标识 */
    private Integer classification;

    /** 是否主表字段,多明细场景下使用 */
    private boolean mainField;

    /** 是否主表id字段,多明细场景下使用 */
    private boolean mainPrimaryKey;

    /**
     * 绑定类型。不为空时，代表这是一个子表的字段，并且 指 明为dataKey和fieldId时，子表字段
     * 可编辑绑定公式字段。基础字段为dataKey，原始字段为fieldId
     * 后续插入的字段基础字段行为为dataKey，原始字段为fieldId
     */
    private String dataKey;

    /** 字段的列名 */
    private String columnName;

    /**
     * Raw JSON text for otherProperties; getOtherProperties parses it only while otherProperties
     * itself is null.
     */
    private String otherPropertiesStr;

    /**
     * Takes precedence over otherPropertiesStr once set. The two are never synchronized, so
     * setting one leaves the other unchanged.
     */
    private JSONObject otherProperties;

    /** 自定义字段显示权重 */
    private Integer showOrder;

    /** 浏览按钮额外参数 */
    private Map<String, Object> browserParams;

    /** 字段dbType类型 */
    private String dbFieldType;

    /**字段类型,明细or主表*/
    private String type;

    /**表名称*/
    private String tableName;

    /**字段类型*/
    private String columnType;

    /**描述*/
    private String usage;

    /**备注*/
    private String describe;

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    /**
     * type and fieldType are separate fields, and neither setter changes the other, so code must
     * set each one it relies on.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Independent of subFormId: nothing here keeps subFieldGroup and subFormId consistent with
     * each other.
     */
    public Long getSubFieldGroup() {
        return subFieldGroup;
    }

    public void setSubFieldGroup(Long subFieldGroup) {
        this.subFieldGroup = subFieldGroup;
    }

    /**
     * A primitive boolean, so an unset flag reads as false and can't be told apart from an
     * explicit false, unlike the Boolean multiSelect, which can be null.
     */
    public boolean isRichEditor() {
        return richEditor;
    }

    public void setRichEditor(boolean richEditor) {
        this.richEditor = richEditor;
    }

    public Map<String, Object> getFieldInfo() {
        return fieldInfo;
    }

    public void setFieldInfo(Map<String, Object> fieldInfo) {
        this.fieldInfo = fieldInfo;
    }

    /**
     * Declared explicitly because the other constructors suppress Java's implicit no-argument one.
     * Bean-style JSON binding creates the object through it and fills fields via setters, leaving
     * every unset field null or false.
     */
    public ModuleField() {

    }

    /**
     * 初始化字段组件标识、字段名称、字段类型
     *
     * @param fieldId 组件标识
     * @param fieldName 字段名称
     * @param fieldType 字段类型
     */
    public ModuleField(String fieldId, String fieldName, String fieldType) {
        // Only these three fields are set; id, objId and every other field keep their defaults
        // until a setter is called.
        this.fieldId = fieldId;
        this.fieldName = fieldName;
        this.fieldType = fieldType;
    }

    /**
     * 初始化字段组件标识、字段列名、字段类型、字段名称、是否支持多选以及字段ID
     *  @param fieldId 组件标识
     * @param fieldColumn 字段列名
     * @param fieldType 字段类型
     * @param fieldName 字段名称
     * @param multiSelect 是否支持多选
     * @param id 字段ID
     */
    public ModuleField (String fieldId, String fieldColumn, String fieldType, String fieldName, Boolean multiSelect, Long id) {
        // Sets six fields, including id; the rest stay null, or false for the three primitive
        // flags.
        this.fieldId = fieldId;
        this.fieldColumn = fieldColumn;
        this.fieldType = fieldType;
        this.fieldName = fieldName;
        this.multiSelect = multiSelect;
        this.id = id;
    }


    /**
     * 读取字段组件标识
     *
     * @return  字段组件标识
     */
    @Override
    public String getFieldId() {
        // These overrides return this class's own fields, so even base-class code that calls
        // getFieldId on an instance of this type reads the value set here.
        return fieldId;
    }

    /**
     * 设置字段组件标识
     *
     * @param fieldId 字段组件标识
     */
    @Override
    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    /**
     * 读取字段组件列名
     *
     * @return 字段列名
     */
    @Override
    public String getFieldColumn() {
        return fieldColumn;
    }

    /**
     * 设置字段列名
     *
     * @param fieldColumn 字段列名
     */
    @Override
    public void setFieldColumn(String fieldColumn) {
        this.fieldColumn = fieldColumn;
    }

    /**
     * 读取字段类型
     *
     * @return 字段类型
     */
    @Override
    public String getFieldType() {
        return fieldType;
    }

    /**
     * 设置字段类型
     *
     * @param fieldType 字段类型
     */
    @Override
    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    /**
     * 读取对应关联字段
     *
     * @return 对应关联字段
     */
    @Override
    public String getRefObj() {
        return refObj;
    }

    /**
     * 设置对应关联字段
     *
     * @param refObj 对应关联字段
     */
    @Override
    public void setRefObj(String refObj) {
        this.refObj = refObj;
    }

    /**
     * 读取字段名称
     *
     * @return 字段名称
     */
    @Override
    public String getFieldName() {
        return fieldName;
    }

    /**
     * 设置字段名称
     *
     * @param fieldName 字段名称
     */
    @Override
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * 读取是否支持多选
     *
     * @return 是否支持多选
     */
    @Override
    public Boolean getMultiSelect() {
        return multiSelect;
    }

    /**
     * 设置是否支持多选
     *
     * @param multiSelect 是否支持多选
     */
    @Override
    public void setMultiSelect(Boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * 读取字段所关联的模块
     *
     * @return 字段所关联的模块
     */
    @Override
    public String getFileldRelModule() {
        return fileldRelModule;
    }

    /**
     * 设置字段所关联的模块ID
     *
     * @param fileldRelModule 字段所关联的模块ID
     */
    @Override
    public void setFileldRelModule(String fileldRelModule) {
        this.fileldRelModule = fileldRelModule;
    }

    @Override
    public String getFieldSourceId() {
        return fieldSourceId;
    }

    @Override
    public void setFieldSourceId(String fieldSourceId) {
        this.fieldSourceId = fieldSourceId;
    }

    @Override
    public String getFieldSourceType() {
        return fieldSourceType;
    }

    @Override
    public void setFieldSourceType(String fieldSourceType) {
        this.fieldSourceType = fieldSourceType;
    }

    /**
     * 读取字段ID
     *
     * @return 字段ID
     */
    @JsonSerialize (using = ToStringSerializer.class)
    @Override
    public Long getId() {
        // The ToStringSerializer on this getter makes Jackson write 1234567890123456789 as
        // "1234567890123456789", so a value above 2^53 stays exact for clients that read JSON
        // numbers as doubles. A null id is dropped by the class-level NON_NULL rule instead.
        return id;
    }

    /**
     * 设置字段ID
     *
     * @param id 字段ID
     */
    @Override
    public void setId(Long id) {
        this.id = id;
    }


    /**
     * 读取表单关联标识
     *
     * @return 表单关联标识
     */
    @JsonSerialize (using = ToStringSerializer.class)
    @Override
    public Long getObjId() {
        // Serialized the same way as getId: a set objId such as 42 appears as "42", and an unset
        // one not at all.
        return objId;
    }

    /**
     * 设置表单关联标识
     *
     * @param objId 表单关联标识
     */
    @Override
    public void setObjId(Long objId) {
        this.objId = objId;
    }

    @Override
    public String getObjShowName() {
        return objShowName;
    }

    @Override
    public void setObjShowName(String objShowName) {
        this.objShowName = objShowName;
    }

    /**
     * 读取选项类型标识
     *
     * @return 选项类型标识
     */
    @Override
    public String getOptionType() {
        return optionType;
    }

    /**
     * 设置选项类型
     *
     * @param optionType 选项类型标识
     */
    @Override
    public void setOptionType(String optionType) {
        this.optionType = optionType;
    }

    /**
     * 是否支持映射深化条件
     *
     * @return  true-支持 ； false-不支持
     */
    @Override
    public Boolean getConditionMultiSelect() {
        // Boolean, so it has three states: true, false, or null when never set, and a null value
        // is dropped from JSON output.
        return conditionMultiSelect;
    }

    /**
     * 设置是否支持映射深化条件
     *
     * @param conditionMultiSelect true-支持 ； false-不支持
     */
    @Override
    public void setConditionMultiSelect(Boolean conditionMultiSelect) {
        this.conditionMultiSelect = conditionMultiSelect;
    }

    /**
     * 获取字段所支持的比较类型
     *
     * @return 比较关系，多个以","分隔
     */
    @Override
    public String getUsableCompareTypes() {
        // Returned as one string, so "a,b" stays "a,b". Splitting on "," is left to the caller,
        // and nothing here checks the entries.
        return usableCompareTypes;
    }

    /**
     * 设置可用的比较关系
     *
     * @param usableCompareTypes 多个比较关系可以以","分隔
     */
    @Override
    public void setUsableCompareTypes(String usableCompareTypes) {
        this.usableCompareTypes = usableCompareTypes;
    }

    @Override
    public String getSubFieldIds() {
        return subFieldIds;
    }

    @Override
    public void setSubFieldIds(String subFieldIds) {
        this.subFieldIds = subFieldIds;
    }

    /**
     * 获取顺序
     *
     * @return 顺序
     */
    @Override
    public Integer getNumber() {
        return number;
    }

    /**
     * 设置顺序
     *
     * @param number 顺序
     */
    @Override
    public void setNumber(Integer number) {
        this.number = number;
    }

    /**
     * 读取前端标识
     *
     * @return 前端标识，未设置时返回空字符串
     */
    @Override
    public String getComponentKey() {
        // Never returns null: an unset key becomes "", so Jackson always writes componentKey
        // despite NON_NULL, and callers can't distinguish an unset key from one set to the empty
        // string. The field itself still holds null until setComponentKey is called.
        return this.componentKey == null ? "" : this.componentKey;
    }

    /**
     * 设置前端标识
     *
     * @param componentKey 前端标识
     */
    @Override
    public void setComponentKey(String componentKey) {
        this.componentKey = componentKey;
    }

    @Override
    public JSONObject getConfig() {
        return config;
    }

    @Override
    public void setConfig(JSONObject config) {
        this.config = config;
    }


    @Override
    public String getConfigString() {
        return configString;
    }

    @Override
    public void setConfigString(String configString) {
        this.configString = configString;
    }

    /**
     * 获取复杂字段id
     *
     * @return 复杂字段id
     */
    public String getComplexId() {
        return complexId;
    }

    /**
     * 设置复杂字段id
     *
     * @param complexId 复杂字段id
     */
    public void setComplexId(String complexId) {
        this.complexId = complexId;
    }


    /**
     * 获取字段自定义信息
     *
     * @return 字段自定义信息
     */
    public Map<String, Object> getFieldConfig() {
        // fieldConfig and fieldInfo carry the same description but are separate maps. Each getter
        // returns only its own map, and neither falls back to the other.
        return fieldConfig;
    }

    /**
     * 设置字段自定义信息
     *
     * @param fieldConfig 字段自定义信息
     */
    public void setFieldConfig(Map<String, Object> fieldConfig) {
        this.fieldConfig = fieldConfig;
    }

    public Long getSubFormId() {
        return subFormId;
    }

    public void setSubFormId(Long subFormId) {
        this.subFormId = subFormId;
    }

    public Integer getClassification() {
        return classification;
    }

    public void setClassification(Integer classification) {
        this.classification = classification;
    }

    /**
     * 获取是否主表字段,多明细场景下使用
     */
    public boolean getMainField() {
        // Named get rather than is. Jackson still maps it to a mainField property, which is always
        // present because the primitive can't be null.
        return mainField;
    }

    /**
     * 设置是否主表字段,多明细场景下使用
     */
    public void setMainField(boolean mainField) {
        this.mainField = mainField;
    }

    public String getSubFormName() {
        return subFormName;
    }

    public void setSubFormName(String subFormName) {
        this.subFormName = subFormName;
    }

    public boolean getMainPrimaryKey() {
        return mainPrimaryKey;
    }

    public void setMainPrimaryKey(boolean mainPrimaryKey) {
        this.mainPrimaryKey = mainPrimaryKey;
    }

    /**
     * 获取绑定类型
     */
    @Override
    public String getDataKey() {
        return dataKey;
    }

    /**
     * 设置绑定类型
     */
    @Override
    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    /**
     * 获取字段的列名
     */
    @Override
    public String getColumnName() {
        return columnName;
    }

    /**
     * 设置字段的列名
     */
    @Override
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getOtherPropertiesStr() {
        return otherPropertiesStr;
    }

    public void setOtherPropertiesStr(String otherPropertiesStr) {
        this.otherPropertiesStr = otherPropertiesStr;
    }

    /**
     * 未设置otherProperties时，从otherPropertiesStr解析
     */
    public JSONObject getOtherProperties() {
        // Returns otherProperties when set; otherwise parses otherPropertiesStr, or returns null
        // when both are null. The parsed object is not stored, so each call parses again and
        // returns a new JSONObject. With only otherPropertiesStr = {"a":1} set, two calls give two
        // equal but separate objects, and changes made to one are lost. Malformed text makes
        // fastjson throw at this call.
        return otherProperties == null ?
                otherPropertiesStr != null ? JSON.parseObject(otherPropertiesStr) : otherProperties :
                otherProperties;
    }

    public void setOtherProperties(JSONObject otherProperties) {
        this.otherProperties = otherProperties;
    }

    public Integer getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
    }

    public Map<String, Object> getBrowserParams() {
        return browserParams;
    }

    public void setBrowserParams(Map<String, Object> browserParams) {
        this.browserParams = browserParams;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getDbFieldType() {
        return dbFieldType;
    }

    public void setDbFieldType(String dbFieldType) {
        this.dbFieldType = dbFieldType;
    }

    public String getColumnType() {
        return columnType;
    }

    public void setColumnType(String columnType) {
        this.columnType = columnType;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    /**
     * 浏览框类型与模块 (a browser field's kind and the module it browses); the component key of
     * the complex field this field is part of.
     */
    private String browserType;

    private String browserModule;

    /**
     * getComponentKeyc returns null when unset, unlike getComponentKey's empty-string fallback;
     * the two keys are stored and set independently.
     */
    private String componentKeyc;

    public String getBrowserType() {
        return browserType;
    }

    public void setBrowserType(String browserType) {
        this.browserType = browserType;
    }

    public String getBrowserModule() {
        return browserModule;
    }

    public void setBrowserModule(String browserModule) {
        this.browserModule = browserModule;
    }

    public String getComponentKeyc() {
        return componentKeyc;
    }

    public void setComponentKeyc(String componentKeyc) {
        this.componentKeyc = componentKeyc;
    }
}
