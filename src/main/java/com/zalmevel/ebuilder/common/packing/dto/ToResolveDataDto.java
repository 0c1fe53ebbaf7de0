/*
 * A serializable, mutable holder that describes one record to resolve: where it lives (server,
 * table), how it is shown, its id, a uniqueFiled/uniqueValue pair, and authorization details.
 * Three overloaded constructors fill more fields in turn: the 11-argument one sets the core
 * fields, the 12-argument one adds fieldNotNull, and the 13-argument one adds the child list.
 * labelId, optType, AuthRecord, relateField, extraField, displayRule and browserParam are set only
 * through setters. Because each instance can hold a list of instances of the same type, the data
 * forms a tree. Nothing is validated, so any field can be null.
 */
package com.zalmevel.ebuilder.common.packing.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Java serialization succeeds only if the maps and lists placed in these fields, and every child
 * in the tree, are serializable too.
 */
public class ToResolveDataDto implements Serializable {

    private String serverName;
    private String tableName;
    private String displayName;
    private String targetGroup;
    /**
     * None of the constructors sets this field; it stays null until setLabelId is called.
     */
    private Long labelId;
    private String dataId;
    /**
     * Paired with uniqueValue: this holds the field name and uniqueValue holds that field's value.
     * Both are set together in every argument constructor.
     */
    private String uniqueFiled;
    private String uniqueValue;
    private String authType;
    private String optType;
    private String authField;
    private String currentAuthId;
    private String currentAuthName;
    /**
     * The getter and setter use the name authRecord, while the field begins with a capital A;
     * setAuthRecord assigns to it directly, and the case difference means the parameter does not
     * shadow the field.
     */
    private Map<String,Object> AuthRecord;

    /**
     * A Boolean, so it has three states: true, false, or null. It is null after the 11-argument
     * constructor or the no-arg constructor.
     */
    private Boolean fieldNotNull;

    /**
     * Holds nested instances of this same type, so the data is a tree of any depth. It stays null
     * unless the 13-argument constructor or the setter supplies a list.
     */
    private List<ToResolveDataDto> childToResolveDataList;

    /**
     * 用于获取父数据
     */
    private String relateField;
    /**
     * Like relateField and the fields below, this is filled only through its setter.
     */
    private String extraField;
    private String displayRule;
    private Map<String,Object> browserParam;

    /**
     * Leaves every field null; callers fill the object through setters.
     */
    public ToResolveDataDto() {
    }

    /**
     * The parameter order differs from the field order: authField comes fourth, before
     * targetGroup, and authType comes after currentAuthName. Since ten of the eleven parameters
     * are Strings, swapping two of them still compiles but fills the wrong fields.
     */
    public ToResolveDataDto(String serverName, String tableName, String displayName, String authField, String targetGroup, String dataId, String currentAuthId, String currentAuthName, String authType, String uniqueFiled, String uniqueValue) {
        this.serverName = serverName;
        this.tableName = tableName;
        this.displayName = displayName;
        this.authField = authField;
        this.targetGroup = targetGroup;
        this.dataId = dataId;
        this.currentAuthId=currentAuthId;
        this.currentAuthName=currentAuthName;
        this.authType = authType;
        this.uniqueFiled=uniqueFiled;
        this.uniqueValue=uniqueValue;
    }

    /**
     * Takes the same first eleven arguments, in the same order, as the 11-argument constructor and
     * also sets fieldNotNull.
     */
    public ToResolveDataDto(String serverName, String tableName, String displayName, String authField, String targetGroup, String dataId, String currentAuthId, String currentAuthName, String authType, String uniqueFiled, String uniqueValue, Boolean fieldNotNull) {
        this.serverName = serverName;
        this.tableName = tableName;
        this.displayName = displayName;
        this.authField = authField;
        this.targetGroup = targetGroup;
        this.dataId = dataId;
        this.currentAuthId=currentAuthId;
        this.currentAuthName=currentAuthName;
        this.authType = authType;
        this.uniqueFiled=uniqueFiled;
        this.uniqueValue=uniqueValue;
        this.fieldNotNull = fieldNotNull;
    }
    /**
     * Stores the given list reference as it is, so later changes to that list are visible through
     * getChildToResolveDataList.
     */
    public ToResolveDataDto(String serverName, String tableName, String displayName, String authField, String targetGroup, String dataId, String currentAuthId, String currentAuthName, String authType, String uniqueFiled, String uniqueValue, Boolean fieldNotNull, List<ToResolveDataDto> childToResolveDataList) {
        this.serverName = serverName;
        this.tableName = tableName;
        this.displayName = displayName;
        this.authField = authField;
        this.targetGroup = targetGroup;
        this.dataId = dataId;
        this.currentAuthId=currentAuthId;
        this.currentAuthName=currentAuthName;
        this.authType = authType;
        this.uniqueFiled = uniqueFiled;
        this.uniqueValue = uniqueValue;
        this.fieldNotNull=fieldNotNull;
        this.childToResolveDataList = childToResolveDataList;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getTargetGroup() {
        return targetGroup;
    }

    public void setTargetGroup(String targetGroup) {
        this.targetGroup = targetGroup;
    }


    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getUniqueValue() {
        return uniqueValue;
    }

    public void setUniqueValue(String uniqueValue) {
        this.uniqueValue = uniqueValue;
    }

    public String getUniqueFiled() {
        return uniqueFiled;
    }

    public void setUniqueFiled(String uniqueFiled) {
        this.uniqueFiled = uniqueFiled;
    }


    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getOptType() {
        return optType;
    }

    public void setOptType(String optType) {
        this.optType = optType;
    }

    public String getAuthField() {
        return authField;
    }

    public void setAuthField(String authField) {
        this.authField = authField;
    }

    public String getCurrentAuthId() {
        return currentAuthId;
    }

    public void setCurrentAuthId(String currentAuthId) {
        this.currentAuthId = currentAuthId;
    }

    public String getCurrentAuthName() {
        return currentAuthName;
    }

    public void setCurrentAuthName(String currentAuthName) {
        this.currentAuthName = currentAuthName;
    }

    public Map<String, Object> getAuthRecord() {
        return AuthRecord;
    }

    public void setAuthRecord(Map<String, Object> authRecord) {
        AuthRecord = authRecord;
    }

    public Boolean getFieldNotNull() {
        return fieldNotNull;
    }

    /**
     * Spelled setfieldNotNull with a lowercase f, while the getter is getFieldNotNull; callers
     * must use this exact name.
     */
    public void setfieldNotNull(Boolean fieldNotNull) {
        this.fieldNotNull = fieldNotNull;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it alter this object.
     */
    public List<ToResolveDataDto> getChildToResolveDataList() {
        return childToResolveDataList;
    }

    public void setChildToResolveDataList(List<ToResolveDataDto> childToResolveDataList) {
        this.childToResolveDataList = childToResolveDataList;
    }

    public String getRelateField() {
        return relateField;
    }

    public void setRelateField(String relateField) {
        this.relateField = relateField;
    }

    public Long getLabelId() {
        return labelId;
    }

    public void setLabelId(Long labelId) {
        this.labelId = labelId;
    }

    public String getDisplayRule() {
        return displayRule;
    }

    public void setDisplayRule(String displayRule) {
        this.displayRule = displayRule;
    }

    public String getExtraField() {
        return extraField;
    }

    public void setExtraField(String extraField) {
        this.extraField = extraField;
    }

    public Map<String, Object> getBrowserParam() {
        return browserParam;
    }

    public void setBrowserParam(Map<String, Object> browserParam) {
        this.browserParam = browserParam;
    }
}
