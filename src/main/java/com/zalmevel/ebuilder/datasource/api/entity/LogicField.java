/*
 * Carries the description of one column of a data-source table as a serializable bean, with
 * Swagger annotations documenting each property for the API. Almost every member is a plain
 * accessor over its field, but a few getters derive their result: getMainField reads a null flag
 * as true, getExtendedMark reads a null flag as false, and getInnerName falls back to the field
 * name when no alias is set. A second setFieldType overload turns a text value into a FieldType
 * and substitutes FILTER for anything it cannot match. Combined select fields hold their
 * sub-fields as a nested list of the same type.
 */
package com.zalmevel.ebuilder.datasource.api.entity;

import com.zalmevel.ebuilder.datasource.api.enums.FieldClassificationEnum;
import com.zalmevel.ebuilder.datasource.api.enums.FieldType;
import com.zalmevel.ebuilder.datasource.api.enums.FieldUsageEnum;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Setters store what they receive, null included, without checks. Defaults for unset values exist
 * only in getMainField, getExtendedMark and getInnerName, not in the fields themselves.
 */
@ApiModel("数据来源表字段")
public class LogicField implements Serializable {
    @ApiModelProperty("字段Id")
    private String id;
    @ApiModelProperty("字段所在表Id")
    private String tableId;
    @ApiModelProperty("字段所在表")
    private String table;
    @ApiModelProperty("字段名称")
    private String field;
    @ApiModelProperty("字段类型")
    private FieldType fieldType;
    @ApiModelProperty("字段描述")
    private String fieldText;
    /**
     * Kept as a Boolean so an unset value stays distinct, but callers see it through getMainField,
     * which turns null into true. A field therefore counts as a main-table field unless it is
     * explicitly set to false.
     */
    @ApiModelProperty("是否是主表字段")
    private Boolean isMainField;
    @ApiModelProperty("明细表id")
    private String subTableId;
    @ApiModelProperty("明细表名称")
    private String subTableText;
    /**
     * Stored as free text; the values listed in the annotation are not checked here, so setUsage
     * accepts any string, including null.
     */
    @ApiModelProperty("字段用途|display：用于字段显示； query:用于字段筛选 默认不传；空，既可用于展示，又可用于筛选；hidden 作为隐藏字段；filter：仅能条件筛选器使用")
    private String usage;
    @ApiModelProperty("标识是否是合并下拉字段")
    private boolean comboSelect;
    /**
     * Sub-fields of a combined select field, each a LogicField that can carry its own children.
     * Nothing ties this list to comboSelect, and getChildFields returns the stored list itself, so
     * edits made through it change this object.
     */
    @ApiModelProperty("子下拉字段")
    private List<LogicField> childFields;
    @ApiModelProperty("字段配置信息")
    private String fieldConfig;
    /**
     * Primitive, so a new instance starts as not deleted (false).
     */
    @ApiModelProperty("字段是否已删除")
    private boolean deleteType;
    @ApiModelProperty("是否为主表的主键")
    private boolean mainPrimaryKey;
    @ApiModelProperty("字段所归属模块标识")
    private String module;
    /**
     * Unlike isMainField and extendedMark, getLazyLoad returns this Boolean as stored, so callers
     * must handle null.
     */
    private Boolean lazyLoad;

    /**
     * 控件标识
     */
    private String componentKey;
    private Map<String,Object> formInfo;

    /**
     * 多选标识
     */
    private Boolean multiSelect;

    /**
     * 物理类型描述
     */
    private String dbFieldType;


    private Map<String,String> moduleType;

    private Long lableId;
    private String parentId;
    private Map<String,Object> browserParams;
    /**
     * Usages listed here are only stored; this class does not check usage against them.
     */
    private List<FieldUsageEnum> disAllowedUsage;
    /**
     * Read through getExtendedMark, which gives false for null, so an unset mark behaves the same
     * as an explicit false.
     */
    private Boolean extendedMark;

    /**
     * 字段分类
     */
    private FieldClassificationEnum fieldClassification;

    /**
     * 其它的配置属性
     */
    private Map<String,Object> otherParams;

    /**
     * 过滤出入参时字段的别名
     */
    private String innerName;


    private Integer innerGroup;

    /**
     * Primitive flag, false until setEditMark is called.
     */
    private boolean editMark;

    private String describe;

    /**
     * 物理字段
     */
    private String physicalField;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTable() {
        return table;
    }


