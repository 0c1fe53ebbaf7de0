/*
 * Holds one field description as a mutable bean that implements IField; fields can hold child
 * VformField entries to form a tree. The three ids id, objId and subFormId are stored as text.
 * Long getters parse that text through Util.getLongValue on each call, Long setters store
 * toString, and String accessors read or write the text directly. Some accessor pairs share one
 * field instead of having their own: showName uses text and componentKey uses compType. Other
 * accessors, such as getParentId and getLayoutJson, return null, and their setters keep nothing.
 */
package com.zalmevel.ebuilder.form.base.entity.obj;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.form.client.entity.field.FieldConditionTypeDto;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Java serialization needs the values held in formInfo, browserParams, conditionType and fields to
 * be serializable too.
 */
public class VformField implements Serializable, IField {
    /**
     * Kept as text, so setId(String) accepts any string; only getId interprets it as a number.
     */
    private String id;
    private String name;
    private String text;
    private String objId;
    private Boolean multiSelect;
    private String optionType;
    private String type;
    //组件组合type，用于前端区分组件
    private String typec;
    private String compType;
    /**
     * Child fields of the same type. The list is stored and returned by reference, so edits to the
     * returned list change this object.
     */
    private List<VformField> fields;
    private boolean isDetailtable = false;
    private boolean richEditor = false;
    private String subFormId;
    private String subFormName;
    private Integer subFormIndex;
    private String config;
    private String otherProperties;
    private Integer number;
    private boolean mainField;
    private Integer showOrder;
    private String usage;
    private Map<String,Object> formInfo;
    /** 浏览按钮其他信息**/
    private Map<String,Object> browserParams;

    /** 是否为主键**/
    private boolean mainPrimaryKey;

    /**浏览按钮未读条件**/
    private List<FieldConditionTypeDto> conditionType;

    private String oriId;

    private String dbFieldType;
    /** 字段类型，用于标识单元格（ cell）或主字段（ main字段）**/
    private String fieldClassification;

    public boolean isMainPrimaryKey() {
        return mainPrimaryKey;
    }

    public void setMainPrimaryKey(boolean mainPrimaryKey) {
        this.mainPrimaryKey = mainPrimaryKey;
    }

    public String getFieldClassification() {
        return fieldClassification;
    }

    public void setFieldClassification(String fieldClassification) {
        this.fieldClassification = fieldClassification;
    }

    /**
     * Kept because declaring the three-argument constructor removes Java's implicit no-argument
     * one, which Jackson and similar bean tools need to create instances.
     */
    public VformField(){}

