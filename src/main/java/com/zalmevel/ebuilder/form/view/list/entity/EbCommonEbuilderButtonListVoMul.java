/*
 * Holds a total, a list of ButtonMul entries and several string lookup maps, shaped for JSON
 * through its Jackson annotations.
 */
package com.zalmevel.ebuilder.form.view.list.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonMul;

import java.util.List;
import java.util.Map;

/**
 * NON_NULL omits null properties when serializing, and ignoreUnknown makes deserialization skip
 * JSON properties with no matching field instead of failing.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EbCommonEbuilderButtonListVoMul {
    
    /**
     * Boxed and set separately from datas; nothing ties it to datas.size(), so the two can differ.
     */
    private Integer total;
    
    private List<ButtonMul> datas;
    
    /**
     * Plain string-to-string map; a missing id has no entry and lookups on it return null.
     */
    private Map<String, String> listIdToName;
    
    /**
     * 在iRunEbuilderButtonListVo中取不到的一些潜在信息
     */
    private Map<String, String> extendMap;
    
    /**
     * 第三方表单的信息，如呼叫中心的form-module-controller参数
     */
    private Map<String, String> vformInfo;
    
    public Map<String, String> getVformInfo() {
        return vformInfo;
    }
    
    public void setVformInfo(Map<String, String> vformInfo) {
        this.vformInfo = vformInfo;
    }
    
    public Integer getTotal() {
        return total;
    }
    
    public void setTotal(Integer total) {
        this.total = total;
    }
    
    public List<ButtonMul> getDatas() {
        return datas;
    }
    
    public void setDatas(List<ButtonMul> datas) {
        this.datas = datas;
    }
    
    public Map<String, String> getListIdToName() {
        return listIdToName;
    }
    
    public void setListIdToName(Map<String, String> listIdToName) {
        this.listIdToName = listIdToName;
    }
    
    public Map<String, String> getExtendMap() {
        return extendMap;
    }
    
    public void setExtendMap(Map<String, String> extendMap) {
        this.extendMap = extendMap;
    }
    
}
