/*
 * Result holder for a list of ButtonMul records, with total as the count and further lookup maps
 * beside the data. Jackson omits null fields when writing it and ignores unknown JSON properties
 * when reading it, so extra keys from a sender do not cause deserialization to fail.
 */
package com.zalmevel.ebuilder.form.base.entity.button;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EbuilderButtonListVoMul {

    /**
     * 总数
     */
    private Integer total;

    /**
     * 数据
     */
    private List<ButtonMul> datas;

    /**
     * Values are Object, so callers choose their shape; this class never fills any of its three
     * maps itself.
     */
    private Map<String, Object> listIdToName;

    private Map<String, String> extendMap;

    private Map<String,String> vformInfo;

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

    public Map<String, Object> getListIdToName() {
        return listIdToName;
    }

    public void setListIdToName(Map<String, Object> listIdToName) {
        this.listIdToName = listIdToName;
    }

    public Map<String, String> getExtendMap() {
        return extendMap;
    }

    public void setExtendMap(Map<String, String> extendMap) {
        this.extendMap = extendMap;
    }
}
