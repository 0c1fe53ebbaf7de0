/*
 * Holds one table's personalization settings as a serializable value object: page, component,
 * group and module identifiers, a tab style, lists of tab, button and column entities, a list
 * config and free-form search column maps. Its methods only store and return references, with no
 * copying or checks. The pageId field is written to JSON as a string, and the isCustomGroup flag
 * is exposed through isCustomGroup() and setCustomGroup(), so Jackson-style bean mapping sees it
 * as a property named customGroup.
 */
package com.zalmevel.ebuilder.common.module.designer.vo;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.common.module.designer.entity.TablePersonalButtonEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.TablePersonalColumnEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.TablePersonalConfigEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.TablePersonalTabEntity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TablePersonalizationVO implements Serializable {
    private String currentSettingMenu;
    /**
     * ToStringSerializer writes the Long as a JSON string, for example 9007199254740993 becomes
     * "9007199254740993", so values above 2^53 keep every digit in clients that read JSON numbers
     * as doubles.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long pageId;
    private String compId;
    private String tabStyle;
    private String groupId;
    /**
     * This is a primitive, so it is false until set and never null.
     */
    private boolean isCustomGroup;
    private String moduleKey;
    /**
     * Each list starts null, and whatever list a setter receives is kept as is, so callers share
     * it with this object.
     */
    private List<TablePersonalTabEntity> tabList;
    private List<TablePersonalButtonEntity> buttonList;
    /**
     * listColumnList and lockColumnList both hold TablePersonalColumnEntity; only the field they
     * are stored in tells them apart.
     */
    private List<TablePersonalColumnEntity> listColumnList;
    private List<TablePersonalColumnEntity> lockColumnList;
    private TablePersonalConfigEntity listConfig;

    /**
     * The entries are untyped maps, so no key or value shape is enforced here.
     */
    private List<Map<String,Object>> personalSearchColumn;


    public String getCurrentSettingMenu() {
        return currentSettingMenu;
    }

    public void setCurrentSettingMenu(String currentSettingMenu) {
        this.currentSettingMenu = currentSettingMenu;
    }

    public Long getPageId(){return pageId;}

    public void setPageId(Long pageId){this.pageId = pageId;}

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public String getTabStyle() {
        return tabStyle;
    }

    public void setTabStyle(String tabStyle) {
        this.tabStyle = tabStyle;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * The getter and setter drop the "is" prefix of the field name, so a JSON key of isCustomGroup
     * does not bind to this flag, while customGroup does.
     */
    public boolean isCustomGroup() {
        return isCustomGroup;
    }

    public void setCustomGroup(boolean customGroup) {
        isCustomGroup = customGroup;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {

        this.moduleKey = moduleKey;
    }

    public List<TablePersonalTabEntity> getTabList() {
        return tabList;
    }

    public void setTabList(List<TablePersonalTabEntity> tabList) {
        this.tabList = tabList;
    }

    public List<TablePersonalButtonEntity> getButtonList() {
        return buttonList;
    }

    public void setButtonList(List<TablePersonalButtonEntity> buttonList) {
        this.buttonList = buttonList;
    }

    public List<TablePersonalColumnEntity> getListColumnList() {
        return listColumnList;
    }

    public void setListColumnList(List<TablePersonalColumnEntity> listColumnList) {
        this.listColumnList = listColumnList;
    }

    public List<TablePersonalColumnEntity> getLockColumnList() {
        return lockColumnList;
    }

    public void setLockColumnList(List<TablePersonalColumnEntity> lockColumnList) {
        this.lockColumnList = lockColumnList;
    }

    public TablePersonalConfigEntity getListConfig() {
        return listConfig;
    }

    public void setListConfig(TablePersonalConfigEntity listConfig) {
        this.listConfig = listConfig;
    }

    public List<Map<String, Object>> getPersonalSearchColumn() {
        return personalSearchColumn;
    }

    public void setPersonalSearchColumn(List<Map<String, Object>> personalSearchColumn) {
        this.personalSearchColumn = personalSearchColumn;
    }
}
