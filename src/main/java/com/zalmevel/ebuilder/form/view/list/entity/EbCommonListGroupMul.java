/*
 * Holds one option of a list's grouping setup: the list and group field it belongs to, the
 * option's id and name, whether it shows and is checked by default, and how it is drawn (color,
 * view type, order, position, tab style, expand method and two tile configurations). It has no
 * logic of its own. Each method reads or replaces one field, and the two constructors differ only
 * in whether the six core option values are filled at once. The three Long ids go out through
 * Jackson's ToStringSerializer, so they appear in JSON as strings. That keeps ids above 2^53 exact
 * for clients that read JSON numbers as doubles.
 */
package com.zalmevel.ebuilder.form.view.list.entity;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroupTileOptionAllConfig;

/**
 * Fields start as null except showed and defaultChecked, which are primitives and start as false.
 * An option that was never told otherwise therefore reads as hidden and unchecked.
 */
public class EbCommonListGroupMul extends BaseEntity {
    /**
     * 列表tabId
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listId;
    /**
     * 主表字段或者控件
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long groupField;
    /**
     * 主表选项值
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long optionId;

    /**
     * 主表选项名称
     */
    private String optionName;

    /**
     * 是否展示
     */
    private boolean showed;

    /**
     * 默认选中
     */
    private boolean defaultChecked;

    /**
     * 状态颜色
     */
    private String color;

    /**
     * 状态展示方式
     */
    private String viewtype;

    /**
     * 排序
     */
    private Integer showOrder;
    /**
     * 查询条件展示位置：list  表格左侧
     */
    private String showPosition;

    /**
     * 是否支持多选
     */
    private Boolean multiSelect;

    /**
     * Typed as Object, so it may hold a plain string or a structured value. Jackson writes
     * whatever runtime type is stored, and code reading it must check the type before casting.
     */
    private Object showName;

    private String tabStyle;

    /**
     * 查询条件展示方式配置枚举全部部分分组
     */
    private ListGroupTileOptionAllConfig tileOptionAllConfig;
    /**
     * 查询条件展示方式配置枚举无分组部分
     */
    private ListGroupTileOptionAllConfig tileOptionNoGroupConfig;

    /**
     * 展开配置
     */
    private String expandMethod;

    /**
     * Jackson and other bean tools need this no-argument constructor to create an instance before
     * calling the setters, because the other constructor takes arguments.
     */
    public EbCommonListGroupMul() {
    }

    /**
     * Fills only the six option values; listId, groupField, showOrder and the other wrapper fields
     * stay null. For example, new EbCommonListGroupMul(5L, "Open", true, false, c, v) returns null
     * from getListId() until setListId is called.
     */
    public EbCommonListGroupMul(Long optionId, String optionName, boolean showed, boolean defaultChecked, String color, String viewtype) {
        this.optionId = optionId;
        this.optionName = optionName;
        this.showed = showed;
        this.defaultChecked = defaultChecked;
        this.color = color;
        this.viewtype = viewtype;
    }

    public Object getShowName() {
        return showName;
    }

    public void setShowName(Object showName) {
        this.showName = showName;
    }

    /**
     * Returns the wrapper, which is null when never set. Unboxing it into a boolean without a null
     * check throws NullPointerException.
     */
    public Boolean getMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(Boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public Long getGroupField() {
        return groupField;
    }

    public void setGroupField(Long groupField) {
        this.groupField = groupField;
    }

    public Long getOptionId() {
        return optionId;
    }

    public void setOptionId(Long optionId) {
        this.optionId = optionId;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    /**
     * The is-prefix on this primitive getter makes Jackson expose the property as showed.
     * isDefaultChecked likewise maps to defaultChecked.
     */
    public boolean isShowed() {
        return showed;
    }

    public void setShowed(boolean showed) {
        this.showed = showed;
    }

    public Integer getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
    }

    public boolean isDefaultChecked() {
        return defaultChecked;
    }

    public void setDefaultChecked(boolean defaultChecked) {
        this.defaultChecked = defaultChecked;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getViewtype() {
        return viewtype;
    }

    public void setViewtype(String viewtype) {
        this.viewtype = viewtype;
    }

    public String getShowPosition() {
        return showPosition;
    }

    public void setShowPosition(String showPosition) {
        this.showPosition = showPosition;
    }

    public String getTabStyle() {
        return tabStyle;
    }

    public void setTabStyle(String tabStyle) {
        this.tabStyle = tabStyle;
    }

    /**
     * Returns the stored object itself, not a copy, so changes made through it alter this entity.
     * The no-group config getter works the same way.
     */
    public ListGroupTileOptionAllConfig getTileOptionAllConfig() {
        return tileOptionAllConfig;
    }

    public void setTileOptionAllConfig(ListGroupTileOptionAllConfig tileOptionAllConfig) {
        this.tileOptionAllConfig = tileOptionAllConfig;
    }

    public ListGroupTileOptionAllConfig getTileOptionNoGroupConfig() {
        return tileOptionNoGroupConfig;
    }

    public void setTileOptionNoGroupConfig(ListGroupTileOptionAllConfig tileOptionNoGroupConfig) {
        this.tileOptionNoGroupConfig = tileOptionNoGroupConfig;
    }

    public String getExpandMethod() {
        return expandMethod;
    }

    public void setExpandMethod(String expandMethod) {
        this.expandMethod = expandMethod;
    }
}
