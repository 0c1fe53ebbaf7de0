/*
 * Mutable parameter bean for the display, export and resource-usage methods of IFieldService. It
 * carries the raw field values, the target column or field, the form context such as vform, list
 * or detail data, and output switches such as separator and map result. Every property is a plain
 * getter and setter with no defaults beyond Java's, so booleans start false and objects null.
 */
package com.zalmevel.ebuilder.form.fieldinterface.bean;

import com.zalmevel.ebuilder.form.base.entity.list.ListColumn;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

/**
 * 自定义列表,自定义类型的默认打印结果
 */
public class ListDisplayDataBean {
    private List<String> fieldValues;

    private List<String> otherParams;

    /**
     * 是否手机端
     */
    private String isMobile;

    /**
     * 字段名称
     */
    private String fieldName;

    /**
     * 组件类型标识
     */
    private String componentKey;
    /**
     * 是否需要样式信息进行渲染(htm无关)
     */
    private boolean noNeedStyle;
    /**
     * 结果集
     */
    private List<Map<String, Object>> resultDatas;
    /**
     * vform表单信息
     */
    private Virtualform virtualform;

    private ListColumn column;

    /**
     * Named isList and isVform, so the accessors become isList()/setList and isVform()/setVform.
     */
    private boolean isList;
    private boolean isVform;

    private Map<String, Object> detailDataMap;
    /**
     * Capitalised field reached through getData and setData.
     */
    private Map<String, Object> Data;
    /**
     * Likewise exposed as isAvatar() and setAvatar.
     */
    private boolean isAvatar;
    /**
     * 字段id
     */
    @Deprecated
    private Long fieldId;

    /**
     * Holds the full IField next to the deprecated numeric fieldId.
     */
    private IField field;
    /**
     * 登录用户
     */
    private SimpleEmployee user;

    private Long formId;

    private String separator;

    private boolean mapResult;

    private String otherProperties;

    private Long appId;

    /**
     * Package-private, unlike the other fields, so classes in this package can read it directly;
     * its accessor is named isHasChildColumn.
     */
    boolean hasChildColumn;

    public boolean isAvatar() {
        return isAvatar;
    }

    public void setAvatar(boolean avatar) {
        isAvatar = avatar;
    }

    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public Map<String, Object> getData() {
        return Data;
    }

    public void setData(Map<String, Object> data) {
        Data = data;
    }

    /**
     * detailDataMap and Data are separate maps; this bean never fills one from the other.
     */
    public Map<String, Object> getDetailDataMap() {
        return detailDataMap;
    }

    public void setDetailDataMap(Map<String, Object> detailDataMap) {
        this.detailDataMap = detailDataMap;
    }

    public boolean isVform() {
        return isVform;
    }

    public void setVform(boolean vform) {
        isVform = vform;
    }

    public boolean isList() {
        return isList;
    }

    public void setList(boolean list) {
        isList = list;
    }

    public ListColumn getColumn() {
        return column;
    }

    public void setColumn(ListColumn column) {
        this.column = column;
    }

    public boolean isHasChildColumn() {
        return hasChildColumn;
    }

    public Virtualform getVirtualform() {
        return virtualform;
    }

    public void setHasChildColumn(boolean hasChildColumn) {
        this.hasChildColumn = hasChildColumn;
    }

    public void setVirtualform(Virtualform virtualform) {
        this.virtualform = virtualform;
    }

    public List<String> getFieldValues() {
        return fieldValues;
    }

    public void setFieldValues(List<String> fieldValues) {
        this.fieldValues = fieldValues;
    }

    public List<String> getOtherParams() {
        return otherParams;
    }

    public void setOtherParams(List<String> otherParams) {
        this.otherParams = otherParams;
    }

    /**
     * Typed String rather than boolean, so the accepted values are set by callers.
     */
    public String getIsMobile() {
        return isMobile;
    }

    public void setIsMobile(String isMobile) {
        this.isMobile = isMobile;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getComponentKey() {
        return componentKey;
    }

    public void setComponentKey(String componentKey) {
        this.componentKey = componentKey;
    }

    public boolean isNoNeedStyle() {
        return noNeedStyle;
    }

    public void setNoNeedStyle(boolean noNeedStyle) {
        this.noNeedStyle = noNeedStyle;
    }

    /**
     * Returns the stored list itself; callers that modify it change the bean's data.
     */
    public List<Map<String, Object>> getResultDatas() {
        return resultDatas;
    }

    public void setResultDatas(List<Map<String, Object>> resultDatas) {
        this.resultDatas = resultDatas;
    }

    /**
     * Typed SimpleEmployee, unlike the User held by ListComponentBean.
     */
    public SimpleEmployee getUser() {
        return user;
    }

    public void setUser(SimpleEmployee user) {
        this.user = user;
    }

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public boolean isMapResult() {
        return mapResult;
    }

    public void setMapResult(boolean mapResult) {
        this.mapResult = mapResult;
    }

    public String getOtherProperties() {
        return otherProperties;
    }

    public void setOtherProperties(String otherProperties) {
        this.otherProperties = otherProperties;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public IField getField() {
        return field;
    }

    public void setField(IField field) {
        this.field = field;
    }
}
