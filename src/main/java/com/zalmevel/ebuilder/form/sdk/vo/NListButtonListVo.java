/*
 * Carries one list button's configuration as a serializable bean for JSON exchange: its identity
 * and owning object, display settings such as position lists, order and icons, its operation type
 * and plugin target, and its condition and permission scope. Every field is private, with a plain
 * getter and setter that store and return the value or reference as given. None of them checks,
 * copies or defaults anything, so unset fields stay null, except configDisableSort, which is a
 * primitive and starts false.
 */
package com.zalmevel.ebuilder.form.sdk.vo;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;
import java.util.List;

public class NListButtonListVo implements Serializable {

    /**
     * id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    /**
     * 按钮名称
     */
    private String name;

    /**
     * objId
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    /**
     * buttonKey
     */
    private String buttonKey;

    /**
     * 系统预制按钮
     */
    private Integer system;

    /**
     * 按钮类型
     */
    private String buttonType;

    /**
     * 按钮位置--表格（单对象） list
     */
    private List<String> showPosition;

    /**
     * 按钮位置--表头--表体--操作列 list
     */
    private List<String> btnPositionData;

    /**
     * 是否启用
     */
    private Integer enable;

    /**
     * 显示顺序
     */
    private Integer showOrder;

    /**
     * 是否隐藏按钮名称
     */
    private Integer onlyIcon;

    /**
     * 收起按钮图标路径
     */
    private String iconPath;

    /**
     * 展开按钮图标路径
     */
    private String iconSelectedPath;

    /**
     * 按钮操作类型
     */
    private String operateType;

    /**
     * 按钮名称关联的词条id
     */
    private Long nameLabelId;

    /**
     * 是否启用条件
     */
    private Integer conditionEnable;

    /**
     * 条件规则（json格式）
     */
    private String conditionData;

    /**
     * 操作数据范围（全部数据/我的和下属）
     */
    private String listDataFilterType;

    /**
     * 操作主体范围（单个数据/多个数据）
     */
    private String scope;

    /**
     * 权限类型
     */
    private String permissionType;

    /**
     * 操作类型为插件插件时，name 值
     */
    private String pluginName;

    /**
     * 操作类型为插件时，方法名
     */
    private String pluginFunc;

    /**
     * 元数据存储数据排序
     */
    private boolean configDisableSort;

    /**
     * 按钮自定义参数
     */
    private NListButtonCustomParamsVo customParams;

    /**
     * id is written to JSON as a string by ToStringSerializer, so a client reads it as text rather
     * than as a number.
     */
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

    /**
     * objId is written to JSON as a string, the same way as id.
     */
    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public String getButtonKey() {
        return buttonKey;
    }

    public void setButtonKey(String buttonKey) {
        this.buttonKey = buttonKey;
    }

    /**
     * system is a boxed Integer, so it is null when never set, and callers comparing it must
     * handle null.
     */
    public Integer getSystem() {
        return system;
    }

    public void setSystem(Integer system) {
        this.system = system;
    }

    public String getButtonType() {
        return buttonType;
    }

    public void setButtonType(String buttonType) {
        this.buttonType = buttonType;
    }

    /**
     * The setter keeps the caller's list itself, so later changes to that list show through this
     * getter and in serialized output.
     */
    public List<String> getShowPosition() {
        return showPosition;
    }

    public void setShowPosition(List<String> showPosition) {
        this.showPosition = showPosition;
    }

    /**
     * btnPositionData follows the same sharing rule as showPosition: the reference is stored, not
     * copied.
     */
    public List<String> getBtnPositionData() {
        return btnPositionData;
    }

    public void setBtnPositionData(List<String> btnPositionData) {
        this.btnPositionData = btnPositionData;
    }

    public Integer getEnable() {
        return enable;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public Integer getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
    }

    public Integer getOnlyIcon() {
        return onlyIcon;
    }

    public void setOnlyIcon(Integer onlyIcon) {
        this.onlyIcon = onlyIcon;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getIconSelectedPath() {
        return iconSelectedPath;
    }

    public void setIconSelectedPath(String iconSelectedPath) {
        this.iconSelectedPath = iconSelectedPath;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    /**
     * Unlike id and objId, nameLabelId has no ToStringSerializer and is written to JSON as a plain
     * number.
     */
    public Long getNameLabelId() {
        return nameLabelId;
    }

    public void setNameLabelId(Long nameLabelId) {
        this.nameLabelId = nameLabelId;
    }

    /**
     * conditionEnable, like enable and onlyIcon, is an Integer that stays null until set.
     */
    public Integer getConditionEnable() {
        return conditionEnable;
    }

    public void setConditionEnable(Integer conditionEnable) {
        this.conditionEnable = conditionEnable;
    }

    /**
     * conditionData holds the condition rule as raw JSON text; nothing here parses or validates
     * it, so a malformed string passes through unchanged.
     */
    public String getConditionData() {
        return conditionData;
    }

    public void setConditionData(String conditionData) {
        this.conditionData = conditionData;
    }

    public String getListDataFilterType() {
        return listDataFilterType;
    }

    public void setListDataFilterType(String listDataFilterType) {
        this.listDataFilterType = listDataFilterType;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getPermissionType() {
        return permissionType;
    }

    public void setPermissionType(String permissionType) {
        this.permissionType = permissionType;
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public String getPluginFunc() {
        return pluginFunc;
    }

    public void setPluginFunc(String pluginFunc) {
        this.pluginFunc = pluginFunc;
    }

    /**
     * Because the field is a primitive boolean with an is-prefixed getter, Jackson exposes it as
     * configDisableSort, and it can never be null; an absent value reads as false.
     */
    public boolean isConfigDisableSort() {
        return configDisableSort;
    }

    public void setConfigDisableSort(boolean configDisableSort) {
        this.configDisableSort = configDisableSort;
    }


    /**
     * customParams is a nested value object held by reference and stays null when no custom
     * parameters were set; when set, it must itself be Serializable for Java serialization of this
     * bean to succeed.
     */
    public NListButtonCustomParamsVo getCustomParams() {
        return customParams;
    }

    public void setCustomParams(NListButtonCustomParamsVo customParams) {
        this.customParams = customParams;
    }

}