    /**
     * Sets only id, name and type; every other reference field stays null and the booleans stay
     * false.
     */
    public VformField (String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    /**
     * A null id returns null before Util.getLongValue is reached. Any other text is parsed on each
     * call, so getIdStr is the way to read it unconverted.
     */
    @Override
    public Long getId() {
        return id == null ? null : Util.getLongValue(id);
    }

    public String getIdStr() {
        return id;
    }

    /**
     * Stores the decimal text, so setId(42L) leaves "42" in id. Because there are two setId
     * overloads, a bare setId(null) does not compile and needs a cast to pick one.
     */
    public void setId(Long id) {
        this.id = id == null ? null : id.toString();
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubName() {
        return null;
    }

    public void setSubName(String subName) {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Backed by text, so setShowName and setText overwrite each other and getShowName always
     * equals getText.
     */
    @Override
    public String getShowName() {
        return this.text;
    }

    public void setShowName(String showName) {
        this.text = showName;
    }

    @Override
    public Long getObjId() {
        return objId == null ? null : Util.getLongValue(objId);
    }

    public String getObjIdStr() {
        return objId;
    }

    /**
     * Converts like setId: 7L is stored as "7" and null stays null.
     */
    public void setObjId(Long objId) {
        this.objId = objId == null ? null : objId.toString();
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    @Override
    public Boolean getMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(Boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * Always null. setParentId ignores its argument, so a parent id set here cannot be read back.
     */
    @Override
    public Long getParentId() {
        return null;
    }

    public void setParentId(Long parentId) {
    }

    @Override
    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    /**
     * Reads compType, so setComponentKey and setCompType write the same field and getCompType
     * returns the same value.
     */
    @Override
    public String getComponentKey() {
        return this.compType;
    }

    @Override
    public void setComponentKey(String componentKey) {
        this.compType = componentKey;
    }

    @Override
    public String getConfig() {
        return this.config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    /**
     * Returns null whatever setLayoutJson was given. getFormId, getSourceModule and getSubName do
     * the same with their setters.
     */
    public JSONObject getLayoutJson() {
        return null;
    }

    public void setLayoutJson(JSONObject layoutJson) {
    }

    public Long getFormId() {
        return null;
    }

    public void setFormId(Long formId) {
    }

    public String getSourceModule() {
        return null;
    }

    public void setSourceModule(String sourceModule) {
    }

    public String getOptionType() {
        return optionType;
    }

    public void setOptionType(String optionType) {
        this.optionType = optionType;
    }

    @Override
    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCompType() {
        return compType;
    }

    public void setCompType(String compType) {
        this.compType = compType;
    }

    public List<VformField> getFields() {
        return fields;
    }

    public void setFields(List<VformField> fields) {
        this.fields = fields;
    }

    /**
     * Jackson derives the property name isDetailtable from this setter and getIsDetailtable.
     */
    public void setIsDetailtable(boolean isDetailtable) {
        this.isDetailtable = isDetailtable;
    }

    public boolean getIsDetailtable() {
        return this.isDetailtable;
    }

    public boolean getRichEditor() {
        return richEditor;
    }

    public void setRichEditor(boolean richEditor) {
        this.richEditor = richEditor;
    }

    /**
     * Parsed the same way as getId, from the text set through either setSubFormId overload.
     */
    @Override
    public Long getSubFormId() {
        return subFormId == null ? null : Util.getLongValue(subFormId);
    }

    public void setSubFormId(Long subFormId) {
        this.subFormId = subFormId == null ? null : subFormId.toString();
    }

    public void setSubFormId(String subFormId) {
        this.subFormId = subFormId;
    }

    public String getSubFormName() {
        return subFormName;
    }

    public void setSubFormName(String subFormName) {
        this.subFormName = subFormName;
    }

    public Integer getSubFormIndex() {
        return subFormIndex;
    }

    public void setSubFormIndex(Integer subFormIndex) {
        this.subFormIndex = subFormIndex;
    }

    @Override
    public String getOtherProperties() {
        return otherProperties;
    }

    public void setOtherProperties(String otherProperties) {
        this.otherProperties = otherProperties;
    }

    /**
     * Named get rather than is; Jackson still exposes it as the boolean property mainField.
     */
    public boolean getMainField() {
        return mainField;
    }

    public void setMainField(boolean mainField) {
        this.mainField = mainField;
    }

    public Integer getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public Map<String, Object> getFormInfo() {
        return formInfo;
    }

    public void setFormInfo(Map<String, Object> formInfo) {
        this.formInfo = formInfo;
    }

    public Map<String, Object> getBrowserParams() {
        return browserParams;
    }

    public void setBrowserParams(Map<String, Object> browserParams) {
        this.browserParams = browserParams;
    }

    @Override
    public List<FieldConditionTypeDto> getConditionType() {
        return conditionType;
    }

    public void setConditionType(List<FieldConditionTypeDto> conditionType) {
        this.conditionType = conditionType;
    }

    public String getOriId() {
        return oriId;
    }

    public void setOriId(String oriId) {
        this.oriId = oriId;
    }

    public String getTypec() {
        return typec;
    }

    public void setTypec(String typec) {
        this.typec = typec;
    }

    /**
     * 获取dbFieldType
     *
     * @return dbFieldType dbFieldType
     */
    public String getDbFieldType() {
        return dbFieldType;
    }

    /**
     * 设置dbFieldType
     *
     * @param dbFieldType the dbFieldType
     */
    public void setDbFieldType(String dbFieldType) {
        this.dbFieldType = dbFieldType;
    }
}
