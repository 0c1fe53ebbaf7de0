/*
 * Carries the parameters for a field lookup against a data source as a plain serializable bean.
 * Each private field is exposed through a getter and setter that store and return it unchanged,
 * except dbFieldTypeMark, whose reader turns null into false. The boxed Boolean flags stay null
 * until they are set, so code that reads them must handle null before unboxing. sapiMark is a
 * primitive and starts as false. No method checks or links the fields to each other.
 */
package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

import com.zalmevel.ebuilder.datasource.api.enums.SourceType;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * @Description 字段扩展查询参数对象
 **/
public class FieldQuery implements Serializable {
    /**
     * Together with sourceType this names the source to query; both are stored as given, with no
     * check that they agree.
     */
    private String sourceId;
    private SourceType sourceType;
    private String groupId;
    private String formatType;
    /**
     * 明细组
     **/
    private Boolean detailGroup;
    /**
     * true 只取筛选 false筛选与表达式都取
     **/
    private Boolean filter;
    /**
     * 是否需要获取子字段配置 需要则传子字段配置
     **/
    private Boolean needChild;
    /**
     * 是否启用同类合并
     **/
    private Boolean enableMerge;
    /**
     * Held by reference: the getter returns the same object the setter received, so changes made
     * through either are seen by every holder of this query.
     */
    private DynamicParamDto dynamicParamDto;
    /**
     * 是否sapi特殊转换
     */
    private boolean sapiMark;
    /**
     * 自定义参数
     */
    private List<Map<String, Object>> params;
    /**
     * 字段id
     */
    private String fieldId;
    /**
     * 查询类型
     */
    private String queryType;
    /**
     * 是否展示隐藏跳出字段 (true-展示)
     */
    private Boolean hiddenMark;
    /**
     * 是否需要解析
     */
    private Boolean needParse;

    private String appId;

    /**
     * Kept boxed, so the stored value can be null, but its only reader inside the class,
     * dbFieldTypeMark(), reports null as false.
     */
    private Boolean dbFieldTypeMark;
    /**
     * Free-form key/value map stored by reference; no key is required or checked here.
     */
    private Map<String,Object> customParam;

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Boolean getDetailGroup() {
        return detailGroup;
    }

    public void setDetailGroup(Boolean detailGroup) {
        this.detailGroup = detailGroup;
    }

    public Boolean getFilter() {
        return filter;
    }

    public void setFilter(Boolean filter) {
        this.filter = filter;
    }

    public String getFormatType() {
        return formatType;
    }

    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }

    public Boolean getNeedChild() {
        return needChild;
    }

    public void setNeedChild(Boolean needChild) {
        this.needChild = needChild;
    }

    public DynamicParamDto getDynamicParamDto() {
        return dynamicParamDto;
    }

    public void setDynamicParamDto(DynamicParamDto dynamicParamDto) {
        this.dynamicParamDto = dynamicParamDto;
    }

    public Boolean getEnableMerge() {
        return enableMerge;
    }

    public void setEnableMerge(Boolean enableMerge) {
        this.enableMerge = enableMerge;
    }

    /**
     * Returns the primitive, so a mark that was never set reads as false rather than null.
     */
    public boolean getSapiMark() {
        return sapiMark;
    }

    public void setSapiMark(boolean sapiMark) {
        this.sapiMark = sapiMark;
    }

    public List<Map<String, Object>> getParams() {
        return params;
    }

    public void setParams(List<Map<String, Object>> params) {
        this.params = params;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getQueryType() {
        return queryType;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public Boolean getHiddenMark() {
        return hiddenMark;
    }

    public void setHiddenMark(Boolean hiddenMark) {
        this.hiddenMark = hiddenMark;
    }

    public Boolean getNeedParse() {
        return needParse;
    }

    public void setNeedParse(Boolean needParse) {
        this.needParse = needParse;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Null-safe read. A value never set gives false and a stored TRUE gives true, so callers can
     * use the result in a condition without a null check.
     */
    public Boolean dbFieldTypeMark() {
        return dbFieldTypeMark != null && dbFieldTypeMark;
    }

    public void setDbFieldTypeMark(Boolean dbFieldTypeMark) {
        this.dbFieldTypeMark = dbFieldTypeMark;
    }

    public void setCustomParam(Map<String, Object> customParam) {
        this.customParam = customParam;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }
}
