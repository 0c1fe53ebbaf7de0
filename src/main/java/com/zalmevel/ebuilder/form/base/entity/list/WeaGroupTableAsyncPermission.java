/*
 * Holds table permissions that are loaded apart from the table itself, mapping each string key to
 * lists of operate-button permissions and to checkbox permissions, alongside the list of operate
 * buttons. Both maps start as empty LinkedHashMaps, which keep keys in insertion order.
 * Constructors or setters may swap those maps for caller references or null.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

import com.zalmevel.common.component.table.operate.WeaTableOperate;
import com.zalmevel.common.component.table.permission.Permission;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 异步加载表格权限
 *
 */
public class WeaGroupTableAsyncPermission implements Serializable {

    // 下面三个属性是对应AbstractWeaTable中的属性

    // 功能按钮列表
    private List<WeaTableOperate> operates;

    // 功能按钮权限
    private Map<String, List<List<Permission>>> operatesPermission = new LinkedHashMap<>();

    // 复选框权限
    private Map<String, List<Permission>> checkBoxPermission = new LinkedHashMap<>();

    /**
     * Leaves operates null and both permission maps as empty LinkedHashMaps.
     */
    public WeaGroupTableAsyncPermission(){}

    /**
     * Stores the caller's checkbox map reference, which may be null, while operatesPermission
     * keeps its empty default.
     */
    public WeaGroupTableAsyncPermission(Map<String, List<Permission>> checkBoxPermission) {
        this.checkBoxPermission = checkBoxPermission;
    }

    /**
     * Stores all three references as given, so null arguments replace the empty default maps with
     * null.
     */
    public WeaGroupTableAsyncPermission(List<WeaTableOperate> operates, Map<String, List<List<Permission>>> operatesPermission, Map<String, List<Permission>> checkBoxPermission) {
        this.operates = operates;
        this.operatesPermission = operatesPermission;
        this.checkBoxPermission = checkBoxPermission;
    }

    public List<WeaTableOperate> getOperates() {
        return operates;
    }

    public void setOperates(List<WeaTableOperate> operates) {
        this.operates = operates;
    }

    public Map<String, List<List<Permission>>> getOperatesPermission() {
        return operatesPermission;
    }

    /**
     * Swaps out the whole map; a caller-supplied map keeps its own ordering, not necessarily
     * insertion order.
     */
    public void setOperatesPermission(Map<String, List<List<Permission>>> operatesPermission) {
        this.operatesPermission = operatesPermission;
    }

    public Map<String, List<Permission>> getCheckBoxPermission() {
        return checkBoxPermission;
    }

    public void setCheckBoxPermission(Map<String, List<Permission>> checkBoxPermission) {
        this.checkBoxPermission = checkBoxPermission;
    }
}