    public void setTable(String table) {
        this.table = table;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public void setFieldType(FieldType fieldType) {
        this.fieldType = fieldType;
    }

    /**
     * Overload for text input. FieldType.getFieldTypeByValue resolves the string, and a null
     * result, meaning no match, falls back to FILTER instead of leaving the type null. For
     * example, a value not known to FieldType yields FieldType.FILTER, while a known value is
     * stored as its constant through the enum setter.
     */
    public void setFieldType(String fieldType) {
        FieldType fieldTypeByValue = FieldType.getFieldTypeByValue(fieldType);
        //特殊未识别字段进行兼容
        if(fieldTypeByValue==null){
            //默认按筛选字段处理
            setFieldType(FieldType.FILTER);
        }else{
            setFieldType(fieldTypeByValue);
        }
    }

    public String getFieldText() {
        return fieldText;
    }

    public void setFieldText(String fieldText) {
        this.fieldText = fieldText;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    /**
     * Returns true when the flag is null or true, and false only when it was explicitly set to
     * false, so the result is never null. Calling setMainField(null) therefore restores the
     * default of true.
     */
    public Boolean getMainField() {
        return isMainField==null || isMainField;
    }

    public void setMainField(Boolean mainField) {
        isMainField = mainField;
    }

    public String getSubTableId() {
        return subTableId;
    }

    public void setSubTableId(String subTableId) {
        this.subTableId = subTableId;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public boolean getComboSelect() {
        return comboSelect;
    }

    public void setComboSelect(boolean comboSelect) {
        this.comboSelect = comboSelect;
    }

    public String getFieldConfig() {
        return fieldConfig;
    }

    public void setFieldConfig(String fieldConfig) {
        this.fieldConfig = fieldConfig;
    }

    public boolean getDeleteType() {
        return deleteType;
    }

    public void setDeleteType(boolean deleteType) {
        this.deleteType = deleteType;
    }

    public List<LogicField> getChildFields() {
        return childFields;
    }

    public void setChildFields(List<LogicField> childFields) {
        this.childFields = childFields;
    }

    public String getSubTableText() {
        return subTableText;
    }

    public void setSubTableText(String subTableText) {
        this.subTableText = subTableText;
    }

    public boolean getMainPrimaryKey() {
        return mainPrimaryKey;
    }

    public void setMainPrimaryKey(boolean mainPrimaryKey) {
        this.mainPrimaryKey = mainPrimaryKey;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public Map<String, Object> getFormInfo() {
        return formInfo;
    }

    public void setFormInfo(Map<String, Object> formInfo) {
        this.formInfo = formInfo;
    }

    public Boolean getMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(Boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public Boolean getLazyLoad() {
        return lazyLoad;
    }

    public void setLazyLoad(Boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }

    public String getComponentKey() {
        return componentKey;
    }

    public void setComponentKey(String componentKey) {
        this.componentKey = componentKey;
    }

    public String getDbFieldType() {
        return dbFieldType;
    }

    public void setDbFieldType(String dbFieldType) {
        this.dbFieldType = dbFieldType;
    }

    public Map<String, String> getModuleType() {
        return moduleType;
    }

    public void setModuleType(Map<String, String> moduleType) {
        this.moduleType = moduleType;
    }

    public Long getLableId() {
        return lableId;
    }

    public void setLableId(Long lableId) {
        this.lableId = lableId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Map<String, Object> getBrowserParams() {
        return browserParams;
    }

    public void setBrowserParams(Map<String, Object> browserParams) {
        this.browserParams = browserParams;
    }

    public List<FieldUsageEnum> getDisAllowedUsage() {
        return disAllowedUsage;
    }

    public void setDisAllowedUsage(List<FieldUsageEnum> disAllowedUsage) {
        this.disAllowedUsage = disAllowedUsage;
    }

    /**
     * Returns true only when the flag is set and true; null and false both yield false, so the
     * result is never null.
     */
    public Boolean getExtendedMark() {
        return extendedMark!=null && extendedMark;
    }

    public void setExtendedMark(Boolean extendedMark) {
        this.extendedMark = extendedMark;
    }

    public FieldClassificationEnum getFieldClassification() {
        return fieldClassification;
    }

    public void setFieldClassification(FieldClassificationEnum fieldClassification) {
        this.fieldClassification = fieldClassification;
    }

    /**
     * Falls back to field when innerName is null or empty, so with innerName unset and field
     * "name" the result is "name". Because the fallback is computed on each call, a later setField
     * changes the returned name until an alias is set.
     */
    public String getInnerName() {
        return StringUtils.isEmpty(innerName)?field:innerName;
    }

    public void setInnerName(String innerName) {
        this.innerName = innerName;
    }

    public Integer getInnerGroup() {
        return innerGroup;
    }

    public void setInnerGroup(Integer innerGroup) {
        this.innerGroup = innerGroup;
    }

    public Map<String, Object> getOtherParams() {
        return otherParams;
    }

    public void setOtherParams(Map<String, Object> otherParams) {
        this.otherParams = otherParams;
    }

    public boolean getEditMark() {
        return editMark;
    }

    public void setEditMark(boolean editMark) {
        this.editMark = editMark;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getPhysicalField() {
        return physicalField;
    }

    public void setPhysicalField(String physicalField) {
        this.physicalField = physicalField;
    }
}
