/*
 * The aggregate of one list's personal settings. It gathers the tab, button, column,
 * prefix-column, search-column and wrap-setting lists, a config object and the app and object ids.
 * Every accessor stores or returns the reference it is given, with no copying and no defaults. A
 * fresh instance therefore has null lists, null boxed values and false for isCustomGroup, and
 * callers must check for null before iterating. Only listId and groupId carry ToStringSerializer,
 * so they are the only values Jackson writes as JSON strings.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;
import java.util.List;

/**
 * 列表个性化设置实体
 */
public class ListPersonalizationEntity implements Serializable {
    /**
     * 当前选中的设置菜单
     */
    private String currentSettingMenu;
    /**
     * 列表ID
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long listId;
    /**
     * 分组显示方式
     */
    private String tabStyle;
    /**
     * 自定义分组ID
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long groupId;
    /**
     * 是否使用自定义分组
     */
    private boolean isCustomGroup;
    /**
     * 分组信息
     */
    private List<ListPersonalTabEntity> tabList;
    /**
     * 按钮信息
     */
    private List<ListPersonalButtonEntity> buttonList;
    /**
     * 列设置
     */
    private List<ListPersonalListColumnEntity> listColumnList;
    /**
     * 前置列
     */
    private List<ListPersonalListPreColumnEntity> listPreColumnList;
    /**
     * 是否启用前缀列
     */
    private Integer enablePrefixColumn;
    /**
     * 列表配置信息
     */
    private ListPersonalConfigEntity listConfig;

    /**
     * 锁定列
     */
    @Deprecated
    private List<ListPersonalListColumnEntity> lockColumnList;

    /**
     * A boxed Boolean, so null (never set) stays distinct from an explicit false.
     */
    private Boolean hasMerge;


    /**
     * 搜索信息
     */
    private List<ListPersonalSearchColumnEntity> personalSearchColumn;

    /**
     * 应用id
     */
    private String appId;

    /**
     * 对象id
     */
    private String objId;

  /**
   * 换行字段列表
   */
  private List<ListPersonalWrapEntity> wrapList;


  public List<ListPersonalListColumnEntity> getLockColumnList() {
        return lockColumnList;
    }

    public void setLockColumnList(List<ListPersonalListColumnEntity> lockColumnList) {
        this.lockColumnList = lockColumnList;
    }

    public String getCurrentSettingMenu() {
        return currentSettingMenu;
    }

    public void setCurrentSettingMenu(String currentSettingMenu) {
        this.currentSettingMenu = currentSettingMenu;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public String getTabStyle() {
        return tabStyle;
    }

    public void setTabStyle(String tabStyle) {
        this.tabStyle = tabStyle;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    /**
     * The accessors are named getIsCustomGroup/setIsCustomGroup, not isCustomGroup, so under bean
     * naming the property is isCustomGroup. Renaming these methods would change the JSON key.
     */
    public boolean getIsCustomGroup() {
        return isCustomGroup;
    }

    public void setIsCustomGroup(boolean isCustomGroup) {
        this.isCustomGroup = isCustomGroup;
    }

    /**
     * The stored list is returned directly, so a change a caller makes to it also changes this
     * entity's state.
     */
    public List<ListPersonalTabEntity> getTabList() {
        return tabList;
    }

    public void setTabList(List<ListPersonalTabEntity> tabList) {
        this.tabList = tabList;
    }

    public List<ListPersonalButtonEntity> getButtonList() {
        return buttonList;
    }

    public void setButtonList(List<ListPersonalButtonEntity> buttonList) {
        this.buttonList = buttonList;
    }

    public List<ListPersonalListColumnEntity> getListColumnList() {
        return listColumnList;
    }

    public void setListColumnList(List<ListPersonalListColumnEntity> listColumnList) {
        this.listColumnList = listColumnList;
    }

    /**
     * Each element may carry its own subColumns. This list holds only the top level of that tree.
     */
    public List<ListPersonalListPreColumnEntity> getListPreColumnList() {
        return listPreColumnList;
    }

    public void setListPreColumnList(List<ListPersonalListPreColumnEntity> listPreColumnList) {
        this.listPreColumnList = listPreColumnList;
    }

    /**
     * A boxed Integer that stays null until set, so a reader must treat null apart from any
     * numeric value.
     */
    public Integer getEnablePrefixColumn() {
        return enablePrefixColumn;
    }

    public void setEnablePrefixColumn(Integer enablePrefixColumn) {
        this.enablePrefixColumn = enablePrefixColumn;
    }

    public Boolean getHasMerge() {
        return hasMerge;
    }

    public void setHasMerge(Boolean hasMerge) {
        this.hasMerge = hasMerge;
    }

    /**
     * Returns the single config object by reference. It is null unless the setter has been called.
     */
    public ListPersonalConfigEntity getListConfig() {
        return listConfig;
    }

    public void setListConfig(ListPersonalConfigEntity listConfig) {
        this.listConfig = listConfig;
    }

    /**
     * The entries are ListPersonalSearchColumnEntity instances, which can be built from ViewOrder
     * objects with orderToPersonal.
     */
    public List<ListPersonalSearchColumnEntity> getPersonalSearchColumn() {
        return personalSearchColumn;
    }

    public void setPersonalSearchColumn(List<ListPersonalSearchColumnEntity> personalSearchColumn) {
        this.personalSearchColumn = personalSearchColumn;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

  /**
   * Each element describes wrapping for one list field, optionally under a sub-form.
   */
  public List<ListPersonalWrapEntity> getWrapList() {
    return wrapList;
  }

  public void setWrapList(List<ListPersonalWrapEntity> wrapList) {
    this.wrapList = wrapList;
  }
}
