/*
 * Groups a named permission with its list of DetailPermission children, plus form type,
 * third-party flag and vform info, as a JSON bean that UnitePermissionRequest carries in a list.
 * No null filter is set, so unset fields are written as null.
 */
package com.zalmevel.ebuilder.form.common.entity.permission;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.util.List;
import java.util.Map;

public class UnitePermission {

    /**
     * 详细权限id
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long id;

    /**
     * 详细权限名称
     */
    private String name;

    /**
     * 表单类型
     */
    private String tableType;

    private Integer thirdPartyFlag;

    private List<DetailPermission> children;

    private Map<String, String> vformInfo;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DetailPermission> getChildren() {
        return children;
    }

    public String getTableType() {
        return tableType;
    }

    public void setTableType(String tableType) {
        this.tableType = tableType;
    }

    public void setChildren(List<DetailPermission> children) {
        this.children = children;
    }

    public Integer getThirdPartyFlag() {
        return thirdPartyFlag;
    }

    public void setThirdPartyFlag(Integer thirdPartyFlag) {
        this.thirdPartyFlag = thirdPartyFlag;
    }

    public Map<String, String> getVformInfo() {
        return vformInfo;
    }

    public void setVformInfo(Map<String, String> vformInfo) {
        this.vformInfo = vformInfo;
    }

    /**
     * Sets only id, name and children; tableType, thirdPartyFlag and vformInfo stay null until
     * their setters run. The list reference is kept as given, so later changes the caller makes to
     * it show through.
     */
    public UnitePermission(Long id, String name, List<DetailPermission> children) {
        this.id = id;
        this.name = name;
        this.children = children;
    }

    /**
     * Jackson uses this no-arg form to create the object before it applies setters.
     */
    public UnitePermission() {
    }
}
