/*
 * Mutable bean describing one configured button: its key, owning object, display settings,
 * optional show/hide condition, logging, permission control and confirmation prompt. Jackson
 * writes it with null fields left out, and objId, conditionId and tipsMessageLabelId go out as
 * JSON strings rather than numbers. Values go in through the constructors or setters and come back
 * unchanged. The only conversion is in the ButtonType constructor, which stores that value's
 * toString() form. EbuilderButtonListVoMul carries these beans in lists, and SaveOrUpdateParamMul
 * carries one at a time.
 */
package com.zalmevel.ebuilder.form.base.entity.button;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditorBsRequest;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;

/**
 * NON_NULL drops every null field from the JSON, so a client sees an absent key rather than null
 * for any flag or id never set; a zero Integer is still written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ButtonMul extends BaseEntity {
    // 名称
    private Object name;

    // 按钮操作标识, 对应CRUD
    private String buttonKey;

    // 对象ID，对于模块是moduleid，对于表单是vformId
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    //【系统/自定义】0：自定义 1：系统
    private Integer system;

    // 按钮类型,primary,primary_1
    private String buttonType;

    // 按钮类型 primary,primary_1
    private String buttonTypeSpan;

    // 按钮显示位置，对于模块是”列表“和”表单“，对于表单是”前端“和”移动端“ 数据结构是一个JSON数组
    private String showPosition;

    /**
     * 按钮状态 0：关闭 1:开启
     */
    private Integer enable;

    /**
     * 按钮排序 从小到大
     */
    private Integer showOrder;

    // 图标路径（未选中）
    private String iconPath;

    // 图标路径（选中）
    private String iconSelectedPath;

    // 是否仅仅显示图标 0-否 1-是,默认0
    private Integer onlyIcon;

    /**
     * 是否开启条件控制显示隐藏        0：否    1：是
     */
    private Integer conditionEnable;

    /**
     * 条件
     */
    private ConditionEditorBsRequest condition;

    /**
     * 条件ID
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long conditionId;

    /**
     * 操作类型
     */
    private String operateType;

    /**
     * Plain string kept apart from the condition object and conditionId; nothing here parses it or
     * keeps the three in step.
     */
    private String conditionData;

    // 系统自带参数
    private String sysParams;
	//第三方标识
 	private Integer thirdPartyFlag;

    // 按钮自定义样式 0是 1否
    private Integer customEnable;

    // 是否开启日志按钮
    private Integer enableLog;

    // 日志信息，如: 将%s的城市变更为%s
    private String logMessage;

    // 日志信息标签ID
    private Long logLabelId;

    // 是否开启越权自动控制
    private Integer openPermissionControl;

    /**
     * Stored and returned as given; nothing in this class limits its values.
     */
    private String listDataFilterType;

    // 二次确定提醒
    private String tipsMessage;

    // 二次确定提醒标签ID
    @JsonSerialize(using = ToStringSerializer.class)
    private Long tipsMessageLabelId;

    public String getSysParams() {
        return sysParams;
    }

    public void setSysParams(String sysParams) {
        this.sysParams = sysParams;
    }

    public String getConditionData() {
        return conditionData;
    }

    public void setConditionData(String conditionData) {
        this.conditionData = conditionData;
    }

    /**
     * May be null when never set, so callers needing 0 or 1 must handle null themselves;
     * ButtonWithAction.setButton maps a null from the similar Button to 0.
     */
    public Integer getConditionEnable() {
        return conditionEnable;
    }

    public void setConditionEnable(Integer conditionEnable) {
        this.conditionEnable = conditionEnable;
    }

    public ConditionEditorBsRequest getCondition() {
        return condition;
    }

    public void setCondition(ConditionEditorBsRequest condition) {
        this.condition = condition;
    }

    /**
     * Written to JSON as a string by ToStringSerializer, so a large id keeps all its digits in a
     * JavaScript client, where numbers above 2^53 lose precision.
     */
    public Long getConditionId() {
        return conditionId;
    }

    public void setConditionId(Long conditionId) {
        this.conditionId = conditionId;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    /**
     * Nothing in this class assigns a value, so it is null until a setter or the deserializer
     * provides one.
     */
    public Integer getOnlyIcon() {
        return onlyIcon;
    }

    public void setOnlyIcon(Integer onlyIcon) {
        this.onlyIcon = onlyIcon;
    }

    public ButtonMul() {
    }

    /**
     * Argument order is key, name, type, unlike the nine-argument constructor, which takes name
     * first; both are Strings, so swapping them still compiles. buttonType must not be null,
     * because toString() is called on it.
     */
    public ButtonMul(String buttonKey, String name, ButtonType buttonType) {
        this.name = name;
        this.buttonKey = buttonKey;
        this.buttonType = buttonType.toString();
    }

    /**
     * Sets only the nine listed fields; condition, icon, logging, permission and prompt fields
     * stay null and are therefore left out of the JSON.
     */
    public ButtonMul(String name, String buttonKey, Long objId, Integer system, String buttonType, String buttonTypeSpan, String showPosition, Integer enable, Integer showOrder) {
        this.name = name;
        this.buttonKey = buttonKey;
        this.objId = objId;
        this.system = system;
        this.buttonType = buttonType;
        this.buttonTypeSpan = buttonTypeSpan;
        this.showPosition = showPosition;
        this.enable = enable;
        this.showOrder = showOrder;
    }

    /**
     * Typed Object: both constructors store a String, but setName accepts any value, so readers
     * must check before casting to String.
     */
    public Object getName() {
        return name;
    }

    public void setName(Object name) {
        this.name = name;
    }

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
     * Holds the position list as JSON array text; this class neither parses nor validates it,
     * whereas ButtonWithAction keeps a field of the same name as a parsed JSONArray.
     */
    public String getShowPosition() {
        return showPosition;
    }

    public void setShowPosition(String showPosition) {
        this.showPosition = showPosition;
    }

    /**
     * Null is possible after the no-argument or three-argument constructor, and is then omitted
     * from the JSON rather than read as 0.
     */
    public Integer getEnable() {
        return enable;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public String getButtonTypeSpan() {
        return buttonTypeSpan;
    }

    public void setButtonTypeSpan(String buttonTypeSpan) {
        this.buttonTypeSpan = buttonTypeSpan;
    }

    /**
     * The bean does not sort itself; callers sort by this value and must decide where a null order
     * goes.
     */
    public Integer getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
    }

    public String getButtonKey() {
        return buttonKey;
    }

    public void setButtonKey(String buttonKey) {
        this.buttonKey = buttonKey;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String getIconSelectedPath() {
        return iconSelectedPath;
    }

    public void setIconSelectedPath(String iconSelectedPath) {
        this.iconSelectedPath = iconSelectedPath;
    }

    public Integer getThirdPartyFlag() {
        return thirdPartyFlag;
    }

    public void setThirdPartyFlag(Integer thirdPartyFlag) {
        this.thirdPartyFlag = thirdPartyFlag;
    }

    public Integer getCustomEnable() {
        return customEnable;
    }

    public void setCustomEnable(Integer customEnable) {
        this.customEnable = customEnable;
    }

    public String getLogMessage() {
        return logMessage;
    }

    public void setLogMessage(String logMessage) {
        this.logMessage = logMessage;
    }

    /**
     * Unlike objId, conditionId and tipsMessageLabelId, this id has no ToStringSerializer and is
     * written as a JSON number.
     */
    public Long getLogLabelId() {
        return logLabelId;
    }

    public void setLogLabelId(Long logLabelId) {
        this.logLabelId = logLabelId;
    }

    public Integer getEnableLog() {
        return enableLog;
    }

    public void setEnableLog(Integer enableLog) {
        this.enableLog = enableLog;
    }

    public Integer getOpenPermissionControl() {
        return openPermissionControl;
    }

    public void setOpenPermissionControl(Integer openPermissionControl) {
        this.openPermissionControl = openPermissionControl;
    }

    public String getListDataFilterType() {
        return listDataFilterType;
    }

    public void setListDataFilterType(String listDataFilterType) {
        this.listDataFilterType = listDataFilterType;
    }

    public String getTipsMessage() {
        return tipsMessage;
    }

    public void setTipsMessage(String tipsMessage) {
        this.tipsMessage = tipsMessage;
    }

    public Long getTipsMessageLabelId() {
        return tipsMessageLabelId;
    }

    public void setTipsMessageLabelId(Long tipsMessageLabelId) {
        this.tipsMessageLabelId = tipsMessageLabelId;
    }
}
