// Stand-in for ModuleField of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.component.base;

import com.alibaba.fastjson.JSONObject;

/**
 * Base that the e-builder module extends (it overrides the members it needs). The platform server behind it is
 * not part of this program: a member that is not overridden answers what it was given, or nothing.
 */
public class ModuleField {
    public String getRefObj() {
        return null;
    }
    public void setRefObj(String refObj) {
        
    }
    public String getFileldRelModule() {
        return null;
    }
    public void setFileldRelModule(String fileldRelModule) {
        
    }
    public String getFieldSourceId() {
        return null;
    }
    public void setFieldSourceId(String fieldSourceId) {
        
    }
    public String getFieldSourceType() {
        return null;
    }
    public void setFieldSourceType(String fieldSourceType) {
        
    }
    public String getObjShowName() {
        return null;
    }
    public void setObjShowName(String objShowName) {
        
    }
    public String getOptionType() {
        return null;
    }
    public void setOptionType(String optionType) {
        
    }
    public Boolean getConditionMultiSelect() {
        return null;
    }
    public void setConditionMultiSelect(Boolean conditionMultiSelect) {
        
    }
    public String getUsableCompareTypes() {
        return null;
    }
    public void setUsableCompareTypes(String usableCompareTypes) {
        
    }
    public String getSubFieldIds() {
        return null;
    }
    public void setSubFieldIds(String subFieldIds) {
        
    }
    public JSONObject getConfig() {
        return null;
    }
    public void setConfig(JSONObject config) {
        
    }
    public String getDataKey() {
        return null;
    }
    public void setDataKey(String dataKey) {
        
    }
    public String getColumnName() {
        return null;
    }
    public void setColumnName(String columnName) {
        
    }
}
