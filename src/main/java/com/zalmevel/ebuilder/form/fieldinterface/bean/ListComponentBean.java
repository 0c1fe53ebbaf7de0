/*
 * Mutable parameter bean for the list-component methods of IFieldService, carrying the current row
 * data, raw rows, browser entities, field identity, the acting user and detail values. Getters
 * return the stored collections themselves, so changes made through them show up in the bean;
 * since getPhysicalListComponentData4Detail returns void, any result from it can only come back
 * through such shared objects or other state.
 */
package com.zalmevel.ebuilder.form.fieldinterface.bean;

import com.zalmevel.common.form.browser.data.FormBrowserEntityDto;
import com.zalmevel.ebuilder.form.common.entity.data.FormFieldValue;
import com.zalmevel.teams.security.user.User;

import java.util.List;
import java.util.Map;

public class ListComponentBean {
    private Map<String, Object> oneData;
    /**
     * Capitalised name kept as is; getData and setData reach it.
     */
    private Map<String, Object> Data;
    private List<Map<String, Object>> rawData;
    /**
     * Same capitalised naming; its setter needs no this because parameter and field differ in
     * case.
     */
    private List<FormBrowserEntityDto> BrowserEntitys;
    /**
     * Wrapper type, so null means no record id was set.
     */
    private Long dataId;
    private String fieldColumn;
    /**
     * Long here, while BrowserBean stores fieldId as a String.
     */
    private Long fieldId;
    private String nameStr;
    /**
     * Typed Object, so its shape is fixed by the caller and an implementation has to cast it to
     * use it.
     */
    private Object entryValues;
    private String fromEdc;
    private Map<String, List<Object>> field_map;
    private User user;
    private Long appId;
    private List<FormFieldValue> devalues;

    public List<FormBrowserEntityDto> getBrowserEntitys() {
        return BrowserEntitys;
    }

    public void setBrowserEntitys(List<FormBrowserEntityDto> browserEntitys) {
        BrowserEntitys = browserEntitys;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Map<String, List<Object>> getField_map() {
        return field_map;
    }

    public void setField_map(Map<String, List<Object>> field_map) {
        this.field_map = field_map;
    }

    public String getFromEdc() {
        return fromEdc;
    }

    public void setFromEdc(String fromEdc) {
        this.fromEdc = fromEdc;
    }

    public List<FormFieldValue> getDevalues() {
        return devalues;
    }

    public void setDevalues(List<FormFieldValue> devalues) {
        this.devalues = devalues;
    }

    public Object getEntryValues() {
        return entryValues;
    }

    public void setEntryValues(Object entryValues) {
        this.entryValues = entryValues;
    }

    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public String getNameStr() {
        return nameStr;
    }

    public void setNameStr(String nameStr) {
        this.nameStr = nameStr;
    }

    public Map<String, Object> getData() {
        return Data;
    }

    /**
     * Assigns the field Data directly; the parameter data differs from it only in case.
     */
    public void setData(Map<String, Object> data) {
        Data = data;
    }

    public Map<String, Object> getOneData() {
        return oneData;
    }

    public void setOneData(Map<String, Object> oneData) {
        this.oneData = oneData;
    }

    public List<Map<String, Object>> getRawData() {
        return rawData;
    }

    public void setRawData(List<Map<String, Object>> rawData) {
        this.rawData = rawData;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public String getFieldColumn() {
        return fieldColumn;
    }

    public void setFieldColumn(String fieldColumn) {
        this.fieldColumn = fieldColumn;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }
}
