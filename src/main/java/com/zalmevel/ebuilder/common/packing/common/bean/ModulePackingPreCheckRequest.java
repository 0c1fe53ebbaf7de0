/*
 * Serializable request for a pre-packing check that carries the data ids, their module type and
 * the packing engine's extension properties. Plain getters and setters expose the fields, and
 * nothing checks them.
 */
package com.zalmevel.ebuilder.common.packing.common.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * <p>Description: 预打包校验请求对象</p>
 */
public class ModulePackingPreCheckRequest implements Serializable {

    private static final long serialVersionUID = 6617584988262313334L;

    /**
     * 数据id
     */
    private List<String> exportId;

    /**
     * 数据模块类型
     */
    private String ieType;

    /**
     * 打包引擎拓展参数
     */
    private Map<String, Map<String, String>> otherProperties;


    public List<String> getExportId() {
        return exportId;
    }

    /**
     * Stores the caller's list reference rather than a copy, so later changes to that list show
     * through getExportId; null is accepted.
     */
    public void setExportId(List<String> exportId) {
        this.exportId = exportId;
    }

    public String getIeType() {
        return ieType;
    }

    public void setIeType(String ieType) {
        this.ieType = ieType;
    }

    public Map<String, Map<String, String>> getOtherProperties() {
        return otherProperties;
    }

    /**
     * The nested map is kept by reference as given, so neither level is copied or checked for
     * null.
     */
    public void setOtherProperties(Map<String, Map<String, String>> otherProperties) {
        this.otherProperties = otherProperties;
    }
}
